/*
 * The row type of a form's cross-tenant tracker table (its link set's ctTrackerTable) and the
 * properties of its columns, resolved once so rows can be written without name look-ups.
 */
package kd.bos.service.ctbotp.helper;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;

/**
 * 跨租户tc级关系追踪表的类型及字段
 */
public class CtTrackerTypes {

    /**
     * Its table name and route are set for one target form, so an instance serves only that form.
     */
    private final BillEntityType entryTrackerType;

    public CtTrackerTypes(BillEntityType entryTrackerType) {
        this.entryTrackerType = entryTrackerType;
    }

    /**
     * 目标单的追踪表类型：追踪实体，表名取目标单跨租户关联配置的TC表，路由同目标单
     */
    public static CtTrackerTypes buildTrackerTypes(BillEntityType mainType) {
        // The tracker entity is loaded with getDataEntityTypeNoCache, then its table name and
        // route are set for this form, so each form's tracker rows go to that form's own table.
        BillEntityType type = (BillEntityType) EntityMetadataCache.getDataEntityTypeNoCache("ctbotp_snapshot_tc");
        // The table name is the ctTrackerTable of the target form's cross-tenant link set.
        type.setAlias(EntityMetadataCache.getCtLinkSet(mainType.getName()).getCtTrackerTable());
        // Using the target bill's route keeps tracker rows in the same database as the bills they
        // describe.
        type.setDBRouteKey(mainType.getDBRouteKey());
        return new CtTrackerTypes(type);
    }

    public BillEntityType getEntryTrackerType() {
        return entryTrackerType;
    }

    /**
     * Each getter looks up its column property on the tracker type by name at the time it is
     * called.
     */
    private DynamicProperty prop(String name) {
        return entryTrackerType.getProperty(name);
    }

    /**
     * The s-prefixed columns describe the source side: tenant, account, entity key, table id, link
     * entity key, link table id, bill id and row id.
     */
    public DynamicProperty getTc_sTenantCodeProp() {
        return prop("stenantid");
    }

    public DynamicProperty getTc_sAccountIdProp() {
        return prop("saccountid");
    }

    public DynamicProperty getTc_sEntityKeyProp() {
        return prop("sentitykey");
    }

    public DynamicProperty getTC_sTableIdProp() {
        return prop("stableid");
    }

    public DynamicProperty getTc_sLkEntityKeyProp() {
        return prop("slkentitykey");
    }

    public DynamicProperty getTc_sLkTableIdProp() {
        return prop("slktableid");
    }

    public DynamicProperty getTC_sBillIdProp() {
        return prop("sbillid");
    }

    public DynamicProperty getTC_sIdProp() {
        return prop("sid");
    }

    /**
     * The t-prefixed columns hold the same eight items for the target side.
     */
    public DynamicProperty getTc_tTenantCodeProp() {
        return prop("ttenantid");
    }

    public DynamicProperty getTc_tAccountIdProp() {
        return prop("taccountid");
    }

    public DynamicProperty getTc_tEntityKeyProp() {
        return prop("tentitykey");
    }

    public DynamicProperty getTC_tTableIdProp() {
        return prop("ttableid");
    }

    public DynamicProperty getTc_tLkEntityKeyProp() {
        return prop("tlkentitykey");
    }

    public DynamicProperty getTc_tLkTableIdProp() {
        return prop("tlktableid");
    }

    public DynamicProperty getTC_tBillIdProp() {
        return prop("tbillid");
    }

    public DynamicProperty getTC_tIdProp() {
        return prop("tid");
    }

    /**
     * The remaining columns hold the sync model, the rule version primary key and the row's
     * creation time.
     */
    public DynamicProperty getTc_syncModelProp() {
        return prop("syncmodel");
    }

    public DynamicProperty getTc_ruleVerPkIdProp() {
        return prop("ruleverpkid");
    }

    public DynamicProperty getTc_createTimeProp() {
        return prop("createtime");
    }
}
