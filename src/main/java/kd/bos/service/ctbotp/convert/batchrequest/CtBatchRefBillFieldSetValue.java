/*
 * Collects reference-bill field requests and loads every referenced bill with one query per bill
 * entity. It then refreshes each request's bill number from the loaded bill and writes the
 * reference value into the target row. Callers fill the list returned by getRequests() and then
 * call batchDo. batchDo builds the grouped bill map through preLoadRefBillObj, and
 * fillBillValueData reads from that map. Other helpers resolve an organisation field, compare
 * source and target organisations, group requests by organisation and build display text for base
 * data and bill ids.
 */
package kd.bos.service.ctbotp.convert.batchrequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.ctbotp.CtDataEntityFieldValue;
import kd.bos.entity.ctbotp.CtDataRefBillValue;
import kd.bos.entity.ctbotp.CtFieldMapItem;
import kd.bos.entity.ctbotp.runtime.CtReportManager;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.RefBillProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ctbotp.convert.CtSingleRuleContext;
import kd.bos.service.ctbotp.convert.CtSingleRuleResultManager;
import kd.bos.service.ctbotp.convert.compiler.AbstractCtEntityMap;
import kd.bos.service.ctbotp.convert.compiler.CtLinkEntityMap;
import kd.bos.service.ctbotp.convert.getvaluemode.ICtGetValueMode;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 按照引用单据字段批量赋值
 * 
 *
 */
public class CtBatchRefBillFieldSetValue {
    private static final Log log = LogFactory.getLog(CtBatchOrgSeprFieldSetValue.class);
    private static final String BOS_MSERVICE_OPERATION = "bos-mservice-botp";
    private CtSingleRuleContext ruleContext;
    private CtSingleRuleResultManager ruleResultManager;
    
    /**
     * Reporter taken from the convert result manager when the object is built.
     */
    private CtReportManager reportManager;
    private boolean fail = false;
    private AbstractCtEntityMap linkEntityMap;
    private BillEntityType sourceMainType;
    private BillEntityType targetMainType;
    /**
     * Callers add requests here through getRequests() before batchDo runs; values are written in
     * list order.
     */
    private List<CtRefBillFieldSetValueRequest> requests = new ArrayList<>();
    public CtBatchRefBillFieldSetValue(CtSingleRuleContext ruleContext, CtSingleRuleResultManager ruleResultManager,AbstractCtEntityMap linkEntityMap) {
        this.ruleContext = ruleContext;
        this.ruleResultManager = ruleResultManager;
        this.reportManager = ruleResultManager.getConvertResultManager().getReporter();
        this.linkEntityMap = linkEntityMap;
        this.sourceMainType = ruleContext.getContext().getSourceMainType();
        this.targetMainType = ruleContext.getContext().getTargetMainType();
        // Picks the source entity for the link: the link entity key for a CtLinkEntityMap,
        // otherwise the sub-entry overrides the entry, which overrides the main type. For example,
        // entry "a" with sub-entry "b" gives entity "b".
        EntityType linkEntity =  this.sourceMainType;
        if(linkEntityMap instanceof CtLinkEntityMap)
        {
            linkEntity = ruleContext.getContext().getSourceMainType().getAllEntities().get(((CtLinkEntityMap)linkEntityMap).getSourceLinkEntityKey());
        }
        else
        {
            if(StringUtils.isNotBlank(linkEntityMap.getSourceEntryKey()))
                linkEntity = this.sourceMainType.getAllEntities().get(linkEntityMap.getSourceEntryKey());
            if(StringUtils.isNotBlank(linkEntityMap.getSourceSubEntryKey()))
                linkEntity = this.sourceMainType.getAllEntities().get(linkEntityMap.getSourceSubEntryKey());
        }
        this.fail = false;
    }
    
    public BillEntityType getSourceMainType() {
        return sourceMainType;
    }
    public BillEntityType getTargetMainType() {
        return targetMainType;
    }
    
    public List<CtRefBillFieldSetValueRequest> getRequests() {
        return requests;
    }
    
