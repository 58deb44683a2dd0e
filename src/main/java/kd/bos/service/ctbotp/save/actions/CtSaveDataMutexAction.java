/*
 * Locks the source bills named in each incoming record's "billhead_lk" link rows before a
 * collaborative save goes on, and offers a static helper to release those locks. doAction builds
 * one key per link, asks requirePushMutex to lock all keys in a single batch, and writes the
 * locked keys and their source bill ids into the shared context. Each source bill whose lock
 * failed is reported once to the result manager, naming the lock holder when the lock info carries
 * a user id. The context's need-push set then becomes exactly the locked bill ids, and when
 * nothing was locked the following actions are told to skip.
 */
package kd.bos.service.ctbotp.save.actions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ctbotp.CtDataEntity;
import kd.bos.entity.ctbotp.CtDataEntityField;
import kd.bos.entity.ctbotp.link.CtBillLk;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.mutex.DataMutex;
import kd.bos.service.ctbotp.save.CtSaveContext;
import kd.bos.service.ctbotp.save.CtSaveResultManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.session.SystemPropertyUtils;
import kd.bos.util.CollectionUtils;

public class CtSaveDataMutexAction extends AbstractCtSaveAction {
    /**
     * Key of the per-key result maps built by requirePushMutex; startNetworkCtrl reads its Boolean
     * value to split locked keys from failed ones.
     */
    private static final String DATA_MUTEX_KEY_SUCCESS = "success";
    private static final String DATA_MUTEX_MC_ON_KEY = "bos_push_data_mutex_on";
    private static final String BOS_MSERVICE_CTBOTP = "bos-mservice-ctbotp";
    /**
     * Group id sent with every require and release request and used for getLockInfo, so a release
     * only matches locks taken under this same group.
     */
    private static final String DATA_MUTEX_GROUPID = "ctbotp_save_targetbill";

    /**
     * Filled by getKeys, then replaced in doAction by the key set of the map getKeys returns.
     */
    private Set<String> dataMutexKeys = new HashSet<>();

    private boolean isRequireDataMutex() {
        return true;
    }

    /**
     * Concatenates tenant code, account id, entity key and source bill id with no separator, e.g.
     * "t1", "100", "bill", 5 gives "t1100bill5". Links with the same four values collapse into one
     * entry that maps to the same bill id.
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
     * Builds one CtBillLk per "billhead_lk" child row of every incoming record. Only the four
     * named fields are copied and others are ignored, so a row with no fields still yields a link
     * with unset values.
     */
    private List<CtBillLk> getLinks() {
        List<CtDataEntity> ctDataEntityList = context.getCtSaveArgs().getData();
        List<CtBillLk> ctBillLks = new ArrayList<>();
        for (CtDataEntity ctDataEntity : ctDataEntityList) {
            List<CtDataEntity> ctDataEntities = ctDataEntity.getChildEntity("billhead_lk");
            for (CtDataEntity ctLink : ctDataEntities) {
                CtBillLk ctBillLk = new CtBillLk();
                if (CollectionUtils.isNotEmpty(ctLink.getFields())) {
                    for (CtDataEntityField ctDataEntityField : ctLink.getFields()) {
                        switch (ctDataEntityField.getName()) {
                            case "sBillId":
                                // Long.valueOf throws NumberFormatException on a non-numeric
                                // value, which aborts the whole action.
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
                        }
                    }
                }

                ctBillLks.add(ctBillLk);
            }
        }
        return ctBillLks;
    }

    /**
     * Reads the per-tenant boolean system property for the tenant of the current request.
     */
    private boolean forceRequireDataMutex() {
        String tenantId = RequestContext.get().getTenantId();
        return SystemPropertyUtils.getBoolean(tenantId, DATA_MUTEX_MC_ON_KEY);
    }

    public CtSaveDataMutexAction(CtSaveContext context, CtSaveResultManager ctSaveResultManager) {
        super(context, ctSaveResultManager);
    }

