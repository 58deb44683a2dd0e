/*
 * Turns the cross-tenant data entities of one save request into target bill DynamicObjects and
 * leaves them, with their link records, in the result manager for the save step. doAction must run
 * initVar first; it then walks every entity through one shared CtDrawDataModel, which is bound to
 * each bill in turn with draw. In forward sync a bill is either an existing saved bill reloaded
 * for cover, or a new one cloned from a cached blank template after main org and bill type are
 * set; other sync types build an empty object whose ids come from the link row. Field values are
 * mapped onto the head, entries and subentries, and base data and references are then resolved in
 * one batch. Bills reported as failed are dropped with their links before the before-save plug-in
 * event.
 */
package kd.bos.service.ctbotp.save.actions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import kd.bos.bill.BillLayoutSchemeService;
import kd.bos.cache.CacheLoader;
import kd.bos.cache.ThreadCache;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.bill.BillLayoutParameter;
import kd.bos.entity.bill.BillLayoutSchemeAssignEntity;
import kd.bos.entity.botp.runtime.TableDefine;
import kd.bos.entity.ctbotp.CtBillTypeMapParser;
import kd.bos.entity.ctbotp.CtDataEntity;
import kd.bos.entity.ctbotp.CtDataEntityField;
import kd.bos.entity.ctbotp.billtype.BillTypeInfo;
import kd.bos.entity.ctbotp.constants.SyncModelEnum;
import kd.bos.entity.ctbotp.constants.SyncNodeEnum;
import kd.bos.entity.ctbotp.constants.SyncTypeEnum;
import kd.bos.entity.ctbotp.link.CtBillLk;
import kd.bos.entity.ctbotp.link.CtBillTcLk;
import kd.bos.entity.ctbotp.plugin.save.args.AfterBatchSetBaseDataEventArg;
import kd.bos.entity.ctbotp.plugin.save.args.BeforeFieldMappingEventArgs;
import kd.bos.entity.ctbotp.plugin.save.args.BeforeSaveEventArgs;
import kd.bos.entity.ctbotp.runtime.CtReportManager;
import kd.bos.entity.ctbotp.runtime.CtSaveArgs;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.IDefValueProvider;
import kd.bos.entity.formula.OutValue;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BillTypeProp;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.ctbotp.CtConvertRuleVer;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ctbotp.business.datamodel.CtBillDefValueProvider;
import kd.bos.service.ctbotp.business.datamodel.CtBillTypeDefValueProvider;
import kd.bos.service.ctbotp.business.datamodel.CtDrawDataModel;
import kd.bos.service.ctbotp.convert.compiler.CtLinkEntityMap;
import kd.bos.service.ctbotp.convert.getvaluemode.ICtGetValueMode;
import kd.bos.service.ctbotp.convert.mapping.ICtMappingField;
import kd.bos.service.ctbotp.convert.report.ICtBuildDetailReport;
import kd.bos.service.ctbotp.lk.CtEntryLkManage;
import kd.bos.service.ctbotp.save.CtSaveContext;
import kd.bos.service.ctbotp.save.CtSaveResultManager;
import kd.bos.service.ctbotp.save.batchrequest.CtSaveBatchRequestManager;
import kd.bos.service.ctbotp.save.mapping.ICtSaveMappingField;
import kd.bos.service.ctbotp.save.org.CtSaveSetMainOrgManager;
import kd.bos.service.ctbotp.utils.CtBillInfoUtils;
import kd.bos.service.metadata.CtBOTPMetadataReader;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.CtConvertMetaServiceHelper;
import kd.bos.util.CollectionUtils;

import org.apache.commons.collections.MapUtils;

/**
 * Save action whose doAction builds the target DynamicObjects and CtBillLk rows that later save
 * steps read from the result manager.
 */
public class CtConvertToDynamicObAction extends AbstractCtSaveAction {
	private static final Log log = LogFactory.getLog(CtConvertToDynamicObAction.class);
	/**
	 * One model serves every bill in the request; draw(headObj) rebinds it, so entry and
	 * context-variable calls always act on the bill currently being mapped.
	 */
	protected CtDrawDataModel modelProxy;

    public static final String ConvExtDataKey_IsNewEntity = "isNewEntity";
	/**
	 * Prefix of the ThreadCache key for blank bill templates; getBlankDataEntity appends the
	 * target entity name and the org/bill-type key.
	 */
	private static final String THREAD_CACHE_KEY_BLANK_DATAENTITY = "botp_blank_dataentity";

	private static final String BOS_MSERVICE_OPERATION = "bos-mservice-ctbotp";

	/**
	 * Stays null when the target entity has no main org, and createNewData then skips the org
	 * step.
	 */
	private MainOrgProp mainOrgProp = null;
	/**
	 * Given to the main-org manager and used as the org for the layout lookup; while it is null,
	 * getLayoutSchemeId asks for org id 0.
	 */
	private Long defOrgId = null;
	/**
	 * The first BillTypeProp found on the target entity; null means the target has no bill type
	 * and setBillType only applies the layout scheme.
	 */
	private BillTypeProp billTypeProp = null;

	/**
	 * Table id of the target main table, copied onto every CtBillLk that collectLinks builds.
	 */
	private Long tTableId;
	private CtSaveSetMainOrgManager setMainOrgManager;

	public CtConvertToDynamicObAction(CtSaveContext context, CtSaveResultManager ctSaveResultManager) {
		super(context, ctSaveResultManager);

	}

	/**
	 * Must run before anything reads the fields set here. Order matters: targetMainType must be
	 * set before loadBillTypeObjs filters on its name, and modelProxy must exist before
	 * setMainOrgManager is built around it.
	 */
	private void initVar() {
		this.batchRequestManager = resultManager.getBatchRequestManager();
		this.batchRequestManager.setCtSaveResultManager(resultManager);
		// The batch manager is shared with the result manager, so the base-data requests queued
		// during field mapping are run later by doBatchRequest.
		this.batchRequestManager.initialize(context, resultManager);

		// Table id of the target entity's main table, kept for the link rows.
		TableDefine tableDefine = CtConvertMetaServiceHelper.loadMainTableDefine(context.getTargetMainType().getName());
		this.tTableId = tableDefine.getTableId();
		this.targetMainType = context.getTargetMainType();

		if (StringUtils.isNotBlank(targetMainType.getMainOrg())) {
			this.mainOrgProp = (MainOrgProp) targetMainType.getProperty(targetMainType.getMainOrg());
		}
		// Only the first bill-type property is kept; the loop stops at the first match.
		for (IDataEntityProperty p : targetMainType.getProperties()) {
			if (p instanceof BillTypeProp) {
				this.billTypeProp = (BillTypeProp) p;
				break;
			}
		}

		this.billLinkType = OrmUtils.getDataEntityType(CtBillLk.class);
		this.billTypeMapParser = new CtBillTypeMapParser();
		targetBillTypeObjs = this.loadBillTypeObjs();
		ctDataEntities = context.getCtSaveArgs().getData();
		syncType = context.getCtSaveArgs().getSyncType();
		// Resolves the persisted rule version id that collectTcLks stamps on every CtBillTcLk.
		ruleVerPkId = this.getRuleVerPkId(context.getCtSaveArgs());

		this.modelProxy = this.createDataModel();
		setMainOrgManager = new CtSaveSetMainOrgManager(context, resultManager, mainOrgProp, modelProxy, defOrgId, buildReport);
	}

