/*
 * Saves the target bills produced by a push, then submits and audits them if asked. doAction reads
 * the target entity key and calls filter, which cuts the target objects, bill links and entry
 * links down to bills present in both lists. doSaveOperate then writes the data. Under REVERSE
 * sync it updates the rows directly. Otherwise it saves cover and add groups separately and may go
 * on to submit and audit. The target reporter's success, submit-success and audit-success sets are
 * filled stage by stage, and isFailById reads them to decide which bills to report as failed.
 * merageResult finally copies the target outcomes onto the source-side reporter.
 */
package kd.bos.service.ctbotp.save.actions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ctbotp.constants.SyncTypeEnum;
import kd.bos.entity.ctbotp.link.CtBillEntryLk;
import kd.bos.entity.ctbotp.link.CtBillLk;
import kd.bos.entity.ctbotp.link.CtBillTcLk;
import kd.bos.entity.ctbotp.plugin.save.args.AfterTargetBillOperationEventArgs;
import kd.bos.entity.ctbotp.runtime.CtReportManager;
import kd.bos.entity.operate.Operations;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.ctbotp.helper.CtAttachmentConvertHelper;
import kd.bos.service.ctbotp.save.CtSaveContext;
import kd.bos.service.ctbotp.save.CtSaveResultManager;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.CollectionUtils;

import org.apache.commons.collections.MapUtils;

/**
 * 保存用例
 *
 */
public class CtSaveAction extends AbstractCtSaveAction {
	// region 初始化
	private static final Log log = LogFactory.getLog(CtSaveAction.class);

	/**
	 * App tag passed to ResManager when loading the localized failure headers and messages.
	 */
	private static final String BOS_MSERVICE_CTBOTP  = "bos-mservice-ctbotp";
	/**
	 * These three keys are the default operation keys when the target has none configured. They
	 * also tag which stage outFailMessage and isFailById are handling.
	 */
	private static final String OP_TYPE_SAVE    = "save";
	private static final String OP_TYPE_SUBMIT  = "submit";
	private static final String OP_TYPE_AUDIT   = "audit";
	/**
	 * Set in doAction, so getTargetOperations, getTargetOpMeta, doSubmit and doAudit only work
	 * after doAction has run.
	 */
	String targetBill;
	BillEntityType targetMainType;
	/**
	 * Filled lazily by getTargetOperations and reused for the rest of this action.
	 */
	Operations targetOperations;


	/**
	 * Lazy caches for submit and audit metadata. A null lookup result is not cached, so it is
	 * looked up again on each call.
	 */
	Map<String,Object> submitOp;
	Map<String,Object> auditOp;
	// endregion


	public CtSaveAction(CtSaveContext context, CtSaveResultManager ctSaveResultManager) {
		super(context, ctSaveResultManager);
	}

