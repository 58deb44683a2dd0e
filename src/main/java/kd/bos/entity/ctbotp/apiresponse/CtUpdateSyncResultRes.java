package kd.bos.entity.ctbotp.apiresponse;

/**
 * 回写源单同步记录的应答；结果只看返回码，不带数据。
 */
public class CtUpdateSyncResultRes {
}
