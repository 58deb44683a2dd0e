/*
 * Loads bill numbers for the given ids of one entity and returns them as a map from id to bill
 * number. To do this it builds a sub-entity type that reads only the id and bill-number fields.
 */
package kd.bos.service.ctbotp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BillInfoManage {

	public static Map<Long, String> loadBillNoFromDB(String entityNumber, Object[] ids) {
		Map<Long, String> billNos = new HashMap();
		// The result is an empty map when the entity number is blank, when ids is empty, or when
		// the entity has no bill-number field. A null ids array throws at ids.length.
		if (!StringUtils.isBlank(entityNumber) && ids.length != 0) {
			BillEntityType mainType = (BillEntityType) EntityMetadataCache.getDataEntityType(entityNumber);
			if (StringUtils.isNotBlank(mainType.getBillNo())) {
				List<String> selectedFields = new ArrayList();
				selectedFields.add("id");
				selectedFields.add(mainType.getBillNo());
				// Restricting the type to these two fields keeps the load to just the columns the
				// map needs.
				BillEntityType subMainType = (BillEntityType) mainType.getSubEntityType(selectedFields);

				DynamicObject[] objs = BusinessDataServiceHelper.load(ids, subMainType);
				DynamicObject[] loaded = objs;
				int count = objs.length;

				for (int i = 0; i < count; ++i) {
					DynamicObject obj = loaded[i];
					String billNo = obj.getString(mainType.getBillNo());
					// The primary key must be a Long, or the cast fails with ClassCastException.
					billNos.put((Long) obj.getPkValue(), billNo);
				}
			}

			return billNos;
		} else {
			return billNos;
		}
	}
}