	/**
	 * Loads the rule version by rule id plus optional version and extension version ids. A null id
	 * is passed as null, not as the text "null", so the reader receives no version id.
	 */
	private Long getRuleVerPkId(CtSaveArgs args) {
		CtConvertRuleVer ruleVer = CtBOTPMetadataReader.loadCtConvertRuleByVerId(
				args.getRuleId(),
				(args.getRuleVerId() == null) ? null : String.valueOf(args.getRuleVerId()),
				(args.getRuleExtVerId() == null) ? null : String.valueOf(args.getRuleExtVerId()));

		return ruleVer.getFid();
	}

	/**
	 * Builds the model for the target entity key with a random page id and an empty service map.
	 * Services such as the default value providers are added later by setBillType and
	 * setLayoutScheme.
	 */
	private CtDrawDataModel createDataModel() {
		Map<Class<?>, Object> services = new HashMap<>();

		String targetEntityNumber = context.getCtSaveArgs().gettEntityKey();
		String pageId = UUID.randomUUID().toString();
		CtDrawDataModel model = new CtDrawDataModel(targetEntityNumber, pageId, services);
		return model;
	}

	protected void doAction() {
		super.doAction();

		// Sets up all state for this run; doAction is the only caller.
		initVar();


		List<DynamicObject> dynamicObjects = new ArrayList<>(16);
		List<CtBillLk> ctBillLks = new ArrayList<>();

		BeforeFieldMappingEventArgs beforeFieldMappingEventArgs = new BeforeFieldMappingEventArgs(ctDataEntities);
		// Plug-ins see the raw entities before any bill is loaded or created, so changes they make
		// affect everything below.
		context.getPlugInProxy().firebeBoreFieldMapping(beforeFieldMappingEventArgs);

		// The model stays in init mode until endInit after the loop, so mapping values while the
		// bills are built does not trigger change handling.
		modelProxy.beginInit();

		// Cover bills are loaded in one batch before the loop, which only looks them up in
		// coverDynamicObject.
		this.collectCoverBill(ctDataEntities);

		// Messages are loaded once for the whole batch rather than once per entity.
		String notFoundMsg = ResManager.loadKDString("反写覆盖时通过id找不到目标单数据。", "CtConvertToDynamicObAction_1", BOS_MSERVICE_OPERATION, new Object[0]);
		String notSaveStatusMsg = ResManager.loadKDString("非暂存状态的单据不能镜像更新。", "CtConvertToDynamicObAction_2", BOS_MSERVICE_OPERATION, new Object[0]);
		String failCreateDataMsg = ResManager.loadKDString("创建目标单数据包失败。", "CtConvertToDynamicObAction_3", BOS_MSERVICE_OPERATION, new Object[0]);
		String logOrgMsg = ResManager.loadKDString("创建数据包之后获取数据包中组织：%s", "CtConvertToDynamicObAction_4", BOS_MSERVICE_OPERATION, new Object[0]);
		String failCreateOrgMsg = ResManager.loadKDString("目标单主组织赋值失败。", "CtConvertToDynamicObAction_5", BOS_MSERVICE_OPERATION, new Object[0]);

		// Each failing entity gets its error recorded against its source bill ids and is skipped
		// with continue, so it adds nothing to dynamicObjects or billMaps.
		for (CtDataEntity ctDataEntity : ctDataEntities) {
			DynamicObject headObj = null;
			Object id = null;
			Long sBillId = null;
			if (SyncTypeEnum.FORWARD.getValue().equals(syncType)) {
				// Cover (mirror update): the existing target bill is reused and keeps its primary
				// key, but only if it was found and is still in a saved-but-unsubmitted state.
				if(ctDataEntity.isConver()) {
					if (!coverDynamicObject.containsKey(ctDataEntity.getId())) {
						this.addErrorMsg(resultManager, ctDataEntity, notFoundMsg);
						continue;
					}
					// 非暂存状态的单据不能镜像更新
					if (!CtBillInfoUtils.isSaveStatusBill(coverDynamicObject.get(ctDataEntity.getId()))) {
						this.addErrorMsg(resultManager, ctDataEntity, notSaveStatusMsg);
						continue;
					}
					headObj = coverDynamicObject.get(ctDataEntity.getId());
					id = headObj.getPkValue();
				} else {
					StringBuilder errMessage = new StringBuilder();
					// errMessage is filled by the main-org step; when it stays empty, the message
					// already recorded for this source bill by setBillType or getEnabledBillTypeId
					// is reused.
					if (!this.createNewData(ctDataEntity, errMessage)) {
						if(StringUtils.isNotBlank(errMessage.toString())) {
							failCreateDataMsg = errMessage.toString();
						} else if(!resultManager.getReporter().getFailIds().isEmpty()) {
							failCreateDataMsg = resultManager.getReporter().getFailIds().get(ctDataEntity.getSrcBillId()) ;
						}
						this.addErrorMsg(resultManager, ctDataEntity, failCreateDataMsg);
						continue;
					}
					// createNewData has just filled the model with a fresh clone of the blank
					// template, so the model's data entity is the new bill.
					headObj = modelProxy.getDataEntity();
					if (StringUtils.isNotBlank(context.getTargetMainType().getMainOrg()) && headObj != null) {
						// The main org is read through its "_id" column. A null or 0 id means the
						// org could not be set, and the bill is rejected before any field mapping.
						Long mainOrgId = headObj.getLong(context.getTargetMainType().getMainOrg() + "_id");
						if (mainOrgId == null || mainOrgId == 0L) {
							log.info(String.format( logOrgMsg, mainOrgId));
							this.addErrorMsg(resultManager, ctDataEntity, failCreateOrgMsg);
							continue;
						}
					}
					// The new bill takes the incoming entity's id as its primary key, so the
					// target id is chosen by the sender.
					id = genTargetBillId(context.getTargetMainType(), headObj, ctDataEntity.getId());

				}
			} else {
				// Non-forward sync: a new empty object gets the target and source bill ids from
				// the first billhead_lk link row, and no field defaults are applied.
				headObj = new DynamicObject(targetMainType);
				CtBillLk ctBillLk = this.genCtBillLk(ctDataEntity);
				id = ctBillLk.getTBillId();
				sBillId = ctBillLk.getSBillId();
				setTargetBillId(context.getTargetMainType(), headObj, ctBillLk.getTBillId());
			}
			if (SyncTypeEnum.FORWARD.getValue().equals(context.getCtSaveArgs().getSyncType())  && headObj!=null) {
				// Only forward sync records head links. With several links, sBillId is that of the
				// last link row, as collectLinks returns.
				sBillId = collectLinks(ctBillLks, ctDataEntity, Long.valueOf(headObj.getPkValue().toString()));
			}
			if (StringUtils.isNotBlank(context.getTargetMainType().getMainOrg()) && headObj != null) {
				log.info("字段映射之前获取数据包中组织：" + headObj.getString(context.getTargetMainType().getMainOrg() + "_id"));
			}
			// Binds the shared model to this bill; the entry row calls below act on headObj's
			// entry collections.
			modelProxy.draw(headObj);
			if (SyncTypeEnum.FORWARD.getValue().equals(syncType)) {
				// Forward sync clears all existing entry and subentry rows first, so the rows of a
				// cover bill are replaced, not appended.
				this.deleteEntityRows();
			}
			// 字段反算&赋值
			for (CtDataEntityField ctDataEntityField : ctDataEntity.getFields()) {
				ICtSaveMappingField iCtSaveMappingField = ICtSaveMappingField.create(context, ctDataEntityField);
				if (iCtSaveMappingField == null) {
					log.info("can not find ctDataEntityField：{}", SerializationUtils.toJsonString(ctDataEntityField));
					String failMessage = String.format(
							ResManager.loadKDString("目标单据类型【%1$s】找不到字段【%2$s】", "CtConvertToDynamicObAction_14", BOS_MSERVICE_OPERATION, new Object[0]),
							context.getTargetMainType().getName(),
							ctDataEntityField.getName());
					resultManager.getTargetReporter().addFailId(ctDataEntity.getId(), failMessage);
					break;
				}
				iCtSaveMappingField.calcAndMappingValue(headObj, ctDataEntityField.getValue(), batchRequestManager);
			}
			if (StringUtils.isNotBlank(context.getTargetMainType().getMainOrg()) && headObj != null) {
				log.info("字段映射之后获取数据包中组织：" + headObj.getString(context.getTargetMainType().getMainOrg() + "_id"));
			}
			if (SyncTypeEnum.FORWARD.getValue().equals(syncType)) {
				// Entries, subentries and their link rows are built only in forward sync; other
				// sync types carry head fields only.
				this.createClildEntity( context.getTargetMainType().getName(), headObj, ctDataEntity, id, sBillId);
			}

			dynamicObjects.add(headObj);

			// Maps the source bill id to the target id. Example: in forward sync, an entity with
			// id 500 and a last link row with sBillId 11 adds 11 -> 500.
			context.getBillMaps().put(sBillId, (Long) id);

		}
		modelProxy.endInit();

		// 批量请求
		this.doBatchRequest(dynamicObjects);
		if(StringUtils.isNotBlank(context.getTargetMainType().getMainOrg()) && CollectionUtils.isNotEmpty(dynamicObjects)) {
			log.info("批量处理之后数据包中组织1：" +dynamicObjects.get(0).getString(context.getTargetMainType().getMainOrg() + "_id"));
		}

		// Failures recorded by mapping or by the batch requests are removed before plug-ins see
		// the list.
		filterFail(dynamicObjects, ctBillLks);
		// 收集后事件处理
		BeforeSaveEventArgs beforeEventArgs = new BeforeSaveEventArgs(dynamicObjects);
		context.getPlugInProxy().fireBeforeSave(beforeEventArgs);
		// The plug-in may replace the list, so the list read back from the event args is the one
		// kept.
		dynamicObjects = beforeEventArgs.getDynamicObjects();

		resultManager.setCtBillLks(ctBillLks);
		resultManager.setTargetDataObjects(dynamicObjects);
	}

