/*
 * One named field value of a CtDataEntity. As the target field of a mapping it also writes its
 * value onto a row; for base data it names the base-data form of the value.
 */
package kd.bos.entity.ctbotp;

/**
 * 跨租户数据包字段
 */
public class CtDataEntityField {

    private String name;
    private String baseDataNumber;
    private CtDataEntityFieldValue value;

    /**
     * 将值按本字段名设置到数据包行上，已有同名字段时替换其值
     */
    public void setValue(CtDataEntity row, CtDataEntityFieldValue value) {
        for (CtDataEntityField field : row.getFields()) {
            if (name.equals(field.getName())) {
                field.setValue(value);
                return;
            }
        }
        CtDataEntityField field = new CtDataEntityField();
        field.setName(name);
        field.setBaseDataNumber(baseDataNumber);
        field.setValue(value);
        row.getFields().add(field);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * 基础资料字段所引用的基础资料标识
     */
    public String getBaseDataNumber() {
        return baseDataNumber;
    }

    public void setBaseDataNumber(String baseDataNumber) {
        this.baseDataNumber = baseDataNumber;
    }

    public CtDataEntityFieldValue getValue() {
        return value;
    }

    public void setValue(CtDataEntityFieldValue value) {
        this.value = value;
    }
}
