/*
 * Exposes tenant data to the CT side as open API endpoints under /openapi/ctbotp. Two endpoints
 * list business objects from bos_entityobject through one shared query that differs only in
 * whether the botp flag is required. Another returns a runtime app tree whose root is labelled
 * with the tenant. getBillData loads one bill, flattens its header and each entry row into
 * CtTrackDataEntity objects, turns every field into display text through getFieldValue and
 * getBaseDataName, and returns the whole structure as a JSON string.
 */
package kd.bos.service.ctbotp.openapi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.validation.constraints.NotNull;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.LinkEntryType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.TreeEntryType;
import kd.bos.entity.ctbotp.CtBizAppTreeBuilder;
import kd.bos.entity.ctbotp.CtTrackDataEntity;
import kd.bos.entity.ctbotp.CtTrackEntityField;
import kd.bos.entity.ctbotp.dto.CtBotpEntityDto;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.PictureProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiGetMapping;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

@ApiController(value = "bos", desc = "租户数据获取")
@ApiMapping("/openapi/ctbotp")
public class CTBotpOpenApiUtils implements Serializable {
	
	/**
	 * The resource project name used for every localized message in this class.
	 */
	private static final String BOS_MSERVICE_CTBOTP = "bos-mservice-ctbotp";

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 255449131436879641L;

	private static Log log = LogFactory.getLog(CTBotpOpenApiUtils.class);

	 /**
     * 获取启用BOTP的业务对象信息
     */
    @ApiGetMapping(value = "/getEntityObject", desc = "获取所有业务对象信息")
    public CustomApiResult<List<CtBotpEntityDto>> getEntityObject() {
    	// Only objects with botp = 1 are listed, and an empty result is reported as failure code
    	// 10000 instead of an empty success.
    	List<CtBotpEntityDto> list = getAllEntityObject(false);
        if (list.size() > 0) {
            return CustomApiResult.success(list);
        }
        return CustomApiResult.fail("10000", ResManager.loadKDString("获取跨租户BOTP业务对象失败。", "CTBotpOpenApiUtils_0",
				BOS_MSERVICE_CTBOTP));
    }


    /**
     * 获取业务对象信息，isAll为false时仅取启用BOTP的
     */
    private List<CtBotpEntityDto> getAllEntityObject(boolean isAll) {
        // Each listed object must be a BillFormModel or BaseFormModel and must have a dentityid;
        // the botp filter is added only when isAll is false.
        List<CtBotpEntityDto> list = new ArrayList<CtBotpEntityDto>(16);
        String selectPropStr = "id,number,name,bizappid,appid";

        // 筛选modeltype 仅为 BillFormModel、BaseFormModel的单据
        Set<String> modelTypes = new HashSet<String>(2);
        modelTypes.add("BillFormModel");
        modelTypes.add("BaseFormModel");
        Set<QFilter> qFilters = new HashSet<QFilter>();

        // 是否筛选botp
        if (!isAll) {
            qFilters.add( new QFilter("botp", "=", "1"));
        }
        qFilters.add(new QFilter("modeltype", "in", modelTypes));
        qFilters.add(new QFilter("dentityid", "is not null", null));

        DynamicObject[] entityObjects = BusinessDataServiceHelper.load("bos_entityobject",
        		selectPropStr, qFilters.toArray(new QFilter[0]));
        DynamicObject object;
        CtBotpEntityDto dto;

        // Null entries are skipped, and an object without a bizappid still yields a DTO with only
        // id, number and name set.
        for (DynamicObject dynamicObject : entityObjects) {
            dto = new CtBotpEntityDto();
            if (dynamicObject != null) {
                dto.setId(dynamicObject.getString("id"));
                dto.setNumber(dynamicObject.getString("number"));
                // The name is read as an OrmLocaleValue and reduced to the text of the current
                // locale.
                dto.setName(((OrmLocaleValue) dynamicObject.get("name")).getLocaleValue());
                object = (DynamicObject) dynamicObject.get("bizappid");
                if (object != null) {
                    dto.setBizAppId(String.valueOf(object.getPkValue()));
                    dto.setBizAppIdName(object.getString("name"));
                    // The cloud number and name are read through the bizcloud property of the
                    // bizappid reference.
                    dto.setBizcloudNumber(object.getString("bizcloud.number"));
                    dto.setBizcloudName(object.getString("bizcloud.name"));
                }
                list.add(dto);
            }
        }
        return list;
    }


