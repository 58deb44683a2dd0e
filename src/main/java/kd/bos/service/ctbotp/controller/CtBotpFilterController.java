/*
 * Serves the filter and F7-list endpoints of cross-tenant BOTP under the same /ctbotp path. Each
 * endpoint delegates to a single CtF7ListBuilder created in the constructor and shared by all
 * requests. Each call runs in three steps: forward the parameters, treat a null result as failure
 * with a 2000-series code, and otherwise wrap the result as success.
 */
package kd.bos.service.ctbotp.controller;

import java.util.List;
import java.util.Map;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ctbotp.apiparam.GetSimpleBaseDataParam;
import kd.bos.entity.ctbotp.apiparam.TenantF7Param;
import kd.bos.entity.ctbotp.apiparam.TranFormulaReq;
import kd.bos.entity.ctbotp.dto.SimpleBaseDataDto;
import kd.bos.entity.ctbotp.dto.TenantF7Dto;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiGetMapping;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.openapi.common.custom.annotation.ApiResponseBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.service.ctbotp.CtF7ListBuilder;

/**
 * 跨租户BOTP过滤器操作
 */
@ApiController(
        value = "bos",
        desc = "跨租户BOTP"
)
@ApiMapping(
        value = "/ctbotp"
)
public class CtBotpFilterController {

    /**
     * Resource project name used to look up the localized failure messages of this controller.
     */
    private static final String BOS_MSERVICE_CTBOTP = "bos-mservice-ctbotp";
    private CtF7ListBuilder ctF7ListBuilder;

    public CtBotpFilterController() {
        this.ctF7ListBuilder = new CtF7ListBuilder();
    }

    @ApiGetMapping(value = "/buildFilterColumns", desc = "获取过滤字段")
    public CustomApiResult<@ApiResponseBody List<Map<String, Object>>> buildFilterColumns(@NotNull @ApiParam(value = "实体标识", required = true) String entityNumber, @NotNull @ApiParam(value = "是否只有单据头字段", required = true) String onlyHeadField) {
        // onlyHeadField is forwarded as a raw string and is not parsed here. Only a null column
        // list fails, with code 2000, so an empty list counts as success.
        List<Map<String, Object>> cols = this.ctF7ListBuilder.buildFilterColumns(entityNumber, onlyHeadField);
        if (cols != null) {
            return CustomApiResult.success(cols);
        }
        return CustomApiResult.fail("2000", ResManager.loadKDString("获取过滤字段失败。", "CtBotpFilterController_0", BOS_MSERVICE_CTBOTP));
    }

    @ApiPostMapping(value = "/tranFormula", desc = "翻译表达式")
    public CustomApiResult<String> tranFormula(@ApiRequestBody(value = "翻译表达式参数", required = true) @Valid TranFormulaReq tranFormulaReq) {
        // The request is split into entity number, condition string and translation expression.
        // Only null fails with code 2001, so an empty translated string is still returned as
        // success.
        String tranExprStr = this.ctF7ListBuilder.tranFormula(tranFormulaReq.getEntityNumber(), tranFormulaReq.getConditionStr(), tranFormulaReq.getTranExpr());
        if (tranExprStr != null) {
            return CustomApiResult.success(tranExprStr);
        }
        return CustomApiResult.fail("2001", ResManager.loadKDString("翻译表达式失败。", "CtBotpFilterController_1", BOS_MSERVICE_CTBOTP));
    }

    @ApiPostMapping(value = "/buildF7Pram", desc = "构建F7列表参数")
    public CustomApiResult<@ApiResponseBody("TenantF7Dto") TenantF7Dto> buildF7Pram(@ApiRequestBody(value = "构建参数", required = true) @Valid TenantF7Param tenantF7Param) {
        // The whole TenantF7Param goes to the builder unchanged, and a null DTO yields code 2003.
        TenantF7Dto tenantF7Dto = this.ctF7ListBuilder.buildF7Pram(tenantF7Param);
        if (tenantF7Dto != null) {
            return CustomApiResult.success(tenantF7Dto);
        }
        return CustomApiResult.fail("2003", ResManager.loadKDString("构建F7列表参数失败。", "CtBotpFilterController_2", BOS_MSERVICE_CTBOTP));
    }

    @ApiPostMapping(value = "/buildSimpleBaseData", desc = "构建F7返回数据")
    public CustomApiResult<@ApiResponseBody("SimpleBaseDataDto") SimpleBaseDataDto> buildSimpleBaseData(@ApiRequestBody(value = "构建参数", required = true) @Valid GetSimpleBaseDataParam getSimpleBaseDataParam) {
        // A null DTO from the builder yields code 2004, and any other value is wrapped as success.
        SimpleBaseDataDto dataDto = this.ctF7ListBuilder.buildSimpleBaseData(getSimpleBaseDataParam);
        if (dataDto != null) {
            return CustomApiResult.success(dataDto);
        }
        return CustomApiResult.fail("2004", ResManager.loadKDString("构建F7返回数据失败。", "CtBotpFilterController_3", BOS_MSERVICE_CTBOTP));
    }
}
