/*
 * Holds the mutable state that the push actions read and write while a conversion runs. This
 * covers target bills and their ids, maps between source and target ids and bill numbers, link and
 * route records, sync logs, reports, mutex-blocked source ids and draw-related settings. Most
 * collections start empty, so an action can add to them without a null check. Fields such as the
 * target form ids, the extended source entities, the sync logs and the push process enum stay null
 * until something sets them. Getters hand out the stored collections themselves, so changes made
 * through a returned list or map are seen by every holder of this manager, while setters replace
 * the whole reference.
 */
package kd.bos.service.ctbotp.convert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ctbotp.CtDataEntity;
import kd.bos.entity.ctbotp.CtExtendedDataEntity;
import kd.bos.entity.ctbotp.constants.CtPushProcessEnum;
import kd.bos.entity.ctbotp.link.CtBillLk;
import kd.bos.entity.ctbotp.link.CtBillSyncRoute;
import kd.bos.entity.ctbotp.runtime.CtAttachmentItemInfo;
import kd.bos.entity.ctbotp.runtime.CtConvertOperationResult;
import kd.bos.entity.ctbotp.runtime.CtGetTargetOptionalOrgsResult;
import kd.bos.entity.ctbotp.runtime.CtReportManager;
import kd.bos.entity.ctbotp.sync.SyncLog;
import kd.bos.entity.report.ReportCotentTemplate;

/**
 * 单据转化结果管理者
 */
public class CtConvertResultManager {

    /** 配置报告 **/
    private CtConvertReportManager ctReporter = new CtConvertReportManager();

    /** 公共插件报告 **/
    private Map<String, ReportCotentTemplate> commonReportCotentMap = new HashMap<>();

    /** 目标单单据 **/
    private List<DynamicObject> targetDataObjects = new ArrayList<>(1);

    /** VO目标单单据 **/
    private List<CtDataEntity> targetCtDataObjects = new ArrayList<>(1);

    /**一个来源单据对应多个目标单据*/
    private List<Object> targetBillIds = new ArrayList<>(1);

    /** 存储每个目标单对应的源单ID **/
    private Map<Object, List<Object>> savingTargetBillSourceIds = new HashMap<>();

    /** 存储来源单据附件分录推送信息 **/
    private Map<Object, Map<String, List<CtAttachmentItemInfo>>> billAttachmentPanelInfos = new HashMap<>();

    /** 源单扩展信息 **/
    private CtExtendedDataEntity[] extendedDataEntities;

    /** 记录数据互斥的源单ID集合 **/
    private Set<String> dataMutexSrcBillIds = new HashSet<>();

    /** 目标单单据formId **/
    private String targetBillFormId;

    /** 目标单单据手机formId **/
    private String targetBillMobFormId;

    /** 来源单单主组织 **/
    private Long srcMainOrgId;

    /** 来源单据过滤条件 **/
    private String drawFilter;

    /** 明细选单已选的分录 **/
    private List<String> drawSelectedEntity=new ArrayList<>();

    /** 来源单据布局 **/
    private String drawSourceLayout;

    /**　目标可选组织结果 **/
    private CtGetTargetOptionalOrgsResult optionalOrgs;

    /**　下推是否中断执行 **/
    private boolean skipNextRule=false;

	/** 下推规则日志**/
	private List<SyncLog> sSyncLogs;

	/**
	 * Returns null until setsSyncLogs has been called, because this field has no initial list,
	 * unlike most collections here.
	 */
	public List<SyncLog> getsSyncLogs() {
		return sSyncLogs;
	}

	/**
	 * Separate from ctReporter, which is a CtConvertReportManager; the two report objects are
	 * stored and replaced independently of each other.
	 */
	private CtReportManager reporter=new CtReportManager();

    /**
     * Null until set, so a reader must handle the case where no push process has been assigned
     * yet.
     */
    private CtPushProcessEnum ctPushProcessEnum;

	/**
	 * Starts as an empty list; setCtBillLks replaces the whole list rather than adding to it.
	 */
	private List<CtBillLk> ctBillLks=new ArrayList<>(16);
	/**
	 * Keyed by Long target id; a second put for the same id overwrites the earlier bill number.
	 */
	private Map<Long, String> tBillNoMap = new HashMap<>(16);
	/**
	 * Same shape and overwrite rule as tBillNoMap, keyed by source id instead.
	 */
	private Map<Long, String> sBillNoMap = new HashMap<>(16);

    /**
     * As a HashSet it drops duplicates, so adding the same id twice leaves one entry. Because
     * elements are typed Object, a Long 5 and an Integer 5 are unequal and count as two different
     * ids.
     */
    private Set<Object> sbillIdSet = new HashSet<>(16);

	/**
	 * Holds one target per source key: putting 10 to 20 and then 10 to 30 leaves only the mapping
	 * from 10 to 30.
	 */
	private Map<Long, Long> sourceTargetIdMap = new HashMap<>();

    /**
     * The getter returns this stored list itself, so routes added through it are visible to every
     * later reader until setBillRoutes replaces it.
     */
    private List<CtBillSyncRoute> billRoutes = new ArrayList<>(16);

    /**
     * A set of Long ids with no duplicates; it starts empty rather than null.
     */
    private Set<Long> noUpdateLogBillSet = new HashSet<>(16);

