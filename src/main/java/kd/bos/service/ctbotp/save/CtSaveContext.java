/*
 * Holds the working state of one save run in a single mutable object: the save arguments, the
 * target bill type, the convert rule, the plug-in proxy, sync logs, several lists and sets of
 * mutex bill ids and keys, and maps between bill ids. Nearly every collection starts empty, so
 * callers can add to it without a null check. The getters return the live collections, so changes
 * made by one caller are seen by all others. A setter swaps in a new instance, and references
 * taken earlier keep pointing at the old one.
 */
package kd.bos.service.ctbotp.save;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.BillEntityType;
import kd.bos.entity.ctbotp.CtConvertRuleElement;
import kd.bos.entity.ctbotp.plugin.save.CtSavePlugInProxy;
import kd.bos.entity.ctbotp.runtime.CtSaveArgs;
import kd.bos.entity.ctbotp.save.CtSaveBacthContext;
import kd.bos.entity.ctbotp.sync.SyncLog;

public class CtSaveContext {

	private CtSaveArgs ctSaveArgs;

	private BillEntityType targetMainType;

	/**
	 * A key maps to exactly one Long, so putting a duplicate key replaces the earlier value;
	 * billIdMaps instead keeps a set of values per key.
	 */
	private Map<Long, Long> billMaps = new HashMap<>(16);

	private CtConvertRuleElement rule;

	private CtSavePlugInProxy plugInProxy;

	/**
	 * Unlike the other collections this list is not created here, so it stays null until
	 * settSyncLogs is called.
	 */
	private List<SyncLog> tSyncLogs;

	private List<Long> dataMutexBillids = new ArrayList<>(16);

	private List<Long> preDataTargetMutexBillIds = new ArrayList<>(16);

	private List<Long> dataTargetMutexBillIds = new ArrayList<>(16);

	private Set<String> targetDataMutexKeys = new HashSet<>(16);
	
	private Set<String> dataMutexKeys = new HashSet<>(16);
	/**
	 * Returns the live set, so keys added by a caller go straight into this context.
	 */
	public Set<String> getDataMutexKeys() {
		return dataMutexKeys;
	}

	private List<Long> needPushSrcIds = new ArrayList<>(16);
	
	/**
	 * Each key holds a set, so adding the same id twice under one key keeps a single entry.
	 */
	private Map<Long, Set<Long>> billIdMaps = new HashMap<>(16);
	/**
	 * The field is public and also has a getter and setter; both routes read and write the same
	 * reference.
	 */
	public CtSaveBacthContext ctSaveBacthContext;
	
	/**
	 * Keys are plain Objects, so lookups depend on equals: a Long 1 and an Integer 1 are different
	 * keys.
	 */
	private Map<Object, String> billNoMap = new HashMap<>(16);
	

	private List<Long> coverTBillIds = new ArrayList<>(8);
	private Map<Long, Long> coverTargetSourceMap = new HashMap<>(16);

	/**
	 * Defaults to false until setCheckPushAgain is called.
	 */
	private boolean isCheckPushAgain;

	public Map<Long, Long> getCoverTargetSourceMap() {
		return coverTargetSourceMap;
	}

	public void setCoverTargetSourceMap(Map<Long, Long> coverTargetSourceMap) {
		this.coverTargetSourceMap = coverTargetSourceMap;
	}

	public List<Long> getCoverTBillIds() {
		return coverTBillIds;
	}

	public void setCoverTBillIds(List<Long> coverTBillIds) {
		this.coverTBillIds = coverTBillIds;
	}

	public CtSaveBacthContext getCtSaveBacthContext() {
		return ctSaveBacthContext;
	}
	
	public Map<Long, Set<Long>> getBillIdMaps() {
		return billIdMaps;
	}

	public void setBillIdMaps(Map<Long, Set<Long>> billIdMaps) {
		this.billIdMaps = billIdMaps;
	}

	public void setCtSaveBacthContext(CtSaveBacthContext ctSaveBacthContext) {
		this.ctSaveBacthContext = ctSaveBacthContext;
	}

