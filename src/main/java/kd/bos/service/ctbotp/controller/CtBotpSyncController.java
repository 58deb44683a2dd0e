/*
 * Exposes cross-tenant BOTP operations as POST endpoints under /ctbotp, each handing its request
 * body to one service helper and wrapping the outcome in CustomApiResult. Every method follows the
 * same shape: delegate, return success with the helper's result (or null when the helper returns
 * nothing), and turn any exception into a failure with code "500" carrying the exception message.
 * The controller holds no shared state between calls, so the endpoints can be called in any order.
 * Only the link-list conversion and the bill deletion do work of their own beyond delegating.
 */
package kd.bos.service.ctbotp.controller;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.validation.Valid;

import kd.bos.ctbotp.link.CtBillLinkService;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ctbotp.apiparam.CtDeleteBillsArgs;
import kd.bos.entity.ctbotp.apiparam.CtEntryLkDownReq;
import kd.bos.entity.ctbotp.apiparam.CtEntryLkUpReq;
import kd.bos.entity.ctbotp.apiparam.CtGetEntityInfoReq;
import kd.bos.entity.ctbotp.apiparam.CtLkDownQueryReq;
import kd.bos.entity.ctbotp.apiparam.CtQueryDownEntryLkReq;
import kd.bos.entity.ctbotp.apiparam.CtQuerySyncResultReq;
import kd.bos.entity.ctbotp.apiparam.CtSyncRouteArgs;
import kd.bos.entity.ctbotp.apiparam.CtUpateSyncResultReq;
import kd.bos.entity.ctbotp.apiparam.CtUrlSignReq;
import kd.bos.entity.ctbotp.apiresponse.CtBillEntryLkRes;
import kd.bos.entity.ctbotp.apiresponse.CtBillLkDownRes;
import kd.bos.entity.ctbotp.apiresponse.CtBillLkRes;
import kd.bos.entity.ctbotp.apiresponse.CtBillLkUpRes;
import kd.bos.entity.ctbotp.apiresponse.CtEntryLkDownRes;
import kd.bos.entity.ctbotp.apiresponse.CtEntryLkUpRes;
import kd.bos.entity.ctbotp.apiresponse.CtGetEntityInfoRes;
import kd.bos.entity.ctbotp.apiresponse.CtQuerySyncResultRes;
import kd.bos.entity.ctbotp.apiresponse.CtUpdateSyncResultRes;
import kd.bos.entity.ctbotp.apiresponse.CtUrlSignRes;
import kd.bos.entity.ctbotp.link.CtAddLinkArgs;
import kd.bos.entity.ctbotp.link.CtBillLk;
import kd.bos.entity.ctbotp.link.CtLkDownQueryArgs;
import kd.bos.entity.ctbotp.link.CtLkUpQueryArgs;
import kd.bos.entity.ctbotp.runtime.CtSaveArgs;
import kd.bos.entity.ctbotp.runtime.CtSaveOperationResult;
import kd.bos.entity.ctbotp.runtime.CtSyncArgs;
import kd.bos.entity.operate.Operations;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.service.ctbotp.entity.CtEntityServiceHelper;
import kd.bos.service.ctbotp.look.LookUrlSignService;
import kd.bos.service.ctbotp.mq.CtSaveBillPublisher;
import kd.bos.service.ctbotp.save.lk.CtBotpRouteManage;
import kd.bos.service.ctbotp.service.CtBillLkQueryService;
import kd.bos.service.ctbotp.service.CtBillLkServiceHelper;
import kd.bos.service.ctbotp.service.CtEntryLkForCtlkService;
import kd.bos.service.ctbotp.service.CtEntryLkQueryService;
import kd.bos.service.ctbotp.sync.CtSyncEngine;
import kd.bos.service.ctbotp.synclog.CtBotpQueryRstService;
import kd.bos.service.ctbotp.utils.BeanCopyUtils;
import kd.bos.servicehelper.CtSaveServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

@ApiController(value = "bos", desc = "跨租户BOTP")
@ApiMapping("/ctbotp")
public class CtBotpSyncController {

    private Log log = LogFactory.getLog(CtBotpSyncController.class);

