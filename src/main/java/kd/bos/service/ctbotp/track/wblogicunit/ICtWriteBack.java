/*
 * Defines the write-back algorithm contract and a factory that picks the implementation for a
 * write-back type. Callers get an instance from create, set the field value type and its
 * converter, then call a doWriteBack overload.
 */
package kd.bos.service.ctbotp.track.wblogicunit;

import java.math.BigDecimal;

import kd.bos.entity.ctbotp.runtime.CtWriteBackType;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.service.ctbotp.track.CtWriteBackContext;
import kd.bos.service.ctbotp.track.bizentity.CtWSRow;
import kd.bos.service.ctbotp.track.getvaluemode.CtFieldValueTypeConvert;
import kd.bos.service.ctbotp.track.helper.CtWRuleItemCompiler;

/**
* @Description 回写算法接口
*/
public interface ICtWriteBack {

    void setFieldValueType(Class<?> fieldValueType);

    void setFieldValueTypeConvert(CtFieldValueTypeConvert fieldValueTypeConvert);

    @Deprecated
    void doWriteBack(RowDataModel rowDataModel, String sgetField, BigDecimal qty,  Object filterValue,  int precion);

    /**
     * This overload has an empty default body, so an implementation that does not override it does
     * nothing when called this way.
     */
    default void doWriteBack(CtWriteBackContext writebackContext,
                                         CtWRuleItemCompiler ruleItemCompiler, RowDataModel targetBillRowData, CtWSRow sourceBillRow, int precision){

    }

    /**
     * Returns null for any type other than Add, Lessen and Cover; a null argument makes the switch
     * throw NullPointerException.
     */
    static ICtWriteBack create(CtWriteBackType writeBackType){
        ICtWriteBack writeBack = null;
        switch (writeBackType){
            case Add:
                writeBack = new CtWriteBackAdd();
                break;
            case Lessen:
                writeBack = new CtWriteBackLessen();
                break;
            case Cover:
                writeBack = new CtWriteBackCover();
                break;
        }
        return writeBack;
    }
}
