/*
 * Builds a save request from the push arguments and the converted target data, posts it to the
 * target tenant's CTSAVE API, and merges the reply into the shared result manager. doAction runs
 * the parent step first and then ctSave. ctSave attaches the data through setData, picks the
 * calling user from the try, default-user and auto-try flags, and reads the JSON reply. A null
 * reply or a non-"0" errorCode marks the reporter as failed and stops there. Otherwise async
 * source bill ids are recorded, and the returned ids, bill numbers and links are copied into the
 * result manager.
 */
package kd.bos.service.ctbotp.convert.actions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ctbotp.CtDataEntity;
import kd.bos.entity.ctbotp.constants.CtApiUrlEnum;
import kd.bos.entity.ctbotp.runtime.CtPushArgs;
import kd.bos.entity.ctbotp.runtime.CtSaveArgs;
import kd.bos.entity.ctbotp.runtime.CtSaveOperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.ctbotp.convert.CtConvertContext;
import kd.bos.service.ctbotp.convert.CtConvertResultManager;
import kd.bos.service.ctbotp.utils.CtBotpApiUtils;
import kd.bos.service.ctbotp.utils.JsonGzipUtil;
import kd.bos.util.CtCustomParamsUtil;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

/**
 * @Description 源单单据生成目标单
 */
public class CtConvertSaveAction extends AbstractCtConvertAction {
    private static final Log log = LogFactory.getLog(CtConvertSaveAction.class);
    private final static String BOS_MSERVICE_OPERATION = "bos-mservice-botp";

    public CtConvertSaveAction(CtConvertContext context, CtConvertResultManager resultManager) {
        super(context, resultManager);
    }

    /**
     * Left empty, so this action never changes the push process stage held by the result manager.
     */
    @Override
    public void setProcess() {
    }

    @Override
    protected void doAction() {
        super.doAction();
        ctSave(resultManager, context.getCtPushArgs());
    }

    /**
     * Copies routing, rule-version and account fields from the push arguments into a CtSaveArgs.
     * It serializes that to JSON, posts it and turns the reply into reporter state. It always
     * returns normally and reports failures only through the reporter.
     */
    private void ctSave(CtConvertResultManager resultManager, CtPushArgs args) {
        CtSaveArgs ctSaveArgs = new CtSaveArgs();
        ctSaveArgs.setSyncType(args.getSyncType());
        ctSaveArgs.setsEntityKey(args.getSourceEntityNumber());
        ctSaveArgs.settEntityKey(args.getTargetEntityNumber());
        ctSaveArgs.setRuleId(args.getRuleId());
        ctSaveArgs.setRuleVerId(args.getRuleVerId());
        ctSaveArgs.setRuleExtVerId(args.getRuleExtVerId());
        ctSaveArgs.setsAccountId(args.getsAccountId());
        ctSaveArgs.setsTenantCode(args.getsTenantCode());
        ctSaveArgs.settAccountId(args.gettAccountId());
        ctSaveArgs.settTenantCode(args.gettTenantCode());
        ctSaveArgs.setsSyncLogs(resultManager.getsSyncLogs());
        ctSaveArgs.setCheckPushAgain(args.isCheckPushAgain());
        ctSaveArgs.setTargetBillOp(args.getTargetBillOp());
        ctSaveArgs.setAsync(args.isAsync());
        ctSaveArgs.setAutoTry(args.isAutoTry());
        ctSaveArgs.setBatchPush(args.isBatchPush());
        //设置转换结果
        setData(ctSaveArgs, resultManager);
        // Stays null when the post throws, and the null check below turns that into a reported
        // error.
        String result = null;
        boolean isApiException = false;
        String errorMsg = "";
        try {
            log.info("before ctSave:" + args.getRuleId() + "|" + args.getRuleVerId() + "|" + args.getRuleExtVerId() + "|" + args.getSyncType() );
            // User choice: isTry with a try user posts as that user. isDefaultUser, or isTry
            // without a try user, posts as the default user. isAutoTry with a try user posts as
            // the try user. Anything else uses the plain post. For example, isTry=false,
            // isDefaultUser=false, isAutoTry=true and a non-null try user takes the third branch.
            if(args.isTry() && args.getTryUser()!=null){
                result = CtBotpApiUtils.post(ctSaveArgs.gettTenantCode(), ctSaveArgs.gettAccountId(), CtApiUrlEnum.CTSAVE,
                        SerializationUtils.toJsonString(ctSaveArgs),args.getTryUser());
            }else{
                if(args.isDefaultUser() || (args.isTry() && args.getTryUser()==null)){
                    result = CtBotpApiUtils.postUserDefaultUser(ctSaveArgs.gettTenantCode(), ctSaveArgs.gettAccountId(), CtApiUrlEnum.CTSAVE,
                            SerializationUtils.toJsonString(ctSaveArgs));
                }else{
                    if(args.isAutoTry() && args.getTryUser()!=null){
                        result = CtBotpApiUtils.post(ctSaveArgs.gettTenantCode(), ctSaveArgs.gettAccountId(), CtApiUrlEnum.CTSAVE,
                                SerializationUtils.toJsonString(ctSaveArgs),args.getTryUser());
                    }else{
                        result = CtBotpApiUtils.post(ctSaveArgs.gettTenantCode(), ctSaveArgs.gettAccountId(), CtApiUrlEnum.CTSAVE,
                                SerializationUtils.toJsonString(ctSaveArgs));
                    }
                }
            }
        } catch (Exception e) {
            // The exception is only logged, so the null-result branch below reports it.
            log.error(e);
        }
        // An empty reply sets the exception flag and a localized message, and skips all further
        // merging.
        if(result == null) {
            errorMsg = ResManager.loadKDString("调用保存目标单接口异常，返回数据为空，请查看日志。", "CtBatchSyncAction_0", "bos-mservice-ctbotp", new Object[0]);
            resultManager.getReporter().setException(Boolean.TRUE);
            resultManager.getReporter().setErrorMsg(errorMsg);
            return;
        }
        // The reply is an envelope map whose keys errorCode, message and data are read below.
        Map<String, Object> openApiResult = SerializationUtils.fromJsonString(result, Map.class);
        // 查看错误码
        if (openApiResult != null && !openApiResult.get("errorCode").equals("0")) {
            // A non-zero code uses the server's message when it is not blank. Otherwise it formats
            // the localized text with the code, e.g. code "500" is put into the %s slot.
            resultManager.getReporter().setException(Boolean.TRUE);
            Object message = openApiResult.get("message");
            if (StringUtils.isNotBlank(message)) {
                errorMsg = message.toString();
            } else {
                errorMsg = String.format(ResManager.loadKDString("调用保存目标单接口异常，请查看日志。错误码：%s", "CtBatchSyncAction_1", "bos-mservice-ctbotp", new Object[0]), openApiResult.get("errorCode"));
            }
            resultManager.getReporter().setErrorMsg(errorMsg);
            return;
        }
        // Runs before the data is parsed, so async source bills are recorded whenever the call
        // succeeded, even if no data comes back.
        asyncNoWriteLogBill(resultManager, args);
        // The data value is still a generic map, so it is written back to JSON and read again as a
        // CtSaveOperationResult.
        CtSaveOperationResult ctSaveOperationResult = SerializationUtils.fromJsonString(SerializationUtils.toJsonString(openApiResult.get("data")), CtSaveOperationResult.class);
        if(ctSaveOperationResult == null){
            return;
        }
        outMessage(ctSaveOperationResult);
        // These setters replace the reporter's exception flag and message with the save result's
        // values, so a successful save leaves the flag as the result reports it.
        resultManager.getReporter().setException(ctSaveOperationResult.isException());
        resultManager.getReporter().setErrorMsg(ctSaveOperationResult.getMessage());
        resultManager.getReporter().addSubmitSuccessIds(ctSaveOperationResult.getReporter().getSubmitSuccessIds());
        resultManager.getReporter().addAuditSuccessIds(ctSaveOperationResult.getReporter().getAuditSuccessIds());
        resultManager.settBillNoMap(ctSaveOperationResult.gettBillNoMap());
        resultManager.setCtBillLks(ctSaveOperationResult.getCtBillLks());
    }

