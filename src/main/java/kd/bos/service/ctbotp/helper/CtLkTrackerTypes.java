/*
 * Resolves and holds the column properties of a link-tracking entry type, so callers can write
 * link rows without looking properties up by name each time. The static builder loads the tracker
 * entry type from metadata. It sets the given table as its alias and copies the main bill type's
 * DB route key. It then wraps the type, and the constructor resolves each property once by its
 * fixed name. Row builders read these properties through the getters and set values on rows
 * created from the same entry type. Every property also has a setter, so a caller may replace a
 * resolved property after construction.
 */
package kd.bos.service.ctbotp.helper;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;

public class CtLkTrackerTypes {

    /**
     * Neither the constructor nor the builder assigns this, so it stays null until
     * setBillTrackerType is called.
     */
    private IDataEntityType billTrackerType;
    /**
     * Every property below is resolved from this type instance. Rows must be created from this
     * same type for those properties to apply to them.
     */
    private BillEntityType entryTrackerType;
    /**
     * Taken from the entry type's primary key rather than by name, so it follows whatever key the
     * metadata defines.
     */
    private DynamicProperty tc_idProp;
    private DynamicProperty tc_tTenantCodeProp;
    private DynamicProperty tc_tAccountIdProp;
    private DynamicProperty tc_tBillIdProp;
    private DynamicProperty tc_tEntityKeyProp;
    private DynamicProperty tc_tEntryKeyProp;
    private DynamicProperty tc_tIdProp;
    private DynamicProperty tc_tLkTableIdProp;
    private DynamicProperty tc_tTableIdProp;
    private DynamicProperty tc_sTenantCodeProp;
    private DynamicProperty tc_sAccountIdProp;
    private DynamicProperty tc_sEntityKeyProp;
    private DynamicProperty tc_sEntryKeyProp;
    private DynamicProperty tc_sBillIdProp;
    private DynamicProperty tc_sIdProp;
    private DynamicProperty tc_sLkTableIdProp;
    private DynamicProperty tc_sTableIdProp;

    private DynamicProperty tc_createTimeProp;

    /**
     * Resolves all properties at once, so the entry type must already carry its final fields; the
     * properties stay bound to this type instance.
     */
    public CtLkTrackerTypes(BillEntityType entryTrackerType) {
        this.entryTrackerType = entryTrackerType;
        initProps();
    }

    // 初始化属性
    private void initProps() {
        // Each property is fetched once here and cached in a field, so later row writes can use
        // setValueFast without a name lookup. The quoted names are fixed keys that must match
        // field keys in the entry type's metadata.
        tc_idProp = (DynamicProperty) entryTrackerType.getPrimaryKey();
        tc_tBillIdProp = (DynamicProperty) entryTrackerType.findProperty("tbillid");
        tc_tIdProp = (DynamicProperty) entryTrackerType.findProperty("tid");
        tc_tEntityKeyProp = (DynamicProperty) entryTrackerType.findProperty("tentitykey");
        tc_tEntryKeyProp = (DynamicProperty) entryTrackerType.findProperty("tentrykey");
        tc_tLkTableIdProp = (DynamicProperty) entryTrackerType.findProperty("tlktableid");
        tc_tTableIdProp = (DynamicProperty) entryTrackerType.findProperty("ttableid");
        tc_sTenantCodeProp = (DynamicProperty) entryTrackerType.findProperty("stenantid");
        tc_sAccountIdProp = (DynamicProperty) entryTrackerType.findProperty("saccountid");
        tc_sBillIdProp = (DynamicProperty) entryTrackerType.findProperty("sbillid");
        tc_sIdProp = (DynamicProperty) entryTrackerType.findProperty("sid");
        tc_createTimeProp = (DynamicProperty) entryTrackerType.findProperty("createtime");
        tc_sEntityKeyProp = (DynamicProperty) entryTrackerType.findProperty("sentitykey");
        tc_sEntryKeyProp = (DynamicProperty) entryTrackerType.findProperty("sentrykey");
        tc_sLkTableIdProp = (DynamicProperty) entryTrackerType.findProperty("slktableid");
        tc_sTableIdProp = (DynamicProperty) entryTrackerType.findProperty("stableid");
    }

    // getters
    public BillEntityType getEntryTrackerType() {
        return entryTrackerType;
    }

    public DynamicProperty getTC_idProp() {
        return tc_idProp;
    }

    public DynamicProperty getTC_tBillIdProp() {
        return tc_tBillIdProp;
    }

    public DynamicProperty getTC_tIdProp() {
        return tc_tIdProp;
    }

    public DynamicProperty getTC_sBillIdProp() {
        return tc_sBillIdProp;
    }

    public DynamicProperty getTC_sIdProp() {
        return tc_sIdProp;
    }

