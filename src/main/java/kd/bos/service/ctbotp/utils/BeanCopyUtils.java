/*
 * Copies a bill link record into its API response form, one field at a time, for tenant code,
 * entity key, bill id, account id, table id and sync model on both the s-prefixed and t-prefixed
 * sides.
 */
package kd.bos.service.ctbotp.utils;

import kd.bos.entity.ctbotp.apiresponse.CtBillLkRes;
import kd.bos.entity.ctbotp.link.CtBillLk;

public class BeanCopyUtils {

    /**
     * Builds a new response on every call; a null ctBillLk throws NullPointerException at the
     * first getter.
     */
    public static CtBillLkRes toCtBillLkRes(CtBillLk ctBillLk){
        CtBillLkRes ctBillLkRes = new CtBillLkRes();
        ctBillLkRes.setsTenantCode(ctBillLk.getsTenantCode());
        ctBillLkRes.setsEntityKey(ctBillLk.getsEntityKey());
        ctBillLkRes.setsBillId(ctBillLk.getSBillId());
        ctBillLkRes.settTenantCode(ctBillLk.gettTenantCode());
        ctBillLkRes.settEntityKey(ctBillLk.gettEntityKey());
        ctBillLkRes.settBillId(ctBillLk.getTBillId());
        ctBillLkRes.setsAccountId(ctBillLk.getsAccountId());
        ctBillLkRes.settAccountId(ctBillLk.gettAccountId());
        ctBillLkRes.setsTableId(ctBillLk.getSTableId());
        ctBillLkRes.settTableId(ctBillLk.getTTableId());
        ctBillLkRes.setsSyncModel(ctBillLk.getsSyncModel());
        ctBillLkRes.settSyncModel(ctBillLk.gettSyncModel());
        return ctBillLkRes;
    }
}
