/*
 * Extends the sync facade for save operations that arrive from a cross-account conversion or push.
 * init reads JSON lists of bill-level (tc) and entry-level link records from operation variables
 * into the shared context, but only for a Save whose option marks it as cross-account. After the
 * operation executes, afterExecuteOperate turns those records into tracker rows. Tc links are
 * saved to the entity's tracker table together with one unique record per target bill. Entry links
 * are grouped by target entry key, and each group replaces the rows of its configured table.
 * Missing configuration for supplied links aborts with a KDBizException.
 */
package kd.bos.service.ctbotp.facade;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.ctbotp.CtBotpUniqueService;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.CtLinkSetElement;
import kd.bos.entity.CtLinkSetItemElement;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ctbotp.link.CtBillEntryLk;
import kd.bos.entity.ctbotp.link.CtBillTcLk;
import kd.bos.entity.ctbotp.link.CtBotpUnique;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.botp.track.BFTrackerOpType;
import kd.bos.service.ctbotp.helper.CtLkTrackerTypes;
import kd.bos.service.ctbotp.helper.CtTrackerTypes;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.apache.commons.collections.CollectionUtils;

public class CtSaveOperateSeviceImpl extends CtBotpOperateSevice {

    private static final String BOS_MSERVICE_BOTP = "bos-mservice-ctbotp";

    private Log log = LogFactory.getLog(CtSaveOperateSeviceImpl.class);

    /**
     * Returns a fresh instance rather than this one, so each operation gets its own context.
     */
    public ICtBotpOperateService getInstance() {
        return new CtSaveOperateSeviceImpl();
    }

    @Override public void init(OperateOption operateOption, int bfTrackerOpType,
                               MainEntityType mainEntityType) {
        // The parent decides continueExecution. When it is false no link records are read, so
        // afterExecuteOperate later finds nothing to save.
        super.init(operateOption, bfTrackerOpType, mainEntityType);

        if ( !context.isContinueExecution()) {
            log.info("saveservice not execution");
            return;
        }

        log.info("operate is " + bfTrackerOpType);
        if ( BFTrackerOpType.Save.getValue() == bfTrackerOpType ) {
            // 是否跨租户或跨账套调用（默认false）
            String isCtBotpOpt = operateOption.getVariableValue("opt_ctbotp_isctbotp", "false");
            log.info("isCtBotpOpt is " + isCtBotpOpt);
            // Boolean.parseBoolean accepts only "true", ignoring case. A missing variable falls
            // back to "false", so any other text leaves the links unread.
            boolean isCtBotp = Boolean.parseBoolean(isCtBotpOpt);
            // 跨租户或跨账套调用转换或推单流程初始化所需参数
            if ( isCtBotp ) {
                // 目标单据tc级关系数据
                String tcLinks = operateOption.getVariableValue("opt_ctbotp_billlks_tc", null);
                if ( StringUtils.isNotBlank(tcLinks) ) {
                    log.info(tcLinks);
                    List<CtBillTcLk> ctBillTcLks = SerializationUtils.fromJsonStringToList(tcLinks,
                            CtBillTcLk.class);
                    context.setCtBillTcLks(ctBillTcLks);
                    // The distinct target bill ids of the tc links are kept in the context; for
                    // example, links for target bills 10, 10 and 11 give {10, 11}.
                    context.setCtBotpSaveBillIds(
                            ctBillTcLks.stream().map(tcLk -> tcLk.gettBillId()).collect(Collectors.toSet()));
                } else {
                    log.info("tcLinks is null");
                }
                // 目标单据分录级关系数据
                String entryLinks = operateOption.getVariableValue("opt_ctbotp_entrylks_lk", null);
                if ( StringUtils.isNotBlank(entryLinks) ) {
                    log.info(entryLinks);
                    List<CtBillEntryLk> ctBillEntryLks = SerializationUtils.fromJsonStringToList(entryLinks,
                            CtBillEntryLk.class);
                    // Entry links are stored as parsed; grouping by target entry key happens only
                    // after execution.
                    context.setCtBillEntryLks(ctBillEntryLks);
                } else {
                    log.info("entryLinks is null");
                }
            }
        }
    }

