/*
 * What the main-organisation steps of a target bill read: the save context, the target form and
 * its main-organisation property, the mapping of the incoming main-organisation field and the
 * default organisation.
 */
package kd.bos.service.ctbotp.save.org;

import kd.bos.entity.BillEntityType;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.service.ctbotp.save.CtSaveContext;
import kd.bos.service.ctbotp.save.mapping.ICtSaveMappingField;

/**
 * 主组织取值上下文
 */
public class CtSaveMainOrgContext {

    private final CtSaveContext convertContext;
    private final MainOrgProp mainOrgProp;
    private final ICtSaveMappingField mappingMainOrg;
    private final Long defOrgId;

    public CtSaveMainOrgContext(CtSaveContext convertContext, MainOrgProp mainOrgProp, ICtSaveMappingField mappingMainOrg,
            Long defOrgId) {
        this.convertContext = convertContext;
        this.mainOrgProp = mainOrgProp;
        this.mappingMainOrg = mappingMainOrg;
        this.defOrgId = defOrgId;
    }

    public CtSaveContext getConvertContext() {
        return convertContext;
    }

    public BillEntityType getTargetMainType() {
        return convertContext.getTargetMainType();
    }

    public MainOrgProp getMainOrgProp() {
        return mainOrgProp;
    }

    public ICtSaveMappingField getMappingMainOrg() {
        return mappingMainOrg;
    }

    public Long getDefOrgId() {
        return defOrgId;
    }
}