	/**
	 * Collects every sBillId value from the billhead_lk link children. Example: two link rows with
	 * sBillId "11" and "12" give [11, 12]; link rows with no fields are skipped.
	 */
	private List<Long> getSBillIds(CtDataEntity ctDataEntity) {
		List<CtDataEntity> ctDataEntities = ctDataEntity.getChildEntity("billhead_lk");
		List<Long> billIds = new ArrayList<>();
		for (CtDataEntity ctLink : ctDataEntities) {
			if (CollectionUtils.isEmpty(ctLink.getFields())) {
				continue;
			}
			for (CtDataEntityField ctDataEntityField : ctLink.getFields()) {
				if ("sBillId".equals(ctDataEntityField.getName())) {
					Long sBillId = Long.valueOf(ctDataEntityField.getValue().getValue());
					billIds.add(sBillId);
				}
			}
		}
		return billIds;
	}

	/**
	 * Cover bills loaded by collectCoverBill, keyed by primary key; doAction looks them up by the
	 * entity id.
	 */
	private Map<Object, DynamicObject> coverDynamicObject = new HashMap<>(8);

	/**
	 * Only entities flagged as cover contribute ids. Bills that are not found are simply absent
	 * from the map, which doAction then reports as not found.
	 */
	private void collectCoverBill(List<CtDataEntity> ctDataEntities) {
		List<Long> ids = new ArrayList<>(16);
		for (CtDataEntity ctDataEntity : ctDataEntities) {
			if (ctDataEntity.isConver()) {
				ids.add(ctDataEntity.getId());
			}
		}

		Map<Object, DynamicObject> dynamicObjectMap = modelProxy.loadReferenceDataBatch(targetMainType, ids.toArray(new Object[0]));
	    coverDynamicObject = dynamicObjectMap;
	}


	/**
	 * The error is stored under every source bill id of the entity. An entity with no billhead_lk
	 * link rows records nothing here.
	 */
	private void addErrorMsg(CtSaveResultManager resultManager, CtDataEntity ctDataEntity, String msg) {
		List<Long> sBillIds = getSBillIds(ctDataEntity);
		for(Long id : sBillIds) {
			resultManager.getReporter().getFailIds().put(id, msg);
		}
	}


	/**
	 * Removes every bill whose primary key has a target-side failure, along with the CtBillLk rows
	 * of that target id. Example: if failures contain 500, the bill with pk 500 and all links with
	 * tBillId 500 are dropped.
	 */
	private void filterFail(List<DynamicObject> dynamicObjects, List<CtBillLk> ctBillLks) {
		CtReportManager targetReporter = this.batchRequestManager.getCtSaveResultManager().getTargetReporter();
		if (targetReporter != null && MapUtils.isNotEmpty(targetReporter.getFailIds())) {
			Iterator<DynamicObject> iterator = dynamicObjects.iterator();
			while (iterator.hasNext()) {
				DynamicObject dynamicObject = iterator.next();
				Object id = dynamicObject.getPkValue();
				if (targetReporter.getFailIds().containsKey(id)) {
					iterator.remove();
					if (CollectionUtils.isNotEmpty(ctBillLks)) {
						ctBillLks.removeIf(ctBillLk -> Objects.equals(ctBillLk.getTBillId(), id));
					}
				}
			}

			CtReportManager ctReportManager = this.batchRequestManager.getCtSaveResultManager().getReporter();
			// Target failures are copied to the source-side reporter through the context's
			// target-to-source id map, so each source bill id behind a failed target gets the same
			// message.
			for (Map.Entry<Long, String> entry : targetReporter.getFailIds().entrySet()) {
				if (MapUtils.isNotEmpty(context.getBillIdMaps())) {
					Set<Long> sIds = context.getBillIdMaps().get(entry.getKey());
					for (Long id : sIds) {
						String errorMsg = entry.getValue();
						ctReportManager.getFailIds().put(id, errorMsg);
					}
				}
			}
		}
		// Links are written back whether or not anything failed.
		this.batchRequestManager.getCtSaveResultManager().setCtBillLks(ctBillLks);
	}

	/**
	 * Finds the incoming field whose name equals the target main org property. Returns null when
	 * the target has no main org or the entity carries no such field.
	 */
	private ICtSaveMappingField getMainOrgMapping(CtDataEntity ctDataEntity) {
		ICtSaveMappingField ctSaveMappingField = null;
		for (CtDataEntityField ctDataEntityField : ctDataEntity.getFields()) {

			if (StringUtils.isBlank(context.getTargetMainType().getMainOrg())) {
				return null;
			}

			if (context.getTargetMainType().getMainOrg().equals(ctDataEntityField.getName())) {
				ctSaveMappingField = ICtSaveMappingField.create(context, ctDataEntityField);
				return ctSaveMappingField;
			}

		}
		return null;
	}