    @Override public void afterExecuteOperate(Map<String, Object> params) {
        if ( !context.isContinueExecution() ) {
            log.info("afterExecuteOperate isContinueExecution is false");
            return;
        }
        // Tc links are written only after the operation has executed. hasCttcTable is called here
        // both as a check and to load the tracker types that the save call below reads from the
        // context.
        if ( CollectionUtils.isNotEmpty(context.getCtBillTcLks()) ) {
            // 保存tc级关系数据
            if ( !hasCttcTable() ) {
                String message = String.format(ResManager.loadKDString(
                        "请配置目标单：%s的跨租户关联配置TC表",
                        "CtSaveOperateSeviceImpl_0", BOS_MSERVICE_BOTP),
                        context.getMainEntityType().getDisplayName().getLocaleValue());
                throw new KDBizException(message);
            }
            List<DynamicObject> dynamicObjects = buildTcLkDynamics(context.getCtBillTcLks());
            SaveServiceHelper.save(context.getTrackerTypes().getEntryTrackerType(),
                    dynamicObjects.toArray(new DynamicObject[] {}));
            // Unique records are saved after the tc rows and are built from the same link list.
            saveCtBotpUnique();
        }
        // 保存分录级关系数据
        if ( CollectionUtils.isNotEmpty(context.getCtBillEntryLks()) ) {
            // Entry links with no link entry configured at all abort the whole save, whereas
            // individual keys without a table are skipped further below.
            if ( !hasCtEntryLinkTable() ) {
                String message = String.format(ResManager.loadKDString(
                        "请配置目标单：%s的跨租户关联配置分录关联关系。",
                        "CtSaveOperateSeviceImpl_1", BOS_MSERVICE_BOTP),
                        context.getMainEntityType().getDisplayName().getLocaleValue());
                throw new KDBizException(message);
            }
            //组装表名 及entrylks数据
            Map<String, List<CtBillEntryLk>> ctBillEntryLkMap = new HashMap<>(16);
            for ( CtBillEntryLk ctBillEntryLk : context.getCtBillEntryLks() ) {
                String key = ctBillEntryLk.gettEntryKey();
                if ( ctBillEntryLkMap.containsKey(key) ) {
                    ctBillEntryLkMap.get(key).add(ctBillEntryLk);
                } else {
                    List<CtBillEntryLk> ctBillEntryLkList = new ArrayList<>(16);
                    ctBillEntryLkList.add(ctBillEntryLk);
                    ctBillEntryLkMap.put(key, ctBillEntryLkList);
                }
            }
            CtLinkSetElement ctLinkSet = EntityMetadataCache.getCtLinkSet(context.getEntityKey());
            for ( Map.Entry<String, List<CtBillEntryLk>> entry : ctBillEntryLkMap.entrySet() ) {
                String key = entry.getKey();
                List<CtBillEntryLk> ctBillEntryLkList = entry.getValue();
                // The table is looked up in the metadata-cache link set rather than in the maps
                // filled by hasCtEntryLinkTable. A key with no configured table is skipped
                // silently.
                String table = getCtllkTableName(ctLinkSet, key);
                if ( StringUtils.isEmpty(table) ) {
                    continue;
                }
                // Rows for every target bill among all entry links are first deleted from this
                // table, and then the group is inserted, so a repeated save replaces the links
                // rather than duplicating them.
                deleteEntryLks(table);
                CtLkTrackerTypes ctLkTrackerTypes = CtLkTrackerTypes.buildLkTrackerTypes(
                        (BillEntityType) context.getMainEntityType(), table);
                List<DynamicObject> entryDynamicObjects = buildEntryLkDynamics(ctLkTrackerTypes,
                        ctBillEntryLkList, table);
                SaveServiceHelper.save(ctLkTrackerTypes.getEntryTrackerType(),
                        entryDynamicObjects.toArray(new DynamicObject[] {}));
            }
        }
    }

