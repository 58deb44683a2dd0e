/*
 * Builds what the rule designer of another tenant needs to filter a form of this tenant and to
 * pick this tenant's base data: the form's filter columns, a filter expression translated with
 * the captions, the picker parameters of a base-data field and the picked rows. Each call answers
 * null when the form or field cannot serve it, and the controller turns null into a failure.
 */
package kd.bos.service.ctbotp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ctbotp.apiparam.GetSimpleBaseDataParam;
import kd.bos.entity.ctbotp.apiparam.TenantF7Param;
import kd.bos.entity.ctbotp.dto.SimpleBaseDataDto;
import kd.bos.entity.ctbotp.dto.TenantF7Dto;
import kd.bos.entity.filter.FilterExpressionReader;
import kd.bos.entity.property.BasedataProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 跨租户过滤条件与F7列表构建
 */
public class CtF7ListBuilder {

    private static final Log log = LogFactory.getLog(CtF7ListBuilder.class);

    /**
     * The fields a filter can use: key, caption, type and entity of each field of the header,
     * and of every entry too unless onlyHeadField is "true". Null for an unknown form.
     */
    public List<Map<String, Object>> buildFilterColumns(String entityNumber, String onlyHeadField) {
        MainEntityType form = entityType(entityNumber);
        if (form == null) {
            return null;
        }
        Collection<EntityType> entities = Boolean.parseBoolean(onlyHeadField) ? Collections.singletonList(form)
            : form.getAllEntities().values();
        List<Map<String, Object>> cols = new ArrayList<>();
        for (EntityType entity : entities) {
            for (IDataEntityProperty p : entity.getProperties()) {
                // entries are no fields; the key and the row number carry no caption
                if (!(p instanceof DynamicCollectionProperty) && p.getDisplayName().getLocaleValue() != null) {
                    Map<String, Object> col = column(p);
                    col.put("entityKey", entity.getName());
                    cols.add(col);
                }
            }
        }
        return cols;
    }

    /**
     * The condition with the form's field keys turned into captions, or back when tranExpr is
     * false. Null for an unknown form or field.
     */
    public String tranFormula(String entityNumber, String conditionStr, Boolean tranExpr) {
        MainEntityType form = entityType(entityNumber);
        if (form == null || conditionStr == null) {
            return null;
        }
        try {
            return FilterExpressionReader.translate(form, conditionStr, !Boolean.FALSE.equals(tranExpr));
        } catch (IllegalArgumentException e) {
            log.warn(e.getMessage());
            return null;
        }
    }

    /**
     * The picker of a base-data field: its base-data form, the number and name columns, and the
     * filter to enabled rows when the form has an enable field. Null when the field is not a
     * base-data field of the form.
     */
    public TenantF7Dto buildF7Pram(TenantF7Param param) {
        MainEntityType form = entityType(param.getEntityNumber());
        IDataEntityProperty prop = form == null ? null : form.findProperty(param.getFieldKey());
        MainEntityType base = prop instanceof BasedataProp ? entityType(((BasedataProp) prop).getBaseEntityId()) : null;
        if (!(base instanceof BasedataEntityType)) {
            return null;
        }
        BasedataEntityType bd = (BasedataEntityType) base;
        List<Map<String, Object>> cols = new ArrayList<>();
        cols.add(column(bd.findProperty(bd.getNumberProperty())));
        cols.add(column(bd.findProperty(bd.getNameProperty())));
        TenantF7Dto dto = new TenantF7Dto();
        dto.setBaseEntityId(bd.getName());
        dto.setBaseEntityName(bd.getDisplayName().getLocaleValue());
        dto.setListColumns(cols);
        dto.setFilter(bd.findProperty("enable") == null ? "" : "enable = '1'");
        return dto;
    }

    /**
     * Id, number and name of the asked rows of a base-data form, read from this tenant's data.
     * Null when the form is no base-data form.
     */
    public SimpleBaseDataDto buildSimpleBaseData(GetSimpleBaseDataParam param) {
        MainEntityType type = entityType(param.getEntityNumber());
        if (!(type instanceof BasedataEntityType)) {
            return null;
        }
        BasedataEntityType bd = (BasedataEntityType) type;
        List<Map<String, Object>> rows = new ArrayList<>();
        DynamicObject[] objs = BusinessDataServiceHelper.load(bd.getName(), "id," + bd.getNumberProperty() + "," + bd.getNameProperty(),
            new QFilter("id", "in", param.getIds()).toArray());
        for (DynamicObject obj : objs) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", obj.getPkValue());
            row.put("number", obj.get(bd.getNumberProperty()));
            row.put("name", obj.get(bd.getNameProperty()));
            rows.add(row);
        }
        SimpleBaseDataDto dto = new SimpleBaseDataDto();
        dto.setEntityNumber(bd.getName());
        dto.setRows(rows);
        return dto;
    }

    private static MainEntityType entityType(String entityNumber) {
        try {
            return EntityMetadataCache.getDataEntityType(entityNumber);
        } catch (IllegalArgumentException e) {
            log.warn(e.getMessage());
            return null;
        }
    }

    private static Map<String, Object> column(IDataEntityProperty p) {
        Class<?> t = p.getPropertyType();
        String type = p instanceof BasedataProp ? "basedata" : Number.class.isAssignableFrom(t) ? "number"
            : Date.class.isAssignableFrom(t) ? "date" : t == Boolean.class ? "boolean" : "text";
        Map<String, Object> col = new LinkedHashMap<>();
        col.put("fieldKey", p.getName());
        col.put("caption", p.getDisplayName().getLocaleValue());
        col.put("type", type);
        return col;
    }
}
