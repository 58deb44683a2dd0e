/*
 * Resolves the reference-bill field of target rows in one batch. Requests are added to the list
 * from getRequests before batchDo runs. batchDo first calls preLoadbillObj, which groups the
 * requests by referenced bill entity, fills in each CtDataRefBillValue with that entity's primary
 * key and bill number property names, and loads the candidate bills with one query per entity.
 * Then findBillData matches each request against the loaded bills, by primary key first and by
 * bill number otherwise, and reports a failure for the request's target bill when there is no
 * match or the number is ambiguous. On a match, the request takes the bill's primary key as its
 * new value and writes it to its row. This order matters: preLoadbillObj sets the entity number
 * and property names that findBillData reads.
 */
package kd.bos.service.ctbotp.save.batchrequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ctbotp.CtDataRefBillValue;
import kd.bos.entity.ctbotp.runtime.CtReportManager;
import kd.bos.entity.property.RefBillProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ctbotp.save.CtSaveContext;
import kd.bos.service.ctbotp.save.CtSaveResultManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.apache.commons.collections4.MapUtils;

/**
 * 将已保存的下游单据的字段设值
 */
public class CtSaveBatchRefBillFieldSetValue {
	private final static Log log = LogFactory.getLog(CtSaveBatchOrgSeprFieldSetValue.class);
	private static final String BOS_MSERVICE_CTBOTP = "bos-mservice-ctbotp";
	 private CtSaveResultManager ctSaveResultManager;
	 private CtReportManager reportManager;
	//是否存在失败的请求
	 private boolean fail = false;
     private BillEntityType targetMainType;
     private List<CtSaveRefBillFieldSetValueRequest> requests = new ArrayList<>();
	 /**
	  * Takes the target main entity type from the save context and the reporter from the result
	  * manager. Requests are added later through getRequests.
	  */
	 public CtSaveBatchRefBillFieldSetValue(CtSaveContext ctSaveContext, CtSaveResultManager ctSaveResultManager) {
		 super();
		 this.ctSaveResultManager = ctSaveResultManager;
		 this.reportManager = ctSaveResultManager.getReporter();
		 this.targetMainType = ctSaveContext.getTargetMainType();
		 this.fail = false;
	 }
	 public BillEntityType getTargetMainType() {
		 return targetMainType;
	 }
	 public List<CtSaveRefBillFieldSetValueRequest> getRequests() {
		 return requests;
	 }
	 public boolean isFail() {
		 return fail;
	 }	
	 /**
	  * When there are no requests the grouped map is empty, so nothing is written. A request whose
	  * bill is not found keeps its old value and only gets a failure entry.
	  */
	 public void batchDo() {
		 Map<String, Map<Object, DynamicObject>> billObjGroupMap = preLoadbillObj();
		 if(MapUtils.isEmpty(billObjGroupMap)) {
			 return;
		 }
		 for(CtSaveRefBillFieldSetValueRequest request : requests) {
			 DynamicObject billData = findBillData(request, billObjGroupMap);
			 if(billData != null) {
				 request.setNewValue(billData.getPkValue());
				 request.setValue();
			 } else {
				 fail = true;
			 }
		 }
	 }
	 /**
	  * A primary key match wins. The bill number scan runs only when the key is absent from the
	  * loaded map.
	  */
	 private DynamicObject findBillData(CtSaveRefBillFieldSetValueRequest request, Map<String, Map<Object, DynamicObject>> billObjGroupMap) {
		 
		 CtDataRefBillValue billValue = request.getCtDataRefBillValue();
		 String billEntityNumber = billValue.getBillEntityNumber();
		 Map<Object, DynamicObject> billResultMap = billObjGroupMap.get(billEntityNumber);
		 // An empty group means the query returned no bill for either the key or the number, so
		 // the message names both criteria.
		 if(MapUtils.isEmpty(billResultMap)) {
			 String errMsg = String.format(ResManager.loadKDString("单据字段“%1$s”关联的单据类型“%2$s”不存在“%3$s”=“%4$s”或“%5$s”=“%6$s”的数据。", 
						  "CtSaveBatchbillFieldSetValue_2", BOS_MSERVICE_CTBOTP, new Object[0]),
					 request.getTargetFieldProp().getName(),
					 request.getTargetFieldProp().getBillEntityId(),
					 billValue.getBillPkProp(),
					 billValue.getBillPkVal(),
					 billValue.getBillNumberProp(),
					 billValue.getBillNumberVal());
			 ctSaveResultManager.getTargetReporter().addFailId(request.getTargetBillId(), errMsg);
			 return null;
		 }
		 // This key lookup works because preLoadbillObj already converted the key to the reference
		 // field's type, so it can equal the map's keys. For example, a numeric key is compared as
		 // a Long.
		 DynamicObject billData = billResultMap.get(billValue.getBillPkVal());
		 if(billData == null) {
			 // Counts every loaded bill with the same number. If two loaded bills share number
			 // "A001", resultCount becomes 2 and a failure is reported for the target bill.
			 int resultCount = 0;
			 for(DynamicObject Obj : billResultMap.values()) {
				 String number = Obj.getString(billValue.getBillNumberProp());
				 if(StringUtils.equals(billValue.getBillNumberVal(), number)) {
					 billData = Obj;
					 resultCount++;
				 }
			 }
			 if(resultCount > 1) {
				 String errMsg = String.format(ResManager.loadKDString("单据字段“%1$s”关联的单据类型“%2$s”存在多条“%3$s”=“%4$s”的数据。", 
						 "CtSaveBatchbillFieldSetValue_1", BOS_MSERVICE_CTBOTP, new Object[0]),
						 request.getTargetFieldProp().getName(),
						 request.getTargetFieldProp().getBillEntityId(),
						 billValue.getBillNumberProp(),
						 billValue.getBillNumberVal());
				 ctSaveResultManager.getTargetReporter().addFailId(request.getTargetBillId(), errMsg);
				 return null;
			 }
		 }
		 // Reached when neither the key nor the number matched any loaded bill of the group.
		 if(billData == null) {
			 String errMsg = String.format(ResManager.loadKDString("单据字段“%1$s”关联的单据类型“%2$s”不存在“%3$s”=“%4$s”的数据。",
					  "CtSaveBatchbillFieldSetValue_3", BOS_MSERVICE_CTBOTP, new Object[0]),
				 request.getTargetFieldProp().getName(),
				 request.getTargetFieldProp().getBillEntityId(),
				 billValue.getBillNumberProp(),
				 billValue.getBillNumberVal());
			 ctSaveResultManager.getTargetReporter().addFailId(request.getTargetBillId(), errMsg);
		 }
		 return billData;
	 }
	 /**
	  * Builds a map from bill entity number to the loaded bills of that entity, keyed by primary
	  * key.
	  */
	 private Map<String, Map<Object, DynamicObject>> preLoadbillObj(){
		 Map<String, Map<Object, DynamicObject>> billObjGroupMap = new HashMap<>(16);
		 Map<String, List<CtDataRefBillValue>> billItemGroupMap = new HashMap<>(16);
		 for(CtSaveRefBillFieldSetValueRequest request : requests) {
			 CtDataRefBillValue billValue = request.getCtDataRefBillValue();
			 // Groups by the entity id of the target reference field, not by any entity named in
			 // the incoming value.
			 String billEntityNumber = request.getTargetFieldProp().getBillEntityId();
			 RefBillProp targetFieldProp = request.getTargetFieldProp();
			 //将引用主键值转换为指定引用字段类型的值，即对DB中主值进行再加工，例如数值类型转为Long类型
             Object pkValue = targetFieldProp.convertPKValueType(
            		 targetFieldProp.getComplexType(), 
            		 billValue.getBillPkVal());
             // Writes the converted key back into the value object, so that findBillData compares
             // against the converted form.
             billValue.setBillPkVal(pkValue);
			 billValue.setBillEntityNumber(billEntityNumber);
			 List<CtDataRefBillValue> billValueList = billItemGroupMap.getOrDefault(
					 billEntityNumber,
					 new ArrayList<>());
			 billValueList.add(billValue);
			 billItemGroupMap.put(billEntityNumber, billValueList);
		 }
		 for(Map.Entry<String, List<CtDataRefBillValue>> billItemGroupEntry : billItemGroupMap.entrySet()) {
			 String billEntityNumber = billItemGroupEntry.getKey();
			 List<CtDataRefBillValue> billValueList = billItemGroupEntry.getValue();
			 Set<String> numberSet = new HashSet<>(billValueList.size());
			 Set<Object> pkSet = new HashSet<>(billValueList.size());
			 BillEntityType billEntityType = (BillEntityType)EntityMetadataCache.getDataEntityType(billEntityNumber);
			 String billPkProp = billEntityType.getPrimaryKey().getName();
			 String billNumberProp = billEntityType.getBillNo();
			 for(CtDataRefBillValue billValue : billValueList) {
				 // Null bill numbers are left out of the number filter, but the key is always
				 // added.
				 if(billValue.getBillNumberVal() != null) {
					 numberSet.add(billValue.getBillNumberVal());
				 }
				 pkSet.add(billValue.getBillPkVal());
				 // Stores the property names on each value, so that findBillData can read the
				 // number from loaded bills and build its messages.
				 billValue.setBillNumberProp(billNumberProp);
				 billValue.setBillPkProp(billPkProp);
			 }
			 QFilter numberInFilter = new QFilter(billPkProp, "in", pkSet);
			 QFilter pkInFilter = new QFilter(billNumberProp, "in", numberSet);
			 // One query per entity fetches the bills whose key or number is in the collected
			 // sets.
			 Map<Object, DynamicObject> objectDynamicObjectMap = BusinessDataServiceHelper.loadFromCache(
				 billEntityNumber, 
				 new QFilter[] {pkInFilter.or(numberInFilter)});
			 billObjGroupMap.put(billEntityNumber, objectDynamicObjectMap);
		 }
		 return billObjGroupMap;
	 }
}
