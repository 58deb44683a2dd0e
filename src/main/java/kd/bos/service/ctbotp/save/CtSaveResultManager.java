/*
 * Holds the mutable state and outcome of one cross-system save run so the save actions can share
 * it. Actions record per-source-bill failures in the reporter. They collect the target objects,
 * bill ids, link rows and bill numbers they produce. They also read settings such as the target
 * form ids, the source main org and the draw-mode filter. Most collections start empty and are
 * handed out by reference, so callers fill them in place. The array, sync log list, form ids, org
 * id, draw strings and optional orgs stay null until their setter runs.
 */
package kd.bos.service.ctbotp.save;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ctbotp.CtDataEntity;
import kd.bos.entity.ctbotp.CtExtendedDataEntity;
import kd.bos.entity.ctbotp.link.CtBillEntryLk;
import kd.bos.entity.ctbotp.link.CtBillLk;
import kd.bos.entity.ctbotp.link.CtBillTcLk;
import kd.bos.entity.ctbotp.runtime.CtAttachmentItemInfo;
import kd.bos.entity.ctbotp.runtime.CtGetTargetOptionalOrgsResult;
import kd.bos.entity.ctbotp.runtime.CtReportManager;
import kd.bos.entity.ctbotp.sync.SyncLog;
import kd.bos.entity.report.ReportCotentTemplate;
import kd.bos.service.ctbotp.save.batchrequest.CtSaveBatchRequestManager;

/**
 * 下推操作结果管理器
 *
 */
public class CtSaveResultManager {
    /**
     * Source-side reporter. The check actions call addFailId on it with a source bill id and a
     * message. It has no setter, so it stays the same instance for the whole run.
     */
    private CtReportManager reporter = new CtReportManager();
    /**
     * Kept apart from reporter and replaceable through its setter, so target-side messages are
     * held separately from source-bill failures.
     */
    private CtReportManager targetReporter = new CtReportManager();
    private Map<String, ReportCotentTemplate> commonReportCotentMap = new HashMap<>();
    /**
     * The small initial capacities here and below only size the backing storage; the collections
     * still grow as entries are added.
     */
    private List<DynamicObject> targetDataObjects = new ArrayList<>(1);
    private List<CtDataEntity> targetCtDataObjects = new ArrayList<>(1);
    /**
     * Has only a getter, so ids are added to the returned list directly and the list itself is
     * never replaced.
     */
    private List<Object> targetBillIds = new ArrayList<>(1);
    /**
     * Maps an Object key to a list of Object ids. The setter swaps the whole map, so a reference
     * taken earlier from the getter no longer sees later changes.
     */
    private Map<Object, List<Object>> savingTargetBillSourceIds = new HashMap<>();
    /**
     * 批量下推的时候， 单据附件引用的关系
     * 第一个key 要下推的源单 id。
     * 第二个map，key是要下推的源单（源单子单据）某个附件面板标识 Key
     * value 是附件数据 集合
     */
    private Map<Object, Map<String, List<CtAttachmentItemInfo>>> billAttachmentPanelInfos = new HashMap<>();

    /**
     * Left null until setExtendedDataEntities is called, so readers must handle null.
     */
    private CtExtendedDataEntity[] extendedDataEntities ;

    /**
     * 互斥的源单id
     */
    private Set<String> dataMutexSrcBillIds = new HashSet<>();

    /**
     * 目标单据类型id
     */
    private String targetBillFormId ;

    /**
     * 目标单据移动端类型id
     */
    private String targetBillMobFormId ;

    /**
     * 源单主组织id
     */
    private Long srcMainOrgId ;

    /**
     * 草稿时， 携带的查询过滤条件；
     */
    private String drawFilter ;

    /**
     * 草稿的，时，下推选了的单据体;为空不处理；
     */
    private List<String> drawSelectedEntity = new ArrayList<>();
    /**
     * 草稿单据布局 当目标单为多来源单据的时候需要在保存在草稿库的时候 传递单据布局信息
     */
    private String drawSourceLayout ;

