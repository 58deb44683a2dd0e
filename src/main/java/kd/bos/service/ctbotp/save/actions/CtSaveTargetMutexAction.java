/*
 * Takes per-bill network mutex locks on the target bills of a forward-sync save and removes from
 * the push the sources whose target bills could not be locked. doAction collects the target ids.
 * startNetworkCtrl turns the batch result of requirePushMutex into a set of successes and a map of
 * failures. Successes are stored on the shared CtSaveContext, and each failure is reported against
 * its source bill, found through the context's cover-target source map. filter then prunes
 * needPushSrcIds, and releasePushMutex builds the same lock parameters so locks taken by
 * requirePushMutex can be released.
 */
package kd.bos.service.ctbotp.save.actions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ctbotp.CtDataEntity;
import kd.bos.entity.ctbotp.CtDataEntityField;
import kd.bos.entity.ctbotp.constants.SyncTypeEnum;
import kd.bos.entity.ctbotp.link.CtBillLk;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.mutex.DataMutex;
import kd.bos.service.ctbotp.save.CtSaveContext;
import kd.bos.service.ctbotp.save.CtSaveResultManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.session.SystemPropertyUtils;
import kd.bos.util.CollectionUtils;

public class CtSaveTargetMutexAction extends AbstractCtSaveAction {
    // 申请互斥锁后的返回值
    private static final String DATA_MUTEX_KEY_SUCCESS = "success";
    // 数据申请互斥锁开关
    private static final String DATA_MUTEX_MC_ON_KEY = "bos_push_data_mutex_on";
    // 多语言资源所属应用
    private static final String BOS_MSERVICE_CTBOTP = "bos-mservice-ctbotp";

    // 互斥锁key
    private Set<String> dataMutexKeys = new HashSet<>();

    /**
     * 目标单申请互斥
     */
    private boolean isRequireDataMutex() {
        // Constant result, so the shown code has no branch on this value.
        return true;
    }

    /**
     * 获得互斥锁缓存keys
     */


    private Map<String, Long> getKeys() {

        List<CtBillLk> ctBillLks = getLinks();
        Map<String, Long> ctBillLkMap = new HashMap<>(ctBillLks.size());
        for (CtBillLk ctBillLk : ctBillLks) {
            StringBuilder key = new StringBuilder();
            key.append(ctBillLk.getsTenantCode());
            key.append(ctBillLk.getsAccountId());
            key.append(ctBillLk.getsEntityKey());
            key.append(ctBillLk.getSBillId());
            dataMutexKeys.add(key.toString());
            ctBillLkMap.put(key.toString(), ctBillLk.getSBillId());
        }

        return ctBillLkMap;

    }










    /**
     * Flattens the "billhead_lk" child rows of every data entity into CtBillLk objects by matching
     * field names. Unknown field names are ignored. A row with no fields still adds an empty
     * CtBillLk.
     */
    private List<CtBillLk> getLinks() {
        List<CtDataEntity> ctDataEntityList = this.context.getCtSaveArgs().getData();
        List<CtBillLk> ctBillLks = new ArrayList<>();
        CtBillLk ctBillLk;
        for (CtDataEntity ctDataEntity : ctDataEntityList) {
            List<CtDataEntity> ctDataEntities = ctDataEntity.getChildEntity("billhead_lk");
            for (CtDataEntity ctLink : ctDataEntities) {
                ctBillLk = new CtBillLk();
                if (CollectionUtils.isNotEmpty(ctLink.getFields())) {
                    for (CtDataEntityField ctDataEntityField : ctLink.getFields()) {
                        switch (ctDataEntityField.getName()) {
                            case "sBillId":
                                // Long.valueOf throws NumberFormatException if the source bill id
                                // field is not numeric text.
                                Long sBillId = Long.valueOf(ctDataEntityField.getValue().getValue());
                                ctBillLk.setSBillId(sBillId);
                                break;
                            case "sTenantCode":
                                ctBillLk.setsTenantCode(ctDataEntityField.getValue().getValue());
                                break;
                            case "sAccountId":
                                ctBillLk.setsAccountId(ctDataEntityField.getValue().getValue());
                                break;
                            case "sEntityKey":
                                ctBillLk.setsEntityKey(ctDataEntityField.getValue().getValue());
                                break;
                            default:
                                break;
                        }
                    }
                }
                ctBillLks.add(ctBillLk);
            }
        }
        return ctBillLks;
    }


