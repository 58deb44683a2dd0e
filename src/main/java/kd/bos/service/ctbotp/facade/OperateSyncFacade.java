/*
 * Hooks into the entity operation lifecycle for cross-tenant bill links. afterInitialize works out
 * a BFTrackerOpType code from the class of the owner operation service and picks a callback
 * implementation: CtSaveOperateSeviceImpl for the Save code, CtBotpOperateSevice for everything
 * else. Every later lifecycle callback is passed to that implementation and answered with the
 * success result, so afterInitialize must run first on the same instance. beforeDoExecute works on
 * its own. When the system switch, the custom switch and the per-call option all allow it, it
 * blocks the operation for long-keyed bills that have cross-tenant upstream links, adds fatal
 * errors and returns the fail result.
 */
package kd.bos.service.ctbotp.facade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.IEntityOperateService;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.facade.FacadeResult;
import kd.bos.facade.entity.IEntityLifecycleFacade;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.botp.track.BFTrackerOpType;
import kd.bos.service.ctbotp.service.CtBillLkServiceHelper;
import kd.bos.service.operation.Audit;
import kd.bos.service.operation.Delete;
import kd.bos.service.operation.Draft;
import kd.bos.service.operation.EntityOperateService;
import kd.bos.service.operation.Invalid;
import kd.bos.service.operation.Save;
import kd.bos.service.operation.Submit;
import kd.bos.service.operation.UnAudit;
import kd.bos.service.operation.UnSubmit;
import kd.bos.service.operation.Valid;
import kd.bos.util.CtCustomParamsUtil;

/**
 * 用在 "校验\提交\暂存\保存\审核\反审核\删除\作废(只取消) " 操作回调.<br>
 * 跨租户操作切面<br>
 */
public class OperateSyncFacade implements IEntityLifecycleFacade {
	
	private Log log = LogFactory.getLog(OperateSyncFacade.class);
	
    /**
     * Resource project name that ResManager uses when it loads the text of the blocking message.
     */
    private static final String BOS_MSERVICE_CTBOTP = "bos-mservice-ctbotp";
	
	/**
	 * Holds the operation metadata from the afterInitialize params. getOperationType reads its
	 * "parameter" map for Invalid owners, so this field must be set before opType is computed.
	 */
	public Map<String, Object> operateMetaMap;
	/**
	 * 作为实现回调的抽象复用
	 */
	private ICtBotpOperateService iCtBotpOperateService;
	/**
	 * 操作标记
	 */
	public int opType;
	
	
	/**
	 * Each param is cast only when its key is present, so a missing key passes null on. The
	 * implementation chosen here is stored in a field that every other callback uses, which makes
	 * this the required first call.
	 */
	@Override
	public FacadeResult afterInitialize(Map<String, Object> params) {
		log.debug("OperateSyncFacade.afterInitialize");
		MainEntityType mainEntityType = params.get("dataEntityType") != null ? (MainEntityType) params.get("dataEntityType") : null;
		OperateOption operateOption = params.get("option") != null ? (OperateOption) params.get("option") : null;
		this.operateMetaMap = params.get("operateMetaMap") != null ? (Map<String, Object>) params.get("operateMetaMap") : null;
		IEntityOperateService owner = params.get("owner") != null ? (IEntityOperateService) params.get("owner") : null;
		this.opType = getOperationType(owner);
		iCtBotpOperateService = getCtBotpOperateService(this.opType);
		iCtBotpOperateService.afterInitialize(mainEntityType, operateOption, this.opType);
		return getResultSuccess();
	}

	/**
	 * 初始化 操作编码
	 * @param owner IEntityOperateService
	 * @return int
	 */
	private int getOperationType(IEntityOperateService owner) {
		// Unknown stays when the owner matches none of the classes checked below. The first
		// matching instanceof wins, and an Unknown result is only logged, not rejected.
		int operationType = BFTrackerOpType.Unknown.getValue();
		if (owner instanceof Save) {
			operationType = BFTrackerOpType.Save.getValue();
		}else if (owner instanceof Draft) {
			operationType = BFTrackerOpType.Draft.getValue();
		}else if(owner instanceof Audit) {
			operationType = BFTrackerOpType.Audit.getValue();
		}else if(owner instanceof UnAudit) {
			operationType = BFTrackerOpType.UnAudit.getValue();
		}else if(owner instanceof Valid) {
			// Valid owners are coded as UnCancel.
			operationType = BFTrackerOpType.UnCancel.getValue();
		}else if(owner instanceof Submit) {
			// Submit and UnSubmit owners both get the Save code, so getCtBotpOperateService also
			// gives them the save implementation.
			operationType = BFTrackerOpType.Save.getValue();
		}else if(owner instanceof UnSubmit) {
			operationType = BFTrackerOpType.Save.getValue();
		}else if(owner instanceof Delete) {
			operationType = BFTrackerOpType.Delete.getValue();
		}else if(owner instanceof Invalid) {
			//Invalid是取消和作废都走，boolean keepLink = true, 是取消
			//boolean keepLink = false 是作废
			boolean keepLink = false;
			//==========由配置中的参数KeepLink确定keepLink的值==========
			//==========KeepLink的key值不可修改！==========
			operationType = BFTrackerOpType.Delete.getValue();
			// Invalid defaults to Delete. Only a "parameter" map whose KeepLink value parses as
			// true switches it to Cancel. Example: "TRUE" parses as true (the check ignores case)
			// and gives Cancel, while "yes" or "1" parse as false and give Delete.
			Map<String, Object> parametar = (Map<String, Object>) this.operateMetaMap.get("parameter");
			if (parametar != null) {
				Object link = parametar.get("KeepLink");
				if(link != null) {
					keepLink = Boolean.parseBoolean(link.toString());
					//解析出是只取消，不作废
					if(keepLink) {
						operationType = BFTrackerOpType.Cancel.getValue();
					}else {
						operationType = BFTrackerOpType.Delete.getValue();
					}
				}
			}
		}
		if(BFTrackerOpType.Unknown.getValue() == operationType) {
			log.info("未知操作类型，不进行反写。");
		}
		return operationType;
	}
	