	/**
	 * Builds one CtBillLk per billhead_lk child. Source-side values come from the link fields;
	 * target-side values come from tBillId, the target entity, tTableId and the current request's
	 * account and tenant. Returns the sBillId of the last link that has one, else null. Example:
	 * links with sBillId 11 and 12 give two links and return 12.
	 */
	private Long collectLinks(List<CtBillLk> ctBillLks, CtDataEntity ctDataEntity, Long tBillId) {
		List<CtDataEntity> ctDataEntities = ctDataEntity.getChildEntity("billhead_lk");
		Long sbillId = null;
		for (CtDataEntity ctLink : ctDataEntities) {
			CtBillLk ctBillLk = new CtBillLk();
			if (CollectionUtils.isNotEmpty(ctLink.getFields())) {
				for (CtDataEntityField ctDataEntityField : ctLink.getFields()) {
					switch (ctDataEntityField.getName()) {
					case "sBillId":
						// Values arrive as text inside the field value; a value that is not
						// numeric raises NumberFormatException here.
						Long sBillId = Long.valueOf(String.valueOf(ctDataEntityField.getValue().getValue()));
						ctBillLk.setSBillId(sBillId);
						sbillId = sBillId;
						break;
					case "sTenantCode":
						ctBillLk.setsTenantCode(String.valueOf(ctDataEntityField.getValue().getValue()));
						break;
					case "sAccountId":
						ctBillLk.setsAccountId(String.valueOf(ctDataEntityField.getValue().getValue()));
						break;
					case "sEntityKey":
						ctBillLk.setsEntityKey(String.valueOf(ctDataEntityField.getValue().getValue()));
						break;
					case "sTableId":
						ctBillLk.setSTableId(Long.valueOf(ctDataEntityField.getValue().getValue()));
						break;
					}
				}
			}
			ctBillLk.setTBillId(tBillId);
			ctBillLk.settEntityKey(context.getTargetMainType().getName());
			ctBillLk.setTTableId(this.tTableId);
			ctBillLk.settAccountId(RequestContext.get().getAccountId());
			ctBillLk.settTenantCode(RequestContext.get().getTenantId());
			ctBillLks.add(ctBillLk);
		}
		return sbillId;
	}

	/**
	 * Splits save errors by bill: errors whose pk is in pkIds go to billErrors under that pk, all
	 * others go to opFailInfos.
	 */
	private void splitErrorInfoByBill(Set<Object> pkIds, OperationResult saveResult, List<IOperateInfo> opFailInfos, Map<Object, List<IOperateInfo>> billErrors) {
		// A save with no successful pks and an overall message gets that message as a general
		// error.
		if (saveResult.getSuccessPkIds() != null && saveResult.getSuccessPkIds().isEmpty()
				&& StringUtils.isNotBlank(saveResult.getMessage())) {
			OperateErrorInfo errInfo = new OperateErrorInfo("", ErrorLevel.Error, null);
			errInfo.setMessage(saveResult.getMessage());
			opFailInfos.add(errInfo);
		}

		for (IOperateInfo info : saveResult.getAllErrorOrValidateInfo()) {
			Object pkValue = info.getPkValue();
			if (!pkIds.contains(pkValue)) {
				opFailInfos.add(info);
				continue;
			}
			if (!billErrors.containsKey(pkValue)) {
				billErrors.put(pkValue, new ArrayList<>());
			}
			billErrors.get(pkValue).add(info);
		}
		// Guarantees opFailInfos is never left empty, so there is always a general message to
		// report.
		if (opFailInfos.isEmpty()) {

			OperateErrorInfo errInfo = new OperateErrorInfo("", ErrorLevel.Error, null);
			errInfo.setMessage(ResManager.loadKDString("未知原因导致的保存失败。",
					"CtConvertToDynamicObAction_6", BOS_MSERVICE_OPERATION, new Object[0]));
			opFailInfos.add(errInfo);
		}
	}

	/**
	 * Builds the entry rows of one parent entity from its child collections. billhead_lk is
	 * skipped because it is handled at head level; parentKey_lk rows become cross-tenant link
	 * rows; parentKey_ctlk is skipped; every other key is an entry whose rows are created, given
	 * ids and mapped.
	 */
	private void createClildEntity(String parentEntityKey, DynamicObject headObj, CtDataEntity ctDataEntity, Object tid, Long sBillId) {
		boolean isConver = ctDataEntity.isConver();
		if (ctDataEntity == null || ctDataEntity.getChildEntitys() == null
				|| ctDataEntity.getChildEntitys().size() == 0) {
			return;
		}
		for (Map.Entry<String, List<CtDataEntity>> dataMap : ctDataEntity.getChildEntitys().entrySet()) {

			String entryKey = dataMap.getKey();
			List<CtDataEntity> ctDataEntities = dataMap.getValue();
			if (CollectionUtils.isEmpty(ctDataEntities)) {
				continue;
			}
			if ("billhead_lk".equals(entryKey)) {
				continue;
			}

			// Example: for parent key "abc", the children under "abc_lk" are link rows, not entry
			// rows.
			String lkKey = parentEntityKey + "_lk";

			if (lkKey.equals(entryKey)) {
                // Cover bills keep their links, so no new link rows are collected for them.
                if(ctDataEntity.isConver()){
                    continue;
                }
				List<CtBillTcLk> ctBillTcLks = collectTcLks(ctDataEntities, headObj.getPkValue(), tid);
				if (CollectionUtils.isNotEmpty(ctBillTcLks)) {
					resultManager.getTcLks().addAll(ctBillTcLks);
				}
				continue;
			}

			String ctlkKey = parentEntityKey + "_ctlk";

			if (entryKey.equals(ctlkKey)) {
				continue;
			}

			int count = ctDataEntities.size();
			// Makes sure the entry holds at least count rows; it never removes rows.
			batchCreateNewEntryRow(entryKey, count);

			// Global ids are pre-generated per row, but collectEntryLks may return a different id,
			// and that returned id is the one written to the row.
			long[] ids = DB.genGlobalLongIds(count);

			int rowIndex = 0;
			for (CtDataEntity entryDataEntity : ctDataEntities) {

				DynamicObject entryObj = modelProxy.getEntryEntity(entryKey, rowIndex);
				ISimpleProperty primaryKey = entryObj.getDataEntityType().getPrimaryKey();
				long entryId = ids[rowIndex];
				CtEntryLkManage ctEntryLkManage = new CtEntryLkManage(context, resultManager);
				entryId = ctEntryLkManage.collectEntryLks(entryKey, entryDataEntity, (Long) headObj.getPkValue(), sBillId, entryId);

				// Storing the id on the incoming entity lets nested link and subentry processing
				// refer to the row's final id.
				entryDataEntity.setId(entryId);
				entryObj.set(primaryKey, entryId);

				if(CollectionUtils.isNotEmpty(entryDataEntity.getFields())) {
					for (CtDataEntityField ctDataEntityField : entryDataEntity.getFields()) {
						ICtSaveMappingField iCtSaveMappingField = ICtSaveMappingField.create(context, ctDataEntityField);
						if (iCtSaveMappingField == null) {
							log.info("can not find ctDataEntityField：{}", SerializationUtils.toJsonString(ctDataEntityField));
							String failMessage = String.format(
									ResManager.loadKDString("目标单据类型【%1$s】找不到字段【%2$s】", "CtConvertToDynamicObAction_14", BOS_MSERVICE_OPERATION, new Object[0]),
									context.getTargetMainType().getName(),
									ctDataEntityField.getName());
							// The failure is keyed by the parent entity's id, which is the bill id
							// at head level, so the whole bill is later removed by filterFail.
							resultManager.getTargetReporter().addFailId(ctDataEntity.getId(), failMessage);
							break;
						}
						iCtSaveMappingField.calcAndMappingValue(entryObj, ctDataEntityField.getValue(), batchRequestManager);
					}
				}
				// Subentries of this row are built while rowIndex still points at it.
				this.createClildSubEntry(entryKey, headObj, rowIndex, entryDataEntity, entryId, isConver, sBillId);

				++rowIndex;
			}
		}
	}