	public Map<Object, String> getBillNoMap() {
		return billNoMap;
	}

	public void setBillNoMap(Map<Object, String> billNoMap) {
		this.billNoMap = billNoMap;
	}

	public boolean isCheckPushAgain() {
		return isCheckPushAgain;
	}

	public void setCheckPushAgain(boolean checkPushAgain) {
		isCheckPushAgain = checkPushAgain;
	}

	/**
	 * Replacing the set leaves any reference obtained earlier from getDataMutexKeys pointing at
	 * the old set.
	 */
	public void setDataMutexKeys(Set<String> dataMutexKeys) {
		this.dataMutexKeys = dataMutexKeys;
	}

	public boolean isSkipNextAction() {
		return isSkipNextAction;
	}

	public void setSkipNextAction(boolean isSkipNextAction) {
		this.isSkipNextAction = isSkipNextAction;
	}

	/**
	 * Public field that can also be changed through the setter above; it defaults to false.
	 */
	public boolean isSkipNextAction;

	public List<Long> getDataMutexBillids() {
		return dataMutexBillids;
	}

	public void setDataMutexBillids(List<Long> dataMutexBillids) {
		this.dataMutexBillids = dataMutexBillids;
	}

	/**
	 * Returns null if no list has been set.
	 */
	public List<SyncLog> gettSyncLogs() {
		return tSyncLogs;
	}

	public void settSyncLogs(List<SyncLog> tSyncLogs) {
		this.tSyncLogs = tSyncLogs;
	}

	public CtSavePlugInProxy getPlugInProxy() {
		return plugInProxy;
	}

	public void setPlugInProxy(CtSavePlugInProxy plugInProxy) {
		this.plugInProxy = plugInProxy;
	}

	public CtConvertRuleElement getRule() {
		return rule;
	}

	public void setRule(CtConvertRuleElement rule) {
		this.rule = rule;
	}

	public Map<Long, Long> getBillMaps() {
		return billMaps;
	}

	public void setBillMaps(Map<Long, Long> billMaps) {
		this.billMaps = billMaps;
	}

	public CtSaveArgs getCtSaveArgs() {
		return ctSaveArgs;
	}

	public void setCtSaveArgs(CtSaveArgs ctSaveArgs) {
		this.ctSaveArgs = ctSaveArgs;
	}

	public BillEntityType getTargetMainType() {
		return targetMainType;
	}

	public void setTargetMainType(BillEntityType targetMainType) {
		this.targetMainType = targetMainType;
	}

	public List<Long> getNeedPushSrcIds() {
		return needPushSrcIds;
	}

	public void setNeedPushSrcIds(List<Long> needPushSrcIds) {
		this.needPushSrcIds = needPushSrcIds;
	}

	public List<Long> getPreDataTargetMutexBillIds() {
		return preDataTargetMutexBillIds;
	}

	public void setPreDataTargetMutexBillIds(List<Long> preDataTargetMutexBillIds) {
		this.preDataTargetMutexBillIds = preDataTargetMutexBillIds;
	}

	public List<Long> getDataTargetMutexBillIds() {
		return dataTargetMutexBillIds;
	}

	public void setDataTargetMutexBillIds(List<Long> dataTargetMutexBillIds) {
		this.dataTargetMutexBillIds = dataTargetMutexBillIds;
	}

	public Set<String> getTargetDataMutexKeys() {
		return targetDataMutexKeys;
	}

	public void setTargetDataMutexKeys(Set<String> targetDataMutexKeys) {
		this.targetDataMutexKeys = targetDataMutexKeys;
	}
	
	/**
	 * 判断是否是多分录生单，并且是镜像生单
	 */
	public boolean isMulEntityMap() {
		// The rule must be set first. When mirror sync is off the result is always false, whatever
		// the multi-entity flag says. With mirror sync on it returns that flag, for example true
		// and true gives true.
		if (!rule.isMirrorSync()) {
			return false;
		}
		return getRule().isMultiEntityMap();
	}

}
