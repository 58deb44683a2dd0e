/*
 * Queries base-data records through cached loaders and reshapes them into id, number and master-id
 * values. The two list methods build the same CtDataBaseDataValue objects. One loads through
 * BusinessDataServiceHelper with a plain property filter; the other passes an org id to
 * BaseDataServiceHelper. The two map methods return id to number, or master id to number. When the
 * primary key is a LongProp, they first parse string ids to Long.
 */
package kd.bos.service.ctbotp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.ctbotp.CtDataBaseDataValue;
import kd.bos.entity.ctbotp.constants.CtBillPropEnum;
import kd.bos.entity.property.LongProp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

public class CtBaseDataHelper {

	/**
	 * 根据字段动态获取基础资料信息
	 */
	public static List<CtDataBaseDataValue> getBaseDataInfosByNumber(BasedataEntityType bdType, String propName,
			Object filterList) {
		String bdName = bdType.getName();
		String numberProperty = bdType.getNumberProperty();
		QFilter[] filter = new QFilter[1];
		filter[0] = new QFilter(propName, "in", filterList);
		Map<Object, DynamicObject> dynamicObjectMap = BusinessDataServiceHelper.loadFromCache(bdName, numberProperty,
				filter);
		List<CtDataBaseDataValue> ctDataBaseDataValues = new ArrayList<>(16);
		for (Map.Entry<Object, DynamicObject> entry : dynamicObjectMap.entrySet()) {
			DynamicObject dynamicObject = entry.getValue();
			CtDataBaseDataValue ctDataBaseDataValue = new CtDataBaseDataValue();
			Object num = dynamicObject.get(numberProperty);
			// The map key is the record's primary key, turned into text with String.valueOf.
			ctDataBaseDataValue.setId(String.valueOf(entry.getKey()));
			ctDataBaseDataValue.setNumber(String.valueOf(num));
			// A master id is set only when the type has a non-zero master id type, a master id
			// property name, and a non-null value. Otherwise it stays unset on the value object.
			if (bdType.getMasteridType() != 0 && StringUtils.isNotEmpty(bdType.getMasteridPropName())
					&& dynamicObject.get(bdType.getMasteridPropName()) != null) {
				ctDataBaseDataValue.setMasterId(String.valueOf(dynamicObject.get(bdType.getMasteridPropName())));
			}
			ctDataBaseDataValues.add(ctDataBaseDataValue);
		}
		return ctDataBaseDataValues;
	}

	/**
	 * 根据对象信息动态获取基础资料信息
	 */
	public static List<CtDataBaseDataValue> getBaseDataInfoByBusinessData(BasedataEntityType bdType, Long orgId,
			String propName, Object filterList) {
		String bdName = bdType.getName();
		String numberProperty = bdType.getNumberProperty();
		QFilter filter = new QFilter(propName, "in", filterList);
		// Besides the same "in" filter, the org-scoped loader receives orgId and propName.
		Map<Object, DynamicObject> dynamicObjectMap = BaseDataServiceHelper.queryBaseDataFromCache(bdName, orgId,
				filter, propName);
		List<CtDataBaseDataValue> ctDataBaseDataValues = new ArrayList<>(16);
		for (Map.Entry<Object, DynamicObject> entry : dynamicObjectMap.entrySet()) {
			DynamicObject dynamicObject = entry.getValue();
			CtDataBaseDataValue ctDataBaseDataValue = new CtDataBaseDataValue();
			Object num = dynamicObject.get(numberProperty);
			ctDataBaseDataValue.setId(String.valueOf(entry.getKey()));
			ctDataBaseDataValue.setNumber(String.valueOf(num));
			if (bdType.getMasteridType() != 0 && StringUtils.isNotEmpty(bdType.getMasteridPropName())
					&& dynamicObject.get(bdType.getMasteridPropName()) != null) {
				ctDataBaseDataValue.setMasterId(String.valueOf(dynamicObject.get(bdType.getMasteridPropName())));
			}
			ctDataBaseDataValues.add(ctDataBaseDataValue);
		}
		return ctDataBaseDataValues;
	}

	public static HashMap<String, String> getBaseDataSet(CtBillPropEnum ctBillPropEnum, BasedataEntityType bdType,
			String propName, Set<String> filterList) {
		HashMap<String, String> idNumber = new HashMap<>(8);
		QFilter[] filter = new QFilter[1];
		// Only the ID case fills the filter. For other enum values filter[0] is still null when
		// the array reaches the loader.
		if (ctBillPropEnum.name().equals(CtBillPropEnum.ID.name())) {
			if (bdType.getPrimaryKey() instanceof LongProp) {
				// The ids are parsed so their type matches a Long key: {"101","102"} becomes
				// [101L, 102L]. A non-numeric string throws NumberFormatException.
				List<Long> ids = filterList.stream().map(Long::parseLong).collect(Collectors.toList());
				filter[0] = new QFilter(propName, "in", ids);
			} else {
				filter[0] = new QFilter(propName, "in", filterList);
			}
		}
		String bdName = bdType.getName();
		String numberProperty = bdType.getNumberProperty();
		Map<Object, DynamicObject> dynamicObjectMap = BusinessDataServiceHelper.loadFromCache(bdName, numberProperty,
				filter);
		for (Map.Entry<Object, DynamicObject> entry : dynamicObjectMap.entrySet()) {
			// Entries with a blank key are skipped.
			if (StringUtils.isBlank(entry.getKey())) {
				continue;
			}
			// A record with key 101 and number "A01" becomes the entry "101" -> "A01".
			idNumber.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue().get(numberProperty)));
		}
		return idNumber;
	}

	public static HashMap<String, String> getBaseDataMasterId(BasedataEntityType bdType, Set<String> filterList) {
		HashMap<String, String> masterIdidNumber = new HashMap<>(8);
		QFilter[] filter = new QFilter[1];
		String masterIdProp = bdType.getMasteridPropName();
		// This returns null, not an empty map, when the type has no master id property, so callers
		// must check for null.
		if (StringUtils.isEmpty(masterIdProp)) {
			return null;
		} else {
			if (bdType.getPrimaryKey() instanceof LongProp) {
				List<Long> ids = filterList.stream().map(Long::parseLong).collect(Collectors.toList());
				// Unlike getBaseDataSet, this filters on the primary key's own name rather than on
				// a caller-supplied property.
				filter[0] = new QFilter(bdType.getPrimaryKey().getName(), "in", ids);
			} else {
				filter[0] = new QFilter(bdType.getPrimaryKey().getName(), "in", filterList);
			}
		}
		String bdName = bdType.getName();
		String masteridPropName = bdType.getMasteridPropName();
		Map<Object, DynamicObject> dynamicObjectMap = BusinessDataServiceHelper.loadFromCache(bdName, masteridPropName,
				filter);
		for (Map.Entry<Object, DynamicObject> entry : dynamicObjectMap.entrySet()) {
			if (StringUtils.isBlank(entry.getKey())) {
				continue;
			}
			// Keys are master ids, so records that share a master id collapse into one entry, and
			// the last one iterated wins.
			masterIdidNumber.put(String.valueOf(entry.getValue().get(masteridPropName)),
					String.valueOf(entry.getValue().get(bdType.getNumberProperty())));
		}
		return masterIdidNumber;
	}

}
