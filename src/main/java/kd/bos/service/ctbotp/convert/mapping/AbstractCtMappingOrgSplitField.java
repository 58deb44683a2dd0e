/*
 * A field map whose value depends on the organisation of the source row: it keeps the reader of
 * the source organisation field so that requests can compare it with the target's.
 */
package kd.bos.service.ctbotp.convert.mapping;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.service.ctbotp.convert.CtSingleRuleContext;
import kd.bos.service.ctbotp.convert.getvaluemode.CtGetSourceFieldValue;
import kd.bos.service.ctbotp.convert.getvaluemode.ICtGetValueMode;
import kd.bos.service.ctbotp.convert.var.CtSourceFieldVariable;

/**
 * 按组织隔离的字段映射
 */
public abstract class AbstractCtMappingOrgSplitField extends CtMappingField {

    /**
     * 源单组织字段取值，无组织字段时为null
     */
    protected ICtGetValueMode srcOrgFld_GetHandler;

    /**
     * 读取源单组织字段，并把它加入本映射的变量以便加载
     */
    protected void initializeOrgReference(CtSingleRuleContext ruleContext, String srcOrgFld) {
        if (StringUtils.isBlank(srcOrgFld)) {
            return;
        }
        srcOrgFld_GetHandler = new CtGetSourceFieldValue(ruleContext, srcOrgFld);
        vars.add((CtSourceFieldVariable) srcOrgFld_GetHandler.getVars().get(0));
    }
}
