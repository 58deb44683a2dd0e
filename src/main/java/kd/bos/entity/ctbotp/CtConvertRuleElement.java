/*
 * A cross-tenant convert rule, in the one JSON form in which the rule designer sends it, this
 * module stores it and the push and save pipelines read it: the source and target tenant, data
 * center (account) and form; its current and extension version ids; the mirror and multi-entity
 * switches; the run and data conditions; the link entities, grouping and field maps; the options
 * of the target bill operation and rights; and the bill type map. As JSON:
 *   {"id", "number", "name" (by language: {"zh_CN": ...}), "sourceTenant", "sourceDataCenter", "sourceEntityNumber", "targetTenant",
 *    "targetDataCenter", "targetEntityNumber", "currentVerId", "extVerId", "mirrorSync", "mirrorUpdate",
 *    "multiEntityMap", "runCondition": {"expression"}, "dataCondition": {"expression"},
 *    "linkEntityPolicy": {"items": [{"sourceEntityKey", "targetEntityKey"}]},
 *    "groupByPolicy": {"headGroupFields": [], "entryGroupFields": []},
 *    "fieldMaps": [{"targetFieldKey", "targetFieldType" (property class name), "ctFieldConvertType"
 *      (SourceField | Formula | ByCondition | CONSTANT), "sourceFieldKey", "formula": {"expression"},
 *      "valByConditions": {"items": [{"condition": {"expression"}, "formula": {"expression"}}]}, "sumType"}],
 *    "ctOptionPolicy": {"pushOneTime", "targetBillOp" (save | submit | audit), "checknewright",
 *      "checksubmitright", "checkauditright"},
 *    "ctBillTypeMapPolicy": {"items": [{"sourceBillTypeNumber", "targetBillTypeNumber"}]}}
 */
package kd.bos.entity.ctbotp;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 跨租户转换规则
 */
public class CtConvertRuleElement {

    private String id;
    private String number;
    private LocaleString name;
    private String sourceTenant;
    private String sourceDataCenter;
    private String sourceEntityNumber;
    private String targetTenant;
    private String targetDataCenter;
    private String targetEntityNumber;
    private long currentVerId;
    private long extVerId;
    private boolean mirrorSync;
    private boolean mirrorUpdate;
    private boolean multiEntityMap;
    /** Which source bills the rule applies to; blank: all. */
    private CtCRFormula runCondition;
    /** Which source rows are pushed; blank: all. */
    private CtCRFormula dataCondition;
    private LinkEntityPolicy linkEntityPolicy = new LinkEntityPolicy();
    private GroupByPolicy groupByPolicy = new GroupByPolicy();
    private List<CtFieldMapItem> fieldMaps = new ArrayList<>();
    private OptionPolicy ctOptionPolicy = new OptionPolicy();
    private BillTypeMapPolicy ctBillTypeMapPolicy = new BillTypeMapPolicy();

    /** The source entities whose rows link to the target entities' rows (the first is the main one). */
    public static class LinkEntityPolicy {

        private List<EntityMapItem> items = new ArrayList<>();

        public List<EntityMapItem> getItems() {
            return items;
        }

        public void setItems(List<EntityMapItem> items) {
            this.items = items;
        }
    }

    /** A source entity (header or entry key) mapped onto a target entity. */
    public static class EntityMapItem {

        private String sourceEntityKey;
        private String targetEntityKey;

        public String getSourceEntityKey() {
            return sourceEntityKey;
        }

        public void setSourceEntityKey(String sourceEntityKey) {
            this.sourceEntityKey = sourceEntityKey;
        }

        public String getTargetEntityKey() {
            return targetEntityKey;
        }

        public void setTargetEntityKey(String targetEntityKey) {
            this.targetEntityKey = targetEntityKey;
        }
    }

    /** The source fields whose equal values put source bills into one target bill, and rows into one target row. */
    public static class GroupByPolicy {

        private List<String> headGroupFields = new ArrayList<>();
        private List<String> entryGroupFields = new ArrayList<>();

        public List<String> getHeadGroupFields() {
            return headGroupFields;
        }

        public void setHeadGroupFields(List<String> headGroupFields) {
            this.headGroupFields = headGroupFields;
        }

        public List<String> getEntryGroupFields() {
            return entryGroupFields;
        }

        public void setEntryGroupFields(List<String> entryGroupFields) {
            this.entryGroupFields = entryGroupFields;
        }
    }

    /** The operation run on target bills (save, submit or audit), one-time push, and the rights checked. */
    public static class OptionPolicy {

        private boolean pushOneTime;
        private String targetBillOp = "save";
        private boolean checknewright;
        private boolean checksubmitright;
        private boolean checkauditright;

        public boolean isPushOneTime() {
            return pushOneTime;
        }

        public void setPushOneTime(boolean pushOneTime) {
            this.pushOneTime = pushOneTime;
        }

        public String getTargetBillOp() {
            return targetBillOp;
        }

        public void setTargetBillOp(String targetBillOp) {
            this.targetBillOp = targetBillOp;
        }

        public boolean isChecknewright() {
            return checknewright;
        }

