/*
 * The main entity of a form for the rule designer: its number and caption, bill number and main
 * organisation fields, its entities (header, entries, sub-entries) and the fields of all of them.
 */
package kd.bos.entity.ctbotp.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * 主实体信息
 */
public class MainEntityTypeDto {

    private String number;
    private String name;
    private String billNo;
    private String mainOrg;
    private List<EntityInfo> entities = new ArrayList<>();
    private List<DynamicPropertyDto> properties = new ArrayList<>();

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

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getMainOrg() {
        return mainOrg;
    }

    public void setMainOrg(String mainOrg) {
        this.mainOrg = mainOrg;
    }

    public List<EntityInfo> getEntities() {
        return entities;
    }

    public void setEntities(List<EntityInfo> entities) {
        this.entities = entities;
    }

    public List<DynamicPropertyDto> getProperties() {
        return properties;
    }

    public void setProperties(List<DynamicPropertyDto> properties) {
        this.properties = properties;
    }

    /** One entity of the form: its key, caption and the key of the entity it belongs to (blank for the header). */
    public static class EntityInfo {

        private String key;
        private String name;
        private String parentKey;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getParentKey() {
            return parentKey;
        }

        public void setParentKey(String parentKey) {
            this.parentKey = parentKey;
        }
    }
}
