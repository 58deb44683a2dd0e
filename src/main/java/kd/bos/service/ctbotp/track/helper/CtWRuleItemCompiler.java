package kd.bos.service.ctbotp.track.helper;

/**
 * @Description 回写规则项编译器。仅作为 ICtWriteBack 默认回写重载的参数类型出现，该重载不读取它，故不携带数据。
 */
public class CtWRuleItemCompiler {
}