    /**
     * 获取所有业务对象信息
     */
    @ApiGetMapping(value = "/getAllEntityObject", desc = "获取所有业务对象信息")
    public CustomApiResult<List<CtBotpEntityDto>> getAllEntityObject() {
    	// Runs the same query without the botp filter, and an empty result also fails with code
    	// 10000.
    	List<CtBotpEntityDto> list = getAllEntityObject(true);
        if (list.size() > 0) {
            return CustomApiResult.success(list);
        }
        return CustomApiResult.fail("10000", ResManager.loadKDString("获取所有业务对象信息。", "CTBotpOpenApiUtils_4",
				BOS_MSERVICE_CTBOTP));
    }

	/**
	 * 获取所有云应用
	 */
	@ApiGetMapping(value = "/getTreeNode", desc = "获取所有云应用")
	public CustomApiResult<CtBizAppTreeBuilder> getTreeNode(
			@NotNull @ApiParam(value = "租户",required = true) String tenant,
			@NotNull @ApiParam(value = "当前账套",required = true) String accountId) {
		// The tenant string is used only to label the root node.
		CtBizAppTreeBuilder rootNode = buildTreeNodes(tenant);

		if (rootNode != null) {
			return CustomApiResult.success(rootNode);
		}
		return CustomApiResult.fail("10000", ResManager.loadKDString("获取所有云应用失败。", "CTBotpOpenApiUtils_1",
				BOS_MSERVICE_CTBOTP));
	}


	/**
	 * 获取单据数据
	 */
	@ApiPostMapping(value = "/getBillData", desc = "获取表单数据")
	public CustomApiResult<String> getBillData(@ApiParam("表单标识") String entityNumber, @ApiParam("单据id") Long id) {

		// An id with no matching bill of that entity yields failure code 10001.
		DynamicObject data = BusinessDataServiceHelper.loadSingle(id, entityNumber);
		if (data == null) {
			return CustomApiResult.fail("10001", ResManager.loadKDString("获取表单数据失败。", "CTBotpOpenApiUtils_2",
					BOS_MSERVICE_CTBOTP));
		}

		// The cast requires entityNumber to name a bill entity type.
		BillEntityType datatype = (BillEntityType) data.getDynamicObjectType();

		CtTrackDataEntity ctTrackDataEntity = buildCtTrackDataEntity(data, datatype);
		// 处理分录实体
		Map<String, EntityType> allEntities = datatype.getAllEntities();
		// Keyed by entry key: for example, an entry k with three rows maps to a list of three
		// CtTrackDataEntity objects in row order.
		Map<String, List<CtTrackDataEntity>> ctTrackDataEntrys = new HashMap<>(allEntities.size());
		for (Map.Entry<String, EntityType> entity : allEntities.entrySet()) {
			EntityType entityType = entity.getValue();
			// getAllEntities also holds the header, subentries, link entries and tree entries;
			// isNotEntryType is true for those, so only plain entries are flattened here.
			if (isNotEntryType(entityType)) {
				continue;
			}
			String entryKey = entity.getKey();

			// 处理分录行
			List<CtTrackDataEntity> ctTrackDataEntryList = new LinkedList<>();
			// Each plain entry is read from the bill object by its key as a collection of rows.
			DynamicObjectCollection entryDyns = (DynamicObjectCollection) data.get(entryKey);
			for (DynamicObject entryDyn : entryDyns) {
				CtTrackDataEntity ctTrackDataEntry = buildCtTrackDataEntity(entryDyn, entityType);
				ctTrackDataEntryList.add(ctTrackDataEntry);
			}

			ctTrackDataEntrys.put(entryKey, ctTrackDataEntryList);
		}

		// The entries are attached to the header object, so the JSON nests every row under one
		// root.
		ctTrackDataEntity.setEntityEntrys(ctTrackDataEntrys);

		return CustomApiResult.success(SerializationUtils.toJsonString(ctTrackDataEntity));
	}

