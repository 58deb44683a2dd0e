/*
 * Sets the queued base-data fields of a save request in one go: per base-data form it loads this
 * tenant's rows with the incoming numbers once, then writes each found row's id on its row. A
 * number that matches no row, or several, is reported against the target bill.
 */
package kd.bos.service.ctbotp.save.batchrequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ctbotp.save.CtSaveResultManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 基础资料字段批量设值
 */
public class CtSaveBatchOrgSeprFieldSetValue {

    private static final String BOS_MSERVICE_CTBOTP = "bos-mservice-ctbotp";

    private final CtSaveResultManager ctSaveResultManager;
    /**
     * Filled by callers through getRequests before batchDo runs.
     */
    private final List<CtSaveSetValueRequest> requests = new ArrayList<>();
    /**
     * Set once any request finds no match or several matches. It is never reset.
     */
    private boolean fail;

    public CtSaveBatchOrgSeprFieldSetValue(CtSaveResultManager ctSaveResultManager) {
        this.ctSaveResultManager = ctSaveResultManager;
    }

    public List<CtSaveSetValueRequest> getRequests() {
        return requests;
    }

    public boolean isFail() {
        return fail;
    }

    public void batchDo() {
        // The first pass groups the incoming numbers by base-data form so that each form is
        // queried once. For example, three requests on one form with numbers A, B and A give a
        // single query for {A, B}.
        Map<String, Set<String>> numbers = new HashMap<>();
        for (CtSaveSetValueRequest request : requests) {
            numbers.computeIfAbsent(((BasedataProp) request.getTargetFieldProp()).getBaseEntityId(), k -> new HashSet<>())
                .add(request.getBaseDataValue().getNumber());
        }
        Map<String, Map<String, List<Object>>> found = new HashMap<>();
        for (CtSaveSetValueRequest request : requests) {
            BasedataProp prop = (BasedataProp) request.getTargetFieldProp();
            // The second pass loads a form's number-to-id map on the first request for that form
            // and reuses it for the later ones.
            Map<String, List<Object>> ids = found.computeIfAbsent(prop.getBaseEntityId(),
                k -> load(prop, numbers.get(k)));
            String number = request.getBaseDataValue().getNumber();
            List<Object> matches = ids.getOrDefault(number, Collections.emptyList());
            // Only a single match is written. Otherwise the row keeps the value it had.
            if (matches.size() == 1) {
                request.setNewValue(matches.get(0));
                request.setValue();
                continue;
            }
            fail = true;
            String msg = matches.isEmpty()
                ? ResManager.loadKDString("基础资料字段“%1$s”在目标租户找不到编码为“%2$s”的数据。", "CtSaveBatchOrgSeprFieldSetValue_0", BOS_MSERVICE_CTBOTP)
                : ResManager.loadKDString("基础资料字段“%1$s”在目标租户有多条编码为“%2$s”的数据。", "CtSaveBatchOrgSeprFieldSetValue_1", BOS_MSERVICE_CTBOTP);
            // The failure is keyed by the target bill of the row, and its message names the
            // field's display name and the number.
            ctSaveResultManager.getTargetReporter().addFailId(request.getTargetBillId(),
                String.format(msg, prop.getDisplayName().toString(), number));
        }
    }

    /**
     * 编码唯一对应的基础资料id，没有或不唯一时为null
     */
    public static Object findId(BasedataProp prop, String number) {
        // Single-number lookup outside the queue. It makes one query and uses the same one-match
        // rule as batchDo.
        List<Object> ids = load(prop, Collections.singleton(number)).get(number);
        return ids != null && ids.size() == 1 ? ids.get(0) : null;
    }

    /**
     * 按编码查询基础资料：编码 -> id
     */
    private static Map<String, List<Object>> load(BasedataProp prop, Collection<String> numbers) {
        // The form's number property is both the selected column and the filter. Rows are grouped
        // by its string value, so duplicates of a number collect in one list.
        String numberProp = prop.getNumberProp();
        Map<String, List<Object>> ids = new HashMap<>();
        for (DynamicObject row : BusinessDataServiceHelper.load(prop.getBaseEntityId(), "id," + numberProp,
                new QFilter[] {new QFilter(numberProp, "in", numbers)})) {
            ids.computeIfAbsent(row.getString(numberProp), k -> new ArrayList<>()).add(row.getPkValue());
        }
        return ids;
    }
}