    /**
     * 推单申请网络互斥锁
     */
    @Override
    protected void doAction() {
        super.doAction();

        Map<String , Long> srcBills = getKeys();

        // From here on the field is a view of srcBills' keys, not a separate set.
        this.dataMutexKeys = srcBills.keySet();

        // startNetworkCtrl fills this with the result map of every key that could not be locked,
        // including any lock-holder info.
        Map<String, Map<String, Object>> fails = new HashMap<>(this.dataMutexKeys.size());


        Set<String> successIds = startNetworkCtrl(this.dataMutexKeys, fails);

        // Only keys that were actually locked are kept in the context; failed keys are not stored.
        context.setDataMutexKeys(successIds);

        if (!successIds.isEmpty()) {
            // Maps each locked key back to its source bill id. Keys that differ only in tenant,
            // account or entity add the same id.
            for (Map.Entry<String, Long> entry : srcBills.entrySet()) {
                Long srcBillId = entry.getValue();
                String key =  entry.getKey();
                if (successIds.contains(key)){
                    context.getDataMutexBillids().add(srcBillId);
                }
            }
        }

        if (!fails.isEmpty()) {
            String failMessage = ResManager.loadKDString(
                    "数据协同目标系统申请网络互斥失败，其他人正在处理源单，请稍后再试。",
                    "CtSaveDataMutexAction_3", BOS_MSERVICE_CTBOTP, new Object[0]);
            // Several keys can carry one source bill id, so ids already reported are tracked here.
            Set<Object> reportIds = new HashSet<>();
            // 每个源单只报告一次失败
            for (Map.Entry<String, Long> entry : srcBills.entrySet()) {
                Long srcBillId = entry.getValue();
                String key =  entry.getKey();
                if (reportIds.contains(srcBillId)){
                    continue;
                }
                Map<String, Object> ret = fails.get(key);
                if (ret != null){
                    reportIds.add(srcBillId);
                    // "userid" comes from the lock info merged into the failed map by
                    // requirePushMutex. With no user id, or no user found, the generic message is
                    // used.
                    Object userId = ret.get("userid");
                    if (userId == null){
                        getResultManager().getReporter().addFailId(srcBillId, failMessage);
                    } else {
                        // Long.parseLong throws if the stored user id is not numeric.
                        DynamicObject userObj = BusinessDataServiceHelper.loadSingleFromCache(
                                Long.parseLong(userId.toString()), "bos_user", "name");
                        if (userObj != null){
                            String msg = String.format(ResManager.loadKDString(
                                    "数据协同目标系统申请网络互斥失败，%s正在处理源单，请稍后再试。",
                                    "CtSaveDataMutexAction_4", BOS_MSERVICE_CTBOTP, new Object[0]), userObj.getString("name"));
                            getResultManager().getReporter().addFailId(srcBillId, msg);
                        } else {
                            getResultManager().getReporter().addFailId(srcBillId, failMessage);
                        }
                    }
                }
            }
        }

        // CtSaveFilterAction later drops every incoming record whose source bill id is not in this
        // set.
        context.setNeedPushSrcIds(getContext().getDataMutexBillids());

        // With nothing locked there is nothing to save, so the following actions are skipped.
        if (context.getDataMutexBillids().isEmpty()) {
            context.setSkipNextAction(true);
        }
    }

    /**
     * 启动网络管控，对源单进行阻断(互斥锁)校验
     */
    private Set<String> startNetworkCtrl(Set<String> srcBillIds,  Map<String, Map<String, Object>> fails) {
        // With no keys nothing is locked and an empty set comes back; doAction then sets the skip
        // flag.
        if (srcBillIds.isEmpty()) {
            return new HashSet<>();
        }
        boolean strict = true;
        // The lock's entity key is the target main type's name, and releasePushMutex must be given
        // the same value to free these locks.
        String srcEntityNumber = this.context.getTargetMainType().getName();

        Map<String, Map<String, Object>> mutexResult = CtSaveDataMutexAction.requirePushMutex(srcEntityNumber, srcBillIds, strict);
        Set<String> successIds = new HashSet<>();

        for (String srcBillId : srcBillIds) {
            Map<String, Object> ret = mutexResult.get(srcBillId);
            // A key absent from the mutex result counts as locked. For example, keys {A,B} with
            // result {B: success=false} give successIds {A} and fails {B}.
            if (ret == null){
                successIds.add(srcBillId);
                continue;
            }
            // A null or false flag counts as a failure.
            Boolean success = (Boolean) ret.get(DATA_MUTEX_KEY_SUCCESS);
            if (success != null &&  success){
                successIds.add(srcBillId);
            } else {
                fails.put(srcBillId, ret);
            }
        }
        return successIds;
    }

