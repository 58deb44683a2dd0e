/*
 * Carries the inputs, services and results shared by the tracker sync operations as plain mutable
 * state. Setters store the given reference as is, and getters return the live object, so callers
 * can change collections read from it; OperateLkDelServiceImpl adds bill ids straight into
 * getBillIds(). Collections start empty, other references start null, and both table flags start
 * false, which makes OperateLkDelServiceImpl stop at once until a caller sets at least one flag.
 */
package kd.bos.service.ctbotp.facade;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ctbotp.link.CtBillEntryLk;
import kd.bos.entity.ctbotp.link.CtBillLk;
import kd.bos.entity.ctbotp.link.CtBillTcLk;
import kd.bos.service.ctbotp.helper.CtBFTrackerDbService;
import kd.bos.service.ctbotp.helper.CtEntryLkTrackerDbService;
import kd.bos.service.ctbotp.helper.CtLkTrackerTypes;
import kd.bos.service.ctbotp.helper.CtTrackerTypes;

public class OperateSyncContext {
   private CtTrackerTypes trackerTypes;
   private String entityKey;
   private OperateOption operateOption;
   private List<CtBillLk> ctBillLks;
   private List<CtBillTcLk> ctBillTcLks;
   private boolean isCtBotp = false;
   private DynamicObject[] objs;
   /**
    * Starts as an empty set so callers can add to it without setting it first; setBillIds replaces
    * it.
    */
   private Set<Long> billIds = new HashSet<>(16);
   private boolean isContinueExecution = false;
   private MainEntityType mainEntityType;
   /**
    * Public and also exposed through getOpType and setOpType, so it can be read or written either
    * way.
    */
   public int opType;
   private CtBFTrackerDbService dbService;
   /**
    * Compared with the table ids of tracker rows so that rows on the main table are skipped.
    */
   private Long mainTableId;
   /**
    * After collectBillIds hands it to setBillIds, this field and billIds share one set.
    */
   private Set<Long> ctBotpSaveBillIds = new HashSet<>(16);
   private List<CtBillEntryLk> ctBillEntryLks;
   /**
    * Keyed like ctEntryLkTrackerDbServiceMap; OperateLkDelServiceImpl looks up an entry here for
    * every key it read rows for.
    */
   private Map<String,CtLkTrackerTypes> ctLkTrackerTypesMap = new HashMap<>(16);
   /**
    * Each key names one entry link tracker whose rows are read and checked separately.
    */
   private Map<String,CtEntryLkTrackerDbService> ctEntryLkTrackerDbServiceMap = new HashMap<>(16);
   /**
    * Must be set true to enable the core tracker branch of OperateLkDelServiceImpl.
    */
   private boolean hasCtTable = false;
   /**
    * Must be set true to enable the entry link branch of OperateLkDelServiceImpl.
    */
   private boolean hasCtLkTable = false;

    public boolean isHasCtTable() {
        return hasCtTable;
    }

    public void setHasCtTable(boolean hasCtTable) {
        this.hasCtTable = hasCtTable;
    }

    public boolean isHasCtLkTable() {
        return hasCtLkTable;
    }

    public void setHasCtLkTable(boolean hasCtLkTable) {
        this.hasCtLkTable = hasCtLkTable;
    }

    public Long getMainTableId() {
        return mainTableId;
    }

    public void setMainTableId(Long mainTableId) {
        this.mainTableId = mainTableId;
    }

    /**
     * Stored separately from params; OperateLkDelServiceImpl reads objects from its params map,
     * not from here.
     */
    public void setObjs(DynamicObject[] objs) {
        this.objs = objs;
    }

    public boolean isCtBotp() {
        return isCtBotp;
    }

    public void setCtBotp(boolean ctBotp) {
        isCtBotp = ctBotp;
    }

    public List<CtBillLk> getCtBillLks() {
        return ctBillLks;
    }

    public void setCtBillLks(List<CtBillLk> ctBillLks) {
        this.ctBillLks = ctBillLks;
    }

    public MainEntityType getMainEntityType() {
        return mainEntityType;
    }

    public void setMainEntityType(MainEntityType mainEntityType) {
        this.mainEntityType = mainEntityType;
    }

    public OperateOption getOperateOption() {
        return operateOption;
    }

    public void setOperateOption(OperateOption operateOption) {
        this.operateOption = operateOption;
    }

    public int getOpType() {
        return opType;
    }

    public void setOpType(int opType) {
        this.opType = opType;
    }

    public String getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }

    public CtTrackerTypes getTrackerTypes() {
        return trackerTypes;
    }

    public void setTrackerTypes(CtTrackerTypes trackerTypes) {
        this.trackerTypes = trackerTypes;
    }

    public List<CtBillTcLk> getCtBillTcLks() {
        return ctBillTcLks;
    }

    public void setCtBillTcLks(List<CtBillTcLk> ctBillTcLks) {
        this.ctBillTcLks = ctBillTcLks;
    }

    public boolean isContinueExecution() {
        return isContinueExecution;
    }

    public void setContinueExecution(boolean continueExecution) {
        isContinueExecution = continueExecution;
    }

    /**
     * A null value here makes OperateLkDelServiceImpl stop before any read.
     */
    public CtBFTrackerDbService getDbService() {
        return dbService;
    }

    public void setDbService(CtBFTrackerDbService dbService) {
        this.dbService = dbService;
    }

    public Set<Long> getBillIds() {
        return billIds;
    }

    /**
     * Stores the given set itself, so later additions through getBillIds() also change the
     * caller's set.
     */
    public void setBillIds(Set<Long> billIds) {
        this.billIds = billIds;
    }

    public DynamicObject[] getObjs() {
        return objs;
    }

    public Set<Long> getCtBotpSaveBillIds() {
        return ctBotpSaveBillIds;
    }

    public void setCtBotpSaveBillIds(Set<Long> ctBotpSaveBillIds) {
        this.ctBotpSaveBillIds = ctBotpSaveBillIds;
    }

    public List<CtBillEntryLk> getCtBillEntryLks() {
        return ctBillEntryLks;
    }

    public void setCtBillEntryLks(List<CtBillEntryLk> ctBillEntryLks) {
        this.ctBillEntryLks = ctBillEntryLks;
    }

    public Map<String, CtLkTrackerTypes> getCtLkTrackerTypesMap() {
        return ctLkTrackerTypesMap;
    }

    public void setCtLkTrackerTypesMap(Map<String, CtLkTrackerTypes> ctLkTrackerTypesMap) {
        this.ctLkTrackerTypesMap = ctLkTrackerTypesMap;
    }

    public Map<String, CtEntryLkTrackerDbService> getCtEntryLkTrackerDbServiceMap() {
        return ctEntryLkTrackerDbServiceMap;
    }

    public void setCtEntryLkTrackerDbServiceMap(Map<String, CtEntryLkTrackerDbService> ctEntryLkTrackerDbServiceMap) {
        this.ctEntryLkTrackerDbServiceMap = ctEntryLkTrackerDbServiceMap;
    }
}