	/**
	 * The order is required: filter must run before saving so unlinked bills are never written,
	 * and merageResult must run after saving so the reporter holds the save outcomes.
	 */
	@Override
	protected void doAction() {
		super.doAction();
		targetBill = this.context.getCtSaveArgs().gettEntityKey();

		filter();
		
		//调用保存操作
		this.doSaveOperate(this.resultManager.getTargetDataObjects(), this.resultManager);
		
		//合并结果
		this.merageResult(this.resultManager.getTargetDataObjects());
		
	}
	//当resultManager.getTargetDataObjects()里的数据和resultManager.getCtBillLks()里的数据对应不上时，进行数据清洗
	private void filter() { 
		if(CollectionUtils.isEmpty(this.resultManager.getTargetDataObjects())) {
			return ;
		}
		// Primary keys are cast to Long, so a target whose key is not a Long fails here with a
		// ClassCastException.
		List<Long> objIds = this.resultManager.getTargetDataObjects().stream().map(obj -> (Long)obj.getPkValue()).collect(Collectors.toList());
		List<Long> lkIds = resultManager.getCtBillLks().stream().map(lk -> lk.getTBillId()).collect(Collectors.toList());
		
		// objIds keeps only ids that also have a bill link. For example, objects [1,2,3] and links
		// [2,3,4] give [2,3].
		objIds.retainAll(lkIds);

		// With no overlap the target list becomes null, so doSaveOperate returns early. objIds is
		// then empty, so the loops below also remove every link.
		if(CollectionUtils.isEmpty(objIds)) {
			this.resultManager.setTargetDataObjects(null);
		}
		
		if(this.resultManager.getTargetDataObjects()!=null) {
			// Removes in place through the iterator, so the resultManager's own list shrinks. In
			// the example, object 1 is dropped.
			Iterator<DynamicObject> iterator = this.resultManager.getTargetDataObjects().iterator();
			while(iterator.hasNext()) {
				DynamicObject dynamicObject  = iterator.next();
				Long id = (Long)dynamicObject.getPkValue();
				if(!objIds.contains(id)) {
					iterator.remove();
				}
			}
		}
		
		// Bill links are pruned the same way. In the example, the link for bill 4 is removed.
		Iterator<CtBillLk> lkIterator = resultManager.getCtBillLks().iterator();
		while(lkIterator.hasNext()) {
			CtBillLk ctBillLk = lkIterator.next();
			if(!objIds.contains(ctBillLk.getTBillId())) {
				lkIterator.remove();
			}
		}
		
		if(this.resultManager.getTargetDataObjects()!=null) {
			log.info("resultManager.getTargetDataObjects的size:"+this.resultManager.getTargetDataObjects().size());
		}
		
		if(resultManager.getCtBillLks()!=null) {
			log.info("resultManager.getCtBillLks()的size:"+resultManager.getCtBillLks().size());
		}
		
		
		// Entry links are pruned too, so createSaveOption only serializes entry links of bills
		// that will actually be saved.
		Iterator<CtBillEntryLk> entrylkIterator = resultManager.getCtBillEntryLks().iterator();
		while(entrylkIterator.hasNext()) {
			CtBillEntryLk ctBillEntryLk = entrylkIterator.next();
			if(!objIds.contains(ctBillEntryLk.gettBillId())) {
				entrylkIterator.remove();
			}
		}
		
		
	}

	//合并下推操作结果到整体结果
	private void merageResult(List<DynamicObject> dynamicObjects) {
		CtReportManager targetReporter = this.resultManager.getTargetReporter();
		CtReportManager ctReportManager=this.resultManager.getReporter();
		// REVERSE sync writes through update, which returns no per-bill result, so every remaining
		// target is counted as saved here.
		if(dynamicObjects != null && SyncTypeEnum.REVERSE.getValue().equals(this.context.getCtSaveArgs().getSyncType())){
			for (DynamicObject dynamicObject : dynamicObjects) {
				Long id = (Long)dynamicObject.getPkValue();
				targetReporter.getSuccessIds().add(id);
			}
		}
		
		// Each failed target id is mapped through getBillIdMaps to its source ids, and each source
		// id gets the target's message. For example, target 10 failing with m, and mapped to
		// sources {1,2}, marks sources 1 and 2 failed with m.
		if (targetReporter != null && MapUtils.isNotEmpty(targetReporter.getFailIds())) {
			for (Map.Entry<Long, String> entry : targetReporter.getFailIds().entrySet()) {
				Set<Long> sIds = this.context.getBillIdMaps().get(entry.getKey());
				if (CollectionUtils.isNotEmpty(sIds)) {
					for (Long id : sIds) {
						String errorMsg = entry.getValue();
						ctReportManager.getFailIds().put(id, errorMsg);
					}
				}
			}

			// Success ids are copied in both branches. The branches differ only in whether
			// failures are copied as well.
			if (CollectionUtils.isNotEmpty(targetReporter.getSuccessIds())) {
				ctReportManager.addSuccessIds(targetReporter.getSuccessIds());
			}

		} else if (targetReporter != null && CollectionUtils.isNotEmpty(targetReporter.getSuccessIds())) {
			ctReportManager.addSuccessIds(targetReporter.getSuccessIds());
		}
	}

