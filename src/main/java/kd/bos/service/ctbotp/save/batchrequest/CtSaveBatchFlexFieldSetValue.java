/*
 * Requests are collected for setting flex-field values, and batchDo then fills them in two phases.
 * First it preloads basedata rows for all requests, one cached query per base entity, matching
 * either primary key or number. Then, for each request, it builds a flex dimension object, fills
 * its dimensions from the preloaded rows or raw text values, and saves it through FlexService. The
 * returned flex id is written back into the request. The preload map, keyed by base entity number,
 * is the only state shared between the phases. Unmatched dimensions are either logged or reported
 * as failures of the target bill.
 */
package kd.bos.service.ctbotp.save.batchrequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.FlexEntityType;
import kd.bos.entity.ctbotp.CtFlexItem;
import kd.bos.entity.flex.FlexEntireData;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.flex.FlexService;
import kd.bos.form.operate.webapi.FlexEntityTypeReader;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ctbotp.convert.CtSingleRuleContext;
import kd.bos.service.ctbotp.save.CtSaveResultManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 保存时设置弹性域值批处理
 */
public class CtSaveBatchFlexFieldSetValue {

    /**
     * Resource group passed to every loadKDString call in this class.
     */
    private final static String BOS_MSERVICE_CTBOTP = "bos-mservice-ctbotp";

    private static final Log logger = LogFactory.getLog(CtSaveBatchFlexFieldSetValue.class);

    /**
     * 请求参数集合
     */
    private List<CtSaveFlexFieldSetValueRequest> requests = new ArrayList<>();

    /**
     * 结果管理器
     */
    private CtSaveResultManager ctSaveResultManager;

    /**
     * 构造方法
     *
     * @param ruleContext        转换上下文
     * @param ctSaveResultManager 结果管理器
     */
    public CtSaveBatchFlexFieldSetValue(CtSingleRuleContext ruleContext, CtSaveResultManager ctSaveResultManager) {
        // The rule context is not kept. Only the result manager is stored, and it is used to
        // report target-bill failures.
        this.ctSaveResultManager = ctSaveResultManager;
    }

    /**
     * 获取请求参数集合
     *
     * @return 请求参数集合
     */
    public List<CtSaveFlexFieldSetValueRequest> getRequests() {
        // Returns the internal list itself, so callers add requests to it directly. batchDo
        // processes whatever the list holds when it is called.
        return requests;
    }

    /**
     * 批处理动作
     */
    public void batchDo() {
        // 预加载基础资料数据,思路：汇总基础资料编码，查询基础资料数据缓存
        Map<String, Map<Object, DynamicObject>> flexBaseObjGroupMap = preLoadFlexBaseObj();
        // Requests are handled in list order. When createFlex returns null (missing base property
        // or base value), the request's value is left unchanged.
        for (CtSaveFlexFieldSetValueRequest request : requests) {
            Object flexId = createFlex(request, flexBaseObjGroupMap);
            if (flexId != null) {
                request.setNewValue(flexId);
                request.setValue();
            }
        }
    }

