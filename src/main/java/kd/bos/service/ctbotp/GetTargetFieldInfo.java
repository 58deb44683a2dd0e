/*
 * Answers questions about one field of a form for the rule designer: the field's property
 * information, and whether auto-matching may fill its map in a batch.
 */
package kd.bos.service.ctbotp;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ctbotp.dto.TargetFieldPropInfo;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.PictureProp;
import kd.bos.entity.property.RefBillProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 目标单字段信息服务
 */
public class GetTargetFieldInfo {

    private static final Log log = LogFactory.getLog(GetTargetFieldInfo.class);

    /** The field's property information; its target property is blank when the form lacks the field. */
    public TargetFieldPropInfo findProperty(String targetNumber, String targetField) {
        TargetFieldPropInfo info = new TargetFieldPropInfo();
        IDataEntityProperty prop = findField(targetNumber, targetField);
        if (prop != null) {
            info.setTargetProperty(prop.getClass().getName());
            info.setEntityKey(prop.getParent().getName());
            info.setCaption(prop.getDisplayName().getLocaleValue());
            if (prop instanceof BasedataProp) {
                info.setBaseEntityId(((BasedataProp) prop).getBaseEntityId());
            }
        }
        return info;
    }

    /**
     * Whether auto-matching may map the field in a batch: any plain or base-data field, but not a
     * primary key, an entry, a picture, or a flex or referenced-bill field (these need their own set-up).
     */
    public Boolean isSupportAutoBatch(String entityNumber, String fieldKey) {
        return isSupportAutoBatch(findField(entityNumber, fieldKey));
    }

    public Boolean isSupportAutoBatch(IDataEntityProperty prop) {
        return prop != null && prop != prop.getParent().getPrimaryKey() && !(prop instanceof ICollectionProperty)
            && !(prop instanceof PictureProp) && !(prop instanceof FlexProp) && !(prop instanceof RefBillProp);
    }

    /** The form's main entity type, or null for a blank or unknown form. */
    static MainEntityType loadMainType(String entityNumber) {
        if (StringUtils.isBlank(entityNumber)) {
            return null;
        }
        try {
            return EntityMetadataCache.getDataEntityType(entityNumber);
        } catch (RuntimeException e) {
            log.warn("entity {} not found: {}", entityNumber, e.getMessage());
            return null;
        }
    }

    private static IDataEntityProperty findField(String entityNumber, String fieldKey) {
        MainEntityType mainType = loadMainType(entityNumber);
        return mainType == null || StringUtils.isBlank(fieldKey) ? null : mainType.findProperty(fieldKey);
    }
}