	//调用保存服务
	private void doSaveOperate(List<DynamicObject> dynamicObjects, CtSaveResultManager ctSaveResultManager) {
		// Returning here also skips fireAfterTargetBillOperation, so plugins see no event when
		// there is nothing to save.
		if (CollectionUtils.isEmpty(dynamicObjects)) {
			return;
		}
		
		// The REVERSE path updates existing rows only. It never calls saveOperate, so it never
		// submits or audits.
		if(SyncTypeEnum.REVERSE.getValue().equals(this.context.getCtSaveArgs().getSyncType())){
			//执行回写
			SaveServiceHelper.update(dynamicObjects.toArray(new DynamicObject[dynamicObjects.size()]));
		} else {
			List<Object> successPkIds = this.saveOperate(dynamicObjects, ctSaveResultManager);
			// The overall success flag is set only when every object saved. For example, 3 objects
			// with 2 saved leave it unset.
			if (successPkIds.size()>0&&dynamicObjects.size()==successPkIds.size()) {
				this.resultManager.getTargetReporter().setSuccess(true);
			}
			// Holds every target key, including failed saves. It goes to outFailMessage for submit
			// and audit, where isFailById keeps bills that failed to save from being reported
			// again.
			Set<Object> billIdLists=new HashSet<Object>(16);
			for (DynamicObject dynamicObject : dynamicObjects) {
				billIdLists.add(dynamicObject.getPkValue());
			}
	
			// Attachment panel data is saved only for bills whose save succeeded.
			CtAttachmentConvertHelper.batchSaveAttachmentPanelData(this.context, successPkIds);
	
			String targetBillOp = this.context.getCtSaveArgs().getTargetBillOp();
			// A blank target operation, or no saved bill, ends the chain after saving.
			if (StringUtils.isBlank(targetBillOp) || CollectionUtils.isEmpty(successPkIds)) {
				log.info("下推成功但保存失败。");
			} else {
				// isSubmit is true for both submit and audit, so an audit request always submits
				// first. The audit runs only if at least one bill submitted.
				if (this.isSubmit(targetBillOp)) {
					// 执行提交
					OperationResult submitResult = doSubmit(billIdLists, successPkIds);
					if (submitResult == null || submitResult.getSuccessPkIds() == null
							|| submitResult.getSuccessPkIds().isEmpty()) {
						// 提交失败就不再后续操作
						log.info("下推成功但提交失败。");
					} else if (isAudit(targetBillOp)) {
						// 执行审核
						OperationResult auditResult = doAudit(billIdLists, successPkIds);
						if (auditResult == null || auditResult.getSuccessPkIds() == null
								|| auditResult.getSuccessPkIds().isEmpty()) {
				
							log.info("下推成功但审核失败。");
						}
					}
		
				}
			}

		}
		

		// Runs after both branches, so plugins receive the reporter's save, submit and audit
		// results and the filtered bill links.
		AfterTargetBillOperationEventArgs afterTargetBillOperationEventArgs = buildAfterTargetBillOperationEventArgs();
		this.context.getPlugInProxy().fireAfterTargetBillOperation(afterTargetBillOperationEventArgs);
	}

