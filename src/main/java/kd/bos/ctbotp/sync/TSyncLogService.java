/*
 * Sync log store bound to the target-side form id; instances come only from create, because the
 * constructor is private.
 */
package kd.bos.ctbotp.sync;

import kd.bos.entity.ctbotp.constants.CtSyncLogConst;

/**
 * 目标单一端的同步记录（实体 bos_ctbotp_tsynclog）。
 */
public class TSyncLogService extends CtSyncLogStore {

    private TSyncLogService() {
        super(CtSyncLogConst.SYNC_FORMID_T);
    }

    public static TSyncLogService create() {
        return new TSyncLogService();
    }
}