	/*
	 * 构建ctTrackDataEntity对象
	 */
	private CtTrackDataEntity buildCtTrackDataEntity(DynamicObject data, EntityType datatype) {
        CtTrackDataEntity ctTrackDataEntity = new CtTrackDataEntity();
        // The header and the entry rows both use this method; the entity key is the type name, and
        // a missing display name becomes an empty string.
        ctTrackDataEntity.setEntityKey(datatype.getName());
		ctTrackDataEntity.setEntityName(datatype.getDisplayName() == null ? "" : datatype.getDisplayName().getLocaleValue());

        List<CtTrackEntityField> ctTrackEntityFieldList = new LinkedList<>();

        // 处理字段
        for (Map.Entry<String, IDataEntityProperty> field : datatype.getFields().entrySet()) {
            String fieldKey = field.getKey();
            IDataEntityProperty prop = field.getValue();
            CtTrackEntityField ctTrackEntityField = new CtTrackEntityField();
            ctTrackEntityField.setFieldKey(fieldKey);
			ctTrackEntityField.setName(prop.getDisplayName() == null ? "" : prop.getDisplayName().getLocaleValue());

            String value = getFieldValue(data, prop, fieldKey);
            ctTrackEntityField.setValue(value);
            ctTrackEntityFieldList.add(ctTrackEntityField);
        }
        ctTrackDataEntity.setFieldList(ctTrackEntityFieldList);
        return ctTrackDataEntity;

	}

	/*
	 * 获取字段值
	 */
	private String getFieldValue(DynamicObject data, IDataEntityProperty property, String fieldKey) {
		// Entry, picture and attachment fields always yield the empty string.
		String value = "";
		// 不处理分录、图片、附件
		if ((property instanceof EntryProp) || (property instanceof PictureProp)
				|| (property instanceof AttachmentProp)) {
			return value;
		}
		if (property instanceof BasedataProp) {
			DynamicObject basedata = (DynamicObject) data.get(fieldKey);
			value = getBaseDataName(basedata);
		} else if (property instanceof MulBasedataProp) {
			// Each row of a multi-basedata field holds the referenced record under fbasedataid,
			// and the names are joined with a trailing separator: A and B give "A;B;".
			MulBasedataDynamicObjectCollection MBDCollection = (MulBasedataDynamicObjectCollection) data.get(fieldKey);
			StringBuilder str = new StringBuilder();
			for (DynamicObject dyn : MBDCollection) {
				DynamicObject basedata = (DynamicObject) dyn.get("fbasedataid");
				str.append(getBaseDataName(basedata)).append(";");
			}
			value = str.toString();
		} else if (property instanceof MuliLangTextProp) {
			// Multi-language text is reduced to the current locale, and a null locale value
			// becomes empty.
			String localeValue = ((OrmLocaleValue) data.get(fieldKey)).getLocaleValue();
			value = localeValue == null ? "" : localeValue;
		} else {
			// All other fields use DynamicObject.getString.
			value = data.getString(fieldKey);
		}
		return value;
	}

	/*
	 * 获取基础资料名称，无名称时取id
	 */
	private String getBaseDataName(DynamicObject basedata) {
		ILocaleString localeName = null;
		// A missing reference gives the empty string.
		if (basedata == null) {
			return "";
		}
		try {
			// An error while reading the localized name is logged and treated as no name, so the
			// id string is returned instead.
			localeName = basedata.getLocaleString("name");
		} catch (Exception error) {
			log.error(error);
		}
		return localeName != null ? localeName.getLocaleValue() : basedata.getString("id");
	}

	/**
	 * True for the bill header, subentries, link entries and tree entries, which are the types
	 * getBillData skips.
	 */
	private boolean isNotEntryType(EntityType entityType) {
		return entityType instanceof BillEntityType || entityType instanceof SubEntryType || entityType instanceof LinkEntryType ||
				entityType instanceof TreeEntryType;
	}

	/**
	 * 构造实体树节点
	 */
	private CtBizAppTreeBuilder buildTreeNodes(String tenant) {
		String data = tenant;
		// The tree is built in runtime mode, and then its root is relabelled: id rootNode, no
		// parent, opened, with the localized cloud label followed by the tenant in parentheses,
		// for example label(T1).
		CtBizAppTreeBuilder bizAppTreeBuilder = new CtBizAppTreeBuilder();
		bizAppTreeBuilder.setRuntime(true);

		TreeNode root = bizAppTreeBuilder.buildTree();
		root.setId("rootNode");
		String text = ResManager.loadKDString("业务云", "CTBotpOpenApiUtils_3",
				BOS_MSERVICE_CTBOTP);
		text = text + "(" + data + ")";
		root.setText(text);
		root.setParentid("");
		root.setIsOpened(true);
		bizAppTreeBuilder.setRootNode(root);
		return bizAppTreeBuilder;
	}
}