    /**
     * 预加载基础资料数据
     *
     * @return 基础资料数据
     */
    private Map<String, Map<Object, DynamicObject>> preLoadFlexBaseObj() {
        // Outer key is the base entity number. Inner map is the one returned by loadFromCache for
        // that entity.
        Map<String, Map<Object, DynamicObject>> flexBaseObjGroupMap = new HashMap<>(16);
        Map<String, List<CtFlexItem>> baseFlexItemGroupMap = new HashMap<>(16);
        for (CtSaveFlexFieldSetValueRequest request : requests) {
            // Requests lacking a base property key or base object are left out of preloading only.
            // createFlex still runs for them and handles these cases itself.
            String flexBasePropertyKey = request.getTargetFieldProp().getBasePropertyKey();
            if (StringUtils.isBlank(flexBasePropertyKey)) {
                logger.warn("flexBasePropertyKey isBlank");
                continue;
            }

            DynamicObject baseDataObj = request.getActiveRow().getDynamicObject(flexBasePropertyKey);
            if (baseDataObj == null) {
                logger.warn("baseDataObj isBlank");
                continue;
            }

            Map<String, List<CtFlexItem>> flexItemMap = request.getCtDataFlexValue().getFlexItemMap();
            for (Map.Entry<String, List<CtFlexItem>> flexItemEnty : flexItemMap.entrySet()) {
                String baseEntityNum = flexItemEnty.getKey();
                List<CtFlexItem> itemList = flexItemEnty.getValue();
                // 值类型为3的维度不预加载
                if ("3".equals(String.valueOf(itemList.get(0).getItemValueType()))) {
                    continue;
                }
                // Items from all requests sharing a base entity number are merged here, so each
                // base entity is queried only once. Repeated values collapse later in the sets.
                List<CtFlexItem> flexItemList = baseFlexItemGroupMap.getOrDefault(baseEntityNum, new ArrayList<>());
                flexItemList.addAll(itemList);
                baseFlexItemGroupMap.put(baseEntityNum, flexItemList);
            }
        }

        for (Map.Entry<String, List<CtFlexItem>> baseFlexItemGroupEntry : baseFlexItemGroupMap.entrySet()) {
            String baseEntityNum = baseFlexItemGroupEntry.getKey();

            // 取基础资料类型
            boolean dbTypeLong = true;
            // The key type defaults to long. Only a successfully read primary key whose type is
            // not BIGINT switches to string ids. If the lookup or the cast throws, a warning is
            // logged and long ids are kept.
            try {
                BasedataEntityType dataEntityType = (BasedataEntityType) EntityMetadataCache.getDataEntityType(baseEntityNum);
                int dbType = dataEntityType.getPrimaryKey().getDbType();
                if (dbType != java.sql.Types.BIGINT) {
                    dbTypeLong = false;
                }
            } catch (Exception e) {
                // 预留容错，防止异常中断
                logger.warn(e);
            }


            List<CtFlexItem> flexItemList = baseFlexItemGroupEntry.getValue();
            Set<String> numberSet = new HashSet<>(flexItemList.size());
            Set<Object> pkSet = new HashSet<>(flexItemList.size());
            String flexItemPkProp = null;
            String flexItemNumberProp = null;
            for (CtFlexItem flexItem : flexItemList) {
                numberSet.add(flexItem.getItemNumberVal());
                // Example: item value "1001" becomes Long 1001 for BIGINT keys and stays the
                // string "1001" otherwise. With long keys every item value must parse as a long,
                // or parseLong throws.
                pkSet.add(dbTypeLong ? Long.valueOf(String.valueOf(flexItem.getItemValue())) : String.valueOf(flexItem.getItemValue()));
                // The property names are taken from whichever item comes last, so the query relies
                // on all items of one base entity sharing the same pk and number properties.
                flexItemPkProp = flexItem.getItemPkProp();
                flexItemNumberProp = flexItem.getItemNumberProp();
            }
            QFilter numberInFilter = new QFilter(flexItemNumberProp, "in", numberSet);
            QFilter pkInFilter = new QFilter(flexItemPkProp, "in", pkSet);

            // A single OR filter loads rows matching either an id or a number. This lets
            // createFlex fall back to matching by number when the id lookup misses.
            Map<Object, DynamicObject> objectDynamicObjectMap = BusinessDataServiceHelper.loadFromCache(baseEntityNum, new QFilter[]{pkInFilter.or(numberInFilter)});
            flexBaseObjGroupMap.put(baseEntityNum, objectDynamicObjectMap);
        }
        return flexBaseObjGroupMap;
    }


