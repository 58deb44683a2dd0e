/*
 * Receives a JSON string holding a list of tenant path DTOs, parses it, and hands the list to a
 * CtSyncTenantPathService that the controller creates once and reuses for every call. It returns
 * true on success, or on failure logs the error and returns code "30000" with a localized message
 * naming the current tenant.
 */
package kd.bos.service.ctbotp.controller;

import java.util.List;

import javax.validation.constraints.NotNull;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ctbotp.dto.CtTenantPathDto;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.service.ctbotp.CtSyncTenantPathService;

@ApiController(value = "bos", desc = "跨租户BOTP")
@ApiMapping("/ctbotp")
public class CtTenantPathController {

    private static final String BOS_MSERVICE_CTBOTP = "bos-mservice-ctbotp";

    private Log log = LogFactory.getLog(CtTenantPathController.class);

    private CtSyncTenantPathService syncTenantPathService;

    public CtTenantPathController() {
        this.syncTenantPathService = new CtSyncTenantPathService();
    }

    @ApiPostMapping(value = "/syncTenantPath", desc = "同步租户路线")
    public CustomApiResult<Boolean> syncTenantPath(@NotNull @ApiParam(value = "同步租户路线参数对象", required = true) String ctTenantPathDtoList) {
        // Parsing runs before the try block, so an exception raised while reading the JSON is not
        // turned into the "30000" result below.
        List<CtTenantPathDto> list = SerializationUtils.fromJsonStringToList(ctTenantPathDtoList, CtTenantPathDto.class);
        try {
            syncTenantPathService.syncTenantPath(list);
            return CustomApiResult.success(true);
        } catch (Exception e) {
            log.error(e);
            // The message template is loaded by key and project name, and its %s is filled with
            // the tenant id of the current request context. The exception's own text goes only to
            // the log.
            String errMessage = String.format(ResManager.loadKDString("租户：%s同步租户路线失败。",
                    "CtTenantPathController_0", BOS_MSERVICE_CTBOTP), RequestContext.get().getTenantId());
            return CustomApiResult.fail("30000", errMessage);
        }
    }


}