	// 保存
	private List<Object> saveOperate(List<DynamicObject> dynamicObjects, CtSaveResultManager ctSaveResultManager) {
		List<DynamicObject> coverDynamics = new ArrayList<>(16);
		List<DynamicObject> addDynamics = new ArrayList<>(16);
		List<Long> coverIds = new ArrayList<>(16);
		List<Long> addIds = new ArrayList<>(16);

		// 根据覆盖映射，把单据集合分为覆盖和新增
		for (DynamicObject dynamicObject : dynamicObjects) {
			Long id = (Long) dynamicObject.getPkValue();
			// Bills whose key is in the cover map are saved with the cover option. All others are
			// saved as new bills.
			if (this.context.getCoverTargetSourceMap().containsKey(id)) {
				coverDynamics.add(dynamicObject);
				coverIds.add(id);
			} else {
				addDynamics.add(dynamicObject);
				addIds.add(id);
			}
		}

		// 覆盖数据保存
		OperationResult coverResult = null;
		if (CollectionUtils.isNotEmpty(coverIds)) {
			// Each group gets its own option because isCover decides whether transfer links are
			// attached.
			OperateOption coverSaveOption = createSaveOption(ctSaveResultManager, true, coverIds);
			coverResult = save(coverDynamics, coverSaveOption);
			// The reporter's success set must be filled before outFailMessage, because isFailById
			// reads it to pick out the failed bills.
			addSuccessIdsIntoReport(coverResult);
			this.outFailMessage(new HashSet<>(coverIds), coverResult , OP_TYPE_SAVE);
			
		}

		// 新增数据保存
		OperationResult addResult = null;
		if (CollectionUtils.isNotEmpty(addIds)) {
			OperateOption addSaveOption = createSaveOption(ctSaveResultManager, false, addIds);
			addResult = save(addDynamics, addSaveOption);
			this.addSuccessIdsIntoReport(addResult);
			this.outFailMessage(new HashSet<>(addIds), addResult,OP_TYPE_SAVE);
		}

		// 汇总保存结果
		List<Object> successPkIds = getSuccessPkIds(coverResult, addResult);
		return successPkIds;
	}

	/**
	 * Keys are converted by parsing their text, so a non-numeric key throws NumberFormatException.
	 */
	private void addSuccessIdsIntoReport(OperationResult opResult) {
		if (opResult == null || CollectionUtils.isEmpty(opResult.getSuccessPkIds())) {
			return;
		}
		this.resultManager.getTargetReporter().addSuccessIds(opResult.getSuccessPkIds().stream()
				.map(pk -> Long.parseLong(pk.toString())).collect(Collectors.toList()));

	}

	private List<Object> getSuccessPkIds(OperationResult coverResult, OperationResult addResult) {
		List<Object> successPkIds = new ArrayList<Object>(0);
		if (coverResult != null && coverResult.getSuccessPkIds() != null && !coverResult.getSuccessPkIds().isEmpty()) {
			successPkIds.addAll(coverResult.getSuccessPkIds());
		}
		if (addResult != null && addResult.getSuccessPkIds() != null && !addResult.getSuccessPkIds().isEmpty()) {
			successPkIds.addAll(addResult.getSuccessPkIds());
		}
		return successPkIds;
	}

	//实际保存数据，仅返回OperationResult
	private OperationResult save(List<DynamicObject> dynamicObjects, OperateOption coverSaveOption) {
		// The entity name comes from context.getTargetMainType, not from the targetBill field.
		DynamicObject[] saveDynObjs = dynamicObjects.toArray(new DynamicObject[dynamicObjects.size()]);
		OperationResult saveResult = SaveServiceHelper.saveOperate(this.context.getTargetMainType().getName(),
				saveDynObjs, coverSaveOption);

		return saveResult;
	}

