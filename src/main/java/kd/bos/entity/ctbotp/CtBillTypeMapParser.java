/*
 * Works out the target bill types a source bill type maps to under a rule's bill type map. With no
 * map items the target form's default bill types apply. Items match the source type by number (a
 * blank source number matches any); an item with a blank target forbids the source type, and so
 * does a map that names other source types only.
 */
package kd.bos.entity.ctbotp;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ctbotp.CtConvertRuleElement.BillTypeMapItem;
import kd.bos.entity.ctbotp.CtConvertRuleElement.BillTypeMapPolicy;
import kd.bos.entity.ctbotp.constants.SyncNodeEnum;

/**
 * 单据类型映射解析
 */
public class CtBillTypeMapParser {

    private boolean cannotPushAnyOne;
    private Map<Long, String> outBillTypeIds = new LinkedHashMap<>();

    /**
     * 求源单据类型对应的目标单据类型；结果由isCannotPushAnyOne、getOutBillTypeIds取得
     *
     * @param billTypeObjs 目标单的单据类型
     * @param node 解析所在的一端，两端的单据类型id不通用，故都按编码匹配
     */
    public void tryGetTargetBillTypeIds(BillTypeMapPolicy policy, Long srcBillTypeId, String srcBillTypeNumber,
            DynamicObject[] billTypeObjs, SyncNodeEnum node) {
        cannotPushAnyOne = false;
        outBillTypeIds = new LinkedHashMap<>();
        List<BillTypeMapItem> items = policy == null ? null : policy.getItems();
        if (items == null || items.isEmpty()) {
            for (DynamicObject billType : billTypeObjs) {
                if (billType.getBoolean("isdefault")) {
                    outBillTypeIds.put((Long) billType.getPkValue(), billType.getString("number"));
                }
            }
            return;
        }
        for (BillTypeMapItem item : items) {
            if (StringUtils.isNotBlank(item.getSourceBillTypeNumber())
                    && !StringUtils.equals(item.getSourceBillTypeNumber(), srcBillTypeNumber)) {
                continue;
            }
            if (StringUtils.isBlank(item.getTargetBillTypeNumber())) {
                cannotPushAnyOne = true;
                outBillTypeIds.clear();
                return;
            }
            Long id = 0L;
            for (DynamicObject billType : billTypeObjs) {
                if (item.getTargetBillTypeNumber().equals(billType.getString("number"))) {
                    id = (Long) billType.getPkValue();
                }
            }
            outBillTypeIds.put(id, item.getTargetBillTypeNumber());
        }
        cannotPushAnyOne = outBillTypeIds.isEmpty();
    }

    public boolean isCannotPushAnyOne() {
        return cannotPushAnyOne;
    }

    public Map<Long, String> getOutBillTypeIds() {
        return outBillTypeIds;
    }
}