    public boolean isFail() {
        return fail;
    }

    /**
     * Loads all referenced bills first, then gives each request with a reference value a fresh
     * field value and writes it to its active row.
     */
    public void batchDo()
    {
       
        // The preload must run before the loop, because fillBillValueData only reads from this map
        // and never queries.
        Map<String, Map<Object, DynamicObject>> itemBillObjGroupMap = preLoadRefBillObj();
        for(CtRefBillFieldSetValueRequest request : requests)
        {
            if(request.getRefBillValue() == null){
                continue;
            }
           // A false result means the bill was not found by primary key, so the target field is
           // left untouched.
           boolean resultState = fillBillValueData(request,itemBillObjGroupMap);
           if(!resultState){
               continue;
            }
           CtDataEntityFieldValue ctDataEntityFieldValue = new CtDataEntityFieldValue();
           ctDataEntityFieldValue.setRefBillValue(request.getRefBillValue());
           request.setNewValue(ctDataEntityFieldValue);
           request.setValue();
        }
       
    }


    // 预加载引用单据，按单据实体分组
    private Map<String, Map<Object, DynamicObject>> preLoadRefBillObj() {
        // 引用单据分组
        Map<String, Map<Object, DynamicObject>> billObjGroupMap = new HashMap<>(requests.size());
        // Groups reference values by bill entity number. Requests with no value or a blank entity
        // number are never queried.
        Map<String, List<CtDataRefBillValue>> billGroupMap = new HashMap<>(requests.size());
        for (CtRefBillFieldSetValueRequest request : requests) {
            CtDataRefBillValue refBillValue = request.getRefBillValue();
            if (refBillValue == null) {
                continue;
            }
            String billEntityNum = refBillValue.getBillEntityNumber();
            if (StringUtils.isBlank(billEntityNum)) {
                continue;
            }
            // Two requests on the same entity end up in one list, so that entity is queried once.
            List<CtDataRefBillValue> billValueList = billGroupMap.getOrDefault(billEntityNum, new ArrayList<>());
            billValueList.add(refBillValue);
            billGroupMap.put(billEntityNum, billValueList);
        }

        // 预加载
        for (Map.Entry<String, List<CtDataRefBillValue>> billGroupEntry : billGroupMap.entrySet()) {
            String billEntityNum = billGroupEntry.getKey();
            List<CtDataRefBillValue> billValueList = billGroupEntry.getValue();
            // Sets drop repeated numbers and keys, so duplicate references add nothing to the
            // query.
            Set<String> numberSet = new HashSet<>(billValueList.size());
            Set<Object> pkSet = new HashSet<>(billValueList.size());
            String billPkProp = null;
            String billNumberProp = null;
            for (CtDataRefBillValue refBillValue : billValueList) {
                numberSet.add(refBillValue.getBillNumberVal());
                pkSet.add(refBillValue.getBillPkVal());
                // The field names come from the last value in the group, so all values of one
                // entity are expected to share the same key and number field names.
                billPkProp = refBillValue.getBillPkProp();
                billNumberProp = refBillValue.getBillNumberProp();
            }
            // One query matches by primary key OR by bill number, so a bill is loaded when either
            // value matches.
            QFilter numberInFilter = new QFilter(billNumberProp, "in", numberSet);
            QFilter pkInFilter = new QFilter(billPkProp, "in", pkSet);
            Map<Object, DynamicObject> objectDynamicObjectMap = BusinessDataServiceHelper.loadFromCache(billEntityNum,
                new QFilter[]{pkInFilter.or(numberInFilter)});

            billObjGroupMap.put(billEntityNum, objectDynamicObjectMap);
        }

        return billObjGroupMap;
    }
    