	/**
	 * 获取回调方法的实现
	 * @param opType int
	 * @return ICtBotpOperateService
	 */
	private ICtBotpOperateService getCtBotpOperateService(int opType) {
		//保存类操作用 CtSaveOperateSeviceImpl
		if (BFTrackerOpType.Save.getValue() == opType) {
			// Only the exact Save code selects the save implementation, which means Save, Submit
			// and UnSubmit owners.
			return new CtSaveOperateSeviceImpl();
		}
		return new CtBotpOperateSevice();
	}
	
	
	/**
	 * The check is opt-in per call. It is true only when option carries the variable
	 * ischeckctbotplk and that value parses as true. A null option or a missing variable gives
	 * false.
	 */
	private boolean isCheckCtBotpLk(IEntityOperateService owner, OperateOption option) {
        return option != null && Boolean.parseBoolean(option.getVariableValue("ischeckctbotplk", "false"));
	}
	
	/**
	 * 判断是否为反写操作
	 */
	private boolean isReverseOpType(IEntityOperateService owner) {
		if (owner instanceof Delete) {
			return true;
		}
		if (owner instanceof Invalid) {
			return true;
		}
		if (owner instanceof UnSubmit) {
			return true;
		}
		if (owner instanceof UnAudit) {
			return true;
		}
		return false;
	}
	
	/**
	 * Builds the operation name used in messages from the owner's getOpName. The specific
	 * subclasses are tried before the general EntityOperateService, and the method falls back to
	 * operationKey when owner is null or of another type.
	 */
	private String getOperationName(IEntityOperateService owner, String operationKey) {
		String otName = operationKey;
		if (owner instanceof Delete) {
			otName = ((Delete) owner).getOpName();
		}else if (owner instanceof Invalid) {
			otName = ((Invalid) owner).getOpName();
		}else if (owner instanceof UnSubmit) {
			otName = ((UnSubmit) owner).getOpName();
		}else if (owner instanceof UnAudit) {
			otName = ((UnAudit) owner).getOpName();
		}else if (owner instanceof EntityOperateService) {
			otName = ((EntityOperateService) owner).getOpName();
		}
		return otName;
	}
	
	/**
	 * Both switches must be on. The JVM system property defaults to true when it is unset, and the
	 * custom parameter with the same key must also be true.
	 */
	private boolean checkHasBiilLk() {
		//系统参数与自定义参数同时控制
		boolean sysParams = Boolean.parseBoolean(System.getProperty("KEY_CTBOTP_CHECK_HASBILLLK", "true"));
        boolean customParams = CtCustomParamsUtil.getCustomParamsParam("KEY_CTBOTP_CHECK_HASBILLLK");
		return sysParams && customParams;
	}
	
	/**
	 * This callback and the ones below only delegate. The implementation chosen in afterInitialize
	 * does the work, and the facade always returns the success result.
	 */
	@Override
	public FacadeResult beforeCallOperationTransaction(Map<String, Object> params) {
		iCtBotpOperateService.beforeCallOperationTransaction(params);
		return getResultSuccess();
	}


	@Override
	public FacadeResult beforeExecuteOperate(Map<String, Object> params) {
		iCtBotpOperateService.beforeExecuteOperate(params);
		return getResultSuccess();
	}


	@Override
	public FacadeResult afterExecuteOperate(Map<String, Object> params) {
		iCtBotpOperateService.afterExecuteOperate(params);
		return getResultSuccess();
	}


	@Override
	public FacadeResult callOperation(Map<String, Object> params) {
		iCtBotpOperateService.callOperation(params);
		return getResultSuccess();
	}