    /**
     * 读取租户的推单数据互斥开关
     */
    private boolean forceRequireDataMutex() {
        // The switch is looked up per tenant of the current request, so tenants can differ.
        String tenantId = RequestContext.get().getTenantId();
        return SystemPropertyUtils.getBoolean(tenantId, DATA_MUTEX_MC_ON_KEY);
    }

    public CtSaveTargetMutexAction(CtSaveContext context, CtSaveResultManager ctSaveResultManager) {
        super(context, ctSaveResultManager);
    }

    @Override
    protected void doAction() {
        super.doAction();
        // The sync type is the same for the whole save, so targetIds holds every entity id on a
        // forward sync and is empty otherwise.
        List<Long> targetIds = new ArrayList<>();
        for (CtDataEntity ctDataEntity : this.context.getCtSaveArgs().getData()) {
            if (SyncTypeEnum.FORWARD.getValue().equals(this.context.getCtSaveArgs().getSyncType())) {
                targetIds.add(ctDataEntity.getId());
            }

        }
        // With nothing to lock, the method returns early and filter is not run, so needPushSrcIds
        // is left unchanged.
        if (CollectionUtils.isEmpty(targetIds)) {
            return;
        }
        // 设置目标bills互斥锁key
        List<Long> ids = targetIds;
        // The keys are the plain target ids, so Long.parseLong later turns them back into ids
        // without loss.
        dataMutexKeys = ids.stream().map(String::valueOf).collect(Collectors.toSet());
        Map<String, Map<String, Object>> fails = new HashMap<>(dataMutexKeys.size());
        // 对所有tBillIds进行互斥锁申请
        Set<String> successIds = startNetworkCtrl(dataMutexKeys, fails);
        // 记录申请成功的tBillIds
        if (!successIds.isEmpty()) {
            // Only called when at least one lock succeeded. If none succeed, the context keeps
            // whatever list it already held, and filter reads that list.
            this.context.setDataTargetMutexBillIds(
                    successIds.stream().map(a -> Long.parseLong(a)).collect(Collectors.toList()));
            this.context.setTargetDataMutexKeys(successIds);
        }

        // 若存在对应记录申请失败，加在结果上
        if (!fails.isEmpty()) {
            String failMessage = ResManager.loadKDString("镜像更新，目标单申请网络互斥失败，其他人正在处理，请稍后再试。",
                    "CtSaveCoverTargetMutexAction_1", BOS_MSERVICE_CTBOTP);
            // 逐个上报申请失败的单据，有锁定人时提示锁定人
            Set<Object> reportIds = new HashSet<>();
            // Walks every requested id but reports only those found in fails. reportIds guards
            // against reporting the same id twice.
            for (String id : dataMutexKeys) {
                if (reportIds.contains(id)) {
                    continue;
                }
                Long idLong = Long.parseLong(id);
                // Failures are reported against the source bill, looked up from the target id in
                // the cover-target source map.
                Long srcId = context.getCoverTargetSourceMap().get(idLong);
                Map<String, Object> ret = fails.get(id);
                if (ret != null) {
                    reportIds.add(id);
                    // "userid" exists only when requirePushMutex copied lock info into the failure
                    // map. Without it, or when the user cannot be loaded from cache, the generic
                    // message without a name is used.
                    Object userId = ret.get("userid");
                    if (userId == null) {
                        getResultManager().getReporter().addFailId(srcId, failMessage);
                    } else {
                        DynamicObject userObj = BusinessDataServiceHelper.loadSingleFromCache(
                            Long.valueOf(userId.toString()), "bos_user", "name");
                        if (userObj != null) {
                            String msg = String.format(ResManager.loadKDString("镜像更新，目标单申请网络互斥失败，%s正在处理，请稍后再试。",
                                    "CtSaveCoverTargetMutexAction_2", BOS_MSERVICE_CTBOTP),
                                    userObj.getString("name"));
                            getResultManager().getReporter().addFailId(srcId, msg);
                        } else {
                            getResultManager().getReporter().addFailId(srcId, failMessage);
                        }
                    }
                }
            }
        }
        filter();
    }