    /**
     * Returns the table of the first item whose link entity key equals entryKey and which names a
     * table. Returns null when the link set is missing, has no items, or nothing matches.
     */
    private String getCtllkTableName(CtLinkSetElement ctLinkSet, String entryKey) {
        if (ctLinkSet != null && !CollectionUtils.isEmpty(ctLinkSet.getItems()) ) {
            for ( CtLinkSetItemElement ctLinkSetItemElement : ctLinkSet.getItems() ) {
                if ( !StringUtils.isBlank(ctLinkSetItemElement.getCtLinkEntityKey()) &&
                        !StringUtils.isBlank(ctLinkSetItemElement.getCtTableName()) &&
                        ctLinkSetItemElement.getCtLinkEntityKey().equals(entryKey) ) {
                    return ctLinkSetItemElement.getCtTableName();
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * 保存botp单据唯一值
     */
    private void saveCtBotpUnique() {
        // The unique records go through CtBotpUniqueService on the main entity's DB route.
        List<CtBotpUnique> ctBotpUniqueList = buildCtBotpUnique(context.getCtBillTcLks());
        CtBotpUniqueService.addCtBotpUniques(context.getMainEntityType().getDBRouteKey(),
                ctBotpUniqueList.toArray(new CtBotpUnique[] {}), null);
    }

    /**
     * 构建ctbotp唯一单据集合
     */
    private List<CtBotpUnique> buildCtBotpUnique(List<CtBillTcLk> ctBillTcLks) {
        List<CtBotpUnique> ctBotpUniques = new ArrayList<>(16);

        Set<Long> alreadyUniqueKey = new HashSet<>(16);
        // Keeps one record per target bill id, taken from the first link that names it; for
        // example, links for target bills 10, 10, 11 yield two records, built from the first and
        // third link.
        for ( CtBillTcLk ctBillTcLk : ctBillTcLks ) {
            // 去重
            if ( alreadyUniqueKey.contains(ctBillTcLk.gettBillId()) ) {
                continue;
            }

            CtBotpUnique ctBotpUnique = new CtBotpUnique();
            ctBotpUnique.setsTenantCode(ctBillTcLk.getsTenantCode());
            ctBotpUnique.setsAccountId(ctBillTcLk.getsAccountId());
            ctBotpUnique.setsEntityKey(ctBillTcLk.getsEntityKey());
            ctBotpUnique.setsBillId(ctBillTcLk.getsBillId());
            ctBotpUnique.settEntityKey(ctBillTcLk.gettEntityKey());
            ctBotpUnique.settBillId(ctBillTcLk.gettBillId());
            ctBotpUniques.add(ctBotpUnique);

            alreadyUniqueKey.add(ctBillTcLk.gettBillId());
        }

        return ctBotpUniques;
    }

    /**
     * 构建tc级关系DynamicObject
     */
    private List<DynamicObject> buildTcLkDynamics(List<CtBillTcLk> ctBillTcLks) {
        List<DynamicObject> dynamicObjects = new ArrayList<>(16);
        // Tracker types are rebuilt from the main entity here rather than taken from the context.
        // Each link becomes one row, with no de-duplication.
        CtTrackerTypes ctTrackerTypes = CtTrackerTypes
                .buildTrackerTypes((BillEntityType) context.getMainEntityType());
        for ( CtBillTcLk ctBillTcLk : ctBillTcLks ) {
            DynamicObject row = new DynamicObject(ctTrackerTypes.getEntryTrackerType());
            ctTrackerTypes.getTc_sTenantCodeProp().setValueFast(row, ctBillTcLk.getsTenantCode());
            ctTrackerTypes.getTc_sAccountIdProp().setValueFast(row, ctBillTcLk.getsAccountId());
            ctTrackerTypes.getTc_sEntityKeyProp().setValueFast(row, ctBillTcLk.getsEntityKey());
            ctTrackerTypes.getTC_sTableIdProp().setValueFast(row, ctBillTcLk.getsTableId());
            ctTrackerTypes.getTc_sLkEntityKeyProp().setValueFast(row, ctBillTcLk.getsLkEntityKey());
            ctTrackerTypes.getTc_sLkTableIdProp().setValueFast(row, ctBillTcLk.getsLkTableId());
            ctTrackerTypes.getTC_sBillIdProp().setValueFast(row, ctBillTcLk.getsBillId());
            ctTrackerTypes.getTC_sIdProp().setValueFast(row, ctBillTcLk.getsId());

            ctTrackerTypes.getTc_tTenantCodeProp().setValueFast(row, ctBillTcLk.gettTenantCode());
            ctTrackerTypes.getTc_tAccountIdProp().setValueFast(row, ctBillTcLk.gettAccountId());
            ctTrackerTypes.getTc_tEntityKeyProp().setValueFast(row, ctBillTcLk.gettEntityKey());
            ctTrackerTypes.getTC_tTableIdProp().setValueFast(row, ctBillTcLk.gettTableId());
            ctTrackerTypes.getTc_tLkEntityKeyProp().setValueFast(row, ctBillTcLk.gettLkEntityKey());
            ctTrackerTypes.getTc_tLkTableIdProp().setValueFast(row, ctBillTcLk.gettLkTableId());
            ctTrackerTypes.getTC_tBillIdProp().setValueFast(row, ctBillTcLk.gettBillId());
            ctTrackerTypes.getTC_tIdProp().setValueFast(row, ctBillTcLk.gettId());

            ctTrackerTypes.getTc_syncModelProp().setValueFast(row, ctBillTcLk.getSyncModel());
            ctTrackerTypes.getTc_ruleVerPkIdProp().setValueFast(row, ctBillTcLk.getRuleVerPkId());
            // The creation time is the current time when each row is built, not a value carried by
            // the link.
            ctTrackerTypes.getTc_createTimeProp().setValueFast(row, new Date());
            dynamicObjects.add(row);
        }
        return dynamicObjects;
    }

    private List<DynamicObject> buildEntryLkDynamics(CtLkTrackerTypes ctLkTrackerTypes,List<CtBillEntryLk> ctBillEntryLks,String table) {
        List<DynamicObject> dynamicObjects = new ArrayList<>(16);
        // Produces one tracker row per entry link, copying source and target keys, ids and table
        // ids, and stamps the creation time at build time.
        for ( CtBillEntryLk ctBillEntryLk : ctBillEntryLks ) {
            DynamicObject row = new DynamicObject(ctLkTrackerTypes.getEntryTrackerType());

            ctLkTrackerTypes.getTc_sTenantCodeProp().setValueFast(row, ctBillEntryLk.getsTenantCode());
            ctLkTrackerTypes.getTc_sAccountIdProp().setValueFast(row, ctBillEntryLk.getsAccountId());
            ctLkTrackerTypes.getTc_sEntityKeyProp().setValueFast(row, ctBillEntryLk.getsEntityKey());
            ctLkTrackerTypes.getTc_sEntryKeyProp().setValueFast(row, ctBillEntryLk.getsEntryKey());
            ctLkTrackerTypes.getTC_sBillIdProp().setValueFast(row, ctBillEntryLk.getsBillId());
            ctLkTrackerTypes.getTC_sIdProp().setValueFast(row, ctBillEntryLk.getsId());

            ctLkTrackerTypes.getTc_tEntityKeyProp().setValueFast(row, ctBillEntryLk.gettEntityKey());
            ctLkTrackerTypes.getTc_tEntryKeyProp().setValueFast(row, ctBillEntryLk.gettEntryKey());
            ctLkTrackerTypes.getTC_tBillIdProp().setValueFast(row, ctBillEntryLk.gettBillId());
            ctLkTrackerTypes.getTC_tIdProp().setValueFast(row, ctBillEntryLk.gettId());
            ctLkTrackerTypes.getTc_createTimeProp().setValueFast(row, new Date());

            ctLkTrackerTypes.getTc_sTableIdProp().setValueFast(row, ctBillEntryLk.getsTableId());
            ctLkTrackerTypes.getTc_sLkTableIdProp().setValueFast(row, ctBillEntryLk.getsLkTableId());

            ctLkTrackerTypes.getTc_tTableIdProp().setValueFast(row, ctBillEntryLk.gettTableId());
            ctLkTrackerTypes.getTc_tLkTableIdProp().setValueFast(row, ctBillEntryLk.gettLkTableId());

            dynamicObjects.add(row);
        }
        return dynamicObjects;

    }

    public void deleteEntryLks(String table) {
        // Bill ids come from all entry links in the context, not only from those of the table
        // being cleared. An empty set skips the delete.
        Set<Long> billIds = context.getCtBillEntryLks().stream().map(CtBillEntryLk::gettBillId)
                .collect(Collectors.toSet());
        if ( CollectionUtils.isEmpty(billIds) ) {
            return;
        }
        // The delete runs on the main entity's DB route, with the ids placed in an IN clause on
        // ftbillid.
        DBRoute dbRoute = new DBRoute(context.getMainEntityType().getDBRouteKey());
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("delete from ");
        sqlBuilder.append(table);
        sqlBuilder.append(" where ");
        sqlBuilder.appendIn("ftbillid", billIds.toArray(new Long[]{}));
        DB.execute(dbRoute, sqlBuilder);
    }

}
