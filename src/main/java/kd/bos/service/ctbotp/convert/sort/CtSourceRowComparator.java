/*
 * Orders source rows by bill id, then by the row number of the entry and of the sub-entry the
 * entity map reads from. Building one registers those fields with the map, so that the map loads
 * them; the rule compiler therefore builds one for each map before any rows are loaded.
 */
package kd.bos.service.ctbotp.convert.sort;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.service.ctbotp.convert.CtSingleRuleContext;
import kd.bos.service.ctbotp.convert.compiler.AbstractCtEntityMap;
import kd.bos.service.ctbotp.convert.getvaluemode.CtGetSourceFieldValue;
import kd.bos.service.ctbotp.convert.var.CtSourceFieldVariable;

/**
 * 源单行排序器
 */
public class CtSourceRowComparator implements Comparator<DynamicObject> {

    private final AbstractCtEntityMap entityMap;
    private final List<CtGetSourceFieldValue> readers = new ArrayList<>();

    public CtSourceRowComparator(CtSingleRuleContext ruleContext, AbstractCtEntityMap entityMap) {
        this.entityMap = entityMap;
        readers.add(new CtGetSourceFieldValue(ruleContext, "id"));
        if (StringUtils.isNotBlank(entityMap.getSourceEntryKey())) {
            readers.add(new CtGetSourceFieldValue(ruleContext, entityMap.getSourceEntryKey() + ".seq"));
        }
        if (StringUtils.isNotBlank(entityMap.getSourceSubEntryKey())) {
            readers.add(new CtGetSourceFieldValue(ruleContext, entityMap.getSourceSubEntryKey() + ".seq"));
        }
        for (CtGetSourceFieldValue reader : readers) {
            entityMap.addSourceField((CtSourceFieldVariable) reader.getVars().get(0));
        }
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public int compare(DynamicObject a, DynamicObject b) {
        for (CtGetSourceFieldValue reader : readers) {
            Comparable x = (Comparable) reader.getValue(entityMap.getBaseDataPropInfoMap(), entityMap.getSrcFldPropertys(), a);
            Comparable y = (Comparable) reader.getValue(entityMap.getBaseDataPropInfoMap(), entityMap.getSrcFldPropertys(), b);
            int c = x == null ? (y == null ? 0 : -1) : y == null ? 1 : x.compareTo(y);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }
}
