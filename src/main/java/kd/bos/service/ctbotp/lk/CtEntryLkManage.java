/*
 * Turns the link child record attached to a converted target entry into an entry link object and
 * collects it for saving. collectEntryLks finds the one child list named after the entry key plus
 * a _ctlk suffix and passes its single record to colleEntryLks. That method reads the source entry
 * id, key and table ids from the record's fields. Links, the table id cache and earlier links per
 * source bill all live in the shared CtSaveResultManager. The returned value is the target id the
 * caller should use for this entry.
 */
package kd.bos.service.ctbotp.lk;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.ctbotp.CtConvertDataService;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.botp.runtime.TableDefine;
import kd.bos.entity.ctbotp.CtDataEntity;
import kd.bos.entity.ctbotp.CtDataEntityField;
import kd.bos.entity.ctbotp.link.CtBillEntryLk;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.ctbotp.save.CtSaveContext;
import kd.bos.service.ctbotp.save.CtSaveResultManager;
import kd.bos.util.CollectionUtils;

import org.apache.commons.collections.MapUtils;

// 单据体跟踪收集
public class CtEntryLkManage {

    private Log log = LogFactory.getLog(CtEntryLkManage.class);

    private CtSaveContext context;

    /**
     * Shared result store: owns the link list this class appends to, the table id cache, and the
     * earlier links used to reuse target ids.
     */
    private CtSaveResultManager ctSaveResultManager;

    public CtEntryLkManage(CtSaveContext ctSaveContext,
            CtSaveResultManager ctSaveResultManager) {
        this.context = ctSaveContext;
        this.ctSaveResultManager = ctSaveResultManager;
    }

    // 收集单据体跟踪
    public Long collectEntryLks(String entityKey,
            CtDataEntity ctDataEntity, Long tBillId, Long sBillId, Long tId) {
        // Links are gathered only for a multi-entity mapping; otherwise the incoming target id
        // comes back unchanged. For example, an entityKey of entryentity is matched against the
        // child key entryentity_ctlk.
        if (!context.isMulEntityMap()) {
            return tId;
        }
        String ctlkKey = entityKey + "_ctlk";
        if (ctDataEntity == null || MapUtils.isEmpty(ctDataEntity.getChildEntitys())) {
            return tId;
        }
        for (Map.Entry<String, List<CtDataEntity>> dataMap : ctDataEntity.getChildEntitys().entrySet()) {
            String clildKey = dataMap.getKey();
            if (!clildKey.equals(ctlkKey)) {
                continue;
            }
            List<CtDataEntity> ctDataEntities = dataMap.getValue();
            // Exactly one link record is expected under the matching key; zero or more than one
            // stops the save with a KDBizException.
            if (CollectionUtils.isEmpty(ctDataEntities)) {
                throw new KDBizException("ctDataEntities is empty");
            }
            if (ctDataEntities.size() > 1) {
                throw new KDBizException("ctDataEntities.size() > 1");
            }
            CtDataEntity ctLink = ctDataEntities.get(0);
            tId = colleEntryLks(entityKey, ctLink, tBillId, sBillId, tId);

        }
        return tId;
    }