    /**
     * With gzip disabled the target data is always sent as a list. With gzip enabled it is
     * compressed only when the entry count exceeds the row threshold. The threshold defaults to
     * 5000 and can be overridden by a custom parameter. With the default, 6000 entries are
     * compressed and exactly 5000 are not.
     */
    private void setData(CtSaveArgs ctSaveArgs, CtConvertResultManager resultManager){
        boolean gzipEnable = CtCustomParamsUtil.getCustomParamsByKey("KEY_CTBOTP_GZIP_ENABLE");
        if(!gzipEnable){
            ctSaveArgs.setData(resultManager.getTargetCtDataObjects());
        }else{
            String cusRows = CtCustomParamsUtil.getCustomParamsParamByKey("KEY_CTBOTP_GZIP_ROWS");
            int rows = 5000;
            if(StringUtils.isNotBlank(cusRows)){
                // A non-numeric custom value makes Integer.parseInt throw NumberFormatException,
                // which aborts the action.
                rows = Integer.parseInt(cusRows);
            }
            if(resultManager.getEntryCount() > rows){
                try {
                    ctSaveArgs.setDataCompressStr(JsonGzipUtil.compressToString(resultManager.getTargetCtDataObjects()));
                } catch (IOException e) {
                    // Wrapped as unchecked so that the request is never posted without its data.
                    throw new RuntimeException(e);
                }
            }else{
                ctSaveArgs.setData(resultManager.getTargetCtDataObjects());
            }
        }
    }

    /**
     * For async pushes only, it adds the source bill id of every target data object to the
     * no-update log set. Objects without a source bill id are skipped.
     */
    private void asyncNoWriteLogBill(CtConvertResultManager resultManager, CtPushArgs args) {
        if (args.isAsync() && CollectionUtils.isNotEmpty(resultManager.getTargetCtDataObjects())) {
            List<CtDataEntity> ctDataEntities = resultManager.getTargetCtDataObjects();
            for (CtDataEntity ctDataEntity : ctDataEntities) {
                Long sBillId = ctDataEntity.getSrcBillId();
                if (sBillId != null) {
                    resultManager.getNoUpdateLogBillSet().add(sBillId);
                }
            }
        }
    }

    /**
     * Marks the reporter failed when the result is an exception. It then copies each fail id with
     * its message, and all success ids, into this manager's reporter.
     */
    private void outMessage(CtSaveOperationResult saveResult) {
        if (saveResult.isException()) {
            resultManager.getReporter().setException(true);
            resultManager.getReporter().setErrorMsg(saveResult.getMessage());
        }
        if(saveResult == null || saveResult.getReporter() == null) return;

        if (MapUtils.isNotEmpty(saveResult.getReporter().getFailIds())){
            Map<Long,String>errorMap = saveResult.getReporter().getFailIds();
            for(Map.Entry<Long,String> entry : errorMap.entrySet()){
                resultManager.getReporter().addFailId(entry.getKey(),entry.getValue());
            }
        }
        if (CollectionUtils.isNotEmpty(saveResult.getReporter().getSuccessIds()))  {
            List<Long> successPkIds = new ArrayList<>(saveResult.getReporter().getSuccessIds());
            resultManager.getReporter().getSuccessIds().addAll(successPkIds);
        }
    }

}
