/*
 * Holds, as string constants, the form ids of the two sync-log tables, one per side.
 */
package kd.bos.entity.ctbotp.constants;

/**
 * 同步记录的实体标识：源租户一端与目标租户一端各一张表。
 */
public class CtSyncLogConst {

    public static final String SYNC_FORMID_S = "bos_ctbotp_ssynclog";

    public static final String SYNC_FORMID_T = "bos_ctbotp_tsynclog";
}