	/**
	 * Removes the rows of every entry and subentry of the current bill; the bill head itself is
	 * skipped.
	 */
	private void deleteEntityRows() {
		Map<String, EntityType> entityTypeMap = modelProxy.getDataEntityType().getAllEntities();
		for (EntityType entityType : entityTypeMap.values()) {
			if (entityType instanceof BillEntityType) {
				continue;
			}
			DynamicObjectCollection dynamicObjects = modelProxy.getEntryEntity(entityType.getName());
			if (CollectionUtils.isEmpty(dynamicObjects)) {
				continue;
			}
			if (entityType instanceof SubEntryType) {
				modelProxy.deleteEntryData(entityType.getName());
			} else if (entityType instanceof EntryType) {
				modelProxy.deleteEntryData(entityType.getName());
			}

		}
	}

	/**
	 * Builds one CtBillTcLk per link row that has fields; rows without fields produce nothing.
	 * Target bill id and row id always come from the id and tId parameters, and any tTableId or
	 * tLkTableId values sent in the row are ignored.
	 */
	private List<CtBillTcLk> collectTcLks(List<CtDataEntity> ctDataEntities, Object id, Object tId) {
		List<CtBillTcLk> ctBillTcLks = new ArrayList<>(16);
		for (CtDataEntity ctLink : ctDataEntities) {
			CtBillTcLk ctBillTcLk = new CtBillTcLk();
			if (CollectionUtils.isNotEmpty(ctLink.getFields())) {
				Map<String, Long> tableIdMap = new HashMap<>(16);
				for (CtDataEntityField ctDataEntityField : ctLink.getFields()) {
					switch (ctDataEntityField.getName()) {
					case "sTenantCode":
						ctBillTcLk.setsTenantCode(String.valueOf(ctDataEntityField.getValue().getValue()));
						break;
					case "sAccountId":
						ctBillTcLk.setsAccountId(String.valueOf(ctDataEntityField.getValue().getValue()));
						break;
					case "sEntityKey":
						ctBillTcLk.setsEntityKey(String.valueOf(ctDataEntityField.getValue().getValue()));
						break;
					case "sTableId":
						ctBillTcLk.setsTableId(Long.parseLong(String.valueOf(ctDataEntityField.getValue().getValue())));
						break;
					case "sLkEntityKey":
						ctBillTcLk.setsLkEntityKey(String.valueOf(ctDataEntityField.getValue().getValue()));
						break;
					case "sLkTableId":
						Long sLkTableId = Long.valueOf(String.valueOf(ctDataEntityField.getValue().getValue()));
						ctBillTcLk.setsLkTableId(sLkTableId);
						break;
					case "sBillId":
						Long sBillId = Long.valueOf(String.valueOf(ctDataEntityField.getValue().getValue()));
						ctBillTcLk.setsBillId(sBillId);
						break;
					case "sId":
						Long sId = Long.valueOf(String.valueOf(ctDataEntityField.getValue().getValue()));
						ctBillTcLk.setsId(sId);
						break;
					case "tTenantCode":
						ctBillTcLk.settTenantCode(String.valueOf(ctDataEntityField.getValue().getValue()));
						break;
					case "tAccountId":
						ctBillTcLk.settAccountId(String.valueOf(ctDataEntityField.getValue().getValue()));
						break;
					case "tEntityKey":
						String tEntityKey = String.valueOf(ctDataEntityField.getValue().getValue());

						ctBillTcLk.settEntityKey(tEntityKey);
						// tableIdMap caches table ids per entity key within one link row. The id
						// stored for tEntityKey comes from the target main entity's own table
						// define.
						if (!tableIdMap.containsKey(tEntityKey)) {

							TableDefine tableDefine = EntityMetadataCache.loadTableDefine(context.getTargetMainType().getName(), context.getTargetMainType().getName());
							tableIdMap.put(tEntityKey, tableDefine.getTableId());
						}
						break;
					case "tLkEntityKey":
						String tLkEntityKey = String.valueOf(ctDataEntityField.getValue().getValue());
						ctBillTcLk.settLkEntityKey(String.valueOf(ctDataEntityField.getValue().getValue()));
						if (!tableIdMap.containsKey(tLkEntityKey)) {
							// The link entity's table is looked up within the target main entity's
							// metadata.
							TableDefine loadTableDefine = EntityMetadataCache.loadTableDefine(context.getTargetMainType().getName(), tLkEntityKey);
							tableIdMap.put(tLkEntityKey, loadTableDefine.getTableId());
						}
						break;
					case "tId":
						ctBillTcLk.settId((Long) tId);
						break;
					case "tTableId":
						break;
					case "tLkTableId":
						break;
					}
				}
				ctBillTcLk.settBillId((Long) id);
				ctBillTcLk.settId((Long) tId);
			    // A key that never appeared in the row resolves to a null table id.
			    ctBillTcLk.settTableId(tableIdMap.get(ctBillTcLk.gettEntityKey()));
				ctBillTcLk.settLkTableId(tableIdMap.get(ctBillTcLk.gettLkEntityKey()));

				// The sync model follows the rule: mirror when the rule is a mirror sync,
				// otherwise normal.
				boolean isMirrorSync = context.getRule().isMirrorSync();
				if (isMirrorSync) {
					ctBillTcLk.setSyncModel(SyncModelEnum.MIRROR.getValue());
				} else {
					ctBillTcLk.setSyncModel(SyncModelEnum.NORMAL.getValue());
				}

				ctBillTcLk.setRuleVerPkId(ruleVerPkId);

				ctBillTcLks.add(ctBillTcLk);

			}
		}
		return ctBillTcLks;
	}

	/**
	 * Adds only the missing rows. Example: 2 existing rows and count 5 creates 3 rows; 6 existing
	 * rows and count 5 creates none. Always returns 0.
	 */
	private int batchCreateNewEntryRow(String entryKey, int count) {
		int rowCount = modelProxy.getEntryRowCount(entryKey);
		int rowIndex = 0;
		if (count > rowCount) {
			modelProxy.batchCreateNewEntryRow(entryKey, count - rowCount);
		}
		return rowIndex;
	}