    /**
     * Returns true for a blank entity number, so the existing value is still written. Returns
     * false when no bill is found by key. Otherwise it replaces the bill number with the one
     * stored on the loaded bill.
     */
    private boolean fillBillValueData(  CtRefBillFieldSetValueRequest request,Map<String, Map<Object, DynamicObject>> itemBillObjGroupMap ){
        CtDataRefBillValue refBillValue = request.getRefBillValue();
        String billEntityNum = refBillValue.getBillEntityNumber();
        if (StringUtils.isBlank(billEntityNum)) {
            return true;
        }
        // Never null here: the preload put an entry for every non-null value with a non-blank
        // entity number.
        Map<Object, DynamicObject> billResultMap = itemBillObjGroupMap.get(billEntityNum);
        // The lookup uses the primary key only, so a bill that was matched by number alone is not
        // found here.
        DynamicObject billData = billResultMap.get(refBillValue.getBillPkVal());
        if(billData == null){
            log.info("billData is null ");
            return false;
        }else {
            // 更新单据编号
            String billNumberProp = refBillValue.getBillNumberProp();
            refBillValue.setBillNumberVal(billData.getString(billNumberProp));
        }
        return true;
    }
    
    /**
     * Returns a copy of the requests that still need handling. Requests whose source and target
     * organisations match get the source reference id written at once and are dropped from the
     * copy.
     */
    private List<CtRefBillFieldSetValueRequest> findOrgChangedRequests(CtRefBillFieldGroupKey fldGroupKey, List<CtRefBillFieldSetValueRequest> fldRequests, String useOrgFld) {
        List<CtRefBillFieldSetValueRequest> changeOrgRequests = new ArrayList<>(fldRequests);
        CtFieldMapItem fieldMapItem = fldRequests.get(0).getFieldMapItem();
        
        // 先判断是否要执行组织分组逻辑
        ICtGetValueMode srcOrg_GetHandler = changeOrgRequests.get(0).getSrcOrg_GetHandler();
        // Without a source-organisation getter, no organisation comparison is done and every
        // request is returned.
        if(srcOrg_GetHandler == null)
            return changeOrgRequests;
        
        // 判断是否是同一个依赖实体，如果不是不走赋值逻辑
        BillEntityType refBillType = getSrcFldRefType(fieldMapItem, fldGroupKey.getTargetFieldRefType());
        // When the source field refers to a different bill entity than the target field, every
        // request is returned unchanged.
        if(! StringUtils.equals(refBillType.getName(), fldGroupKey.getTargetFieldRefType().getName()))
            return changeOrgRequests;
        
        // 源组织与目标组织相同的请求直接携带源值
        RowDataModel rowDataModel = new RowDataModel(fldGroupKey.getTargetFieldProp().getParent().getName(), targetMainType);
        String useOrgFld_Id = useOrgFld + "_id";
        for(CtRefBillFieldSetValueRequest fldRequest : fldRequests) {
            // The source organisation is read from the first source row of each request.
            Long srcOrgId = (Long) srcOrg_GetHandler.getValue(linkEntityMap.getBaseDataPropInfoMap(), linkEntityMap.getSrcFldPropertys(), fldRequest.getSourceRows().get(0));
            // A missing id on either side counts as 0, so two missing organisations compare equal.
            if(srcOrgId == null)
                srcOrgId = 0L;
            Long targetOrgId = (Long)rowDataModel.getValue(useOrgFld_Id);
            if(targetOrgId == null)
                targetOrgId = 0L;
            
            // Example: source organisation 100 and target 100 give 0, so the source id is carried
            // over.
            if(Long.compare(srcOrgId, targetOrgId) ==0 ) {
                fldRequest.setTargetRefId(CtDataEntityFieldValue.CreateSimpleValue(String.valueOf(fldRequest.getSourceRefId())));
                fldRequest.setValue();
                changeOrgRequests.remove(fldRequest);
            }
        }
        
        return changeOrgRequests;
    }
    
