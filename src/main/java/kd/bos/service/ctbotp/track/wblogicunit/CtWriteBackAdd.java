/*
 * Adds the write-back quantity to a row field's current value, and serves as the base for the
 * other write-back modes, which override only calc. Call the setters before doWriteBack if the
 * result should be type-converted.
 */
package kd.bos.service.ctbotp.track.wblogicunit;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.entity.formula.RowDataModel;
import kd.bos.service.ctbotp.track.getvaluemode.CtFieldValueTypeConvert;

/**
 * @Description 累加回写：字段值加上回写数量
 */
public class CtWriteBackAdd implements ICtWriteBack {

    private Class<?> fieldValueType;

    private CtFieldValueTypeConvert fieldValueTypeConvert;

    @Override
    public void setFieldValueType(Class<?> fieldValueType) {
        this.fieldValueType = fieldValueType;
    }

    @Override
    public void setFieldValueTypeConvert(CtFieldValueTypeConvert fieldValueTypeConvert) {
        this.fieldValueTypeConvert = fieldValueTypeConvert;
    }

    /**
     * 按本算法算出新值，按精度四舍五入，经类型转换后写回字段
     */
    @Override
    public void doWriteBack(RowDataModel rowDataModel, String sgetField, BigDecimal qty, Object filterValue, int precion) {
        BigDecimal oldValue = CtFieldValueTypeConvert.toBigDecimal(rowDataModel.getValue(sgetField));
        BigDecimal newValue = calc(oldValue, qty).setScale(precion, RoundingMode.HALF_UP);
        // Without a converter, the rounded BigDecimal itself is stored and fieldValueType is not
        // used.
        rowDataModel.setValue(sgetField, fieldValueTypeConvert == null ? newValue
                : fieldValueTypeConvert.convert(newValue, fieldValueType));
    }

    /**
     * This is the hook that subclasses replace. For example, an old value of 10 with a qty of 3
     * gives 13 here, which is then rounded to the precision.
     */
    protected BigDecimal calc(BigDecimal oldValue, BigDecimal qty) {
        return oldValue.add(qty);
    }
}