	/**
	 * A String key maps to a single Long, so a repeated key overwrites the earlier id.
	 */
	private Map<String, Long> tableIdMap = new HashMap<>(16);

	/** 源头分录行数 **/
	private int entryCount;

	/**
	 * Returns 0 until setEntryCount is called, because the int field has no other initial value.
	 */
	public int getEntryCount() {
		return entryCount;
	}

	public void setEntryCount(int entryCount) {
		this.entryCount = entryCount;
	}

	public Set<Long> getNoUpdateLogBillSet() {
		return noUpdateLogBillSet;
	}

	public void setNoUpdateLogBillSet(Set<Long> noUpdateLogBillSet) {
		this.noUpdateLogBillSet = noUpdateLogBillSet;
	}

	public Map<Long, Long> getSourceTargetIdMap() {
		return sourceTargetIdMap;
	}

	public List<CtBillSyncRoute> getBillRoutes() {
		return billRoutes;
	}

	public void setBillRoutes(List<CtBillSyncRoute> billRoutes) {
		this.billRoutes = billRoutes;
	}

	public void setSourceTargetIdMap(Map<Long, Long> sourceTargetIdMap) {
		this.sourceTargetIdMap = sourceTargetIdMap;
	}

	public Map<Long, String> getsBillNoMap() {
		return sBillNoMap;
	}

	public void setsBillNoMap(Map<Long, String> sBillNoMap) {
		this.sBillNoMap = sBillNoMap;
	}

	public List<CtBillLk> getCtBillLks() {
		return ctBillLks;
	}

	public void setCtBillLks(List<CtBillLk> ctBillLks) {
		this.ctBillLks = ctBillLks;
	}

	private CtConvertOperationResult ctConvertOperationResult = new CtConvertOperationResult();

	public Map<Long, String> gettBillNoMap() {
		return tBillNoMap;
	}

	public void settBillNoMap(Map<Long, String> tBillNoMap) {
		this.tBillNoMap = tBillNoMap;
	}

	public CtConvertOperationResult getCtConvertOperationResult() {
		return ctConvertOperationResult;
	}

	public void setCtConvertOperationResult(CtConvertOperationResult ctConvertOperationResult) {
		this.ctConvertOperationResult = ctConvertOperationResult;
	}

	public void setsSyncLogs(List<SyncLog> sSyncLogs) {
		this.sSyncLogs = sSyncLogs;
	}

	public CtReportManager getReporter() {
		return reporter;
	}

	public void setReporter(CtReportManager reporter) {
		this.reporter = reporter;
	}



	public Set<String> getDataMutexSrcBillIds() {
		return dataMutexSrcBillIds;
	}

	/**
	 * The backing HashSet keeps one copy per id, so recording the same source bill id from several
	 * rows yields a single entry.
	 */
	public void addDataMutexSrcBillId(String srcBillId) {
		dataMutexSrcBillIds.add(srcBillId);
	}

	/**
	 * There is no setter, so this list is filled only by adding to the reference returned here.
	 */
	public List<DynamicObject> getTargetDataObjects() {
		return targetDataObjects;
	}

	/**
	 * Also without a setter; ids are added through the returned list. The element type is Object,
	 * so ids of different types can be mixed, and equality follows each type's equals.
	 */
	public List<Object> getTargetBillIds() {
		return targetBillIds;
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
	 * Without a setter, selected entries can only be recorded through this returned list, which
	 * starts empty.
	 */
	public List<String> getDrawSelectedEntity() {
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
	 * False by default, so later rules go ahead unless something sets this to true.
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

	public Map<Object, Map<String, List<CtAttachmentItemInfo>>> getBillAttachmentPanelInfos() {
		return billAttachmentPanelInfos;
	}

	public void setBillAttachmentPanelInfos(Map<Object, Map<String, List<CtAttachmentItemInfo>>> billAttachmentPanelInfos) {
		this.billAttachmentPanelInfos = billAttachmentPanelInfos;
	}

	/**
	 * Null until set. The stored array itself is returned, so changes to its elements are shared
	 * with every other holder.
	 */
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

	public CtPushProcessEnum getCtPushProcessEnum() {
		return ctPushProcessEnum;
	}

	public void setCtPushProcessEnum(CtPushProcessEnum ctPushProcessEnum) {
		this.ctPushProcessEnum = ctPushProcessEnum;
	}

    public Set<Object> getSbillIdSet() {
        return sbillIdSet;
    }

    public void setSbillIdSet(Set<Object> sbillIdSet) {
        this.sbillIdSet = sbillIdSet;
    }

    /**
     * Created when the manager is created, so it is non-null unless setCtReporter is given null.
     */
    public CtConvertReportManager getCtReporter() {
        return ctReporter;
    }

    public void setCtReporter(CtConvertReportManager ctReporter) {
        this.ctReporter = ctReporter;
    }

	/**
	 * Returns the stored map itself; entries put through it persist until setTableIdMap replaces
	 * it.
	 */
	public Map<String, Long> getTableIdMap() {
		return tableIdMap;
	}

	public void setTableIdMap(Map<String, Long> tableIdMap) {
		this.tableIdMap = tableIdMap;
	}
}