        public void setChecknewright(boolean checknewright) {
            this.checknewright = checknewright;
        }

        public boolean isChecksubmitright() {
            return checksubmitright;
        }

        public void setChecksubmitright(boolean checksubmitright) {
            this.checksubmitright = checksubmitright;
        }

        public boolean isCheckauditright() {
            return checkauditright;
        }

        public void setCheckauditright(boolean checkauditright) {
            this.checkauditright = checkauditright;
        }
    }

    /** Which target bill type each source bill type (by number) becomes. */
    public static class BillTypeMapPolicy {

        private List<BillTypeMapItem> items = new ArrayList<>();

        public List<BillTypeMapItem> getItems() {
            return items;
        }

        public void setItems(List<BillTypeMapItem> items) {
            this.items = items;
        }
    }

    /** A source bill type number and the target bill type number it maps to. */
    public static class BillTypeMapItem {

        private String sourceBillTypeNumber;
        private String targetBillTypeNumber;

        public String getSourceBillTypeNumber() {
            return sourceBillTypeNumber;
        }

        public void setSourceBillTypeNumber(String sourceBillTypeNumber) {
            this.sourceBillTypeNumber = sourceBillTypeNumber;
        }

        public String getTargetBillTypeNumber() {
            return targetBillTypeNumber;
        }

        public void setTargetBillTypeNumber(String targetBillTypeNumber) {
            this.targetBillTypeNumber = targetBillTypeNumber;
        }
    }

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

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public String getSourceTenant() {
        return sourceTenant;
    }

    public void setSourceTenant(String sourceTenant) {
        this.sourceTenant = sourceTenant;
    }

    public String getSourceDataCenter() {
        return sourceDataCenter;
    }

    public void setSourceDataCenter(String sourceDataCenter) {
        this.sourceDataCenter = sourceDataCenter;
    }

    public String getSourceEntityNumber() {
        return sourceEntityNumber;
    }

    public void setSourceEntityNumber(String sourceEntityNumber) {
        this.sourceEntityNumber = sourceEntityNumber;
    }

    public String getTargetTenant() {
        return targetTenant;
    }

    public void setTargetTenant(String targetTenant) {
        this.targetTenant = targetTenant;
    }

    public String getTargetDataCenter() {
        return targetDataCenter;
    }

    public void setTargetDataCenter(String targetDataCenter) {
        this.targetDataCenter = targetDataCenter;
    }

    public String getTargetEntityNumber() {
        return targetEntityNumber;
    }

    public void setTargetEntityNumber(String targetEntityNumber) {
        this.targetEntityNumber = targetEntityNumber;
    }

    public long getCurrentVerId() {
        return currentVerId;
    }

    public void setCurrentVerId(long currentVerId) {
        this.currentVerId = currentVerId;
    }

    public long getExtVerId() {
        return extVerId;
    }

    public void setExtVerId(long extVerId) {
        this.extVerId = extVerId;
    }

    public boolean isMirrorSync() {
        return mirrorSync;
    }

    public void setMirrorSync(boolean mirrorSync) {
        this.mirrorSync = mirrorSync;
    }

    public boolean isMirrorUpdate() {
        return mirrorUpdate;
    }

    public void setMirrorUpdate(boolean mirrorUpdate) {
        this.mirrorUpdate = mirrorUpdate;
    }

    public boolean isMultiEntityMap() {
        return multiEntityMap;
    }

    public void setMultiEntityMap(boolean multiEntityMap) {
        this.multiEntityMap = multiEntityMap;
    }

    public CtCRFormula getRunCondition() {
        return runCondition;
    }

    public void setRunCondition(CtCRFormula runCondition) {
        this.runCondition = runCondition;
    }

    public CtCRFormula getDataCondition() {
        return dataCondition;
    }

    public void setDataCondition(CtCRFormula dataCondition) {
        this.dataCondition = dataCondition;
    }

    public LinkEntityPolicy getLinkEntityPolicy() {
        return linkEntityPolicy;
    }

    public void setLinkEntityPolicy(LinkEntityPolicy linkEntityPolicy) {
        this.linkEntityPolicy = linkEntityPolicy;
    }

    public GroupByPolicy getGroupByPolicy() {
        return groupByPolicy;
    }

    public void setGroupByPolicy(GroupByPolicy groupByPolicy) {
        this.groupByPolicy = groupByPolicy;
    }

    public List<CtFieldMapItem> getFieldMaps() {
        return fieldMaps;
    }

    public void setFieldMaps(List<CtFieldMapItem> fieldMaps) {
        this.fieldMaps = fieldMaps;
    }

    public OptionPolicy getCtOptionPolicy() {
        return ctOptionPolicy;
    }

    public void setCtOptionPolicy(OptionPolicy ctOptionPolicy) {
        this.ctOptionPolicy = ctOptionPolicy;
    }

    public BillTypeMapPolicy getCtBillTypeMapPolicy() {
        return ctBillTypeMapPolicy;
    }

    public void setCtBillTypeMapPolicy(BillTypeMapPolicy ctBillTypeMapPolicy) {
        this.ctBillTypeMapPolicy = ctBillTypeMapPolicy;
    }
}
