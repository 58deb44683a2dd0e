/*
 * Describes a form for the rule designer: its entities (header, entries, sub-entries) with their
 * fields, and the field keys of the header and one entry.
 */
package kd.bos.service.ctbotp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ctbotp.apiparam.CtMainEntityTypeReq;
import kd.bos.entity.ctbotp.dto.DynamicPropertyDto;
import kd.bos.entity.ctbotp.dto.MainEntityTypeDto;

/**
 * 主实体信息服务
 */
public class CtGetMainEntityTypeInfo {

    /**
     * One helper per service instance. It is used here only to ask whether a field supports auto
     * batch.
     */
    private final GetTargetFieldInfo getTargetFieldInfo = new GetTargetFieldInfo();

    /** The form's entities and fields, or null for an unknown form. */
    public MainEntityTypeDto getEntityInfo(CtMainEntityTypeReq req) {
        // A null request is passed on as a null entity number, and a null form type leads to the
        // null answer below.
        MainEntityType mainType = GetTargetFieldInfo.loadMainType(req == null ? null : req.getEntityNumber());
        if (mainType == null) {
            return null;
        }
        MainEntityTypeDto dto = new MainEntityTypeDto();
        dto.setNumber(mainType.getName());
        dto.setName(mainType.getDisplayName().getLocaleValue());
        dto.setMainOrg(mainType.getMainOrg());
        // Only bill forms get a bill number field set. Other forms leave it unset in the result.
        if (mainType instanceof BillEntityType) {
            dto.setBillNo(((BillEntityType) mainType).getBillNo());
        }
        // The request's language is read once and passed to each caption, e.g. "明细.数量". Captions
        // fall back to the current locale text, or to the key, when that language has none.
        String lang = RequestContext.get().getLang();
        // getAllEntities covers the header as well. The header's parentKey becomes "" because it
        // has no parent entity.
        for (EntityType entity : mainType.getAllEntities().values()) {
            MainEntityTypeDto.EntityInfo info = new MainEntityTypeDto.EntityInfo();
            info.setKey(entity.getName());
            info.setName(entity.getDisplayName().getLocaleValue());
            info.setParentKey(entity.getParent() == null ? "" : entity.getParent().getName());
            dto.getEntities().add(info);
            for (IDataEntityProperty prop : entity.getProperties()) {
                // Entry collections are skipped as fields, since their entities come out of
                // getAllEntities as entries of their own.
                if (prop instanceof ICollectionProperty) {
                    continue;
                }
                DynamicPropertyDto propDto = new DynamicPropertyDto();
                propDto.setClassName(prop.getClass().getName());
                propDto.setParentName(entity.getName());
                // displayName carries the key, while fieldName carries the caption built with the
                // entity's name.
                propDto.setDisplayName(prop.getName());
                propDto.setAlias(prop.getAlias());
                propDto.setSupportAutoBatch(getTargetFieldInfo.isSupportAutoBatch(prop));
                propDto.setFieldName(CtEntityParseHelper.buildPropCaption(prop, lang));
                dto.getProperties().add(propDto);
            }
        }
        return dto;
    }

    /**
     * The field keys of the header and of the entry, comma separated, the entry's as
     * "entry.field"; null for an unknown form or an entry the form lacks.
     */
    public String buildEntityKeys(String entityNumber, String entryEntity) {
        MainEntityType mainType = GetTargetFieldInfo.loadMainType(entityNumber);
        Map<String, EntityType> entities = mainType == null ? null : mainType.getAllEntities();
        // Asking for the header by name yields null, just like an entry the form lacks.
        EntityType entry = entities == null || mainType.getName().equals(entryEntity) ? null : entities.get(entryEntity);
        if (entry == null) {
            return null;
        }
        List<String> keys = new ArrayList<>();
        // Only the header's own properties are read. Fields of other entries never appear, and
        // entries are dropped as collections.
        for (IDataEntityProperty prop : mainType.getProperties()) {
            if (!(prop instanceof ICollectionProperty)) {
                keys.add(prop.getName());
            }
        }
        for (IDataEntityProperty prop : entry.getProperties()) {
            if (!(prop instanceof ICollectionProperty)) {
                keys.add(entryEntity + "." + prop.getName());
            }
        }
        // Header fields billno and org with an entry "entry" holding qty give
        // "billno,org,entry.qty".
        return String.join(",", keys);
    }
}