    /**
     * 同步服务
     */
    @ApiPostMapping(value = "/sync", desc = "同步服务")
    public CustomApiResult<CtSaveOperationResult> sync(@Valid @ApiRequestBody(value = "同步服务参数信息", required = true) CtSyncArgs ctSyncArgs) {
        // A new CtSyncEngine is built for every request, so no engine state carries over from one
        // sync call to the next.
        try {
            CtSaveOperationResult ctSyncResult = null;
            CtSyncEngine ctSyncEngine = new CtSyncEngine();
            ctSyncResult = ctSyncEngine.ctSync(ctSyncArgs);
            return CustomApiResult.success(ctSyncResult);
        } catch (Exception e) {
            // Any exception, checked or runtime, ends here; the client sees code "500" and only
            // the message text, with no stack trace.
            String errorMsg = e.getMessage();
            return CustomApiResult.fail("500", errorMsg);
        }
    }


    /**
     * 保存目标单，异步时发布消息后直接返回
     */
    @ApiPostMapping(value = "/ctSave", desc = "保存目标单")
    public CustomApiResult<CtSaveOperationResult> ctSave(@Valid @ApiRequestBody(value = "保存目标单参数信息", required = true) CtSaveArgs ctSaveArgs) {
        try {
            // In async mode the save runs after the published message is consumed, so the response
            // holds a null body instead of a CtSaveOperationResult.
            if (ctSaveArgs.isAsync()) {
                CtSaveBillPublisher.publishMessage(ctSaveArgs);
                return CustomApiResult.success(null);
            }
            // In the synchronous path the save result is returned as is, whatever success state it
            // reports.
            CtSaveOperationResult ctSaveOperationResult = CtSaveServiceHelper.ctSave(ctSaveArgs);
            return CustomApiResult.success(ctSaveOperationResult);
        } catch (Exception e) {
            String errorMsg = e.getMessage();
            return CustomApiResult.fail("500", errorMsg);
        }
    }

    /**
     * 下查直接下级
     */
    @ApiPostMapping(value = "/getCtDirtBillLkDown", desc = "下查直接下级")
    public CustomApiResult<List<CtBillLkRes>> getCtDirtBillLkDown(@Valid @ApiRequestBody(value = "下查直接下级", required = true) CtLkDownQueryArgs ctLkDownQueryArgs) {
        try {
            // The service returns platform link objects; each is copied into an API response bean
            // one by one, keeping the service's order.
            List<CtBillLk> ctBillLks = CtBillLinkService.getCtDirtBillLkDown(ctLkDownQueryArgs);
            // 16 is only a starting capacity; the list grows as needed, and an empty link list
            // yields an empty, non-null response list.
            List<CtBillLkRes> ctBillLkResList = new ArrayList<>(16);
            // If the service returned null, this loop would throw and the call would end in the
            // "500" failure below.
            for (CtBillLk ctBillLk : ctBillLks) {
                CtBillLkRes ctBillLkRes = BeanCopyUtils.toCtBillLkRes(ctBillLk);
                ctBillLkResList.add(ctBillLkRes);
            }
            return CustomApiResult.success(ctBillLkResList);
        } catch (Exception e) {
            String errorMsg = e.getMessage();
            return CustomApiResult.fail("500", errorMsg);
        }
    }

    /**
     * 下查直接下级分录关联关系
     */
    @ApiPostMapping(value = "/getCtDirtBillEntryLkDown", desc = "下查直接下级分录关联关系")
    public CustomApiResult<List<CtBillEntryLkRes>> getCtDirtBillEntryLkDown(@Valid @ApiRequestBody(value = "下查直接下级分录关联关系", required = true) CtQueryDownEntryLkReq ctQueryDownEntryLkReq) {
        try {
            // The service already builds response beans, so no copying is done here.
            List<CtBillEntryLkRes> ctBillEntryLkRes = CtEntryLkForCtlkService.getDownEntryLkForApi(ctQueryDownEntryLkReq);
            return CustomApiResult.success(ctBillEntryLkRes);
        } catch (Exception e) {
            String errorMsg = e.getMessage();
            return CustomApiResult.fail("500", errorMsg);
        }
    }

