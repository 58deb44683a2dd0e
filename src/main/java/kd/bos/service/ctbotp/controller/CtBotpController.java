/*
 * Exposes cross-tenant BOTP operations over the open API under the /ctbotp path, for use by a
 * source tenant. Each endpoint hands its request to one of four helper objects that the
 * constructor creates, then wraps the outcome in a CustomApiResult. A null or blank outcome, or a
 * caught exception, becomes a failure with a fixed numeric code and a localized message. The
 * endpoints share no request state, so callers may invoke them in any order.
 */
package kd.bos.service.ctbotp.controller;

import java.util.List;
import java.util.Map;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ctbotp.apiparam.CtAutoMatchFieldsReq;
import kd.bos.entity.ctbotp.apiparam.CtFieldCaptionReq;
import kd.bos.entity.ctbotp.apiparam.CtGetBillFieldParam;
import kd.bos.entity.ctbotp.apiparam.CtMainEntityTypeReq;
import kd.bos.entity.ctbotp.apiparam.TreeNodeParam;
import kd.bos.entity.ctbotp.dto.CtAttachmentPanelApDto;
import kd.bos.entity.ctbotp.dto.DeleteRuleDto;
import kd.bos.entity.ctbotp.dto.DynamicPropertyDto;
import kd.bos.entity.ctbotp.dto.MainEntityTypeDto;
import kd.bos.entity.ctbotp.dto.TargetFieldPropInfo;
import kd.bos.entity.ctbotp.syncdata.SyncRuleRecord;
import kd.bos.entity.ctbotp.syncdata.SyncRuleResult;
import kd.bos.entity.tree.TreeNode;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.ctbotp.CtRuleTreeNode;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiGetMapping;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.openapi.common.custom.annotation.ApiResponseBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.service.ctbotp.CtGetMainEntityTypeInfo;
import kd.bos.service.ctbotp.GetSourceFieldInfo;
import kd.bos.service.ctbotp.GetTargetFieldInfo;
import kd.bos.service.ctbotp.SyncCtConvertRule;
import kd.bos.service.ctbotp.helper.CtAttachmentConvertHelper;
import kd.bos.servicehelper.CtConvertMetaServiceHelper;

/**
 * 提供给源租户的跨租户api
 */
@ApiController(value = "bos", desc = "跨租户BOTP")
@ApiMapping(value = "/ctbotp")
public class CtBotpController {

    /**
     * Resource project name passed to every ResManager.loadKDString call in this class, so that
     * the failure messages resolve from the same localized resource set.
     */
    private static final String BOS_MSERVICE_CTBOTP = "bos-mservice-ctbotp";
    /**
     * Written to only from the catch blocks of deleteRules and getAttPanelApList.
     */
    private Log log = LogFactory.getLog(CtBotpController.class);

    private CtGetMainEntityTypeInfo getMainEntityTypeInfo;
    private GetSourceFieldInfo getSourceFieldInfo;
    private GetTargetFieldInfo getTargetFieldInfo;
    private SyncCtConvertRule syncCtConvertRule;

    /**
     * Builds one instance of each helper per controller, and every request served by this
     * controller instance reuses them.
     */
    public CtBotpController() {
        this.getMainEntityTypeInfo = new CtGetMainEntityTypeInfo();
        this.getSourceFieldInfo = new GetSourceFieldInfo();
        this.getTargetFieldInfo = new GetTargetFieldInfo();
        this.syncCtConvertRule = new SyncCtConvertRule();
    }

    /**
     * @desc: 获取主实体信息
     */
    @ApiPostMapping(value = "/getMainEntityInfo", desc = "获取主实体信息")
    public CustomApiResult<@ApiResponseBody("MainEntityTypeDto") MainEntityTypeDto> getMainEntityInfo(@ApiRequestBody(value = "获取主实体信息参数对象", required = true) @Valid CtMainEntityTypeReq mainEntityTypeReq) {
        // A null DTO is the only failure signal checked here, and it is answered with code 1000.
        MainEntityTypeDto dto = this.getMainEntityTypeInfo.getEntityInfo(mainEntityTypeReq);
        if (dto != null)
            return CustomApiResult.success(dto);
        return CustomApiResult.fail("1000", ResManager.loadKDString("获取主实体信息失败。", "CtBotpController_0", BOS_MSERVICE_CTBOTP));
    }

    /**
     * @desc: 构建实体信息
     */
    @ApiGetMapping(value = "/buildEntityKeys", desc = "构建实体信息")
    public CustomApiResult<String> buildEntityKeys(@ApiParam(value = "单据标识", required = true) @NotNull String entityNumber, @ApiParam(value = "单据体名", required = true) @NotNull String entryEntity) {
        String keys = this.getMainEntityTypeInfo.buildEntityKeys(entityNumber, entryEntity);
        // StringUtils.isNotBlank treats null, empty and whitespace-only keys alike, so all three
        // produce failure code 1001.
        if (StringUtils.isNotBlank(keys)) {
            return CustomApiResult.success(keys);
        }
        return CustomApiResult.fail("1001", ResManager.loadKDString("构建实体信息失败。", "CtBotpController_1", BOS_MSERVICE_CTBOTP));

    }

