/*
 * Default values of a new target bill from its layout scheme. A layout scheme of this host only
 * chooses the form's layout, whose field defaults new bills already hold, so it adds none.
 */
package kd.bos.service.ctbotp.business.datamodel;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDefValueProvider;

/**
 * 布局方案缺省值
 */
public class CtBillDefValueProvider implements IDefValueProvider {

    private final Long layoutSchemeId;

    public CtBillDefValueProvider(Long layoutSchemeId) {
        this.layoutSchemeId = layoutSchemeId;
    }

    @Override
    public Object getDefValue(IDataEntityProperty property) {
        return null;
    }
}