    /**
     * 下查
     */
    @ApiPostMapping(value = "/getCtBillLkDown", desc = "下查")
    public CustomApiResult<CtBillLkDownRes> getCtBillLkDown(@Valid @ApiRequestBody(value = "下查", required = true) CtLkDownQueryReq ctLkDownQueryReq) {
        try {
            // The request is passed through unchanged; any validation beyond the @Valid
            // annotations is left to the query service.
            return CustomApiResult.success(CtBillLkQueryService.loadBillLinkDownForApi(ctLkDownQueryReq));
        } catch (Exception e) {
            String errorMsg = e.getMessage();
            return CustomApiResult.fail("500", errorMsg);
        }
    }

    /**
     * 下查分录
     */
    @ApiPostMapping(value = "/getCtEntryLkDown", desc = "下查分录")
    public CustomApiResult<CtEntryLkDownRes> getCtEntryLkDown(@Valid @ApiRequestBody(value = "下查分录", required = true) CtEntryLkDownReq ctEntryLkDownReq) {
        try {
            // Loads the downstream entry rows in full through the entry-link query service; the
            // result is passed back without change.
            return CustomApiResult.success(CtEntryLkQueryService.loadEntryLinkDownRowsFullForApi(ctEntryLkDownReq));
        } catch (Exception e) {
            String errorMsg = e.getMessage();
            return CustomApiResult.fail("500", errorMsg);
        }
    }

    /**
     * 上查分录
     */
    @ApiPostMapping(value = "/getCtEntryLkUp", desc = "上查分录")
    public CustomApiResult<CtEntryLkUpRes> getCtEntryLkUp(@Valid @ApiRequestBody(value = "上查分录", required = true) CtEntryLkUpReq ctEntryLkUpReq) {
        try {
            // Same shape as the downstream entry query, but it reads upstream entry rows.
            return CustomApiResult.success(CtEntryLkQueryService.loadEntryLinkUpRowsFullForApi(ctEntryLkUpReq));
        } catch (Exception e) {
            String errorMsg = e.getMessage();
            return CustomApiResult.fail("500", errorMsg);
        }
    }

    /**
     * 上查
     */
    @ApiPostMapping(value = "/getCtBillLkUp", desc = "上查")
    public CustomApiResult<CtBillLkUpRes> getCtBillLkUp(@Valid @ApiRequestBody(value = "上查", required = true) CtLkUpQueryArgs ctLkUpQueryArgs) {
        try {
            // The lookup uses CtLkUpQueryArgs directly rather than a separate request type; the
            // result is returned as is.
            return CustomApiResult.success(CtBillLkQueryService.loadBillLinkUpFullForApi(ctLkUpQueryArgs));
        } catch (Exception e) {
            String errorMsg = e.getMessage();
            return CustomApiResult.fail("500", errorMsg);
        }
    }

    /**
     * 删除单据，未配置删除操作时使用 delete
     */
    @ApiPostMapping(value = "/deleteBills", desc = "删除单据")
    public CustomApiResult<List<Long>> deleteBills(@Valid @ApiRequestBody(value = "删除单据", required = true) CtDeleteBillsArgs ctDeleteBillsArgs) {
        try {
            // The option carries two variables for the delete, each given as the string "true"
            // through String.valueOf.
            OperateOption delOption = OperateOption.create();
            delOption.setVariableValue("ignorewarn", String.valueOf(true));
            delOption.setVariableValue("ignoreinteraction", String.valueOf(true));
            // Reads the entity's operation set so the delete runs through whatever delete
            // operation key the entity has configured.
            Operations operations = EntityMetadataCache.getDataEntityOperations(ctDeleteBillsArgs.getEntityKey());
            // Example: if getDelete() returns null or a blank string, the key "delete" is run; if
            // it returns a configured key, that key is run instead.
            OperationResult operationResult = OperationServiceHelper.executeOperate(
                    StringUtils.isBlank(operations.getDelete()) ? "delete" : operations.getDelete(),
                    ctDeleteBillsArgs.getEntityKey(),
                    ctDeleteBillsArgs.gettBillIds().toArray(new Object[0]),
                    delOption
            );
            // Only the successfully deleted primary keys are returned, each cast to Long. Bills
            // that failed to delete are left out of the list, yet the call still reports success,
            // so callers must compare this list with the ids they sent.
            List<Long> ids = operationResult.getSuccessPkIds().stream().map(pkId -> (Long) pkId).collect(Collectors.toList());
            return CustomApiResult.success(ids);
        } catch (Exception e) {
            String errorMsg = e.getMessage();
            return CustomApiResult.fail("500", errorMsg);
        }
    }