    /**
     * @desc: 获取自动匹配字段
     */
    @ApiPostMapping(value = "/getAutoMatchFields", desc = "获取自动匹配字段属性")
    public CustomApiResult<@ApiResponseBody Map<String, DynamicPropertyDto>> getAutoMatchFields(@ApiRequestBody(value = "获取自动匹配字段属性入参", required = true) @Valid CtAutoMatchFieldsReq autoMatchFieldsReq) {
        // Only a null map fails with code 1002, so an empty map is still returned as success.
        Map<String, DynamicPropertyDto> result = this.getSourceFieldInfo.getAutoMatchFields(autoMatchFieldsReq);
        if (result != null) {
            return CustomApiResult.success(result);
        }
        return CustomApiResult.fail("1002", ResManager.loadKDString("获取自动匹配字段属性失败。", "CtBotpController_2", BOS_MSERVICE_CTBOTP));
    }

    /**
     * @desc: 获取源单字段节点
     */
    @ApiPostMapping(value = "/getSourceTreeNode", desc = "获取源单字段节点")
    public CustomApiResult<TreeNode> getSourceTreeNode(@ApiRequestBody(value = "源单字段节点参数信息", required = true) @Valid TreeNodeParam treeNodeParam) {
        // The source tree is built from the posted TreeNodeParam, and a null node yields code
        // 1003.
        TreeNode node = this.getSourceFieldInfo.getSourceTreeNode(treeNodeParam);
        if (node != null) {
            return CustomApiResult.success(node);
        }
        return CustomApiResult.fail("1003", ResManager.loadKDString("获取源单字段节点失败。", "CtBotpController_3", BOS_MSERVICE_CTBOTP));
    }

    @ApiPostMapping(value = "/getBillFields", desc = "获取单据字段节点")
    public CustomApiResult<TreeNode> getBillFields(@ApiRequestBody(value = "单据字段节点参数信息", required = true) @Valid CtGetBillFieldParam ctGetBillFieldParam) {
        // This endpoint reuses failure code 1003 and the CtBotpController_3 message of
        // getSourceTreeNode, so a failing caller sees the same code and text from both endpoints.
        TreeNode node = this.getSourceFieldInfo.getBillField(ctGetBillFieldParam);
        if (node != null) {
            return CustomApiResult.success(node);
        }
        return CustomApiResult.fail("1003", ResManager.loadKDString("获取源单字段节点失败。", "CtBotpController_3", BOS_MSERVICE_CTBOTP));
    }

    /**
     * @desc: 获取源单节点
     */
    @ApiGetMapping(value = "/getBillTreeNode", desc = "获取单据节点")
    public CustomApiResult<TreeNode> getBillTreeNode(@ApiParam(value = "单据标识", required = true) @NotNull String entityNumber, @ApiParam(value = "单据体名", required = false) @NotNull String selectEntitys) {
        // The entity number and selectEntitys are passed on unchanged, and a null tree yields code
        // 1004.
        TreeNode treeNode = this.getSourceFieldInfo.getSourceBillTreeNode(entityNumber, selectEntitys);
        if (treeNode != null) {
            return CustomApiResult.success(treeNode);
        }
        return CustomApiResult.fail("1004", ResManager.loadKDString("获取主实体信息失败。", "CtBotpController_4", BOS_MSERVICE_CTBOTP));
    }

    /**
     * @desc: 获取字段描述
     */
    @ApiPostMapping(value = "/getFieldCaption", desc = "获取源单字段描述")
    public CustomApiResult<String> getFieldCaption(@ApiRequestBody(value = "单据标识", required = true) @NotNull CtFieldCaptionReq fieldCaptionReq) {
        // The request body is unpacked into source entity number, field property name and local id
        // before the lookup, and a blank caption yields code 1005.
        String fieldCaption = this.getSourceFieldInfo.getFieldCaption(fieldCaptionReq.getSourceEntityNumber(), fieldCaptionReq.getFieldPropName(), fieldCaptionReq.getLocalId());
        if (StringUtils.isNotBlank(fieldCaption)) {
            return CustomApiResult.success(fieldCaption);
        }
        return CustomApiResult.fail("1005", ResManager.loadKDString("获取源单字段描述失败。", "CtBotpController_5", BOS_MSERVICE_CTBOTP));
    }