	/**
	 * Builds the subentry rows under one entry row, skipping billhead_lk and ctlk keys.
	 * entityKey_lk children become link rows unless the bill is a cover.
	 */
	private void createClildSubEntry(String entityKey, DynamicObject headObj, int entryRowIndex, CtDataEntity ctDataEntity, Object id, boolean isCover, Long sBillId) {
		if (ctDataEntity == null || ctDataEntity.getChildEntitys() == null
				|| ctDataEntity.getChildEntitys().size() == 0) {
			return;
		}
		for (Map.Entry<String, List<CtDataEntity>> dataMap : ctDataEntity.getChildEntitys().entrySet()) {

			String subEntryKey = dataMap.getKey();
			List<CtDataEntity> ctDataEntities = dataMap.getValue();
			if ("billhead_lk".equals(subEntryKey)) {
				continue;
			}

			String lkKey = entityKey + "_lk";

			if (subEntryKey.equals(lkKey)) {
				if (!isCover) {
					List<CtBillTcLk> ctBillTcLks = collectTcLks(ctDataEntities, headObj.getPkValue(), id);
					if (CollectionUtils.isNotEmpty(ctBillTcLks)) {
						resultManager.getTcLks().addAll(ctBillTcLks);
					}
				}
				continue;
			}
			String subCtlkKey = subEntryKey + "_ctlk";

			if (subEntryKey.equals(subCtlkKey)) {
				continue;
			}

			String entryCtlkKey = entityKey + "_ctlk";
			if (subEntryKey.equals(entryCtlkKey)) {
				continue;
			}

			int count = ctDataEntities.size();
			// Setting the parent entry's current row makes the new subentry rows belong to that
			// entry row.
			modelProxy.setEntryCurrentRowIndex(entityKey, entryRowIndex);
			batchCreateNewEntryRow(subEntryKey, count);

			long[] ids = DB.genGlobalLongIds(count);

			int subRowIndex = 0;
			for (CtDataEntity entryDataEntity : ctDataEntities) {

				DynamicObject entryObj = modelProxy.getEntryEntity(subEntryKey, subRowIndex);
				ISimpleProperty primaryKey = entryObj.getDataEntityType().getPrimaryKey();
				long subId = ids[subRowIndex];

				CtEntryLkManage ctEntryLkManage = new CtEntryLkManage(context, resultManager);
				// As with entries, the id returned by collectEntryLks overrides the pre-generated
				// one.
				subId = ctEntryLkManage.collectEntryLks(subEntryKey, entryDataEntity, (Long) headObj.getPkValue(), sBillId, subId);

				entryDataEntity.setId(subId);
				entryObj.set(primaryKey, subId);
				for (CtDataEntityField ctDataEntityField : entryDataEntity.getFields()) {

					ICtSaveMappingField iCtSaveMappingField = ICtSaveMappingField.create(context, ctDataEntityField);
					if (iCtSaveMappingField == null) {
						log.info("can not find ctDataEntityField：{}", SerializationUtils.toJsonString(ctDataEntityField));
						String failMessage = String.format(
								ResManager.loadKDString("目标单据类型【%1$s】找不到字段【%2$s】", "CtConvertToDynamicObAction_14", BOS_MSERVICE_OPERATION, new Object[0]),
								context.getTargetMainType().getName(),
								ctDataEntityField.getName());
						resultManager.getTargetReporter().addFailId((Long) headObj.getPkValue(), failMessage);
						break;
					}
					iCtSaveMappingField.calcAndMappingValue(entryObj, ctDataEntityField.getValue(), batchRequestManager);
				}
				++subRowIndex;

				// Recurses with the subentry key as the parent, so deeper children are matched
				// against subEntryKey_lk and subEntryKey_ctlk.
				this.createClildEntity( subEntryKey, headObj,  entryDataEntity, subId, sBillId);
			}
		}
	}

	/**
	 * The order matters: base data is set before the plug-in event, and references are loaded
	 * before the after-base-data, flex, item-class and attachment steps, which run on the loaded
	 * objects.
	 */
	private void doBatchRequest(List<DynamicObject> dynamicObjects) {
		this.batchRequestManager.batchSetBasedataValue();
		if (this.batchRequestManager.getBatchOrgSepr().isFail()) {
		}

		AfterBatchSetBaseDataEventArg afterBatchSetBaseDataEventArg = new AfterBatchSetBaseDataEventArg(ctDataEntities, dynamicObjects);
		context.getPlugInProxy().fireAfterBatchSetBaseData(afterBatchSetBaseDataEventArg);

		this.batchRequestManager.batchSetRefBillValue();
		if (this.batchRequestManager.getBatchRefBill().isFail()) {
			
		}

		// Loads the referenced objects of all bills in one call on the target main type.
		this.loadReferenceObject(dynamicObjects);

		this.batchRequestManager.batchAfterSetBasedataValue();
		this.batchRequestManager.batchSetFlexValue();
		this.batchRequestManager.batchSetItemClassValue();

		this.batchRequestManager.batchSetAttachmentValue();

	}

	private void loadReferenceObject(List<DynamicObject> dynamicObjects) {
		BusinessDataReader.loadRefence(dynamicObjects.toArray(), context.getTargetMainType());
	}

	/**
	 * @description 创建单据数据包
	 * @param ctDataEntity
	 * @param errMessage 如果返回false，错误原因
	 * @return true：成功，false：失败
	 */
	protected boolean createNewData(CtDataEntity ctDataEntity, StringBuilder errMessage) {

		// The main org is set first, because getBlankDataEntity keys its template by the org
		// context variable.
		if (this.mainOrgProp != null) {
			setMainOrgManager.setMainOrgMapping(this.getMainOrgMapping(ctDataEntity));
			boolean flagForMainOrg = setMainOrgManager.setMainOrgForModel(errMessage);
			if (!flagForMainOrg) {
				return false;
			}
		}

		// setBillType reports its own failures to the reporter, so doAction falls back to that
		// message.
		if (!this.setBillType(ctDataEntity)) {
			return false;
		}

		// Each new bill starts from a clone of a template built with the current org and bill type
		// context.
		modelProxy.createNewData(this.getBlankDataEntity(modelProxy));

		return true;
	}

	/**
	 * Returns the value object of the first field named FieldName across the billhead_lk children,
	 * or null when no link row carries it.
	 */
	public Object getLkFieldVal(CtDataEntity ctDataEntity, String FieldName) {
		List<CtDataEntity> ctDataEntities = ctDataEntity.getChildEntity("billhead_lk");
		for (CtDataEntity ctLink : ctDataEntities) {
			CtBillLk ctBillLk = new CtBillLk();
			if (CollectionUtils.isNotEmpty(ctLink.getFields())) {
				for (CtDataEntityField ctDataEntityField : ctLink.getFields()) {
					if(FieldName.equals(ctDataEntityField.getName()))
						return ctDataEntityField.getValue();
				}
			}
		}
		return null;
	}

	/**
	 * Templates are cached under the current main org and bill type context values. Example: org
	 * 100 and type 200 give key "100_200"; with neither set the key is "null_null". A template is
	 * built once per thread and target entity, kept in blankDataEntitys, and each call returns a
	 * clone so bills never share one object.
	 */
	private Object getBlankDataEntity(IDataModel model) {
		Object mainOrgId = mainOrgProp == null ? null : model.getContextVariable(mainOrgProp.getName());
		Object billTypeId = billTypeProp == null ? null : model.getContextVariable(DEFAULT_BILLTYPE_ID);
		String key = String.format("%s_%s",mainOrgId, billTypeId);
		if (!blankDataEntitys.containsKey(key)) {
			String threadCacheKey = String.format("%s_%s_%s", THREAD_CACHE_KEY_BLANK_DATAENTITY, targetMainType.getName(), key);
			DynamicObject cacheObj = ThreadCache.get(threadCacheKey, new CacheLoader<DynamicObject>() {
				public DynamicObject load() {
					// The model is used to produce the template; the model's data entity is
					// replaced again right after by createNewData in the caller.
					model.beginInit();
					model.createNewData();
					model.clearNoDataRow();
					model.endInit();
					return model.getDataEntity();
				}
			});

			blankDataEntitys.put(key, cacheObj);
		}

		return OrmUtils.clone(blankDataEntitys.get(key), false, true);
	}

	/**
	 * Writes the given id into the primary key and returns it, so the target id equals the
	 * caller's id.
	 */
	private Object genTargetBillId(MainEntityType mainType, DynamicObject billObj, Object id) {
		IDataEntityProperty pkProp = mainType.getPrimaryKey();

		pkProp.setValue(billObj, id);
		return id;
	}