    /**
     * 查询的第三方可操作的组织列表
     */
    private CtGetTargetOptionalOrgsResult optionalOrgs;

    /**
     * 是否跳过下一个规则
     *
     */
    private boolean skipNextRule = false;

    /**
     * 同步日志
     */
    private List<SyncLog> sSyncLogs ;

    /**
     * 单据链接关系
     */
    private List<CtBillLk> ctBillLks = new ArrayList<>(16);

    /**
     * 下游单据编码
     */
    private Map<Long,String> tBillNoMap = new HashMap<>(16);

    /**
     * 单据分录链接关系
     */
    private List<CtBillEntryLk> ctBillEntryLks = new ArrayList<>(16);

    /**
     * 套次的链接关系
     */
    private List<CtBillTcLk> tcLks = new ArrayList<>();

    /**
     * 分录明细链接关系
     */
    private Map<Long, Map<String, Map<Long, List<CtBillEntryLk>>>> ctBillEntryLkMap = new HashMap<>(16);

    /**
     * 下游实体主表表ID map
     */
    private Map<String, Long> tableIdMap = new HashMap<>(16);

    public List<CtBillEntryLk> getCtBillEntryLks() {
        return ctBillEntryLks;
    }

    public void setCtBillEntryLks(List<CtBillEntryLk> ctBillEntryLks) {
        this.ctBillEntryLks = ctBillEntryLks;
    }

    /**
     * Created together with the manager, so getBatchRequestManager returns an instance unless a
     * caller explicitly sets null.
     */
    private CtSaveBatchRequestManager batchRequestManager= new CtSaveBatchRequestManager();

    public CtSaveBatchRequestManager getBatchRequestManager() {
        return batchRequestManager;
    }

    public void setBatchRequestManager(CtSaveBatchRequestManager batchRequestManager) {
        this.batchRequestManager = batchRequestManager;
    }


    public List<CtBillLk> getCtBillLks() {
        return ctBillLks;
    }

    public void setCtBillLks(List<CtBillLk> ctBillLks) {
        this.ctBillLks = ctBillLks;
    }


    /**
     * Returns null until setsSyncLogs is called, unlike the link lists, which start empty.
     */
    public List<SyncLog> getsSyncLogs() {
        return sSyncLogs;
    }

    public void setsSyncLogs(List<SyncLog> sSyncLogs) {
        this.sSyncLogs = sSyncLogs;
    }

    public CtReportManager getTargetReporter() {
        return targetReporter;
    }

    public void setTargetReporter(CtReportManager targetReporter) {
        this.targetReporter = targetReporter;
    }

    public  List<DynamicObject> getTargetDataObjects() {
        return targetDataObjects;
    }

    public void setTargetDataObjects(List<DynamicObject> targetDataObjects) {
        this.targetDataObjects = targetDataObjects;
    }

    /**
     * Returns the live nested map. Entry links are grouped under a Long key, then a String key,
     * then a Long key, and each leaf holds a list.
     */
    public  Map<Long, Map<String, Map<Long, List<CtBillEntryLk>>>> getCtBillEntryLkMap() {
        return ctBillEntryLkMap;
    }

    public void setCtBillEntryLkMap( Map<Long, Map<String, Map<Long, List<CtBillEntryLk>>>> ctBillEntryLkMap) {
        this.ctBillEntryLkMap = ctBillEntryLkMap;
    }


    public CtSaveResultManager() {
    }


    public CtReportManager getReporter() {
        return reporter;
    }

    public Set<String> getDataMutexSrcBillIds() {
        return dataMutexSrcBillIds;
    }

    /**
     * Backed by a HashSet, so adding an id that is already present changes nothing, and iteration
     * order is not insertion order.
     */
    public void addDataMutexSrcBillId(String srcBillId) {
        dataMutexSrcBillIds.add(srcBillId);
    }

    public List<Object> getTargetBillIds() {
        return this.targetBillIds;
    }

