/*
 * Collects the entity names a base data property refers to, adding the master base data entity
 * when the referenced type declares a master id property.
 */
package kd.bos.service.ctbotp.utils;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MasterBasedataProp;

public class BasedataPropUtil {

    /**
     * 解析基础资料属性引用的实体编码，主子模式下同时包含主基础资料实体编码
     * @param bdProp
     * @return 基础资料entityName + 主基础资料entityName（如果是主子的）
     */
    public static Set<String> parseMasterEntity(BasedataProp bdProp){
        // Stays empty when the property's complex type is not a BasedataEntityType; being a set,
        // it keeps one entry if the master entity id equals the entity's own name.
        Set<String> entityNumbers = new HashSet<>();

        if(bdProp.getComplexType() instanceof BasedataEntityType){
            BasedataEntityType bdType = (BasedataEntityType)bdProp.getComplexType();
            entityNumbers.add(bdType.getName());
            // The master entity is added only when the master id type is 2, the master id property
            // name is not blank, and that name resolves to a MasterBasedataProp.
            if(bdType.getMasteridType() == 2
                && StringUtils.isNotBlank(bdType.getMasteridPropName())){
                IDataEntityProperty masterProp = bdType.findProperty(bdType.getMasteridPropName());
                if(masterProp instanceof MasterBasedataProp){
                    entityNumbers.add(((MasterBasedataProp)masterProp).getBaseEntityId());
                }
            }
        }
        return entityNumbers;
    }
}
