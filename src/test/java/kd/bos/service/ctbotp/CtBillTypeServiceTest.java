/*
 * Checks bill-type and base-data lookups against a started host with example forms, running work
 * under tenanta/1001 or tenantb/2001 through runAs. It asserts which forms have a bill-type field
 * and that ct_srcbill's bill types load under tenantb, keyed by id. It also asserts that
 * CtBaseDataHelper maps base-data ids to numbers, ids to master ids, and business-data numbers
 * back to master ids.
 */
package kd.bos.service.ctbotp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ctbotp.constants.CtBillPropEnum;
import kd.bos.entity.ctbotp.dto.CtBillTypeDto;
import kd.bos.entity.property.BasedataProp;
import kd.bos.host.HostGateway;
import kd.bos.host.HostSetup;
import kd.bos.service.ctbotp.utils.BasedataPropUtil;

public class CtBillTypeServiceTest {

    @BeforeClass
    public static void startHost() {
        // The host is started once for the class, so both tests share it.
        HostGateway.start(0);
    }

    @Test
    public void answersBillTypesOfTheExampleForms() {
        CtBillTypeService service = new CtBillTypeService();
        assertTrue(service.existBillTypeField("ct_srcbill"));
        assertFalse(service.existBillTypeField("bd_material"));
        Map<String, CtBillTypeDto> types = HostSetup.runAs("tenantb", "2001", () -> service.loadBillTypeObjs("ct_srcbill"));
        assertEquals("标准源单", types.get("31").getName());
        // A disabled bill type is still returned, under its own id.
        assertEquals("旧源单(已禁用)", types.get("32").getName());
    }

    @Test
    public void mapsBaseDataIdsAndNumbers() {
        BasedataEntityType material = (BasedataEntityType) EntityMetadataCache.getDataEntityType("bd_material");
        Map<String, String> idNumbers = HostSetup.runAs("tenantb", "2001",
            () -> CtBaseDataHelper.getBaseDataSet(CtBillPropEnum.ID, material, "id", new HashSet<>(Arrays.asList("201", "202"))));
        assertEquals("M002", idNumbers.get("202"));
        // The map holds exactly the two ids that were asked for.
        assertEquals(2, idNumbers.size());
        // Number M001 belongs to id 101 under tenanta but resolves to master id 201 under tenantb,
        // so the same number names different ids in the two tenants.
        assertEquals("M001", HostSetup.runAs("tenanta", "1001",
            () -> CtBaseDataHelper.getBaseDataMasterId(material, new HashSet<>(Arrays.asList("101")))).get("101"));
        assertEquals("201", HostSetup.runAs("tenantb", "2001",
            () -> CtBaseDataHelper.getBaseDataInfoByBusinessData(material, 21L, "number", Arrays.asList("M001"))).get(0).getMasterId());
        BasedataProp customer = (BasedataProp) EntityMetadataCache.getDataEntityType("ct_srcbill").findProperty("customer");
        // parseMasterEntity answers a set of entity numbers; for customer, that set is only
        // bd_customer.
        assertEquals(new HashSet<>(Arrays.asList("bd_customer")), BasedataPropUtil.parseMasterEntity(customer));
    }
}
