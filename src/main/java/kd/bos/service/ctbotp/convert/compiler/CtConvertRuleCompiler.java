/*
 * Compiles a rule for one push: the run condition (on demand), the data condition, the link
 * entity map with the field maps it fills and its group keys (by the rule's grouping fields, else
 * one target bill per source bill and one target row per source row), and a dependent entity map
 * for each target entity whose fields come from a source entity off the link's path, keyed by
 * "billhead|<entry>|<sub-entry>" and ordered parents first.
 */
package kd.bos.service.ctbotp.convert.compiler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.ctbotp.CtConvertRuleElement;
import kd.bos.entity.ctbotp.CtFieldMapItem;
import kd.bos.entity.property.BillTypeProp;
import kd.bos.exception.KDBizException;
import kd.bos.service.ctbotp.convert.CtSingleRuleContext;
import kd.bos.service.ctbotp.convert.group.CtSourceRowsGroupKeyBuilder;
import kd.bos.service.ctbotp.convert.mapping.ICtMappingField;
import kd.bos.service.ctbotp.convert.sort.CtSourceRowComparator;
import kd.bos.service.ctbotp.convert.var.CtSourceFieldVariable;
import kd.bos.service.ctbotp.convert.var.ICtVariableMode;

/**
 * 转换规则编译器
 */
public class CtConvertRuleCompiler {

    /**
     * Resource project name passed with each localized message lookup.
     */
    private static final String BOS_MSERVICE_CTBOTP = "bos-mservice-ctbotp";
    private final CtSingleRuleContext ruleContext;
    /**
     * Null until compileRunCondition runs; compile does not set it.
     */
    private CtCRConditionCompiler ruleCondCompiler;
    /**
     * Set by compile, like linkEntityMap; both are null until compile runs.
     */
    private CtCRConditionCompiler dataCondCompiler;
    private CtLinkEntityMap linkEntityMap;
    /**
     * Filled by compile in parents-first path order, which the LinkedHashMap keeps for every later
     * iteration.
     */
    private final Map<String, CtDependEntityMap> dependEntityMaps = new LinkedHashMap<>();

    public CtConvertRuleCompiler(CtSingleRuleContext ruleContext) {
        this.ruleContext = ruleContext;
    }

    /**
     * 编译规则启用条件
     */
    public CtCRConditionCompiler compileRunCondition() {
        // A missing or blank run condition yields a compiler whose expression is constant true.
        ruleCondCompiler = new CtCRConditionCompiler(ruleContext, ruleContext.getRule().getRunCondition());
        return ruleCondCompiler;
    }

    public CtCRConditionCompiler getRuleCondCompiler() {
        return ruleCondCompiler;
    }

    public CtCRConditionCompiler getDataCondCompiler() {
        return dataCondCompiler;
    }

    public CtLinkEntityMap getLinkEntityMap() {
        return linkEntityMap;
    }

    public Map<String, CtDependEntityMap> getDependEntityMaps() {
        return dependEntityMaps;
    }

