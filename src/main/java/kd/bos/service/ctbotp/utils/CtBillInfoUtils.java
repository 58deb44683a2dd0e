/*
 * Derives a bill's operation state from its status field. Both methods get the status field key
 * from the bill entity type and read that value; status "A" is further split by whether the entity
 * was loaded from the database.
 */
package kd.bos.service.ctbotp.utils;

import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;

/**
* @Description 帮助工具类
*/
public class CtBillInfoUtils {

    /**
     * 获取当前数据的操作状态
     * @return
     */
    public static BillOperationStatus getBillOperationStatus(DynamicObject dataEntity){
        // Stays null when the entity type names no status field, the field value is null, or the
        // value is not "A", "B" or "C".
        BillOperationStatus status = null;

        // The cast requires a bill entity type; any other data entity type throws
        // ClassCastException.
        BillEntityType billDT = (BillEntityType)dataEntity.getDataEntityType();

        String billStatusFieldKey = billDT.getBillStatus();
        Object billStatus = null;
        if (StringUtils.isNotBlank(billStatusFieldKey)) {
            billStatus = dataEntity.get(billStatusFieldKey);
        }

        if (billStatus != null) {
            if ("A".equals(billStatus)) {

                // For "A", a row loaded from the database gives EDIT and an unsaved one gives
                // ADDNEW; a newly created bill with status "A" gives ADDNEW.
                boolean bFromDb = dataEntity.getDataEntityState().getFromDatabase();
                if(bFromDb){
                    status = BillOperationStatus.EDIT;
                }else{
                    status = BillOperationStatus.ADDNEW;
                }
            }else if("B".equals(billStatus)){
                //提交
                status = BillOperationStatus.SUBMIT;
            }else if("C".equals(billStatus)){
                //审核
                status = BillOperationStatus.AUDIT;
            }
        }

        return status;
    }

    /**
     * 判断当前单据是否为保存态
     * @param dataEntity
     * @return
     */
    public static boolean isSaveStatusBill(DynamicObject dataEntity){
        boolean isSaveStatus = false;
        BillEntityType billDT = (BillEntityType)dataEntity.getDataEntityType();
        String billStatusFieldKey = billDT.getBillStatus();
        Object billStatus = null;
        if (StringUtils.isNotBlank(billStatusFieldKey)) {
            billStatus = dataEntity.get(billStatusFieldKey);
        }
        if (billStatus != null) {
            if ("A".equals(billStatus)) {
                // True only in the case getBillOperationStatus maps to EDIT: status "A" on an
                // entity loaded from the database.
                isSaveStatus  = dataEntity.getDataEntityState().getFromDatabase();
            }
        }
        return isSaveStatus;
    }
}
