/*
 * Carries one business object's id, number and name, together with the id and name of its app and
 * the number and name of its cloud, all as strings. It is a plain serializable bean: each field
 * has a getter and setter that read or replace it directly, and nothing is checked or derived.
 */
package kd.bos.entity.ctbotp.dto;

import java.io.Serializable;

/**
 * 业务对象信息，及其所属应用和云
 */
public class CtBotpEntityDto implements Serializable {

    /**
     * Fixed serial version, so serialized instances stay readable across compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 1L;
    private String id;
    private String number;
    private String name;
    private String bizAppId;
    private String bizAppIdName;
    private String bizcloudNumber;
    private String bizcloudName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBizAppId() {
        return bizAppId;
    }

    public void setBizAppId(String bizAppId) {
        this.bizAppId = bizAppId;
    }

    public String getBizAppIdName() {
        return bizAppIdName;
    }

    public void setBizAppIdName(String bizAppIdName) {
        this.bizAppIdName = bizAppIdName;
    }

    public String getBizcloudNumber() {
        return bizcloudNumber;
    }

    public void setBizcloudNumber(String bizcloudNumber) {
        this.bizcloudNumber = bizcloudNumber;
    }

    public String getBizcloudName() {
        return bizcloudName;
    }

    public void setBizcloudName(String bizcloudName) {
        this.bizcloudName = bizcloudName;
    }
}
