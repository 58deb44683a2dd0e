/*
 * Hooks cross-account link synchronisation into a bill operation's lifecycle by keeping one
 * OperateSyncContext across phases. init, reached through afterInitialize, records the operation
 * type, option and entity. It also decides whether later phases run at all: they run only when the
 * entity has a cross-account link set with a tracker table and an upward sync route exists for the
 * current tenant and account. callOperation then loads tracker metadata and DB services into the
 * context and hands it to CtTcSevice to delete link data. The remaining lifecycle hooks are empty
 * here so that subclasses such as the save implementation can override them.
 */
package kd.bos.service.ctbotp.facade;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.ctbotp.sync.CtSyncRouteService;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.CtLinkSetElement;
import kd.bos.entity.CtLinkSetItemElement;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.runtime.TableDefine;
import kd.bos.entity.ctbotp.sync.SyncRoute;
import kd.bos.entity.operate.IEntityOperateService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.botp.track.BFTrackerOpType;
import kd.bos.service.ctbotp.helper.CtBFTrackerDbService;
import kd.bos.service.ctbotp.helper.CtEntryLkTrackerDbService;
import kd.bos.service.ctbotp.helper.CtLkTrackerTypes;
import kd.bos.service.ctbotp.helper.CtTrackerTypes;
import kd.bos.service.operation.Audit;
import kd.bos.service.operation.Delete;
import kd.bos.service.operation.Draft;
import kd.bos.service.operation.Invalid;
import kd.bos.service.operation.Save;
import kd.bos.service.operation.Submit;
import kd.bos.service.operation.UnAudit;
import kd.bos.service.operation.UnSubmit;
import kd.bos.service.operation.Valid;
import kd.bos.servicehelper.CtConvertMetaServiceHelper;
import kd.bos.util.CollectionUtils;

import org.apache.commons.collections.MapUtils;

/**
 * @desc 事务提交前同步关联关系数据
 *
 */
public class CtBotpOperateSevice implements ICtBotpOperateService {

    private Log log = LogFactory.getLog(CtBotpOperateSevice.class);

    /**
     * Shared state between the lifecycle hooks. init fills it, callOperation and subclass hooks
     * read it, and the has...Table checks write tracker types and DB services into it as a side
     * effect.
     */
    protected OperateSyncContext context = new OperateSyncContext();

    /**
     * Operation metadata. getOperationType reads its "parameter" map for the KeepLink flag, so it
     * must be set before an Invalid operation is classified.
     */
    public Map<String, Object> operateMetaMap;

    protected static final String FORMID_CTBOTP_LINK = "bos_ctbotp_billlk";

    @Override
    public void init(OperateOption operateOption, int bfTrackerOpType, MainEntityType mainEntityType) {
        // An Unknown op type leaves the context untouched, so continueExecution keeps its default
        // and every later hook that checks it skips its work.
        if (BFTrackerOpType.Unknown.getValue() != bfTrackerOpType) {
            log.info("bfTrackerOpType is" + bfTrackerOpType);
            context.setOpType(bfTrackerOpType);
            context.setOperateOption(operateOption);
            // The main entity type must be stored before isCTSyncService runs, because that check
            // loads the link set by the name held in the context rather than by its argument.
            context.setEntityKey(mainEntityType.getName());
            context.setMainEntityType(mainEntityType);
            context.setContinueExecution(isCTSyncService(mainEntityType));
        }
    }

    /**
     * @param owner
     *            操作插件
     */
    private int getOperationType(IEntityOperateService owner) {
        // Maps the concrete operation class to a tracker op type. Submit and UnSubmit count as
        // Save, Valid counts as UnCancel, and anything unmatched stays Unknown and is logged.
        int operationType = BFTrackerOpType.Unknown.getValue();
        // 新增/保存 暂存 审核 反审核 作废 提交 撤销提交/撤销，删除
        if (owner instanceof Save) {
            operationType = BFTrackerOpType.Save.getValue();
        }
        else if (owner instanceof Draft) {
            operationType = BFTrackerOpType.Draft.getValue();
        }
        else if (owner instanceof Audit) {
            operationType = BFTrackerOpType.Audit.getValue();
        }
        else if (owner instanceof UnAudit) {
            operationType = BFTrackerOpType.UnAudit.getValue();
        }
        else if (owner instanceof Valid) {
            operationType = BFTrackerOpType.UnCancel.getValue();
        }
        else if (owner instanceof Submit) {
            operationType = BFTrackerOpType.Save.getValue();
        }
        else if (owner instanceof UnSubmit) {
            operationType = BFTrackerOpType.Save.getValue();
        }
        else if (owner instanceof Delete) {
            operationType = BFTrackerOpType.Delete.getValue();
        }
        else if (owner instanceof Invalid) {
            // Invalid defaults to Delete. Only a "KeepLink" parameter that parses as true turns it
            // into Cancel: "true" or "TRUE" gives Cancel, while "yes" or a missing key gives
            // Delete.
            boolean keepLink = false;
            operationType = BFTrackerOpType.Delete.getValue();
            Map<String, Object> parametar = (Map<String, Object>)this.operateMetaMap.get("parameter");
            if (parametar != null) {
                Object link = parametar.get("KeepLink");
                if (link != null) {
                    keepLink = Boolean.parseBoolean(link.toString());
                    if (keepLink) {
                        operationType = BFTrackerOpType.Cancel.getValue();
                    }
                    else {
                        operationType = BFTrackerOpType.Delete.getValue();
                    }
                }
            }
        }

        if (BFTrackerOpType.Unknown.getValue() == operationType) {
            log.info("未知操作类型。");
        }
        return operationType;
    }

