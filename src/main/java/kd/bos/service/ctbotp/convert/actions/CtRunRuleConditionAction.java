/*
 * Decides which source bills a convert rule applies to by evaluating the rule's run condition and
 * grid filter, then narrows the rule's selected rows to those bills. doAction takes the source ids
 * from the result manager and hands them to runCondition. runCondition either queries the needed
 * source fields in one ORM call and evaluates both executors per row, or, when the condition is
 * constantly true, only checks which bills load from cache. Passing ids feed filterSelectedRows
 * and updateRuleId. Ids that exist but fail, and ids that do not exist, are reported as failures.
 * existBillIds works as an out parameter: runCondition fills it and doAction reads it afterwards.
 */
package kd.bos.service.ctbotp.convert.actions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.ctbotp.runtime.CtPushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.exception.KDBizException;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ctbotp.convert.CtConvertContext;
import kd.bos.service.ctbotp.convert.CtConvertReportManager;
import kd.bos.service.ctbotp.convert.CtConvertResultManager;
import kd.bos.service.ctbotp.convert.baseversion.CtBasedataVersionManager;
import kd.bos.service.ctbotp.convert.compiler.CtCRConditionCompiler;
import kd.bos.service.ctbotp.convert.compiler.CtConvertRuleCompiler;
import kd.bos.service.ctbotp.convert.getvaluemode.CtGetConstValue;
import kd.bos.service.ctbotp.convert.getvaluemode.ICtGetValueMode;
import kd.bos.service.ctbotp.convert.var.CtSourceFieldVariable;
import kd.bos.service.ctbotp.convert.var.ICtVariableMode;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.apache.commons.collections.CollectionUtils;

public class CtRunRuleConditionAction extends AbstractCtConvertAction {

	/**
	 * Resource project name passed to every ResManager.loadKDString call in this action.
	 */
	private static final String BOS_MSERVICE_BOTP = "bos-mservice-ctbotp";

	public CtRunRuleConditionAction(CtConvertContext context, CtConvertResultManager resultManager) {
		super(context, resultManager);
	}

	@Override
	public void setProcess() {

	}

	@Override
	protected void doAction() {
		super.doAction();

		Set<Object> srcBillIds = getSrcBillIds();
		// With no source ids there is nothing to evaluate, so both the following rules and the
		// following actions of this rule are skipped.
		if (srcBillIds.isEmpty()) {
			resultManager.setSkipNextRule(true);
			setSkipNextAction(true);
			return;
		}
		// collects the ids of source bills that still exist
		Set<Object> existBillIds = new HashSet<Object>(srcBillIds.size());
		// ids of source bills that satisfy the rule's run condition
		Set<Object> myBillIds = runCondition(srcBillIds, existBillIds);
		filterSelectedRows(myBillIds);
		// An empty selection after filtering means no bill passed, so later actions of this rule
		// do not run, but the failures below are still reported.
		if (this.ruleContext.getSelectedRows().isEmpty()) {
			setSkipNextAction(true);
		}

		// Each id gets at most one failure. Message key _1 is used when the bill was found but
		// failed the condition, and key _2, formatted with the id, when it was not found. Ids
		// present in both sets get no failure.
		for (Object srcBillId : srcBillIds) {
			if (existBillIds.contains(srcBillId) && !myBillIds.contains(srcBillId)) {
				resultManager.getReporter().addFailId((Long) srcBillId,
						ResManager.loadKDString("\u4e0d\u6ee1\u8db3\u6570\u636e\u534f\u540c\u89c4\u5219\u542f\u7528\u6761\u4ef6\u3002", "CtRunRuleConditionAction_1",
								BOS_MSERVICE_BOTP, new Object[0]));
			} else if (!existBillIds.contains(srcBillId)) {
				resultManager.getReporter().addFailId((Long) srcBillId,
						String.format(ResManager.loadKDString("\u6e90\u5355\u5185\u7801\u4e3a%s\u7684\u5355\u636e\u4e0d\u5b58\u5728\u3002", "CtRunRuleConditionAction_2", BOS_MSERVICE_BOTP,
								new Object[0]), srcBillId));
			}
		}
		// Only passing bills are tagged with this rule's id and name in the convert report.
		updateRuleId(myBillIds);
	}

	private Set<Object> getSrcBillIds() {
		// Returns a copy, so set changes made by this action do not touch the result manager's
		// set.
		return new HashSet<>(resultManager.getSbillIdSet());
	}