	/**
	 * Every option value is a string, and booleans are written as "true" or "false".
	 */
	private OperateOption createSaveOption(CtSaveResultManager ctSaveResultManager, boolean isCover, List<Long> ids) {
		OperateOption saveOption = OperateOption.create();
		String strTure = String.valueOf(true);
		// 设置忽略警告
		saveOption.setVariableValue("ignorewarn", strTure);
		/* 是否忽略交互标志 */
		saveOption.setVariableValue("ignoreinteraction", strTure);
		saveOption.setVariableValue("botptag_of_datasource", String.valueOf(true));
		// For batch pushes, entry rows are appended instead of replaced. The ishasright value that
		// follows is the inverse of the rule's new-right check, so when the rule demands that
		// check, "false" is passed.
		if (this.context.getCtSaveArgs().isBatchPush()) {
			// 批量推送：用于单据体分录增行
			saveOption.setVariableValue("bos_save_appendentryrows", strTure);
		}
		// 转单权限
		saveOption.setVariableValue("ishasright",
				String.valueOf(!this.context.getRule().getCtOptionPolicy().isChecknewright()));

		saveOption.setVariableValue("opt_ctbotp_isctbotp", "true");
		saveOption.setVariableValue("showscene", "");   
		// isStrict is already "false" for every save, so the cover branch below only sets the same
		// value again.
		saveOption.setVariableValue("isStrict", "false"); // is Strict 是否非严格模式

		// Only add saves carry transfer links, and only those whose target bill id is in ids.
		if (isCover) {
			saveOption.setVariableValue("isStrict", "false");
		} else {
			// 转换结果中存在的关系表
			if (CollectionUtils.isNotEmpty(ctSaveResultManager.getTcLks())) {
				List<CtBillTcLk> ctBillTcLks = ctSaveResultManager.getTcLks()
						.stream()
						.filter(lk -> ids.contains(lk.gettBillId()))
						.collect(Collectors.toList());
				String ctBillLkTcStr = SerializationUtils.toJsonString(ctBillTcLks);
				saveOption.setVariableValue("opt_ctbotp_billlks_tc", ctBillLkTcStr);
			}
		}
		// Entry links are attached for both groups, filtered to ids. The key is set only when at
		// least one link matches.
		if (CollectionUtils.isNotEmpty(ctSaveResultManager.getCtBillEntryLks())) {
			List<CtBillEntryLk> ctEntryLks = ctSaveResultManager.getCtBillEntryLks().stream().filter(lk -> ids.contains(lk.gettBillId()))
					.collect(Collectors.toList());

			if (CollectionUtils.isNotEmpty(ctEntryLks)) {
				String ctEntryLkTcStr;
				ctEntryLkTcStr = SerializationUtils.toJsonString(ctEntryLks);
				saveOption.setVariableValue("opt_ctbotp_entrylks_lk", ctEntryLkTcStr);
			}
		}
		return saveOption;
	}

	/**
	 * Turns an operation result into per-bill failure messages on the target reporter, for bills
	 * in pkIds that failed at this stage.
	 */
	private void outFailMessage(Set<Object> pkIds, OperationResult saveResult, String targetBillOp) {
		List<IOperateInfo> opFailInfos = new ArrayList<>(0);
		Map<Object, List<IOperateInfo>> billErrors = new HashMap<>(0);

		// 按照单据拆分错误
		splitErrorInfoByBill(pkIds,saveResult,opFailInfos,billErrors,targetBillOp);

		// 设置全局错误信息
		StringBuilder failMessage = new StringBuilder();
		// Global messages are joined with a line break. This text goes to failed bills that have
		// no errors of their own.
		for (IOperateInfo info : opFailInfos) {
			failMessage.append(info.getMessage()).append("  \r\n");
		}

		// A stage header is used only for the three known stage tags. Any other tag leaves it
		// empty.
		String errMsgHead = "";
		if(OP_TYPE_SAVE.equals(targetBillOp)){
			errMsgHead = ResManager.loadKDString("下推成功但保存失败："+"\r\n", "CtSaveAction_1", BOS_MSERVICE_CTBOTP);
		}else if(OP_TYPE_SUBMIT.equals(targetBillOp)){
			errMsgHead = ResManager.loadKDString("下推成功但提交失败："+"\r\n", "CtSaveAction_2", BOS_MSERVICE_CTBOTP);
		}else if(OP_TYPE_AUDIT.equals(targetBillOp)){
			errMsgHead = ResManager.loadKDString("下推成功但审核失败："+"\r\n", "CtSaveAction_3", BOS_MSERVICE_CTBOTP);
		}

		// 为每个失败的单据设置错误
		for (Object pkid : pkIds) {
			Long id = Long.parseLong(pkid.toString());

			// Bills that succeeded at this stage, or that never reached it, are skipped.
			if(isFailById(id,targetBillOp)){
				// A bill with no errors of its own gets the joined global text, without the stage
				// header.
				if (!billErrors.containsKey(id)) {
					this.resultManager.getTargetReporter().addFailId(id, failMessage.toString());
				} else {
					// 显示单个单据错误
					StringBuilder errBuilder = new StringBuilder();
					errBuilder.append(errMsgHead);
					// At most four messages are kept. For example, with 5 errors, messages 1 to 3
					// end with line breaks, message 4 ends with "  ..." and message 5 is dropped.
					int i = 0;
					for (IOperateInfo info : billErrors.get(id)) {
						if (i >= 3) {
							errBuilder.append(info.getMessage()).append("  ...");
							break;
						}
						errBuilder.append(info.getMessage()).append("  \r\n");
						i ++;
					}
					this.resultManager.getTargetReporter().addFailId(id, errBuilder.toString());
				}
			}
		}
	}