	@Override
	public FacadeResult afterCommit(Map<String, Object> params) {
		iCtBotpOperateService.afterCommit(params);
		return getResultSuccess();
	}


	@Override
	public FacadeResult afterRollback(Map<String, Object> params) {
		iCtBotpOperateService.afterRollback(params);
		return getResultSuccess();
	}


	@Override
	public FacadeResult afterRelease() {
		iCtBotpOperateService.afterRelease();
		return getResultSuccess();
	}
	
	/**
	 * The guards run in a fixed order: global switches first, then the per-call option, then the
	 * key type. The cross-tenant link lookup runs only when all three pass.
	 */
	@Override
	public FacadeResult beforeDoExecute(Map<String, Object> params) {
		
		if (!checkHasBiilLk()) {
			return getResultSuccess();
		}
		IEntityOperateService owner = params.get("owner") != null ? (IEntityOperateService) params.get("owner") : null;
		OperateOption option = params.get("option") != null ? (OperateOption) params.get("option") : null;
		boolean isCheckCtBotpLk = isCheckCtBotpLk(owner, option);
		if (!isCheckCtBotpLk) {
			return getResultSuccess();
		}
		
		//主实体
        MainEntityType mainEntityType = (MainEntityType) params.get("mainEntityType");
        //主键是long
        if (mainEntityType.getPrimaryKey() instanceof LongProp == false) {
        	// Only long primary keys are checked, because the loop below casts each key to Long
        	// for the lookup. Entities with other key types pass without a check.
        	return getResultSuccess();
        }
        // The bill number shown in a message is the bill-number field when the entity is a bill
        // that has one. Otherwise it is the key as text: key 1001 on a non-bill entity shows as
        // "1001".
        DynamicObject[] dynCol = (DynamicObject[]) params.get("dataEntities");
        String billNoFldKey = "";
        if (mainEntityType instanceof BillEntityType) {
        	billNoFldKey = ((BillEntityType) mainEntityType).getBillNo();
        }
        
        String tEntityKey = mainEntityType.getName();
        // The current tenant and account identify the target side of the link query.
        String tenantCode = RequestContext.get().getTenantCode();
        String accountId = RequestContext.get().getAccountId();
        //目标单ID
        List<Long> pkList = new ArrayList<>(dynCol.length);
        //目标单单号
        Map<Object, String> billNos = new HashMap<>(dynCol.length);
        for (DynamicObject dyn : dynCol) {
        	pkList.add((Long) dyn.getPkValue());
        	String billNo = String.valueOf(dyn.getPkValue());
        	if (StringUtils.isNotBlank(billNoFldKey)) {
        		billNo = dyn.getString(billNoFldKey);
        	}
        	billNos.put(dyn.getPkValue(), billNo);
        }
        
    	//目标单存在跨租户链接，不允许该操作
        Map<Long, Boolean> hasCtBillLkMap = CtBillLkServiceHelper.hasCtBillLksUp(tenantCode, accountId, tEntityKey, pkList);
    	OperationResult operationResult = (OperationResult) params.get("operationResult");
        boolean hasCtBillLks = false;
        String operationKey = (String) params.get("operationKey");
        String operationName = getOperationName(owner, operationKey);
    	for (Map.Entry<Long, Boolean> hasCtBillLkEntry: hasCtBillLkMap.entrySet()) {
    		Long pk = hasCtBillLkEntry.getKey();
    		Boolean hasCtBillLkEntryValue = hasCtBillLkEntry.getValue();
    		if (hasCtBillLkEntryValue) {
    			String billNo = billNos.get(pk);
    			// In the message template, %1$s is the bill number and %2$s is the operation name.
    			String format = ResManager.loadKDString("%1$s：存在跨租户源单，不允许%2$s。",
    					"OperateSyncFacade_0", BOS_MSERVICE_CTBOTP, new Object[0]);
                String msg = String.format(format, billNo, operationName);
    			operationResult.addErrorInfo(new ValidationErrorInfo("", pk, 0, 0, "hasCtBillLk",
                        operationName, msg, ErrorLevel.FatalError));
    			hasCtBillLks = true;
    		}
    	}
    	// One flagged bill is enough to fail the whole batch. The errors are already recorded on
    	// operationResult.
    	if (hasCtBillLks) {
    		return getResultFail();
    	}
		return getResultSuccess();
	}
	
    /**
     * Returns an anonymous subclass whose initializer block sets code 3 and the success flag. A
     * new instance is created on every call.
     */
    private FacadeResult getResultSuccess() {
    	return new FacadeResult() {
    		{
                setCode(3);
                setSuccess(true);
            }
    	};
    }
    
    /**
     * Differs from the success result only in its code, 6, so callers tell the two apart by code.
     */
    private FacadeResult getResultFail() {
    	return new FacadeResult() {
    		{
                setCode(6);
                setSuccess(true);
            }
    	};
    }

}
