/*
 * Stand-in for the host platform's layout scheme service. A form's layout schemes are listed in
 * its metadata as "layoutSchemes": [{"id", "orgId", "billTypeId"}] (0 matches any); the example
 * forms have none, so they use the form layout itself.
 */
package kd.bos.bill;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.bill.BillLayoutParameter;
import kd.bos.entity.bill.BillLayoutSchemeAssignEntity;

public class BillLayoutSchemeService {

    public static BillLayoutSchemeAssignEntity getLayoutScheme(String entityNumber, BillLayoutParameter parameter) {
        JSONObject meta = EntityMetadataCache.readMetadata(entityNumber);
        JSONArray schemes = meta == null ? null : meta.getJSONArray("layoutSchemes");
        for (int i = 0; schemes != null && i < schemes.size(); i++) {
            JSONObject s = schemes.getJSONObject(i);
            long org = s.getLongValue("orgId");
            long billType = s.getLongValue("billTypeId");
            if ((org == 0 || org == parameter.getOrgId()) && (billType == 0 || billType == parameter.getBillTypeId())) {
                return new BillLayoutSchemeAssignEntity(s.getLong("id"));
            }
        }
        return null;
    }
}
