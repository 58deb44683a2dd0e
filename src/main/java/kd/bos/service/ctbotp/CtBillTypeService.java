/*
 * Answers bill-type questions for one entity. existBillTypeField reports whether the entity's main
 * type declares a bill-type property. loadBillTypeObjs returns the bill-type records bound to the
 * form as an ordered map from id to DTO, and it marks disabled types in their names.
 */
package kd.bos.service.ctbotp;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ctbotp.dto.CtBillTypeDto;
import kd.bos.entity.property.BillTypeProp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * @Description: 单据类型相关的服务类
 */
public class CtBillTypeService {
	private static final String BOS_MSERVICE_CTBOTP = "bos-mservice-ctbotp";
	private static final String ENABLE = "enable";
	private static final String NUMBER = "number";
	private static final String NAME = "name";

	public boolean existBillTypeField(String entityNumber) {
		MainEntityType mainType = null;
		// A blank number leaves mainType null, so the method returns false.
		if (StringUtils.isNotBlank(entityNumber)) {
			mainType = EntityMetadataCache.getDataEntityType(entityNumber);
		}

		if (mainType == null) {
			return false;
		} else {
			Iterator propertyIterator = mainType.getProperties().iterator();

			IDataEntityProperty property;
			// Scans the main type's properties and stops at the first BillTypeProp; running out of
			// properties returns false.
			do {
				if (!propertyIterator.hasNext()) {
					return false;
				}

				property = (IDataEntityProperty) propertyIterator.next();
			} while (!(property instanceof BillTypeProp));

			return true;
		}
	}

	public Map<String, CtBillTypeDto> loadBillTypeObjs(String entityNumber) {
		// A LinkedHashMap keeps the order in which the loader's values are iterated.
		Map<String, CtBillTypeDto> items = new LinkedHashMap<String, CtBillTypeDto>(16);
		QFilter[] filters = new QFilter[1];
		filters[0] = new QFilter("billformid", "=",  entityNumber);
		Map<Object, DynamicObject> billTypeObjs = BusinessDataServiceHelper.loadFromCache("bos_billtype",
				"id, number, name, status, enable, isdefault", filters);

		for (DynamicObject obj : billTypeObjs.values()) {
			CtBillTypeDto dto = new CtBillTypeDto();
			String enable = obj.getString(ENABLE);
			String id = String.valueOf(obj.getPkValue());
			// Calling toString requires the name and number to be non-null.
			String name = obj.get(NAME).toString();
			String number = obj.get(NUMBER).toString();
			// Only an enable value of "1" counts as enabled. Any other value, including null,
			// formats the name with the localized disabled suffix, so "Standard" with enable "0"
			// gets that suffix appended.
			if (!StringUtils.equals("1", enable)) {
				name = String.format(ResManager.loadKDString("%s(已禁用)", "CtBillTypeProp_1", BOS_MSERVICE_CTBOTP, new Object[0]), name);
			}

			dto.setNumber(number);
			dto.setName(name);
			dto.setId(id);
			// Ids are primary keys, so each record gets its own entry.
			items.put(id, dto);
		}

		return items;
	}
}