	/**
	 * Returns the ids that pass and adds every id found in storage to existBillIds. A compiled
	 * condition that is not constantly true leads to the query branch. Otherwise all requested ids
	 * are returned as passing.
	 */
	private Set<Object> runCondition(Set<Object> srcBillIds, Set<Object> existBillIds) {
		CtBasedataVersionManager basedataVersionManagerForRunRule = new CtBasedataVersionManager();

		CtCRConditionCompiler runCondCompiler = null;
		CtConvertRuleCompiler ruleCompiler = this.ruleContext.getRuleCompiler();
		try {
			runCondCompiler = ruleCompiler.compileRunCondition();
		} catch (KDBizException exp) {
			// A missing source field in the run condition becomes a message naming the source
			// entity, the rule and the field. The field is the text before the first separator in
			// the exception's second argument, or empty when there is no second argument. Other
			// error codes are thrown as they are.
			if (exp.getErrorCode().getCode().equals("bos.fieldNotExist")) {
				KDBizException e = new KDBizException(String.format(ResManager.loadKDString(
						"\u5b9e\u4f53[%1$s]\u8f6c\u6362\u89c4\u5219[%2$s]\u914d\u7f6e\u6709\u8bef\uff1a\u89c4\u5219\u542f\u7528\u6761\u4ef6\u4e2d\u7684\u5b57\u6bb5[%3$s]\uff0c\u5728\u6e90\u5355\u4e0a\u5df2\u4e0d\u5b58\u5728\uff0c\u8bf7\u4fee\u6539\u8f6c\u6362\u89c4\u5219",
						"CtRunRuleConditionAction_0", BOS_MSERVICE_BOTP, new Object[0]),
						this.ruleContext.getRule().getSourceEntityNumber(), this.ruleContext.getRule().getName(),
						exp.getArgs().length > 1 ? exp.getArgs()[1].toString().split("\uff0c")[0] : ""));
				throw e;
			}
			throw exp;
		}
		// source rows are queried and evaluated only when the run condition is not a constant true
		if (runCondCompiler != null
				&& (!runCondCompiler.getGridQFilters().isEmpty() || !(runCondCompiler.getExpressionExecuter() instanceof CtGetConstValue)
						|| !(Boolean) ((CtGetConstValue) runCondCompiler.getExpressionExecuter()).getConstValue())) {

			List<QFilter> qFilters = new ArrayList<>();

			BillEntityType srcMainType = this.context.getSourceMainType();
			String entityNumber = srcMainType.getName();
			String pkFieldName = srcMainType.getPrimaryKey().getName();

			// fieldAlias is used to solve same name. for example, field A has subproperty
			// B, but also exists field named AB.
			Map<String, String> fieldAlias = new HashMap<>();
			List<String> selectFields = new ArrayList<>();

			// The primary key is selected under its own name, so it takes the first alias slot and
			// source field aliases start at f1.
			fieldAlias.put(pkFieldName, pkFieldName);
			selectFields.add(pkFieldName);

			ICtGetValueMode expressExecutor = runCondCompiler.getExpressionExecuter();
			ICtGetValueMode gridFilterExecutor = this.ruleContext.getRuleCompiler().getRuleCondCompiler()
					.getGridFilterExecuter();
			// Both executors' source fields share one select list. A variable already aliased for
			// the expression is not selected again for the grid filter.
			this.addSourceFields(expressExecutor.getVars(), selectFields, fieldAlias);
			this.addSourceFields(gridFilterExecutor.getVars(), selectFields, fieldAlias);

			// Hands the basedata version manager every distinct source field variable before the
			// select string is built.
			Map<String, CtSourceFieldVariable> fields = buildVarSourceFieldMap(expressExecutor, gridFilterExecutor);
			basedataVersionManagerForRunRule.prepareBasedataPropForVersion(srcMainType,
					fields, fieldAlias, selectFields);

			String selectString = StringUtils.join(selectFields.toArray(), ",");
			// Rows are limited to the requested ids, so an id without a returned row later counts
			// as not existing.
			QFilter idFilter = new QFilter("id", "in", srcBillIds.toArray());
			qFilters.add(idFilter);

			QFilter[] arrQFilters = new QFilter[qFilters.size()];
			arrQFilters = qFilters.toArray(arrQFilters);
			ORM orm = ORM.create();
			DynamicObjectCollection rows = null;
			// try-with-resources closes the DataSet once its rows are copied into a plain
			// collection.
			try (DataSet ds = orm.queryDataSet(this.getClass().getName(), entityNumber, selectString, arrQFilters)) {
				rows = orm.toPlainDynamicObjectCollection(ds);
			}

			Set<Object> myBillIds = new HashSet<>();
			// No rows means no bill passes and existBillIds stays empty.
			if (CollectionUtils.isEmpty(rows)) {
				return myBillIds;
			}
			Map<String, DynamicProperty> fieldPropertys = new HashMap<>(fieldAlias.size());
			IDataEntityType dType = rows.getDynamicObjectType();
			DynamicProperty property;
			// Resolves each variable key to the column property stored under its alias. This lets
			// the executors read row values by variable name, for example a key aliased f1 reads
			// the f1 column.
			for (Map.Entry<String, String> aliasItem : fieldAlias.entrySet()) {
				String fldKey = aliasItem.getKey();
				String fldAlias = aliasItem.getValue();

				property = (DynamicProperty) dType.getProperties().get(fldAlias);

				fieldPropertys.put(fldKey, property);
			}
			this.ruleContext.getMulbasedataParaManager().collectMulbasedataNumberForRunRule(runCondCompiler,
					expressExecutor.getVars(), fieldPropertys, rows);
			// Value functions must be attached to both executors before any row is evaluated.
			basedataVersionManagerForRunRule.setGetValueFuncToValueModel(fieldPropertys, expressExecutor);
			basedataVersionManagerForRunRule.setGetValueFuncToValueModel(fieldPropertys, gridFilterExecutor);

			// maps the string form of each id back to the original id object
			Map<String, Object> memIdSet = new HashMap<>(srcBillIds.size());
			// Matching by string form makes myBillIds hold the very objects from srcBillIds,
			// whatever type the queried key has. For example, a row key 100 resolves through "100"
			// to the stored id.
			for (Object id : srcBillIds) {
				String idString = String.valueOf(id);
				memIdSet.put(idString, id);
			}

			for (DynamicObject row : rows) {
				if (row == null) {
					continue;
				}

				// Every returned row counts as existing, whether or not it passes.
				existBillIds.add(row.get(pkFieldName));
				// A bill passes only when both the run condition and the grid filter yield true
				// for its row.
				if (((Boolean) expressExecutor.getValue(null, fieldPropertys, row))
						&& ((Boolean) gridFilterExecutor.getValue(null, fieldPropertys, row))) {
					Object billId = row.get(pkFieldName);

					String idString = String.valueOf(billId);
					Object memBillId = memIdSet.get(idString);
					myBillIds.add(memBillId);
				}
			}
			return myBillIds;
		} else {
			// No evaluation is done here. Bills found in the cache are marked as existing, and
			// every requested id is treated as passing.
			Map<Object, DynamicObject> sourceObjects = BusinessDataServiceHelper.loadFromCache(srcBillIds.toArray(),
					this.context.getSourceMainType());
			if (sourceObjects != null) {
				existBillIds.addAll(sourceObjects.keySet());
			}
			return srcBillIds;
		}
	}
	
	
	/**
	 * Collects distinct source field variables by name from both executors. A null executor is
	 * skipped, and for a shared name the expression executor's variable wins.
	 */
	private Map<String, CtSourceFieldVariable> buildVarSourceFieldMap(ICtGetValueMode expressExecutor, ICtGetValueMode gridFilterExecutor) {
		Map<String, CtSourceFieldVariable> fields = new HashMap<>();
		CtSourceFieldVariable sourceFieldVar;
		if(expressExecutor != null) {
			for(ICtVariableMode var : expressExecutor.getVars()) {
				if(var instanceof CtSourceFieldVariable && !fields.containsKey(var.getVar())) {
					sourceFieldVar = (CtSourceFieldVariable)var;
					fields.put(var.getVar(), sourceFieldVar);
				}
			}
		}
		if(gridFilterExecutor != null) {
			for(ICtVariableMode var : gridFilterExecutor.getVars()) {
				if(var instanceof CtSourceFieldVariable && !fields.containsKey(var.getVar())) {
					sourceFieldVar = (CtSourceFieldVariable)var;
					fields.put(var.getVar(), sourceFieldVar);
				}
			}
		}
		return fields;
	}

