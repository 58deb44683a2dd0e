/*
 * Tells the target where its rows come from. Each target bill gets a "billhead_lk" row per source
 * bill (for a reverse push also naming the bill it goes back to). In a forward push each row of
 * the link's target entity gets a "<entity>_lk" row per source row of the link's source entity,
 * from which the target keeps its links and trackers.
 */
package kd.bos.service.ctbotp.convert.actions;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.ctbotp.CtConvertDataService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ctbotp.CtDataEntity;
import kd.bos.entity.ctbotp.CtDataEntityField;
import kd.bos.entity.ctbotp.CtDataEntityFieldValue;
import kd.bos.entity.ctbotp.CtExtendedDataEntity;
import kd.bos.entity.ctbotp.constants.SyncTypeEnum;
import kd.bos.entity.ctbotp.runtime.CtPushArgs;
import kd.bos.service.ctbotp.convert.CtConvertContext;
import kd.bos.service.ctbotp.convert.CtConvertResultManager;
import kd.bos.service.ctbotp.convert.compiler.CtLinkEntityMap;
import kd.bos.service.ctbotp.convert.getvaluemode.ICtGetValueMode;

/**
 * 填写关联信息
 */
public class CtFillLinkInfoAction extends AbstractCtConvertAction {

    public CtFillLinkInfoAction(CtConvertContext context, CtConvertResultManager resultManager) {
        super(context, resultManager);
    }

    /**
     * Works in two passes over the target rows built for this rule, each reading the source rows a
     * row was built from under the "ConvertSource" key. The first pass gives every target bill
     * head one "billhead_lk" row per source bill. The second pass runs only for a forward push and
     * links the rows of the deepest target entity the link map names.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void doAction() {
        CtPushArgs pushArgs = context.getCtPushArgs();
        CtLinkEntityMap map = ruleContext.getRuleCompiler().getLinkEntityMap();
        CtConvertDataService dataService = new CtConvertDataService();
        String sEntity = pushArgs.getSourceEntityNumber();
        String tEntity = pushArgs.getTargetEntityNumber();
        // Table id of the source bill head, loaded with the bill's own key as the entity key; it
        // is written as text into every link row of both passes.
        String sTableId = String.valueOf(dataService.loadTableDefine(sEntity, sEntity).getTableId());
        boolean reverse = SyncTypeEnum.REVERSE.getValue().equals(pushArgs.getSyncType());
        for (CtExtendedDataEntity head : getTargetExtendedDataEntities().FindByEntityKey(tEntity)) {
            // One "billhead_lk" row is added for each id that getSourceBillIds returns for this
            // head's source rows.
            for (Long billId : getSourceBillIds((List<DynamicObject>) head.getValue("ConvertSource"))) {
                List<CtDataEntityField> fields = source(billId, sEntity, sTableId);
                // A reverse push also records the target side on the link: this target bill's own
                // id, the target tenant code and the target entity key.
                if (reverse) {
                    fields.add(field("tBillId", head.getCtDataEntity().getId()));
                    fields.add(field("tTenantCode", pushArgs.gettTenantCode()));
                    fields.add(field("tEntityKey", tEntity));
                }
                addLink(head.getCtDataEntity(), "billhead_lk", fields);
            }
        }
        // A reverse push keeps head links only; no row-level "_lk" rows are written.
        if (reverse) {
            return;
        }
        // The deepest target level is the one linked: the sub-entry if the map has one, else the
        // entry, else the bill head. For example, a target with an entry but no sub-entry links
        // its entry rows.
        String tLkEntity = map.getTargetSubEntryKey() != null ? map.getTargetSubEntryKey()
            : map.getTargetEntryKey() != null ? map.getTargetEntryKey() : tEntity;
        // The id reader is chosen at the same depth on the source side (sub-entry id, entry id, or
        // bill id), so sId names the source row at the level being linked.
        ICtGetValueMode rowIdReader = map.getSrcSubEntryIdReader() != null ? map.getSrcSubEntryIdReader()
            : map.getSrcEntryIdReader() != null ? map.getSrcEntryIdReader() : map.getSrcBillIdReader();
        // Table id of the source link entity, which is stored beside sLkEntityKey in each row
        // link.
        String sLkTableId = String.valueOf(dataService.loadTableDefine(sEntity, map.getSourceLinkEntityKey()).getTableId());
        for (CtExtendedDataEntity row : getTargetExtendedDataEntities().FindByEntityKey(tLkEntity)) {
            // The set is kept per target row, so several source rows with the same id give one
            // link row, in first-seen order.
            Set<Object> linked = new LinkedHashSet<>();
            for (DynamicObject sourceRow : (List<DynamicObject>) row.getValue("ConvertSource")) {
                Object sId = rowIdReader.getValue(map.getBaseDataPropInfoMap(), map.getSrcFldPropertys(), sourceRow);
                // Rows whose id is null or reads as "0" are skipped, as are ids this target row
                // already links.
                if (sId == null || "0".equals(String.valueOf(sId)) || !linked.add(sId)) {
                    continue;
                }
                // sourceRow.get("id") holds the source bill id of the loaded row, so the row link
                // names its bill as well as its row (sId).
                List<CtDataEntityField> fields = source(sourceRow.get("id"), sEntity, sTableId);
                fields.add(field("sLkEntityKey", map.getSourceLinkEntityKey()));
                fields.add(field("sLkTableId", sLkTableId));
                fields.add(field("sId", sId));
                fields.add(field("tEntityKey", tEntity));
                fields.add(field("tLkEntityKey", tLkEntity));
                // The child key is the linked target entity key plus "_lk"; for example, an entry
                // keyed "items" gets "items_lk" rows.
                addLink(row.getCtDataEntity(), tLkEntity + "_lk", fields);
            }
        }
    }

    /**
     * Builds the fields shared by head and row links. Tenant and account come from the current
     * request context, that is, the side running the push, which is the source.
     */
    private static List<CtDataEntityField> source(Object billId, String sEntity, String sTableId) {
        List<CtDataEntityField> fields = new ArrayList<>();
        fields.add(field("sBillId", billId));
        fields.add(field("sTenantCode", RequestContext.get().getTenantId()));
        fields.add(field("sAccountId", RequestContext.get().getAccountId()));
        fields.add(field("sEntityKey", sEntity));
        fields.add(field("sTableId", sTableId));
        return fields;
    }

    /**
     * Every value is stored as text through String.valueOf, so Long ids become decimal strings and
     * a null value becomes "null".
     */
    private static CtDataEntityField field(String name, Object value) {
        CtDataEntityField field = new CtDataEntityField();
        field.setName(name);
        field.setValue(CtDataEntityFieldValue.CreateSimpleValue(String.valueOf(value)));
        return field;
    }

    /**
     * Appends a new child entity holding the given fields under the given key of the row.
     */
    private static void addLink(CtDataEntity row, String key, List<CtDataEntityField> fields) {
        CtDataEntity link = new CtDataEntity();
        link.setFields(fields);
        row.addChildEntitys(key, "", link);
    }
}
