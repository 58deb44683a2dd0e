/*
 * Sync log store bound to the source-side form id; instances come only from create, because the
 * constructor is private.
 */
package kd.bos.ctbotp.sync;

import kd.bos.entity.ctbotp.constants.CtSyncLogConst;

/**
 * 源单一端的同步记录（实体 bos_ctbotp_ssynclog）。
 */
public class SSyncLogService extends CtSyncLogStore {

    private SSyncLogService() {
        super(CtSyncLogConst.SYNC_FORMID_S);
    }

    public static SSyncLogService create() {
        return new SSyncLogService();
    }
}