    /**
     * Returns, per key, either a shared success map or a failed map with the holder's lock info.
     * Null or empty ids, or a blank entity number, give an empty map.
     */
    public static Map<String, Map<String, Object>> requirePushMutex(String srcEntityNumber, Set<String> srcBillIds,
                                                                    boolean isStrict) {

        if ((srcBillIds == null) || srcBillIds.isEmpty()) {
            return new HashMap<>(0);
        }
        if (StringUtils.isBlank(srcEntityNumber)) {
            return new HashMap<>(0);
        }

        // One request per key. dataObjId, groupId, entityKey and operationKey must match those in
        // releasePushMutex so the same lock is identified.
        List<Map<String, Object>> mutexRequireList = new ArrayList<>(srcBillIds.size());
        for (String srcBillId : srcBillIds) {
            Map<String, Object> requireParam = new HashMap<>();
            requireParam.put("dataObjId", srcBillId);
            requireParam.put("groupId", DATA_MUTEX_GROUPID);
            requireParam.put("entityKey", srcEntityNumber);
            requireParam.put("operationKey", "ctbotp_save");
            requireParam.put("isStrict", isStrict);
            mutexRequireList.add(requireParam);
        }
        Map<String, Map<String, Object>> result = new HashMap<>(srcBillIds.size());
        // One success map instance is shared by every locked key, so callers must not modify it.
        Map<String, Object> success = new HashMap<>(1);
        success.put(DATA_MUTEX_KEY_SUCCESS, Boolean.TRUE);
        // try-with-resources closes the mutex client. Any IOException is rethrown as a KDException
        // with code MUTEX_REQUIRE_ERROR.
        try (DataMutex dataMutex = DataMutex.create()) {
            Map<String, Boolean> mutexResult = dataMutex.batchrequire(mutexRequireList);
            for (Map.Entry<String, Boolean> mutexItem : mutexResult.entrySet()) {
                String srcBillId = mutexItem.getKey();
                Boolean ret = mutexItem.getValue();
                // Unboxing a null value here would throw NullPointerException.
                if (ret) {
                    result.put(srcBillId, success);
                } else {
                    Map<String, Object> failed = new HashMap<>(4);
                    failed.put(DATA_MUTEX_KEY_SUCCESS, Boolean.FALSE);
                    // The holder's lock info is copied into the failed entry; doAction reads
                    // "userid" from it.
                    Map<String, String> lockInfo = dataMutex.getLockInfo(srcBillId, DATA_MUTEX_GROUPID, srcEntityNumber);
                    if (lockInfo != null) {
                        failed.putAll(lockInfo);
                    }
                    result.put(srcBillId, failed);
                }
            }
        } catch (IOException e) {
            ErrorCode ec = new ErrorCode(
                    "MUTEX_REQUIRE_ERROR",
                    String.format(
                            ResManager.loadKDString(
                                    "申请互斥锁出错;err:%s",
                                    "CtSaveDataMutexAction_1",
                                    BOS_MSERVICE_CTBOTP),
                            e.getMessage()));
            throw new KDException(e, ec);
        }
        return result;
    }


    /**
     * 释放网络互斥锁；源单实体标识为空时全部返回释放失败
     */
    public static Map<String, Boolean> releasePushMutex(String srcEntityNumber, Set<String> srcBillIds) {
        // Nothing to release gives an empty result.
        if ((srcBillIds == null) || srcBillIds.isEmpty()) {
            return new HashMap<>(0);
        }
        if (StringUtils.isBlank(srcEntityNumber)) {
            Map<String, Boolean> result = new HashMap<>(srcBillIds.size());
            for (String srcBillId : srcBillIds) {
                result.put(srcBillId, Boolean.FALSE);
            }
            return result;
        }
        // Same request fields as requirePushMutex except isStrict, which is not sent on release.
        List<Map<String, Object>> mutexRequireList = new ArrayList<>(srcBillIds.size());

        for (String billId : srcBillIds) {
            Map<String, Object> requireParam = new HashMap<>();
            requireParam.put("dataObjId", billId);
            requireParam.put("groupId", DATA_MUTEX_GROUPID);
            requireParam.put("entityKey", srcEntityNumber);
            requireParam.put("operationKey", "ctbotp_save");
            mutexRequireList.add(requireParam);
        }
        try (DataMutex dataMutex = DataMutex.create()) {
            // Returns the batch release result as is, keyed by the mutex service.
            return dataMutex.batchRelease(mutexRequireList);
        } catch (IOException e) {
            // The release failure reuses the MUTEX_REQUIRE_ERROR code, with a release-specific
            // message.
            ErrorCode ec = new ErrorCode(
                    "MUTEX_REQUIRE_ERROR",
                    String.format(
                            ResManager.loadKDString(
                                    "释放互斥锁出错;err:%s",
                                    "CtSaveDataMutexAction_2",
                                    BOS_MSERVICE_CTBOTP),
                            e.getMessage()));
            throw new KDException(e, ec);
        }
    }
}