    private CtBFTrackerDbService createDbService() {

        // Tracker types must already be in the context, which is why hasCttcTable sets them before
        // calling this.
        CtBFTrackerDbService db = new CtBFTrackerDbService();
        db.setTrackerTypes(context.getTrackerTypes());
        db.setTargetSubMainType((BillEntityType)context.getMainEntityType());
        return db;
    }

    @Override
    public void afterInitialize(MainEntityType mainEntityType, OperateOption operateOption, int opType) {
        log.debug("OperateSyncFacade.afterInitialize");
        init(operateOption, opType, mainEntityType);
    }

    @Override
    public void beforeCallOperationTransaction(Map<String, Object> params) {

    }

    @Override
    public void beforeExecuteOperate(Map<String, Object> params) {

    }

    @Override
    public void afterExecuteOperate(Map<String, Object> params) {

    }

    @Override
    public void callOperation(Map<String, Object> params) {
        // Both table checks run before the delete so that the context carries the tracker types,
        // DB services and main table id the delete step uses. Their results only raise flags; a
        // false result does not stop the delete.
        if ( context.isContinueExecution() ) {
            if(hasCttcTable()){
                context.setHasCtTable(true);
            }
            if(hasCtEntryLinkTable()){
                context.setHasCtLkTable(true);
            }

            CtTcSevice.deleteTc(params,context);
        }
    }


    /**
     * @desc 是否跨账套同步tc关系数据
     *
     */
    protected boolean hasCttcTable() {
        //校验目标单是否存在跨账套同步关系数据表，不需要同步直接忽略
        CtLinkSetElement ctLinkSetElement = CtConvertMetaServiceHelper.loadCtLinkSet(context.getMainEntityType().getName());
        // Requires both a link set and a non-empty tracker table name; otherwise nothing is
        // written to the context and false is returned.
        if (ctLinkSetElement != null && !StringUtils.isEmpty(ctLinkSetElement.getCtTrackerTable())) {
            CtTrackerTypes trackerTypes = CtTrackerTypes.buildTrackerTypes((BillEntityType)context.getMainEntityType());
            context.setTrackerTypes(trackerTypes);
            context.setDbService(createDbService());
            // The DB service created just above supplies the table definition whose id becomes the
            // context's main table id.
            TableDefine tableDefine = context.getDbService().loadTableDefine(context.getMainEntityType().getName());
            context.setMainTableId(tableDefine.getTableId());
            return true;
        }
        return false;
    }

    /**
     * @desc 是否跨账套同步分录关联关系数据
     *
     */
    protected boolean hasCtEntryLinkTable() {
        //校验目标单是否存在跨账套分录关联关系数据表，不需要同步直接忽略
        CtLinkSetElement ctLinkSetElement = CtConvertMetaServiceHelper.loadCtLinkSet(context.getMainEntityType().getName());
        if (ctLinkSetElement != null && !CollectionUtils.isEmpty(ctLinkSetElement.getItems())) {
            for(CtLinkSetItemElement ctLinkSetItemElement : ctLinkSetElement.getItems()){
                // Only items naming both a link entity key and a table count. For each one,
                // tracker types and a DB service are stored under that key, so when two items
                // share a key the later one wins.
                if (!StringUtils.isEmpty(ctLinkSetItemElement.getCtLinkEntityKey()) &&
                    !StringUtils.isEmpty(ctLinkSetItemElement.getCtTableName())) {
                    CtLkTrackerTypes ctLkTrackerTypes  = CtLkTrackerTypes.buildLkTrackerTypes(
                        (BillEntityType) context.getMainEntityType(),ctLinkSetItemElement.getCtTableName());
                    context.getCtLkTrackerTypesMap().put(ctLinkSetItemElement.getCtLinkEntityKey(),ctLkTrackerTypes);

                    CtEntryLkTrackerDbService db = new CtEntryLkTrackerDbService(ctLkTrackerTypes,
                        (BillEntityType) context.getMainEntityType());
                    context.getCtEntryLkTrackerDbServiceMap().put(ctLinkSetItemElement.getCtLinkEntityKey(),db);
                }
            }

            // The map is not cleared here, so entries put by an earlier call also count toward the
            // result.
            if(MapUtils.isEmpty(context.getCtLkTrackerTypesMap())){
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public void afterCommit(Map<String, Object> params) {
    }

    @Override
    public void afterRollback(Map<String, Object> params) {
    }

    @Override
    public void afterRelease() {

    }

    /**
     *
     * @Description  是否是跨租户或跨账套同步数据的对象
     * @param mainEntityType
     * @return 是否执行
     */
    protected boolean isCTSyncService(MainEntityType mainEntityType) {
        if (mainEntityType == null) {
            log.info("mainentitytype is null");
            return false;
        }
        //校验目标单是否存在跨账套同步关系数据表，不需要同步直接忽略
        CtLinkSetElement ctLinkSetElement = CtConvertMetaServiceHelper
            .loadCtLinkSet(this.context.getMainEntityType().getName());
        // Same condition as hasCttcTable, plus at least one upward sync route must exist for this
        // tenant, account and entity number before true is returned.
        if (ctLinkSetElement != null && !StringUtils.isEmpty(ctLinkSetElement.getCtTrackerTable())) {
            String entityNumber = mainEntityType.getName();
            List<SyncRoute> syncRoutes = CtSyncRouteService
                .getSyncRouteUp(RequestContext.get().getTenantId(),
                    RequestContext.get().getAccountId(), entityNumber);
            if (CollectionUtils.isEmpty(syncRoutes)) {
                log.info("syncroutes is null");
                return false;
            }
            return true;
        }
        return false;
    }

}
