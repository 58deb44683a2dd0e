package kd.bos.entity.ctbotp.apiresponse;

/**
 * 增加url签名的应答；结果只看返回码，不带数据。
 */
public class CtUrlSignRes {
}