	// 按照单据拆分错误
	private void splitErrorInfoByBill(Set<Object> pkIds, OperationResult saveResult, List<IOperateInfo> opFailInfos,
			Map<Object, List<IOperateInfo>> billErrors, String targetBillOp) {
		// When the operation saved nothing but has a top-level message, that message becomes a
		// global error.
		if (saveResult.getSuccessPkIds() != null && saveResult.getSuccessPkIds().isEmpty()
				&& StringUtils.isNotBlank(saveResult.getMessage())) {
			OperateErrorInfo errInfo = new OperateErrorInfo("", ErrorLevel.Error, null);
			errInfo.setMessage(saveResult.getMessage());
			opFailInfos.add(errInfo);
		}
		// Errors tied to a key outside pkIds are treated as global, not as belonging to any bill.
		for (IOperateInfo info : saveResult.getAllErrorOrValidateInfo()) {
			Object pkValue = info.getPkValue();
			if (!pkIds.contains(pkValue)) {
				opFailInfos.add(info);
				continue;
			}
			if (!billErrors.containsKey(pkValue)) {
				billErrors.put(pkValue, new ArrayList<IOperateInfo>());
			}
			billErrors.get(pkValue).add(info);
		}
		// Guarantees at least one global message, so every failed bill gets some text. For an
		// unknown stage tag that message is left unset.
		if (opFailInfos.isEmpty()) {
			OperateErrorInfo errInfo = new OperateErrorInfo("", ErrorLevel.Error, null);
			if(OP_TYPE_SAVE.equals(targetBillOp)){
				errInfo.setMessage(ResManager.loadKDString("未知原因导致的保存失败。", "CtSaveAction_4", BOS_MSERVICE_CTBOTP));
			}else if(OP_TYPE_SUBMIT.equals(targetBillOp)){
				errInfo.setMessage(ResManager.loadKDString("未知原因导致的提交失败。", "CtSaveAction_5", BOS_MSERVICE_CTBOTP));
			}else if(OP_TYPE_AUDIT.equals(targetBillOp)){
				errInfo.setMessage(ResManager.loadKDString("未知原因导致的审核失败。", "CtSaveAction_6", BOS_MSERVICE_CTBOTP));
			}
			opFailInfos.add(errInfo);
		}
	}