    /**
     * 创建弹性域
     *
     * @param request 请求参数
     * @param flexBaseObjGroupMap 预加载的基础资料数据
     * @return 弹性域值
     */
    private Object createFlex(CtSaveFlexFieldSetValueRequest request, Map<String, Map<Object, DynamicObject>> flexBaseObjGroupMap) {

        // The row's entity name is used below to build the FlexEntityTypeReader.
        String targetEntityType = request.getActiveRow().getDataEntityType().getName();

        // 目标字段必然是弹性域字段
        FlexProp targetFlexProp = request.getTargetFieldProp();
        EntityType entityType = (EntityType) request.getActiveRow().getDataEntityType();

        // 弹性域关联基础资料
        String flexBasePropertyKey = targetFlexProp.getBasePropertyKey();
        IDataEntityProperty iDataEntityProperty = entityType.findProperty(flexBasePropertyKey);

        // A missing base property is only logged. null is returned and no failure is reported for
        // the target bill.
        if (iDataEntityProperty == null) {
            String errMsg = String.format(ResManager.loadKDString("弹性域字段“%1$s”未找到关联基础资料字段“%2$s”。", "CtSaveBatchFlexFieldSetValue_1", BOS_MSERVICE_CTBOTP), targetFlexProp.getName(), flexBasePropertyKey);
            logger.warn(errMsg);
            return null;
        }

        // 目标弹性域字段关联基础资料字段
        BasedataProp flexBasedataProp = (BasedataProp) iDataEntityProperty;

        // 目标弹性域字段关联基础资料字段值
        DynamicObject flexBasedataObj = request.getActiveRow().getDynamicObject(flexBasedataProp);
        if (flexBasedataObj == null) {
            //如果DynamicObject取不到，则尝试通过主键加载
            Object flexBasedataPk = request.getActiveRow().get(flexBasedataProp.getRefIdProp());
            if (flexBasedataPk != null && !StringUtils.isBlank(flexBasedataProp.getBaseEntityId())) {
                flexBasedataObj = BusinessDataServiceHelper.loadSingleFromCache(flexBasedataPk, flexBasedataProp.getBaseEntityId());
            } else {
                logger.warn("flexBasedataPk == null or flexBasedataProp.getBaseEntityId() isBlank ," + "flexBasedataPk = "  + flexBasedataPk + "getBaseEntityId = "  + flexBasedataProp.getBaseEntityId());
            }
        }
        // The base object is still missing. The row is written to the log as JSON, and null is
        // returned without a failure report.
        if (flexBasedataObj == null) {
            logger.warn(SerializationUtils.toJsonString(request.getActiveRow()));
            String errMsg = String.format(ResManager.loadKDString("弹性域字段“%1$s”关联基础资料字段“%2$s”的值为空，可能原因是：数据协同规则中未配置源单的“%3$s”字段映射。", "CtSaveBatchFlexFieldSetValue_6", BOS_MSERVICE_CTBOTP), targetFlexProp.getName(), flexBasePropertyKey, flexBasePropertyKey);
            logger.warn(errMsg);
            return null;
        }

        logger.info("target flexBasedataObj entityNumber is " + flexBasedataObj.getDataEntityType().getName() + " , pk is " + flexBasedataObj.getPkValue());
        // The flex entity type is read from the target prop, the base prop and the concrete base
        // object, so the dimension properties iterated below follow that object.
        FlexEntityTypeReader flexEntityTypeReader = new FlexEntityTypeReader(targetEntityType);

        // 目标弹性域实体类型
        FlexEntityType flexFieldEntityType = flexEntityTypeReader.read(targetFlexProp, flexBasedataProp, flexBasedataObj);

        DynamicObject flexField = new DynamicObject(flexFieldEntityType);
        // 获取弹性域属性集合进行赋值
        DataEntityPropertyCollection properties = flexFieldEntityType.getProperties();
        Map<String, List<CtFlexItem>> flexItemMap = request.getCtDataFlexValue().getFlexItemMap();
        // Each dimension property is filled on its own. A failed dimension is skipped with a log
        // or failure report, and the loop moves on to the rest.
        for (IDataEntityProperty flexItemProp : properties) {
            String key = flexItemProp.getName();
            logger.info("flexItemProp name is :" + key);
            if ("id".equals(key)) {
                continue;
            }

            // 基础资料维度
            if (flexItemProp instanceof BasedataProp) {

                BasedataProp basedataProp = (BasedataProp) flexItemProp;
                // Basedata dimensions are looked up by base entity id in the request's item map,
                // then matched by alias.
                List<CtFlexItem> matchFlexItemList = flexItemMap.get(basedataProp.getBaseEntityId());

                logger.info("flexItemProp is BasedataProp ,entityNumber is :" + basedataProp.getBaseEntityId() + " , basedataProp.getAlias() is " + basedataProp.getAlias());
                // 查找匹配的弹性域字段
                CtFlexItem matchFlexItem = searchMatchFlexItem(flexItemProp, matchFlexItemList);
                if (matchFlexItem == null) {
                    String errMsg = String.format(ResManager.loadKDString("弹性域字段“%1$s”未找到关联维度的基础资料字段“%2$s”。", "CtSaveBatchFlexFieldSetValue_2", BOS_MSERVICE_CTBOTP), targetFlexProp.getName(), basedataProp.getBaseEntityId());
                    logger.warn(errMsg);
                    continue;
                }
                // Preloaded rows are looked up by the item's entity key. A missing or empty map,
                // for example when every item of that entity had value type 3, is reported as a
                // failure of the target bill.
                Map<Object, DynamicObject> baseResultMap = flexBaseObjGroupMap.get(matchFlexItem.getItemEntityKey());
                if (MapUtils.isEmpty(baseResultMap)) {
                    String errMsg = String.format(ResManager.loadKDString("弹性域字段“%1$s”关联维度的基础资料字段“%2$s”不存在“%3$s”=“%4$s”或“%5$s”=“%6$s”的数据。", "CtSaveBatchFlexFieldSetValue_3", BOS_MSERVICE_CTBOTP), targetFlexProp.getName(), basedataProp.getBaseEntityId(), matchFlexItem.getItemPkProp(), matchFlexItem.getItemValue(), matchFlexItem.getItemNumberProp(), matchFlexItem.getItemNumberVal());
                    ctSaveResultManager.getTargetReporter().addFailId(request.getTargetBillId(), errMsg);
                    continue;
                }
                // The item value is tried first as a map key. On a miss, all rows are scanned and
                // compared by number property with the item number. If several rows match, the
                // last one wins.
                DynamicObject dynamicObject = baseResultMap.get(matchFlexItem.getItemValue());
                if (dynamicObject == null) {
                    for (DynamicObject baseObj : baseResultMap.values()) {
                        String number = baseObj.getString(basedataProp.getNumberProp());
                        if (matchFlexItem.getItemNumberVal().equals(number)) {
                            dynamicObject = baseObj;
                        }
                    }
                }
                // Neither the id nor the number matched, so the failure is reported for the target
                // bill and this dimension stays empty.
                if (dynamicObject == null) {
                    String errMsg = String.format(ResManager.loadKDString("弹性域字段“%1$s”关联维度的基础资料字段“%2$s”不存在“%3$s”=“%4$s”的数据。", "CtSaveBatchFlexFieldSetValue_4", BOS_MSERVICE_CTBOTP), targetFlexProp.getName(), basedataProp.getBaseEntityId(), matchFlexItem.getItemNumberProp(), matchFlexItem.getItemNumberVal());
                    ctSaveResultManager.getTargetReporter().addFailId(request.getTargetBillId(), errMsg);
                    continue;

                }
                flexItemProp.setValue(flexField, dynamicObject);
                logger.info("flexItemProp.setValue value is " + dynamicObject.getPkValue());
            } else {
                // 非基础资料维度
                // 过滤，弹性域字段后缀是_id的是不参与赋值的，过滤掉，不影响数据
                if (key.endsWith("_id")) {
                    continue;
                }
                // Text dimensions are looked up in the item map by the property's locale display
                // name, then matched by alias. A miss is only logged.
                String textItemName = flexItemProp.getDisplayName().getLocaleValue();
                List<CtFlexItem> matchFlexItemList = flexItemMap.get(textItemName);
                CtFlexItem matchFlexItem = searchMatchFlexItem(flexItemProp, matchFlexItemList);
                if (matchFlexItem == null) {
                    String errMsg = String.format(ResManager.loadKDString("弹性域字段“%1$s”找不到关联维度名称=“%2$s”的手工输入字段。", "CtSaveBatchFlexFieldSetValue_5", BOS_MSERVICE_CTBOTP), targetFlexProp.getName(), textItemName);
                    logger.warn(errMsg);
                    continue;
                }
                // The raw item value is assigned without any basedata lookup.
                flexItemProp.setValue(flexField, matchFlexItem.getItemValue());
                logger.info("flexItemProp.setValue value is " + matchFlexItem.getItemValue());
            }
        }


        // The flex data is saved even when some dimensions failed or were skipped, so a flex id is
        // still returned. Those failures live only on the target reporter.
        FlexEntireData flexEntireData = new FlexEntireData();
        flexEntireData.setFlexData(flexFieldEntityType, flexField);
        long flexId = FlexService.saveFlexData(flexFieldEntityType, flexEntireData);
        logger.info("FlexService.saveFlexData flexId is " + flexId);
        return flexId;
    }

    /**
     * 找匹配的弹性域字段
     *
     * @param flexItemProp 弹性域字段
     * @param matchFlexItemList 匹配的弹性域字段列表
     * @return 匹配的弹性域字段
     */
    private CtFlexItem searchMatchFlexItem(IDataEntityProperty flexItemProp, List<CtFlexItem> matchFlexItemList) {
        CtFlexItem matchFlexItem = null;
        // A null or empty list yields null, just like a list with no match.
        if (CollectionUtils.isEmpty(matchFlexItemList)) {
            return matchFlexItem;
        }
        for (CtFlexItem flexItem : matchFlexItemList) {
            // The first item whose item id equals the property alias is chosen. StringUtils.equals
            // also treats two nulls as equal.
            if (StringUtils.equals(flexItem.getItemId(), flexItemProp.getAlias())) {
                matchFlexItem = flexItem;
                break;
            }
        }
        return matchFlexItem;
    }
}