    public DynamicProperty getTc_tTenantCodeProp() {
        return tc_tTenantCodeProp;
    }

    public void setTc_tTenantCodeProp(DynamicProperty tc_tTenantCodeProp) {
        this.tc_tTenantCodeProp = tc_tTenantCodeProp;
    }

    public DynamicProperty getTc_tAccountIdProp() {
        return tc_tAccountIdProp;
    }

    public void setTc_tAccountIdProp(DynamicProperty tc_tAccountIdProp) {
        this.tc_tAccountIdProp = tc_tAccountIdProp;
    }

    public DynamicProperty getTc_sTenantCodeProp() {
        return tc_sTenantCodeProp;
    }

    public void setTc_sTenantCodeProp(DynamicProperty tc_sTenantCodeProp) {
        this.tc_sTenantCodeProp = tc_sTenantCodeProp;
    }

    public DynamicProperty getTc_sAccountIdProp() {
        return tc_sAccountIdProp;
    }

    public void setTc_sAccountIdProp(DynamicProperty tc_sAccountIdProp) {
        this.tc_sAccountIdProp = tc_sAccountIdProp;
    }

    public DynamicProperty getTc_createTimeProp() {
        return tc_createTimeProp;
    }

    public void setTc_createTimeProp(DynamicProperty tc_createTimeProp) {
        this.tc_createTimeProp = tc_createTimeProp;
    }

    /**
     * Returns null unless setBillTrackerType was called earlier.
     */
    public IDataEntityType getBillTrackerType() {
        return billTrackerType;
    }

    public void setBillTrackerType(IDataEntityType billTrackerType) {
        this.billTrackerType = billTrackerType;
    }

    public DynamicProperty getTc_tEntityKeyProp() {
        return tc_tEntityKeyProp;
    }

    public void setTc_tEntityKeyProp(DynamicProperty tc_tEntityKeyProp) {
        this.tc_tEntityKeyProp = tc_tEntityKeyProp;
    }

    public DynamicProperty getTc_sEntityKeyProp() {
        return tc_sEntityKeyProp;
    }

    public void setTc_sEntityKeyProp(DynamicProperty tc_sEntityKeyProp) {
        this.tc_sEntityKeyProp = tc_sEntityKeyProp;
    }

    public DynamicProperty getTc_tEntryKeyProp() {
        return tc_tEntryKeyProp;
    }

    public void setTc_tEntryKeyProp(DynamicProperty tc_tEntryKeyProp) {
        this.tc_tEntryKeyProp = tc_tEntryKeyProp;
    }

    public DynamicProperty getTc_sEntryKeyProp() {
        return tc_sEntryKeyProp;
    }

    public void setTc_sEntryKeyProp(DynamicProperty tc_sEntryKeyProp) {
        this.tc_sEntryKeyProp = tc_sEntryKeyProp;
    }


    public DynamicProperty getTc_tLkTableIdProp() {
        return tc_tLkTableIdProp;
    }

    public void setTc_tLkTableIdProp(DynamicProperty tc_tLkTableIdProp) {
        this.tc_tLkTableIdProp = tc_tLkTableIdProp;
    }

    public DynamicProperty getTc_tTableIdProp() {
        return tc_tTableIdProp;
    }

    public void setTc_tTableIdProp(DynamicProperty tc_tTableIdProp) {
        this.tc_tTableIdProp = tc_tTableIdProp;
    }

    public DynamicProperty getTc_sLkTableIdProp() {
        return tc_sLkTableIdProp;
    }

    public void setTc_sLkTableIdProp(DynamicProperty tc_sLkTableIdProp) {
        this.tc_sLkTableIdProp = tc_sLkTableIdProp;
    }

    public DynamicProperty getTc_sTableIdProp() {
        return tc_sTableIdProp;
    }

    public void setTc_sTableIdProp(DynamicProperty tc_sTableIdProp) {
        this.tc_sTableIdProp = tc_sTableIdProp;
    }

    /**
     * Builds a wrapper for one link table. It loads the link entry type by its fixed key, sets the
     * given table name as its alias and copies the main type's DB route key. Only then does it
     * resolve properties, so the wrapper always sees the configured type.
     */
    public static CtLkTrackerTypes buildLkTrackerTypes(BillEntityType mainType, String table) {
        BillEntityType entryTrackerType =
                (BillEntityType) EntityMetadataCache.getDataEntityTypeNoCache("ctbotp_snapshot_lk");
        // Alias and route key are set on the loaded type instance itself, so rows built from it
        // carry the same DB route key as the main bill type.
        entryTrackerType.setAlias(table);
        entryTrackerType.setDBRouteKey(mainType.getDBRouteKey());
        return new CtLkTrackerTypes(entryTrackerType);
    }

}