    /**
     * Drops from needPushSrcIds the source of every target that was locked in an earlier pass
     * (preDataTargetMutexBillIds) but is missing from this pass's locked list, so those sources
     * are not pushed. For example, with preIds [1, 2], current ids [1] and target 2 mapped to
     * source 20, source 20 is removed if it was pending.
     */
    private void filter() {
        List<Long> preIds = context.getPreDataTargetMutexBillIds();
        List<Long> ids = context.getDataTargetMutexBillIds();
        for (Long id : preIds) {
            Long srcId = context.getCoverTargetSourceMap().get(id);
            if (!ids.contains(id) && context.getNeedPushSrcIds().contains(srcId)) {
                context.getNeedPushSrcIds().remove(srcId);
            }
        }
    }

    /**
     * 基于申请互斥锁的生单控制
     *
     * @param srcBillIds 申请互斥的单据id
     * @param fails 收集申请失败的单据及锁信息
     * @return 申请成功的单据id
     */
    private Set<String> startNetworkCtrl(Set<String> srcBillIds, Map<String, Map<String, Object>> fails) {
        if (srcBillIds.isEmpty()) {
            return new HashSet<>();
        }
        // Always requests strict locks.
        boolean strict = true;
        // The target main type's name is the entity key for the lock, and releasePushMutex must be
        // given the same value to free it.
        String tEntityNumber = this.context.getTargetMainType().getName();
        // 对所有单据申请互斥锁
        Map<String, Map<String, Object>> mutexResult = requirePushMutex(tEntityNumber, srcBillIds, strict);

        // 遍历各个单据申请互斥结果
        Set<String> successIds = new HashSet<>();
        for (String srcBillId : srcBillIds) {
            // 无结果视为申请成功
            Map<String, Object> ret = mutexResult.get(srcBillId);
            // requirePushMutex returns an empty map when the entity number is blank, so every id
            // then lands here as a success.
            if (ret == null) {
                successIds.add(srcBillId);
                continue;
            }
            Boolean success = (Boolean)ret.get(DATA_MUTEX_KEY_SUCCESS);
            // A null or false success flag both count as failure, and the whole result map,
            // including any lock info, goes into fails.
            if (success != null && success) {
                successIds.add(srcBillId);
            } else {
                // 记录申请失败的单据
                fails.put(srcBillId, ret);
            }
        }
        return successIds;

    }