	/**
	 * Reads only the first billhead_lk row; get(0) needs at least one child. tId values are
	 * ignored, and fields not listed stay unset on the link.
	 */
	private CtBillLk genCtBillLk(CtDataEntity ctDataEntity) {
		List<CtDataEntity> ctDataEntities = ctDataEntity.getChildEntity("billhead_lk");
		CtBillLk ctBillLk = new CtBillLk();
		CtDataEntity ctLink = ctDataEntities.get(0);
		if (ctLink == null) {
			return ctBillLk;
		}
		if (CollectionUtils.isNotEmpty(ctLink.getFields())) {
			for (CtDataEntityField ctDataEntityField : ctLink.getFields()) {
				switch (ctDataEntityField.getName()) {
				case "sBillId":
					Long sBillId = Long.valueOf(String.valueOf(ctDataEntityField.getValue().getValue()));
					ctBillLk.setSBillId(sBillId);
					break;
				case "sTenantCode":
					ctBillLk.setsTenantCode(String.valueOf(ctDataEntityField.getValue().getValue()));
					break;
				case "sEntityKey":
					ctBillLk.setsEntityKey(String.valueOf(ctDataEntityField.getValue().getValue()));
					break;
				case "tBillId":
					Long tBillId = Long.valueOf(String.valueOf(ctDataEntityField.getValue().getValue()));
					ctBillLk.setTBillId(tBillId);
					break;
				case "tTenantCode":
					ctBillLk.settTenantCode(String.valueOf(ctDataEntityField.getValue().getValue()));
					break;
				case "tEntityKey":
					ctBillLk.settEntityKey(String.valueOf(ctDataEntityField.getValue().getValue()));
					break;
				case "tId":
					break;
				}
			}
		}
		return ctBillLk;

	}

	private void setTargetBillId(MainEntityType mainType, DynamicObject billObj, Long billId) {
		IDataEntityProperty pkProp = mainType.getPrimaryKey();
		pkProp.setValue(billObj, billId);
	}

	/**
	 * Decides the bill type for a new bill. An explicit non-zero target type from the entity is
	 * used directly; otherwise the rule's mapping policy maps the source type and the first
	 * enabled, audited result is chosen. On failure the message goes to the reporter under the
	 * source bill id.
	 */
	private boolean setBillType(CtDataEntity ctDataEntity) {
		// 单据没有单据类型
		if (this.billTypeProp == null) {
			this.setLayoutScheme(null);
			return true;
		}

		// The model is shared, so the previous bill's bill type context is cleared before this
		// bill's is set.
		modelProxy.removeContextVariable(DEFAULT_BILLTYPE_ID);
		modelProxy.removeContextVariable(billTypeProp.getName());
		OutValue<Long> mappingId = new OutValue<>();
		OutValue<String> mappingName = new OutValue<>();

		Long billTypeId = null;

		Long srcBillTypeId = null;

		BillTypeInfo billTypeInfo = ctDataEntity.getBillTypeInfo();

		boolean enabledBillType = false;
		if (billTypeInfo != null && billTypeInfo.gettBillTypeId() != null
				&& Long.compare(0, billTypeInfo.gettBillTypeId()) != 0) {
			enabledBillType = true;
		}

		if (enabledBillType) {
			billTypeId = billTypeInfo.gettBillTypeId();
		} else {
			String srcBillTypeNumber = null;
			if (ctDataEntity.getBillTypeInfo() != null && ctDataEntity.getBillTypeInfo().getsBillTypeId() != null
					&& ctDataEntity.getBillTypeInfo().getsBillTypeId() != 0) {
				srcBillTypeId = ctDataEntity.getBillTypeInfo().getsBillTypeId();
			}
			if (ctDataEntity.getBillTypeInfo() != null
					&& StringUtils.isNotBlank(ctDataEntity.getBillTypeInfo().getsBillTypeNumber())) {
				srcBillTypeNumber = ctDataEntity.getBillTypeInfo().getsBillTypeNumber();
			}
			DynamicObject[] billTypeObjs = targetBillTypeObjs.values().toArray(new DynamicObject[0]);
			// The parser holds its result state, so it is read right after this call.
			billTypeMapParser.tryGetTargetBillTypeIds(context.getRule().getCtBillTypeMapPolicy(), srcBillTypeId,
					srcBillTypeNumber, billTypeObjs, SyncNodeEnum.TARGET);
			// The policy forbids this source bill type outright.
			if (billTypeMapParser.isCannotPushAnyOne()) {

				String failMessage = String.format(
						ResManager.loadKDString("单据类型映射策略，禁止当前源单单据类型，下推到%s", "CtConvertToDynamicObAction_7", BOS_MSERVICE_OPERATION, new Object[0]),
						targetMainType.getDisplayName().toString());
				resultManager.getReporter().addFailId(ctDataEntity.getSrcBillId(), failMessage);
				return false;
			}
			if (billTypeMapParser.getOutBillTypeIds().isEmpty()) {
				String failMessage = ResManager.loadKDString("单据类型映射策略配置有误，当前源单类型，找不到可转换的目标单类型",
						"CtConvertToDynamicObAction_8",BOS_MSERVICE_OPERATION, new Object[0]);
				resultManager.getReporter().addFailId(ctDataEntity.getSrcBillId(), failMessage);
				return false;
			}
			if (!billTypeMapParser.getOutBillTypeIds().isEmpty()) {
				billTypeId = this.getEnabledBillTypeId(ctDataEntity, billTypeMapParser.getOutBillTypeIds());
				if (billTypeId == null) {
					return false;
				}
			}
		}

		// Guards against 0 or a missing id from either path.
		if (billTypeId == null || Long.compare(0, billTypeId) == 0) {
			String failMessage = String.format(
					ResManager.loadKDString("【%1$s】【%2$s】字段值计算失败", "CtConvertToDynamicObAction_9", BOS_MSERVICE_OPERATION, new Object[0]),
					targetMainType.getDisplayName().toString(),
					this.billTypeProp.getDisplayName().toString());
			resultManager.getReporter().addFailId(ctDataEntity.getSrcBillId(), failMessage);
			return false;
		}
		// The context variable feeds the template key in getBlankDataEntity; the provider supplies
		// this bill type's field defaults.
		modelProxy.putContextVariable(DEFAULT_BILLTYPE_ID, billTypeId );
		CtBillTypeDefValueProvider defValueProvider = new CtBillTypeDefValueProvider(billTypeId);
		modelProxy.addService(IDefValueProvider.class, defValueProvider);

		this.setLayoutScheme(billTypeId);
		return true;
	}

	/**
	 * A layout-scheme default provider is added only when a scheme is found for this bill type.
	 */
	private void setLayoutScheme(Object billTypePkId) {
		Long layoutSchemeId = this.getLayoutSchemeId(billTypePkId);
		if (layoutSchemeId != null) {
			CtBillDefValueProvider billDefValueProvider = new CtBillDefValueProvider(layoutSchemeId);
			this.modelProxy.addService(IDefValueProvider.class, billDefValueProvider);
		}
	}

	/**
	 * Example: with defOrgId null and bill type id "200", the lookup asks for org 0 and type 200;
	 * a blank or null type id becomes 0.
	 */
	private Long getLayoutSchemeId(Object billTypePkId) {
		BillLayoutParameter blp = new BillLayoutParameter();

		Long newOrgValue = this.defOrgId;
		long orgId = 0;
		if (newOrgValue != null) {
			orgId = newOrgValue;
		}
		blp.setOrgId(orgId);

		long billTypeId = 0;
		if (StringUtils.isNotBlank(billTypePkId)) {
			billTypeId = Long.parseLong(billTypePkId.toString());
		}
		blp.setBillTypeId(billTypeId);

		BillLayoutSchemeAssignEntity layoutScheme = BillLayoutSchemeService.getLayoutScheme(this.targetMainType.getName(),
				blp);
		Long layoutSchemeId = null;
		if (layoutScheme != null) {
			layoutSchemeId = layoutScheme.getId();
		}
		return layoutSchemeId;
	}