    /**
     * 编译实体映射、字段映射、分组与数据过滤条件
     */
    public void compile() {
        CtConvertRuleElement rule = ruleContext.getRule();
        List<CtConvertRuleElement.EntityMapItem> links = rule.getLinkEntityPolicy().getItems();
        // Only the first link item is used; with none, both keys are null and the link map falls
        // back to the source and target bill heads.
        CtConvertRuleElement.EntityMapItem link = links.isEmpty() ? null : links.get(0);
        linkEntityMap = new CtLinkEntityMap(ruleContext, link == null ? null : link.getSourceEntityKey(),
            link == null ? null : link.getTargetEntityKey());
        BillEntityType targetMainType = ruleContext.getContext().getTargetMainType();
        Map<String, CtDependEntityMap> depends = new LinkedHashMap<>();
        for (CtFieldMapItem item : rule.getFieldMaps()) {
            // Each field map goes to exactly one place: the bill type slot, the link map or one
            // dependent map.
            ICtMappingField field = ICtMappingField.create(ruleContext, item);
            IDataEntityProperty targetProp = targetMainType.findProperty(item.getTargetFieldKey());
            // A map the factory cannot build, or whose target key is no property of the target
            // bill, stops the whole compile.
            if (field == null || targetProp == null) {
                throw new KDBizException(String.format(ResManager.loadKDString("转换规则[%1$s]的目标字段[%2$s]无法映射。",
                    "CtConvertRuleCompiler_0", BOS_MSERVICE_CTBOTP), rule.getName(), item.getTargetFieldKey()));
            }
            // The target bill type field is kept out of the entity maps, but its source fields
            // still join the link map so they are loaded with the link rows.
            if (targetProp instanceof BillTypeProp) {
                linkEntityMap.setMappingBillType(field);
                field.getSrcFieldVars().forEach(linkEntityMap::addSourceField);
                continue;
            }
            DynamicObjectType targetEntity = (DynamicObjectType) targetProp.getParent();
            // The link map takes a field only if its target is the bill head or the linked entry
            // or sub-entry and every source field it reads lies on the link's path; a field
            // reading no source field passes the second test.
            if (isLinkTarget(targetEntity.getName()) && readsLinkPath(field)) {
                linkEntityMap.addTargetField(targetEntity.getName(), field);
            } else {
                // For example, sub-entry "s" under entry "e" gives "billhead|e|s", entry "e" gives
                // "billhead|e|", and the bill itself gives "billhead||".
                String path = targetEntity instanceof SubEntryType ? "billhead|" + targetEntity.getParent().getName() + "|" + targetEntity.getName()
                    : targetEntity instanceof BillEntityType ? "billhead||" : "billhead|" + targetEntity.getName() + "|";
                depends.computeIfAbsent(path, CtDependEntityMap::new).addTargetField(path, field);
            }
        }
        CtConvertRuleElement.GroupByPolicy groupBy = rule.getGroupByPolicy();
        // Levels are added in the order bill, entry, sub-entry; with no head grouping fields the
        // source bill id is the key, so each source bill gets its own target bill.
        linkEntityMap.addSourceRowsGroupKeyBuilders(new CtSourceRowsGroupKeyBuilder(ruleContext,
            groupBy.getHeadGroupFields().isEmpty() ? new String[] {"id"} : groupBy.getHeadGroupFields().toArray(new String[0])));
        // The id of the link row: the entry id when the link is an entry or sub-entry, else the
        // bill id, so a bill-head link gives one entry row per source bill.
        String rowId = linkEntityMap.getSourceEntryKey() == null ? "id" : linkEntityMap.getSourceEntryKey() + ".id";
        linkEntityMap.addSourceRowsGroupKeyBuilders(new CtSourceRowsGroupKeyBuilder(ruleContext,
            groupBy.getEntryGroupFields().isEmpty() ? new String[] {rowId} : groupBy.getEntryGroupFields().toArray(new String[0])));
        // The sub-entry level has no rule grouping fields; it splits by the source sub-entry id,
        // or again by rowId when the link has no sub-entry.
        linkEntityMap.addSourceRowsGroupKeyBuilders(new CtSourceRowsGroupKeyBuilder(ruleContext,
            linkEntityMap.getSourceSubEntryKey() == null ? rowId : linkEntityMap.getSourceSubEntryKey() + ".id"));
        new CtSourceRowComparator(ruleContext, linkEntityMap);
        // A blank data condition reads no fields; otherwise each field it reads is added to the
        // link map so it is loaded with the rows.
        dataCondCompiler = new CtCRConditionCompiler(ruleContext, rule.getDataCondition());
        for (ICtVariableMode var : dataCondCompiler.getExpressionExecuter().getVars()) {
            linkEntityMap.addSourceField((CtSourceFieldVariable) var);
        }
        List<String> paths = new ArrayList<>(depends.keySet());
        // Sorts by segment count, parents first: String.split drops trailing empty strings, so
        // "billhead||" counts 1, "billhead|e|" 2 and "billhead|e|s" 3; the stable sort keeps
        // field-map order within a level.
        paths.sort((a, b) -> a.split("\\|").length - b.split("\\|").length);
        for (String path : paths) {
            dependEntityMaps.put(path, depends.get(path));
        }
        for (CtDependEntityMap depend : dependEntityMaps.values()) {
            // A dependent map whose source entity cannot be resolved stops the compile with its
            // own message.
            if (!depend.compileSourceEntity()) {
                throw new KDBizException(depend.getCompileFailMessage());
            }
            new CtSourceRowComparator(ruleContext, depend);
            depend.compileAnchorEntity(ruleContext, linkEntityMap, dependEntityMaps);
            // The field behind the anchor row id reader is added to this map's source fields so it
            // is loaded.
            depend.addSourceField((CtSourceFieldVariable) depend.getSrcAnchorRowIdGetter().getVars().get(0));
        }
    }

    /**
     * 目标实体是否由关联实体映射生成：单据头、关联的分录及其子分录
     */
    private boolean isLinkTarget(String targetEntity) {
        // When the link is the bill head both link keys are null, so only the first test can hold.
        return targetEntity.equals(ruleContext.getContext().getTargetMainType().getName())
            || targetEntity.equals(linkEntityMap.getTargetEntryKey()) || targetEntity.equals(linkEntityMap.getTargetSubEntryKey());
    }

    /**
     * 字段是否只取关联实体及其上级实体的值
     */
    private boolean readsLinkPath(ICtMappingField field) {
        String linkPath = linkEntityMap.getJoinSourceEntityKeys();
        for (CtSourceFieldVariable var : field.getSrcFieldVars()) {
            DynamicObjectType entity = var.getSourceEntity();
            // A source field on the bill head always counts as on the path; one field off the path
            // sends the whole field map to a dependent map.
            if (!(entity instanceof BillEntityType) && !Arrays.asList(linkPath.split("\\|")).contains(entity.getName())) {
                return false;
            }
        }
        return true;
    }
}