	/**
	 * Adds to the rule's selection each input row whose primary key passed, keeping input order.
	 * The rows are read from the push arguments, not from the rule's current selection.
	 */
	private void filterSelectedRows(Set<Object> myBillIds) {
		List<ListSelectedRow> selectedRows = null;
		selectedRows = ((CtPushArgs) this.context.getInputArgs()).getSelectedRows();

		for (ListSelectedRow selectedRow : selectedRows) {
			Object billId = selectedRow.getPrimaryKeyValue();
			if (myBillIds.contains(billId)) {
				this.ruleContext.getSelectedRows().add(selectedRow);
			}
		}
	}

	private void updateRuleId(Set<Object> myBillIds) {
		String ruleId = this.ruleContext.getRule().getId();
		String ruleName = this.ruleContext.getRule().getName().toString();
		// update ruleid
		CtConvertReportManager reportManager = resultManager.getCtReporter();
		for (Object billId : myBillIds) {
			reportManager.updateRuleId(billId, ruleId, ruleName);
		}
	}

	/**
	 * Appends one select item "fullPropName alias" per new source field, numbering aliases from
	 * the current map size. With only the key mapped, the first field gets f1 and the next f2, and
	 * a second call continues the count.
	 */
	private void addSourceFields(List<ICtVariableMode> vars, List<String> selectFldStrings,
			Map<String, String> fieldAlias) {
		int fieldIndex = fieldAlias.size();

		for (ICtVariableMode var : vars) {
			if (var instanceof CtSourceFieldVariable && !fieldAlias.containsKey(var.getVar())) {
				CtSourceFieldVariable srcField = (CtSourceFieldVariable) var;

				String fldAlias = "f" + Integer.toString(fieldIndex);
				String selectFldString = srcField.getFullPropName() + " " + fldAlias;
				selectFldStrings.add(selectFldString);
				fieldAlias.put(var.getVar(), fldAlias);

				++fieldIndex;
			}

		}

	}

}
