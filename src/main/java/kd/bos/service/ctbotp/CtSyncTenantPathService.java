/*
 * Saves a list of tenant path DTOs into bos_ctbotp_tenantpath inside one new transaction. For each
 * DTO it stamps the current user and time, then resolves the source and target tenant records from
 * their tenant code and account id. It looks for an existing row by that tenant pair and falls
 * back to the DTO's fid. It updates the row it finds, or inserts the DTO when none is found. Any
 * throwable rolls back every row written in the call and is rethrown.
 */
package kd.bos.service.ctbotp;

import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.ctbotp.dto.CtTenantPathDto;
import kd.bos.service.ctbotp.utils.CtBotpTenantUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 同步租户对接路径
 *
 */
public class CtSyncTenantPathService {

    private Log log = LogFactory.getLog(CtSyncTenantPathService.class);

    private static final String BOS_CTBOTP_TENANTPATH = "bos_ctbotp_tenantpath";

    public void syncTenantPath(List<CtTenantPathDto> list) {
        // The ORM type of the DTO class is resolved once before the loop and is used only by the
        // insert branch.
        IDataEntityType dType = OrmUtils.getDataEntityType(CtTenantPathDto.class);
        // requiresNew gives this sync its own transaction, so all rows commit or roll back
        // together, apart from the caller's transaction.
        try(TXHandle  h = TX.requiresNew();){
            try{
                for(CtTenantPathDto dto:list){
                    // These audit values reach the table only through the insert branch; the
                    // update branch sets modifier and modifytime itself and leaves the stored
                    // creator and createtime untouched.
                    dto.setCreatorid(RequestContext.get().getCurrUserId());
                    dto.setModifierid(RequestContext.get().getCurrUserId());
                    dto.setCreatetime(new Date());
                    dto.setModifytime(new Date());
                    //更新原有对接关系,或存入新关系
                    DynamicObject dynamicObject = null;
                    // Each tenant is looked up by tenant code plus account id; the primary keys
                    // found are copied onto the DTO below.
                    DynamicObject sourceTenant = CtBotpTenantUtils.getTenantInfoById(dto.getSourcetenantcode(), dto.getSourceaccountid());
                    DynamicObject targetTenant = CtBotpTenantUtils.getTenantInfoById(dto.getTargettenantcode(), dto.getTargetaccountid());
                    QFilter[] qFilters = new QFilter[2];
                    // A missing tenant skips only this DTO and does not fail the batch. When both
                    // are missing, only sourceTenant is named in the first log line.
                    if(null == sourceTenant || null == targetTenant){
                        log.error("{} is null",sourceTenant == null?"sourceTenant":"targetTenant");
                        log.error("sourceTenantId:{},sourceAccountId:{},targetTenantId:{},targetAccountId:{}",
                                dto.getSourcetenantcode(),dto.getSourceaccountid(),dto.getTargettenantcode(),dto.getTargetaccountid());
                        continue;
                    }
                    // The casts assume the tenant primary keys are Long values.
                    dto.setSourcetenant((Long)sourceTenant.getPkValue());
                    dto.setTargettenant((Long)targetTenant.getPkValue());
                    // The two filters pick the path row for this exact source and target tenant
                    // pair.
                    qFilters[0] = new QFilter("sourcetenant","=",sourceTenant.getPkValue());
                    qFilters[1] = new QFilter("targettenant","=",targetTenant.getPkValue());
                    // An exception from either lookup is logged and swallowed, which leaves
                    // dynamicObject null, so the DTO is inserted as a new row.
                    try{
                        dynamicObject = BusinessDataServiceHelper.loadSingle(BOS_CTBOTP_TENANTPATH, qFilters);
                        if(dynamicObject == null){
                            // A pair with no stored row may still match an existing row by the
                            // DTO's fid, so a path whose tenants changed is updated rather than
                            // duplicated.
                            dynamicObject = BusinessDataServiceHelper.loadSingle(Long.valueOf(dto.getFid()), BOS_CTBOTP_TENANTPATH);
                        }
                    }catch (Exception e){
                        log.error(e);
                    }
                    // Only the fields listed below are copied onto the existing row; other stored
                    // columns keep their values.
                    if(dynamicObject !=null){
                        dynamicObject.set("modifier",RequestContext.get().getCurrUserId());
                        dynamicObject.set("modifytime",new Date());
                        dynamicObject.set("number",dto.getNumber());
                        dynamicObject.set("name",dto.getName());
                        dynamicObject.set("status",dto.getStatus());
                        dynamicObject.set("enable",dto.getEnable());
                        //存入源租户和目标租户id
                        dynamicObject.set("sourcetenant",dto.getSourcetenant());
                        dynamicObject.set("targettenant",dto.getTargettenant());
                        SaveServiceHelper.update(dynamicObject);
                    }else{
                        // The whole DTO is written, including the creator, modifier and times
                        // stamped at the top of the loop.
                        BusinessDataWriter.save(dType, new Object[]{dto});
                    }
                }
            }catch (Throwable e){
                // Marking rollback before rethrowing discards rows already saved for earlier DTOs
                // in this call.
                h.markRollback();
                throw e;
            }
        }
    }
}