	/**
	 * Returns true when no target type is given or it is 0; false when it is not among the loaded
	 * types, not enabled ("1") or not audited ("C"). On success it fills mappingId and
	 * mappingName.
	 */
	private boolean execMappingBillType(CtDataEntity ctDataEntity, OutValue<Long> mappingId, OutValue<String> mappingName) {
		Long billTypeId = null;
		if (ctDataEntity.getBillTypeInfo().gettBillTypeId() == null) {
			return true;
		}
		billTypeId = ctDataEntity.getBillTypeInfo().gettBillTypeId();
		if (billTypeId != null && Long.compare(0, billTypeId) != 0) {
			mappingId.set(billTypeId);
			if (!targetBillTypeObjs.containsKey(billTypeId)) {
				Object[] objs = BusinessDataReader.load(new Object[] { billTypeId },
						this.billTypeProp.getDynamicComplexPropertyType());
				DynamicObject object = null;
				if (objs != null && objs.length > 0) {
					object = (DynamicObject) objs[0];
				}
				return false;
			}

			DynamicObject billTypeObj = targetBillTypeObjs.get(billTypeId);
			String billTypeName = billTypeObj.get("name").toString();
			String status = billTypeObj.getString("status");
			String enable = billTypeObj.getString("enable");

			if (!StringUtils.equalsIgnoreCase("1", enable)) {
				return false;
			}
			if (!StringUtils.equalsIgnoreCase("C", status)) {
				return false;
			}
			mappingName.set(billTypeName);
			return true;
		}

		return true;
	}

	/**
	 * 返回已经审核且启用的单据类型Id<br/>
	 * 返回空，表示：没有任何单据类型是启用状态
	 *
	 * @param billTypeIds
	 * @return
	 */
	private Long getEnabledBillTypeId(CtDataEntity ctDataEntity, Map<Long, String> billTypeIds) {
		// Walks the mapped types in map order and stops at the first enabled and audited one.
		Long billTypeId = null;
		List<String> unAuditNames = new ArrayList<>();
		List<String> disableNames = new ArrayList<>();
		for (Map.Entry<Long, String> billTypeEntry : billTypeIds.entrySet()) {
			Long id = billTypeEntry.getKey();
			String  value = billTypeEntry.getValue();
			log.info(String.valueOf(id));
			DynamicObject billTypeObj = targetBillTypeObjs.get(id);

			// When the id is not among the loaded types, a type with the same number is used
			// instead; if several match, the last one wins.
			if(billTypeObj == null) {
				for (DynamicObject dynamicObject : targetBillTypeObjs.values()) {
					if(StringUtils.isNotBlank(value) && dynamicObject.getString("number").equals(value)) {
						billTypeObj = dynamicObject;
						id = (Long) dynamicObject.getPkValue();
					}
				}
			}

			if (billTypeObj == null) {
				continue;
			}
			String billTypeName = billTypeObj.get("name").toString();

			// Disabled types are noted before the audit check, so a type that is both disabled and
			// unaudited is listed only as disabled.
			if (!this.isEnabledBillType(billTypeObj)) {
				disableNames.add(billTypeName);
				continue;
			}
			if (this.isAuditdBillType(billTypeObj)) {
				billTypeId = id;
				break;
			}
			unAuditNames.add(billTypeName);
		}
		// The message names what was found: both lists, either list, or, when none of the ids
		// matched a loaded type, all requested ids as deleted.
		if(billTypeId == null) {
			String failMessage = null;

			if(!disableNames.isEmpty() && !unAuditNames.isEmpty()) {
				failMessage = String.format(ResManager.loadKDString("目标单据类型【%1$s】未审核，【%2$s】已禁用", "CtConvertToDynamicObAction_10", BOS_MSERVICE_OPERATION, new Object[0]),
						StringUtils.join(unAuditNames.toArray(), ","),
						StringUtils.join(disableNames.toArray(), ","));
			} else if(!unAuditNames.isEmpty()) {
				failMessage = String.format(ResManager.loadKDString("目标单据类型【%s】未审核", "CtConvertToDynamicObAction_11", BOS_MSERVICE_OPERATION, new Object[0]),
						StringUtils.join(unAuditNames.toArray(), ","));
			} else if(!disableNames.isEmpty()) {
				failMessage = String.format(ResManager.loadKDString("目标单据类型【%s】已禁用", "CtConvertToDynamicObAction_12", BOS_MSERVICE_OPERATION, new Object[0]),
						StringUtils.join(disableNames.toArray(), ","));
			} else {
				failMessage = String.format(ResManager.loadKDString("目标单据类型【%s】已被删除", "CtConvertToDynamicObAction_13", BOS_MSERVICE_OPERATION, new Object[0]),
						StringUtils.join(billTypeIds.keySet().toArray(), ","));
			}

			batchRequestManager.getCtSaveResultManager().getReporter().addFailId(ctDataEntity.getSrcBillId(), failMessage);

		}

		return billTypeId;
	}

	private boolean isAuditdBillType(DynamicObject billTypeObj) {
		String status = billTypeObj.getString("status");

		// "C" status counts as audited, in any letter case.
		return StringUtils.equalsIgnoreCase("C", status);
	}

	private boolean isEnabledBillType(DynamicObject billTypeObj) {

		String enable = billTypeObj.getString("enable");
		// Enable value "1" counts as enabled.
		return StringUtils.equalsIgnoreCase("1", enable);
	}

	/**
	 * 根据指定的目标单，加载单据类型列表
	 *
	 * @return
	 */
	private Map<Object, DynamicObject> loadBillTypeObjs() {
		// Bill types are read from cache, filtered to those registered for the target entity, with
		// only the columns the checks above read.
		QFilter[] filters = new QFilter[1];
		filters[0] = new QFilter("billformid", "=", targetMainType.getName());

		Map<Object, DynamicObject> tmpBillTypeObjs = BusinessDataServiceHelper.loadFromCache("bos_billtype",
				"id, number, name, status, enable, isdefault", filters);
		return tmpBillTypeObjs;
	}

	private IDataEntityType billLinkType;
	/**
	 * Blank templates per org/bill-type key for this action, backed by the thread cache.
	 */
	private Map<String, DynamicObject> blankDataEntitys = new HashMap<>();
	private CtLinkEntityMap linkEntityMap = null;
	private CtSaveBatchRequestManager batchRequestManager;
	private BillEntityType targetMainType = null;
	/**
	 * Keyed by bill type primary key; both setBillType and getEnabledBillTypeId read it.
	 */
	private Map<Object, DynamicObject> targetBillTypeObjs = null;
	private List<CtDataEntity> ctDataEntities;
	private String syncType;
	private Long ruleVerPkId;
	private ICtBuildDetailReport buildReport = null;
	private ICtMappingField mappingBillType = null;
	private ICtGetValueMode srcBillTypeReader = null;
	private static final String DEFAULT_BILLTYPE_ID = "DEFAULT_BILLTYPE_ID";

	/**
	 * Created once in initVar and reused for every bill; its outputs reflect the last
	 * tryGetTargetBillTypeIds call.
	 */
	private CtBillTypeMapParser billTypeMapParser = null;
}
