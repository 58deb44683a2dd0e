/*
 * Helpers over target bill rows.
 */
package kd.bos.service.ctbotp.save;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 数据包工具
 */
public class DynamicObjectUtil {

    /**
     * 行所在单据的id：沿上级行找到单据头
     */
    public static Long getBillIdByDynamic(DynamicObject row) {
        DynamicObject bill = row;
        // Climbs parents while they are DynamicObjects, so an entry or sub-entry row resolves to
        // its bill head, and a head row stays itself.
        while (bill.getParent() instanceof DynamicObject) {
            bill = (DynamicObject) bill.getParent();
        }
        Object pk = bill.getPkValue();
        // A head without a key gives null.
        return pk == null ? null : Long.valueOf(pk.toString());
    }
}