    // 转化 单据体跟踪
    private Long colleEntryLks(String entityKey, CtDataEntity ctDataEntity, Long tBillId, Long sBillId,
            Long tId) {
        // Target-side fields are filled first, but the link is recorded only through setBillEntry,
        // so every early return below discards it.
        CtBillEntryLk ctBillEntryLk = new CtBillEntryLk();
        ctBillEntryLk.setsTenantCode(this.context.getCtSaveArgs().getsTenantCode());
        ctBillEntryLk.setsAccountId(this.context.getCtSaveArgs().getsAccountId());
        ctBillEntryLk.setsEntityKey(this.context.getCtSaveArgs().getsEntityKey());
        ctBillEntryLk.settEntityKey(this.context.getCtSaveArgs().gettEntityKey());
        ctBillEntryLk.settEntryKey(entityKey);
        ctBillEntryLk.settBillId(tBillId);
        ctBillEntryLk.setsBillId(sBillId);
        // The target table id is looked up by the target main type's own name, and the link table
        // id by the entry key.
        ctBillEntryLk.settTableId(getTableId(this.context.getTargetMainType().getName()));
        ctBillEntryLk.settLkTableId(getTableId(entityKey));
        ctBillEntryLk.setCreateTime(new Date());
        Long eId = null;
        String eKey = null;
        Long sTbleId = null;
        Long sLTableId = null;
        if (CollectionUtils.isEmpty(ctDataEntity.getFields())) {
            return tId;
        }
        for (CtDataEntityField ctDataEntityField : ctDataEntity.getFields()) {
            switch (ctDataEntityField.getName()) {
                case "eId":
                    // Values are converted through their string form, so text that is not a whole
                    // number raises NumberFormatException. Unknown field names are ignored, and a
                    // repeated name keeps the last value.
                    eId = Long.valueOf(String.valueOf(ctDataEntityField.getValue().getValue()));
                    break;
                case "eKey":
                    eKey = String.valueOf(ctDataEntityField.getValue().getValue());
                    break;
                case "tb":
                    sTbleId = Long.valueOf(String.valueOf(ctDataEntityField.getValue().getValue()));
                    break;
                case "lTb":
                    sLTableId = Long.valueOf(String.valueOf(ctDataEntityField.getValue().getValue()));
                    break;
                default:
                    break;
            }
        }
        //不全
        if (eId == null || eKey == null || sTbleId == null || sLTableId == null) {
            return tId;
        }
        // Earlier links are found by source bill id, then source entry key, then source entry id.
        // A miss at any level means the source entry is new, so the link keeps the caller's tId.
        Map<String, Map<Long, List<CtBillEntryLk>>> entryLkMap =
                ctSaveResultManager.getCtBillEntryLkMap().get(sBillId);
        if (MapUtils.isEmpty(entryLkMap)) {
            setBillEntry(eKey, eId, tId, sTbleId, sLTableId, ctBillEntryLk);
            return tId;
        }
        Map<Long, List<CtBillEntryLk>> entryLk = entryLkMap.get(eKey);
        if (MapUtils.isEmpty(entryLk)) {
            setBillEntry(eKey, eId, tId, sTbleId, sLTableId, ctBillEntryLk);
            return tId;
        }
        List<CtBillEntryLk> ctBillEntryLks = entryLk.get(eId);
        if (CollectionUtils.isEmpty(ctBillEntryLks)) {
            setBillEntry(eKey, eId, tId, sTbleId, sLTableId, ctBillEntryLk);
            return tId;
        }
        if (ctBillEntryLks.size() > 1) {
            throw new KDBizException("ctBillEntryLks.size() > 1");
        }
        // Reuses the earlier target id so one source entry keeps one target id. For example,
        // source bill 100, key entry and id 5 already linked with tId 77 give a new link with tId
        // 77, and 77 is returned.
        tId = ctBillEntryLks.get(0).gettId();
        setBillEntry(eKey, eId, tId, sTbleId, sLTableId, ctBillEntryLk);
        return tId;
    }

    /**
     * Blank names give 0, and cached names return their stored id. Otherwise the table definition
     * is loaded for the target main type and this entity, and its id is cached for later calls.
     */
    private Long getTableId(String entityType) {
        if (StringUtils.isBlank(entityType)) {
            return 0L;
        }
        if (ctSaveResultManager.getTableIdMap().containsKey(entityType)) {
            return ctSaveResultManager.getTableIdMap().get(entityType);
        }
        CtConvertDataService reader = new CtConvertDataService();
        TableDefine sTableDefine = reader.loadTableDefine(this.context.getTargetMainType().getName(), entityType);
        Long tableId = sTableDefine.getTableId();
        ctSaveResultManager.getTableIdMap().put(entityType, tableId);
        return tableId;
    }

    /**
     * This is the only place a link is added to the shared list.
     */
    private void setBillEntry(String eKey, Long eId, Long tId, Long sTableId, Long sLTableId,
            CtBillEntryLk ctBillEntryLk) {
        ctBillEntryLk.setsEntryKey(eKey);
        ctBillEntryLk.setsId(eId);
        ctBillEntryLk.settId(tId);
        ctBillEntryLk.setsTableId(sTableId);
        ctBillEntryLk.setsLkTableId(sLTableId);
        ctSaveResultManager.getCtBillEntryLks().add(ctBillEntryLk);
    }
}