    /**
     * 申请推单互斥
     * 
     * @param tEntityNumber 目标实体编码
     * @param srcBillIds 申请互斥的单据id
     * @param isStrict 是否严格互斥
     * @return 各单据的申请结果
     */
    public static Map<String, Map<String, Object>> requirePushMutex(String tEntityNumber, Set<String> srcBillIds,
                                                                    boolean isStrict) {
        // Both guards return an empty map, which callers must not treat as every lock failing.
        if (srcBillIds == null || srcBillIds.isEmpty()) {
            return new HashMap<>(0);
        }
        if (StringUtils.isBlank(tEntityNumber)) {
            return new HashMap<>(0);
        }
        // 每个单据一条mutex
        List<Map<String, Object>> mutexRequireList = new ArrayList<>(srcBillIds.size());
        for (String srcBillId : srcBillIds) {
            Map<String, Object> requireParam = new HashMap<>();
            requireParam.put("dataObjId", srcBillId);
            requireParam.put("groupId", "default_netctrl");
            requireParam.put("entityKey", tEntityNumber);
            requireParam.put("operationKey", "ctbotp_save_cover");
            requireParam.put("isStrict", isStrict);
            mutexRequireList.add(requireParam);
        }
        Map<String, Map<String, Object>> result = new HashMap<>(srcBillIds.size());
        // One shared, immutable-by-use map instance is put for every successful id, so callers
        // must not modify it.
        Map<String, Object> success = new HashMap<>(1);
        success.put(DATA_MUTEX_KEY_SUCCESS, Boolean.TRUE);
        try (DataMutex dataMutex = DataMutex.create()) {
            // Keys of the returned map are the dataObjId values sent, which is why they can be
            // looked up again by srcBillId.
            Map<String, Boolean> mutexResult = dataMutex.batchrequire(mutexRequireList);
            for (Map.Entry<String, Boolean> mutexItem : mutexResult.entrySet()) {
                String srcBillId = mutexItem.getKey();
                Boolean ret = mutexItem.getValue();
                if (ret.booleanValue()) {
                    result.put(srcBillId, success);
                } else {
                    Map<String, Object> failed = new HashMap<>(4);
                    failed.put(DATA_MUTEX_KEY_SUCCESS, Boolean.FALSE);
                    // Lock info is read in the same DataMutex session to find who holds the lock.
                    // Its entries, such as "userid", are merged beside the false success flag.
                    Map<String, String> lockInfo =
                        dataMutex.getLockInfo(srcBillId, "default_netctrl", tEntityNumber);
                    if (lockInfo != null) {
                        failed.putAll(lockInfo);
                    }
                    result.put(srcBillId, failed);
                }
            }
            return result;
        } catch (IOException e) {
            ErrorCode ec = new ErrorCode("MUTEX_REQUIRE_ERROR",
                    String.format(ResManager.loadKDString("申请互斥锁出错;err:%s", "CtSaveDataMutexAction_1",
                            BOS_MSERVICE_CTBOTP), e.getMessage()));
            throw new KDException(e, ec, new Object[0]);
        }
    }

    /**
     * 释放推单互斥,实体编码为空时全部视为释放失败
     *
     * @param tEntityNumber 目标实体编码
     * @param tBillIds 释放互斥的单据id
     * @return 各单据的释放结果
     */
    public static Map<String, Boolean> releasePushMutex(String tEntityNumber, Set<String> tBillIds) {
        if (tBillIds == null || tBillIds.isEmpty()) {
            return new HashMap<>(0);
        }
        // Unlike requirePushMutex, a blank entity number yields an explicit false for every id
        // rather than an empty map.
        if (StringUtils.isBlank(tEntityNumber)) {
            Map<String, Boolean> result = new HashMap<>(tBillIds.size());
            for (String srcBillId : tBillIds) {
                result.put(srcBillId, Boolean.FALSE);
            }
            return result;
        }

        // 每个单据一条mutex
        List<Map<String, Object>> mutexRequireList = new ArrayList<>(tBillIds.size());
        for (String billId : tBillIds) {
            Map<String, Object> requireParam = new HashMap<>();
            requireParam.put("dataObjId", billId);
            requireParam.put("groupId", "default_netctrl");
            requireParam.put("entityKey", tEntityNumber);
            requireParam.put("operationKey", "ctbotp_save_cover");
            mutexRequireList.add(requireParam);
        }

        try (DataMutex dataMutex = DataMutex.create()) {
            // The batchRelease result is returned as is, keyed by bill id with one Boolean per
            // bill.
            return dataMutex.batchRelease(mutexRequireList);
        } catch (IOException e) {
            ErrorCode ec = new ErrorCode("MUTEX_REQUIRE_ERROR",
                    String.format(ResManager.loadKDString("释放互斥锁出错;err:%s", "CtSaveDataMutexAction_2",
                            BOS_MSERVICE_CTBOTP), e.getMessage()));
            throw new KDException(e, ec, new Object[0]);
        }
    }
}
