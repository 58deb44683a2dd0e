/*
 * Makes multi-select base-data fields usable in the run condition: on the queried rows the value
 * of such a field becomes the numbers of its selected rows, joined by commas, which an expression
 * can compare with text.
 */
package kd.bos.service.ctbotp.convert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.service.ctbotp.convert.compiler.CtCRConditionCompiler;
import kd.bos.service.ctbotp.convert.var.CtSourceFieldVariable;
import kd.bos.service.ctbotp.convert.var.ICtVariableMode;

/**
 * 多选基础资料参数管理
 */
public class CtMulBasedataParaManager {

    /**
     * Works in place on the queried rows: for each variable that is a source field backed by a
     * multi-select base-data property, that field's value in every row is replaced with a
     * comma-joined string of numbers. The condition compiler argument is not read here.
     */
    public void collectMulbasedataNumberForRunRule(CtCRConditionCompiler condCompiler, List<ICtVariableMode> vars,
            Map<String, DynamicProperty> fieldPropertys, DynamicObjectCollection rows) {
        for (ICtVariableMode var : vars) {
            // Every other variable is left untouched, so its values keep their original type.
            if (!(var instanceof CtSourceFieldVariable) || !(((CtSourceFieldVariable) var).getSourceField() instanceof MulBasedataProp)) {
                continue;
            }
            // Each such variable's name must have an entry in fieldPropertys, or property is null
            // and the read below fails.
            DynamicProperty property = fieldPropertys.get(var.getVar());
            for (DynamicObject row : rows) {
                Object value = property.getValue(row);
                // Null values and values that are no longer a collection are skipped, so a row
                // already turned into text keeps its text.
                if (!(value instanceof Collection)) {
                    continue;
                }
                List<String> numbers = new ArrayList<>();
                for (Object item : (Collection<?>) value) {
                    // An item that carries "fbasedataid" is a selection row, and the referenced
                    // base-data object is read from it; any other item is tested as it stands.
                    Object ref = item instanceof DynamicObject && ((DynamicObject) item).containsProperty("fbasedataid")
                        ? ((DynamicObject) item).get("fbasedataid") : item;
                    // Only items whose type is a base-data type contribute, each through its own
                    // number property.
                    if (ref instanceof DynamicObject && ((DynamicObject) ref).getDataEntityType() instanceof BasedataEntityType) {
                        numbers.add(((DynamicObject) ref).getString(((BasedataEntityType) ((DynamicObject) ref).getDataEntityType()).getNumberProperty()));
                    }
                }
                // For example, two selections numbered A01 and A02 give "A01,A02"; an empty
                // selection gives an empty string.
                property.setValue(row, String.join(",", numbers));
            }
        }
    }
}