    /**
     * 添加关联关系
     */
    @ApiPostMapping(value = "/addLinks", desc = "添加关联关系")
    public CustomApiResult<String> addLinks(@Valid @ApiRequestBody(value = "添加关联关系", required = true) CtAddLinkArgs ctAddLinkArgs) {
        try {
            // Adds the links in one call and sends back no data; a failure surfaces only as the
            // "500" result.
            CtBillLkServiceHelper.addCtBillLinks(ctAddLinkArgs);
            return CustomApiResult.success(null);
        } catch (Exception e) {
            String errorMsg = e.getMessage();
            return CustomApiResult.fail("500", errorMsg);
        }
    }

    /**
     * 添加同步路线
     */
    @ApiPostMapping(value = "/addSyncRoute", desc = "添加同步路线")
    public CustomApiResult<String> addSyncRoute(@Valid @ApiRequestBody(value = "添加同步路线", required = true) CtSyncRouteArgs ctSyncRouteArgs) {
        try {
            // All routes in the arguments are registered through CtBotpRouteManage; the success
            // body is null.
            CtBotpRouteManage.addAllRoute(ctSyncRouteArgs);
            return CustomApiResult.success(null);
        } catch (Exception e) {
            String errorMsg = e.getMessage();
            return CustomApiResult.fail("500", errorMsg);
        }
    }

    /**
     * 获取实体信息
     */
    @ApiPostMapping(value = "/getEntityInfos", desc = "获取实体信息")
    public CustomApiResult<CtGetEntityInfoRes> getEntityInfos(@Valid @ApiRequestBody(value = "获取实体信息", required = true) CtGetEntityInfoReq ctGetEntityInfoReq) {
        try {
            // Builds the entity description response through CtEntityServiceHelper and returns it
            // unchanged.
            return CustomApiResult.success(CtEntityServiceHelper.getEntityInfoRes(ctGetEntityInfoReq));
        } catch (Exception e) {
            String errorMsg = e.getMessage();
            return CustomApiResult.fail("500", errorMsg);
        }
    }

    /**
     * 查询同步结果
     */
    @ApiPostMapping(value = "/querySyncResult", desc = "查询同步结果")
    public CustomApiResult<CtQuerySyncResultRes> querySyncResult(@Valid @ApiRequestBody(value = "查询同步结果", required = true) CtQuerySyncResultReq ctQuerySyncResultReq) {
        try {
            // Reads the sync log result for the given request; the request object is passed
            // straight through.
            return CustomApiResult.success(CtBotpQueryRstService.getCtSyncLogResult(ctQuerySyncResultReq));
        } catch (Exception e) {
            String errorMsg = e.getMessage();
            return CustomApiResult.fail("500", errorMsg);
        }
    }


    /**
     * 增加url只访问一次的签名
     */
    @ApiPostMapping(value = "/addUrlSign", desc = "增加url只访问一次的签名")
    public CustomApiResult<CtUrlSignRes> addUrlSign(@Valid @ApiRequestBody(value = "增加url只访问一次的签名", required = true) CtUrlSignReq ctUrlSignReq) {
        try {
            // Only the sign value is taken from the request; the response body is null rather than
            // a CtUrlSignRes.
            LookUrlSignService.addSign(ctUrlSignReq.getSign());
            return CustomApiResult.success(null);
        } catch (Exception e) {
            String errorMsg = e.getMessage();
            return CustomApiResult.fail("500", errorMsg);
        }
    }

    /**
     * 更新源单同步记录结果
     */
    @ApiPostMapping(value = "/updateSSyncResult", desc = "更新源单同步记录结果")
    public CustomApiResult<CtUpdateSyncResultRes> updateSSyncResult(@Valid @ApiRequestBody(value = "更新源单同步记录结果", required = true) CtUpateSyncResultReq ctUpateSyncResultReq) {
        try {
            // Writes the callback outcome into the source-side sync log; the declared
            // CtUpdateSyncResultRes body is always null here.
            CtBotpQueryRstService.upSSyncLogResultForCallBack(ctUpateSyncResultReq);
            return CustomApiResult.success(null);
        } catch (Exception e) {
            String errorMsg = e.getMessage();
            return CustomApiResult.fail("500", errorMsg);
        }
    }


}