	/**
	 * Save fails a bill that is not in the success set. Submit fails a bill that saved but did not
	 * submit. Audit fails a bill that submitted but did not audit. Any other tag counts as failed.
	 */
	private boolean isFailById(Long id,String targetBillOp){
		Set<Long> successIds = this.resultManager.getTargetReporter().getSuccessIds();
		Set<Long> submitSuccessIds = this.resultManager.getTargetReporter().getSubmitSuccessIds();
		Set<Long> auditSuccessIds = this.resultManager.getTargetReporter().getAuditSuccessIds();

		if(OP_TYPE_SAVE.equals(targetBillOp)){
			return !successIds.contains(id);
		}else if(OP_TYPE_SUBMIT.equals(targetBillOp)){
			return successIds.contains(id) && !submitSuccessIds.contains(id);
		}else if(OP_TYPE_AUDIT.equals(targetBillOp)){
			return submitSuccessIds.contains(id) && !auditSuccessIds.contains(id);
		}
		return true;
	}
	// 是否执行提交
	private boolean isSubmit(String afterOperation) {
		// Matching ignores case, so "Audit" also triggers the submit step.
		return StringUtils.equalsIgnoreCase(afterOperation, OP_TYPE_SUBMIT)
				|| StringUtils.equalsIgnoreCase(afterOperation, OP_TYPE_AUDIT);
	}
	//是否执行审核
	private boolean isAudit(String afterOperation) {
		return StringUtils.equalsIgnoreCase(afterOperation, OP_TYPE_AUDIT);
	}
	//获取提交操作元数据。
	private Map<String, Object> getSubmitOpMeta() {
		if (this.submitOp != null) {
			return this.submitOp;
		}
		Operations ops = getTargetOperations();
		String opKey = OP_TYPE_SUBMIT;
		// A submit key configured on the target's operations replaces the default "submit".
		if (StringUtils.isNotBlank(ops.getSubmit())) {
			opKey = ops.getSubmit();
		}
		this.submitOp = getTargetOpMeta(opKey);
		return this.submitOp;
	}
	//获取审核操作元数据。
	private Map<String, Object> getAuditOpMeta() {
		if (this.auditOp != null) {
			return this.auditOp;
		}
		Operations ops = getTargetOperations();
		String opKey = OP_TYPE_AUDIT;
		// A configured audit key likewise replaces the default "audit".
		if (StringUtils.isNotBlank(ops.getAudit())) {
			opKey = ops.getAudit();
		}
		this.auditOp = getTargetOpMeta(opKey);
		return this.auditOp;
	}
	//获取目标单据所有操作。
	public Operations getTargetOperations() {
		if (this.targetOperations == null) {
			// Operations are looked up by targetBill, so doAction must have set it first.
			this.targetOperations = EntityMetadataCache.getDataEntityOperations(this.targetBill);
		}
		return this.targetOperations;
	}
	//获取目标单据的操作对象元数据。
	private Map<String, Object> getTargetOpMeta(String opKey) {
		return EntityMetadataCache.getDataEntityOperate(this.targetBill, opKey);
	}

	private OperationResult doOperation(String operationKey, String entityNumber, Object[] pkValues,
			OperateOption option) {

		// The full option is logged as JSON before each submit or audit.
		log.info("OperateOption:{}", SerializationUtils.toJsonString(option));
		return OperationServiceHelper.executeOperate(operationKey, entityNumber, pkValues, option);
	}

	//调用提交服务
	private OperationResult doSubmit(Set<Object> billIdLists, List<Object> successIds) {
		Map<String, Object> curSubmitOp = this.getSubmitOpMeta();
		// With no submit operation bound, the error is recorded and null is returned.
		// doSaveOperate treats that as a failed submit and skips the audit.
		if (curSubmitOp == null) {
			this.resultManager.getTargetReporter()
					.setErrorMsg(ResManager.loadKDString("下游单据保存成功，未绑定提交操作，未提交", "CtPushAndSaveExecuter_2", BOS_MSERVICE_CTBOTP));
			return null;
		}

		// The metadata map's "key" entry is the operation key actually run.
		String submitOpKey = (String) curSubmitOp.get("key");

		// Only keys saved successfully are submitted.
		Object[] targetBillIds = successIds.toArray(new Object[0]);

		String strTure = String.valueOf(true);
		OperateOption submitOption = OperateOption.create();

		submitOption.setVariableValue("isStrict", "false");
		submitOption.setVariableValue("ignorewarn", strTure);
		submitOption.setVariableValue("botptag_of_datasource", String.valueOf(true));
		/* 是否忽略交互标志 */
		submitOption.setVariableValue("ignoreinteraction", strTure);	
		// ishasright is the inverse of the rule's submit-right check, in the same way as for save.
		submitOption.setVariableValue("opt_ctbotp_isctbotp", "true");
		// 提交权限
		submitOption.setVariableValue("ishasright",
				String.valueOf(!this.context.getRule().getCtOptionPolicy().isChecksubmitright()));

		OperationResult submitResult = doOperation(submitOpKey, targetBill, targetBillIds, submitOption);

		// The reporter's submit set is filled before outFailMessage, because isFailById for submit
		// depends on it.
		List<Object> submitSuccessPkIds = new ArrayList<Object>(0);
		if (submitResult != null && submitResult.getSuccessPkIds() != null
				&& !submitResult.getSuccessPkIds().isEmpty()) {
			submitSuccessPkIds = submitResult.getSuccessPkIds();
		}
		this.resultManager.getTargetReporter().addSubmitSuccessIds(
				submitSuccessPkIds.stream().map(pk -> Long.parseLong(pk.toString())).collect(Collectors.toList()));
		
		// All target keys are passed. isFailById only reports those that saved but did not submit.
		this.outFailMessage(billIdLists,submitResult,OP_TYPE_SUBMIT);
		
		return submitResult;
	}

