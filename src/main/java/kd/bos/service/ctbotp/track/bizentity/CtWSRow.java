package kd.bos.service.ctbotp.track.bizentity;

/**
 * @Description 回写源单行。仅作为 ICtWriteBack 默认回写重载的参数类型出现，该重载不读取它，故不携带数据。
 */
public class CtWSRow {
}
