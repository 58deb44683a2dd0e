/*
 * One bill type of a form: id, number and name (marked when the type is disabled).
 */
package kd.bos.entity.ctbotp.dto;

/**
 * 单据类型
 */
public class CtBillTypeDto {

    private String id;
    private String number;
    private String name;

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
}