    @ApiGetMapping(value = "/findProperty", desc = "查找目标单字段属性")
    public CustomApiResult<@ApiResponseBody("TargetFieldPropInfo") TargetFieldPropInfo> findProperty(@ApiParam(value = "单据标识", required = true) @NotNull String targetNumber, @ApiParam(value = "单据标识", required = true) @NotNull String targetField) {
        TargetFieldPropInfo targetFieldPropInfo = this.getTargetFieldInfo.findProperty(targetNumber, targetField);
        // Success is judged from the targetProperty string inside the result, not from the result
        // object. A returned object whose targetProperty is blank still produces failure code
        // 1007.
        if (StringUtils.isNotBlank(targetFieldPropInfo.getTargetProperty())) {
            return CustomApiResult.success(targetFieldPropInfo);
        }
        return CustomApiResult.fail("1007", ResManager.loadKDString("获取主实体信息失败。", "CtBotpController_7", BOS_MSERVICE_CTBOTP));
    }

    @ApiPostMapping(value = "/syncRule", desc = "同步转换规则")
    public CustomApiResult<@ApiResponseBody("SyncRuleResult") SyncRuleResult> syncRule(@ApiParam(value = "源单字段节点参数信息", required = true) @NotNull String ctRuleTreeNodeJson) {
        // The rule tree arrives as a JSON string parameter rather than a request body. It is
        // deserialized into CtRuleTreeNode before SyncCtConvertRule sees it.
        CtRuleTreeNode ctRuleTreeNode = SerializationUtils.fromJsonString(ctRuleTreeNodeJson, CtRuleTreeNode.class);
        SyncRuleResult result = this.syncCtConvertRule.syncRule(ctRuleTreeNode);
        if (result != null) {
            return CustomApiResult.success(result);
        }
        return CustomApiResult.fail("1009", ResManager.loadKDString("同步转换规则失败。", "CtBotpController_9", BOS_MSERVICE_CTBOTP));
    }

    @ApiPostMapping(value = "/deleteRules", desc = "删除跨租户转换规则")
    public CustomApiResult<Boolean> deleteRules(@ApiRequestBody(value = "删除跨租户转换规则", required = true) @Valid DeleteRuleDto deleteRuleDto) {
        try {
            // The id list is copied into a String array for the helper. Any exception from the
            // deletion is logged and turned into code 1012, and otherwise the result is success
            // with true.
            CtConvertMetaServiceHelper.delete(deleteRuleDto.getDelRuleIds().toArray(new String[0]));
            return CustomApiResult.success(true);
        } catch (Exception e) {
            this.log.error(e);
            return CustomApiResult.fail("1012", ResManager.loadKDString("删除转换规则失败。", "CtBotpController_12", BOS_MSERVICE_CTBOTP));
        }
    }

    /**
     * @desc: 获取附件面板控件集合
     */
    @ApiGetMapping(value = "/getAttPanelApList", desc = "获取附件面板控件集合")
    public CustomApiResult<List<CtAttachmentPanelApDto>> getAttPanelApList(@ApiParam(value = "实体标识", required = true) @NotNull String entityNumber, @ApiParam(value = "语言", required = true) @NotNull String localId) {
        try {
            // Any exception from the helper is logged and becomes code 1013. A list returned
            // without error is passed back as success, even when it is empty.
            List<CtAttachmentPanelApDto> attPanelApList = CtAttachmentConvertHelper.getAttachmentPanelApForApi(entityNumber, localId);
            return CustomApiResult.success(attPanelApList);
        } catch (Exception e) {
            this.log.error(e);
            return CustomApiResult.fail("1013", ResManager.loadKDString("获取附件面板控件集合失败。", "CtBotpController_13", BOS_MSERVICE_CTBOTP));
        }
    }

    /**
     * @desc: 获取同步记录值
     */
    @ApiGetMapping(value = "/getSyncRec", desc = "获取同步记录")
    public CustomApiResult<@ApiResponseBody("同步记录") SyncRuleRecord> getSyncRec(@ApiParam(value = "规则版本ID", required = true) @NotNull Long verId) {
        // No failure branch exists here, so whatever the helper returns, including null, is
        // wrapped as success.
        SyncRuleRecord record = this.syncCtConvertRule.getSyncRec(verId);
        return CustomApiResult.success(record);
    }

    @ApiPostMapping(value = "/updateSyncStatus", desc = "更新源租户同步记录状态")
    public CustomApiResult<Boolean> updateSyncStatus(@ApiParam(value = "规则版本ID", required = true) @NotNull Long verId) {
        try {
            // If the update throws, the caller receives only code 1015 and not the exception.
            // Otherwise the result is success with true.
            this.syncCtConvertRule.updateSyncStatus(verId);
        } catch (Exception e) {
            return CustomApiResult.fail("1015", ResManager.loadKDString("更新源租户同步记录状态失败。", "CtBotpController_15", BOS_MSERVICE_CTBOTP));
        }
        return CustomApiResult.success(true);
    }
}
