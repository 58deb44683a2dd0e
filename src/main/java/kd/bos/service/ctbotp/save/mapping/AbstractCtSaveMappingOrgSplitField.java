/*
 * Base of the mappings whose target value is a row looked up in this tenant (referenced bills),
 * which are set in one batch per request after all rows are built.
 */
package kd.bos.service.ctbotp.save.mapping;

/**
 * 按组织隔离取值的字段映射
 */
public abstract class AbstractCtSaveMappingOrgSplitField extends CtSaveMappingField {
}
