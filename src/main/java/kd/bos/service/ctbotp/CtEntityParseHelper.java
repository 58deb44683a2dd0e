/*
 * Builds the field trees and field captions of a form for the rule designer. A tree has a node per
 * entity (entries under their parent entity) holding a node per field that the build parameter
 * lets through, and, under a base-data field, nodes for the referenced form's fields ("field.ref").
 */
package kd.bos.service.ctbotp;

import java.util.Collections;
import java.util.Set;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.service.ctbotp.utils.BasedataPropUtil;

/**
 * 实体字段树解析
 */
public class CtEntityParseHelper {

    /** The field tree of the parameter's form, or null without a form. */
    public static TreeNode buildBillTreeNodes(CtBillTreeBuildParameter param) {
        MainEntityType mainType = param.getMainType();
        return mainType == null ? null : buildEntityNode(param, mainType, "");
    }

    /**
     * The node of an entity: its fields when the entity is the header, or selected (no selection
     * selects all), and the nodes of its entries; null for an unselected entity with nothing under it.
     */
    private static TreeNode buildEntityNode(CtBillTreeBuildParameter param, IDataEntityType entity, String parentId) {
        TreeNode node = new TreeNode(parentId, entity.getName(), text(entity.getDisplayName(), null, entity.getName()));
        node.setIsOpened(true);
        boolean selected = entity == param.getMainType() || param.getSelectedEntity().isEmpty()
            || param.getSelectedEntity().contains(entity.getName());
        for (IDataEntityProperty prop : entity.getProperties()) {
            if (prop instanceof EntryProp) {
                TreeNode entryNode = buildEntityNode(param, ((EntryProp) prop).getItemType(), entity.getName());
                if (entryNode != null) {
                    node.addChild(entryNode);
                }
            } else if (selected && isFieldVisible(param, entity, prop)) {
                // A base-data field of a type the filters keep out still shows with its sub-fields that they let through.
                TreeNode fieldNode = buildFieldNode(param, prop, entity.getName());
                if (isTypeAllowed(param, prop) || fieldNode.getChildren() != null) {
                    node.addChild(fieldNode);
                }
            }
        }
        return selected || node.getChildren() != null ? node : null;
    }

    private static TreeNode buildFieldNode(CtBillTreeBuildParameter param, IDataEntityProperty prop, String parentId) {
        TreeNode node = new TreeNode(parentId, prop.getName(), text(prop.getDisplayName(), null, prop.getName()));
        node.setData(prop.getClass().getName());
        if (prop instanceof BasedataProp && ((BasedataProp) prop).getComplexType() != null
                && !isInstance(param.getForbidRefPropFieldTypes(), prop)) {
            for (IDataEntityProperty refProp : ((BasedataProp) prop).getComplexType().getProperties()) {
                if (!(refProp instanceof EntryProp) && isTypeAllowed(param, refProp)) {
                    TreeNode refNode = new TreeNode(prop.getName(), prop.getName() + "." + refProp.getName(),
                        text(refProp.getDisplayName(), null, refProp.getName()));
                    refNode.setData(refProp.getClass().getName());
                    node.addChild(refNode);
                }
            }
        }
        return node;
    }

    /**
     * A field shows unless it is a primary key not asked for, not physical when only physical
     * fields are asked for, hidden on the form, or a base-data field referring to none of the
     * asked base-data forms; its type is checked where its node is built.
     */
    private static boolean isFieldVisible(CtBillTreeBuildParameter param, IDataEntityType entity, IDataEntityProperty prop) {
        if (prop == entity.getPrimaryKey() && !param.isIncludePKField()
                || param.isOnlyPhysicsField() && prop.isDbIgnore()
                || param.isFormDisVisitField(prop)) {
            return false;
        }
        Set<String> entityNumbers = param.getEntityNumbers();
        return entityNumbers == null || entityNumbers.isEmpty() || !(prop instanceof BasedataProp)
            || !Collections.disjoint(entityNumbers, BasedataPropUtil.parseMasterEntity((BasedataProp) prop));
    }

    /** Not a forbidden type, a visible type when visible types are given, and of the matched type when one is. */
    private static boolean isTypeAllowed(CtBillTreeBuildParameter param, IDataEntityProperty prop) {
        Class<?> matched = param.getMatchedClassType() != null ? param.getMatchedClassType()
            : param.getMatchedProperty() != null ? param.getMatchedProperty().getClass() : null;
        return !isInstance(param.getForbidClassTypes(), prop)
            && (param.getVisibleFieldTypes().isEmpty() || isInstance(param.getVisibleFieldTypes(), prop))
            && (matched == null || matched.isInstance(prop));
    }

    private static boolean isInstance(Set<Class<?>> types, IDataEntityProperty prop) {
        for (Class<?> type : types) {
            if (type.isInstance(prop)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The caption of a field with its entity's, in the language, e.g. "明细.物料.编码" for
     * "material.number"; empty when the form lacks the field.
     */
    public static String buildPropFullCaption(MainEntityType mainType, String fieldPropName, String localId) {
        String[] keys = fieldPropName.split("\\.");
        IDataEntityProperty prop = mainType == null ? null : mainType.findProperty(keys[0]);
        if (prop == null) {
            return "";
        }
        StringBuilder caption = new StringBuilder(buildPropCaption(prop, localId));
        for (int i = 1; i < keys.length; i++) {
            IDataEntityType refType = prop instanceof IComplexProperty ? ((IComplexProperty) prop).getComplexType() : null;
            prop = refType == null ? null : refType.getProperties().get(keys[i]);
            if (prop == null) {
                return "";
            }
            caption.append('.').append(text(prop.getDisplayName(), localId, prop.getName()));
        }
        return caption.toString();
    }

    /** The caption of a field with its own entity's, in the language, e.g. "明细.数量". */
    public static String buildPropCaption(IDataEntityProperty prop, String localId) {
        return text(prop.getParent().getDisplayName(), localId, prop.getParent().getName()) + '.'
            + text(prop.getDisplayName(), localId, prop.getName());
    }

    /** The text in the language (the current one when null), or the fallback when there is none. */
    private static String text(LocaleString value, String localId, String fallback) {
        String text = localId == null || value == null ? null : value.get(localId);
        if (text == null && value != null) {
            text = value.getLocaleValue();
        }
        return text == null ? fallback : text;
    }
}