	//调用审核服务
	private OperationResult doAudit(Set<Object> billIdLists, List<Object> successIds) {
		Map<String, Object> curAuditOp = this.getAuditOpMeta();
		// With no audit operation bound, the error is recorded and null is returned, which
		// doSaveOperate logs as a failed audit.
		if (curAuditOp == null) {
			this.resultManager.getTargetReporter()
					.setErrorMsg(ResManager.loadKDString("下游单据提交成功，未绑定审核操作，未审核", "CtPushAndSaveExecuter_4", BOS_MSERVICE_CTBOTP));
			return null;
		}

		String auditOpKey = (String) curAuditOp.get("key");

		String strTure = String.valueOf(true);
		OperateOption auditOption = OperateOption.create();
		
		
		auditOption.setVariableValue("isStrict", "false");
		auditOption.setVariableValue("ignorewarn", strTure);
		// WF set to false appears only in the audit option, not in save or submit.
		auditOption.setVariableValue("WF", String.valueOf(false));
		auditOption.setVariableValue("ignoreinteraction", strTure);
		auditOption.setVariableValue("botptag_of_datasource", String.valueOf(true));
		auditOption.setVariableValue("opt_ctbotp_isctbotp", "true");
		// 审核权限
		auditOption.setVariableValue("ishasright",
				String.valueOf(!this.context.getRule().getCtOptionPolicy().isCheckauditright()));

		// The keys sent are the save successes passed in. Only bills in the submit set can later
		// be reported as audit failures.
		OperationResult auditResult = doOperation(auditOpKey, this.targetBill, successIds.toArray(), auditOption);
		List<Object> auditSuccessPkIds = new ArrayList<Object>(0);
		if (auditResult != null && auditResult.getSuccessPkIds() != null
				&& !auditResult.getSuccessPkIds().isEmpty()) {
			auditSuccessPkIds = auditResult.getSuccessPkIds();
		}
		// The reporter's audit set is filled before outFailMessage, because isFailById for audit
		// depends on it.
		this.resultManager.getTargetReporter().addAuditSuccessIds(
				auditSuccessPkIds.stream().map(pk -> Long.parseLong(pk.toString())).collect(Collectors.toList()));

		this.outFailMessage(billIdLists, auditResult, OP_TYPE_AUDIT);
		
		return auditResult;
	}


	//构造转换结果事件参数
	private AfterTargetBillOperationEventArgs buildAfterTargetBillOperationEventArgs() {
		
		// The event carries the target reporter's collections and the bill links left after
		// filter.
		AfterTargetBillOperationEventArgs args = new AfterTargetBillOperationEventArgs();
		args.setSaveSuccessIds(this.resultManager.getTargetReporter().getSuccessIds());
		args.setSubmitSuccessIds(this.resultManager.getTargetReporter().getSubmitSuccessIds());
		args.setAuditSuccessIds(this.resultManager.getTargetReporter().getAuditSuccessIds());
		args.setFailIds(this.resultManager.getTargetReporter().getFailIds());
		args.setCtBillLks(this.resultManager.getCtBillLks());
		return args;
	}


}