    public String getTargetBillFormId() {
        return targetBillFormId;
    }

    public void setTargetBillFormId(String targetBillFormId) {
        this.targetBillFormId = targetBillFormId;
    }

    public String getTargetBillMobFormId() {
        return targetBillMobFormId;
    }

    public void setTargetBillMobFormId(String targetBillMobFormId) {
        this.targetBillMobFormId = targetBillMobFormId;
    }

    public Long getSrcMainOrgId() {
        return srcMainOrgId;
    }

    public void setSrcMainOrgId(Long srcMainOrgId) {
        this.srcMainOrgId = srcMainOrgId;
    }

    public String getDrawFilter() {
        return drawFilter;
    }

    public void setDrawFilter(String drawFilter) {
        this.drawFilter = drawFilter;
    }

    /**
     * No setter exists, so callers add selected entity keys to the returned list. A list left
     * empty is not processed.
     */
    public  List<String> getDrawSelectedEntity() {
        return drawSelectedEntity;
    }

    public String getDrawSourceLayout() {
        return drawSourceLayout;
    }

    public void setDrawSourceLayout(String drawSourceLayout) {
        this.drawSourceLayout = drawSourceLayout;
    }

    public CtGetTargetOptionalOrgsResult getOptionalOrgs() {
        return optionalOrgs;
    }

    public void setOptionalOrgs(CtGetTargetOptionalOrgsResult optionalOrgs) {
        this.optionalOrgs = optionalOrgs;
    }

    /**
     * Starts false and keeps whatever value was last set.
     */
    public boolean isSkipNextRule() {
        return skipNextRule;
    }

    public void setSkipNextRule(boolean skipNextRule) {
        this.skipNextRule = skipNextRule;
    }

    public Map<Object, List<Object>> getSavingTargetBillSourceIds() {
        return savingTargetBillSourceIds;
    }

    public void setSavingTargetBillSourceIds(Map<Object, List<Object>> savingTargetBillSourceIds) {
        this.savingTargetBillSourceIds = savingTargetBillSourceIds;
    }

    public Map<String, ReportCotentTemplate> getCommonReportCotentMap() {
        return commonReportCotentMap;
    }

    public void setCommonReportCotentMap(Map<String, ReportCotentTemplate> commonReportCotentMap) {
        this.commonReportCotentMap = commonReportCotentMap;
    }


    public Map<Object, Map<String,List<CtAttachmentItemInfo>>> getBillAttachmentPanelInfos() {
        return billAttachmentPanelInfos;
    }

    public void setBillAttachmentPanelInfos(
            Map<Object, Map<String, List<CtAttachmentItemInfo>>> billAttachmentPanelInfos) {
        this.billAttachmentPanelInfos = billAttachmentPanelInfos;
    }

    public CtExtendedDataEntity[] getExtendedDataEntities() {
        return extendedDataEntities;
    }

    public void setExtendedDataEntities(CtExtendedDataEntity[] extendedDataEntities) {
        this.extendedDataEntities = extendedDataEntities;
    }

    public List<CtDataEntity> getTargetCtDataObjects() {
        return targetCtDataObjects;
    }

    public void setTargetCtDataObjects(List<CtDataEntity> targetCtDataObjects) {
        this.targetCtDataObjects = targetCtDataObjects;
    }

    public Map<Long, String> gettBillNoMap() {
        return tBillNoMap;
    }

    public void settBillNoMap(Map<Long, String> tBillNoMap) {
        this.tBillNoMap = tBillNoMap;
    }

    public List<CtBillTcLk> getTcLks() {
        return tcLks;
    }

    public void setTcLks(List<CtBillTcLk> tcLks) {
        this.tcLks = tcLks;
    }

    public Map<String, Long> getTableIdMap() {
        return tableIdMap;
    }

    public void setTableIdMap(Map<String, Long> tableIdMap) {
        this.tableIdMap = tableIdMap;
    }
}