    /**
     * Constant, formula and condition mappings have no source field, so the target field's
     * reference type is used. Every other mapping reads the type from the source field.
     */
    private BillEntityType getSrcFldRefType(CtFieldMapItem fieldMapItem,BillEntityType targetFldRefType) {
        BillEntityType refBDType = null;
        switch(fieldMapItem.getCtFieldConvertType()) {
            case CONSTANT:
            case Formula:
            case ByCondition:
                    //这三种情况直接根据目标字段来取值
                    refBDType = targetFldRefType;
                    break;
            default:
                //根据源字段来获取
                {
                    IDataEntityProperty srcFieldProp = sourceMainType.findProperty(fieldMapItem.getSourceFieldKey());
                    // The cast expects the source field to be a RefBillProp.
                    BillEntityType srcRefType = (BillEntityType)((RefBillProp)srcFieldProp).getComplexType();
                    refBDType = srcRefType;
                }
                break;
        }
        
        return refBDType;
    }
    
  
    
    /**
     * 按启用组织分组
     * @param targetFieldProp
     * @param useOrgPropName
     * @param requests
     * @return 按组织id分组的请求
     */
    private Map<Long, List<CtRefBillFieldSetValueRequest>> groupByOrg(RefBillProp targetFieldProp, String useOrgPropName,
        List<CtRefBillFieldSetValueRequest> requests) {
        // Requests whose organisation value is missing are grouped under key 0.
        Map<Long, List<CtRefBillFieldSetValueRequest>> dctByUseOrg = new HashMap<>();
        
        RowDataModel rowDataModel = new RowDataModel(targetFieldProp.getParent().getName(), this.targetMainType);
        for(CtRefBillFieldSetValueRequest request : requests) {
            DynamicObject useOrg = (DynamicObject)rowDataModel.getValue(useOrgPropName);
            Long useOrgId = 0L;
            if(useOrg != null)
                useOrgId = (Long)useOrg.getPkValue();
            if(!dctByUseOrg.containsKey(useOrgId)){
                dctByUseOrg.put(useOrgId, new ArrayList<>());
            }
            dctByUseOrg.get(useOrgId).add(request);
        }
        
        return dctByUseOrg;
    }
    
    
    
    /**
     * Writes each request's source reference id, as a string, as its target value.
     */
    private void setSrcFieldValue(List<CtRefBillFieldSetValueRequest> requests) {
        for(CtRefBillFieldSetValueRequest request : requests) {
            request.setTargetRefId(CtDataEntityFieldValue.CreateSimpleValue(String.valueOf(request.getSourceRefId())));
            request.setValue();
        }        
    }
    
    
    
    /**
     * Prefers the field's own organisation property, then the target bill's main organisation, and
     * returns null when neither is set.
     */
    private String getUseOrgFieldKey(RefBillProp targetFieldProp) {
        if(StringUtils.isNotBlank(targetFieldProp.getOrgProp())) {
            return targetFieldProp.getOrgProp();
        }else if(StringUtils.isNotBlank(targetMainType.getMainOrg())) {
            return targetMainType.getMainOrg();
        }
        return null;
    }

    /**
     * Returns null for a null id. Returns the display value when the record loads from cache.
     * Otherwise it falls back to the id as a string, e.g. 42 gives "42".
     */
    private String getBDDisplayValue(BasedataProp bdProp,Object id) {
        if(id == null)
            return null;
        final DynamicObjectType bdType = bdProp.getDynamicComplexPropertyType();
        final Map<Object, DynamicObject> objs = BusinessDataReader.loadFromCache(new Object[] { id },
            bdType);
        if (!objs.isEmpty() && objs.containsKey(id)) {
            return bdProp.getDisplayValue(objs.get(id));
        }
        return String.valueOf(id);
    }
    
    /**
     * Same lookup as getBDDisplayValue but for a referenced bill: display value if cached, else
     * the id as text.
     */
    private String getBillDisplayValue(RefBillProp refBillProp,Object id) {
        if(id == null)
            return null;
        final DynamicObjectType bdType = refBillProp.getDynamicComplexPropertyType();
        final Map<Object, DynamicObject> objs = BusinessDataReader.loadFromCache(new Object[] { id },
            bdType);
        if (!objs.isEmpty() && objs.containsKey(id)) {
            return refBillProp.getDisplayValue(objs.get(id));
        }
        return String.valueOf(id);
    }
    
}
