/*
 * End-to-end tests of the cross-tenant REST controller, invoked through ApiRouter under
 * /kapi/v2/bos/ctbotp as tenantb/2001, with answers parsed as JSON. Success payloads are read from
 * "data" and failures from "errorCode". The tests cover form and field descriptions, field trees
 * with entity and type filters, and attachment panels in a chosen language. They also follow a
 * rule tree through sync, read-back through CtConvertRuleCache, sync-status update and delete, and
 * check that a failing tree stores nothing.
 */
package kd.bos.service.ctbotp.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.ctbotp.CtConvertRuleCache;
import kd.bos.entity.ctbotp.CtConvertRuleElement;
import kd.bos.host.ApiRouter;
import kd.bos.host.HostGateway;
import kd.bos.host.HostSetup;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class CtBotpControllerTest {

    @BeforeClass
    public static void startHost() {
        HostGateway.start(0);
    }

    /**
     * params alternate key and value. An odd count throws ArrayIndexOutOfBoundsException when the
     * last key is read.
     */
    private static JSONObject get(String api, String... params) {
        Map<String, String> query = new HashMap<>();
        for (int i = 0; i < params.length; i += 2) {
            query.put(params[i], params[i + 1]);
        }
        // The query map is passed with a null body.
        return JSON.parseObject(HostSetup.runAs("tenantb", "2001", () -> ApiRouter.invoke("/kapi/v2/bos/ctbotp/" + api, query, null)));
    }

    private static JSONObject post(String api, String body) {
        // The JSON body is passed with a null query map.
        return JSON.parseObject(HostSetup.runAs("tenantb", "2001", () -> ApiRouter.invoke("/kapi/v2/bos/ctbotp/" + api, null, body)));
    }

    /**
     * Runs direct Java reads in the same tenant context as the API calls, so stored results can be
     * checked without going through the controller.
     */
    private static <T> T asTenantB(java.util.function.Supplier<T> work) {
        return HostSetup.runAs("tenantb", "2001", work);
    }

    /**
     * Builds one rule node as JSON text. target is inserted raw, so callers pass a quoted form
     * number or the word null. A non-null child becomes the only element of children; for example,
     * rule("R2", 902, "\"ct_tgtbill\"", null) has no children key.
     */
    private static String rule(String id, long verId, String target, String child) {
        return "{\"id\":\"" + id + "\",\"rule\":{\"sourceTenant\":\"tenanta\",\"sourceDataCenter\":\"1001\",\"sourceEntityNumber\":\"ct_srcbill\","
            + "\"targetTenant\":\"tenantb\",\"targetDataCenter\":\"2001\",\"targetEntityNumber\":" + target + ",\"currentVerId\":" + verId
            + ",\"fieldMaps\":[{\"targetFieldKey\":\"qty\",\"sourceFieldKey\":\"qty\",\"sumType\":\"Sum\"}],"
            + "\"ctOptionPolicy\":{\"targetBillOp\":\"audit\"}}" + (child == null ? "" : ",\"children\":[" + child + "]") + "}";
    }

    @Test
    public void describesFormsAndFields() {
        JSONObject info = post("getMainEntityInfo", "{\"entityNumber\":\"ct_srcbill\"}");
        // The third entity listed is subentryentity. Field names carry their entity caption as a
        // prefix, as in 子明细.seq.
        assertEquals("subentryentity", info.getJSONObject("data").getJSONArray("entities").getJSONObject(2).getString("key"));
        assertTrue(info.toJSONString().contains("\"fieldName\":\"子明细.seq\""));
        // An unknown form answers with an error code instead of data.
        assertEquals("1000", post("getMainEntityInfo", "{\"entityNumber\":\"no_form\"}").getString("errorCode"));

        String keys = get("buildEntityKeys", "entityNumber", "ct_srcbill", "entryEntity", "entryentity").getString("data");
        // The keys start with the header's id and billno and include the chosen entry's fields as
        // entryentity.qty. They leave out sub-entry fields such as subqty.
        assertTrue(keys.startsWith("id,billno,") && keys.contains(",entryentity.qty,") && !keys.contains("subqty"));

        JSONObject fields = post("getAutoMatchFields", "{\"entityNumber\":\"ct_srcbill\",\"fieldKeys\":[\"qty\",\"id\",\"none\"]}")
            .getJSONObject("data");
        // Of qty, id and none, only the two existing fields are described; none is dropped without
        // an error.
        assertEquals(2, fields.size());
        assertEquals("明细.数量", fields.getJSONObject("qty").getString("fieldName"));
        assertTrue(fields.getJSONObject("qty").getBooleanValue("supportAutoBatch"));
        assertFalse(fields.getJSONObject("id").getBooleanValue("supportAutoBatch"));

        // The caption of a dotted path joins the entity, field and sub-field captions in the
        // requested language.
        assertEquals("明细.物料.编码", post("getFieldCaption",
            "{\"sourceEntityNumber\":\"ct_srcbill\",\"fieldPropName\":\"material.number\",\"localId\":\"zh_CN\"}").getString("data"));
        JSONObject prop = get("findProperty", "targetNumber", "ct_tgtbill", "targetField", "material");
        // For a base-data field, findProperty names the referenced base-data form; an unknown
        // field answers with an error code.
        assertEquals("bd_material", prop.getJSONObject("data").getString("baseEntityId"));
        assertEquals("1007", get("findProperty", "targetNumber", "ct_tgtbill", "targetField", "none").getString("errorCode"));
    }

    @Test
    public void treesHonourSelectedEntitiesAndTypeFilters() {
        // selectedEntitys limits the tree to the header, and forbidFieldTypes drops DecimalProp
        // fields while tolerating an unknown class name. customer.number and remark appear, but
        // amount, creator and the entry do not.
        String fields = post("getBillFields", "{\"entityNumber\":\"ct_srcbill\",\"selectedEntitys\":[\"ct_srcbill\"],"
            + "\"forbidFieldTypes\":[\"kd.bos.entity.property.DecimalProp\",\"no.such.Type\"],\"entityNumbers\":[\"bd_customer\"]}").toJSONString();
        assertTrue(fields.contains("\"customer.number\"") && fields.contains("\"remark\""));
        assertFalse(fields.contains("\"amount\"") || fields.contains("\"creator\"") || fields.contains("\"entryentity\""));

        // A DecimalProp target keeps only decimal fields. Here that is the selected entry's qty
        // and the header's amount, but not text remark or sub-entry subqty.
        String decimals = post("getSourceTreeNode", "{\"sourceEntityNumber\":\"ct_srcbill\","
            + "\"targetProperty\":\"kd.bos.entity.property.DecimalProp\",\"sourceSelectedEntitys\":[\"entryentity\"]}").toJSONString();
        assertTrue(decimals.contains("\"qty\"") && decimals.contains("\"amount\""));
        assertFalse(decimals.contains("\"remark\"") || decimals.contains("\"subqty\""));
        // Without sourceSelectedEntitys, a TextProp target still reaches base-data sub-fields such
        // as customer.name.
        assertTrue(post("getSourceTreeNode", "{\"sourceEntityNumber\":\"ct_srcbill\",\"targetProperty\":\"kd.bos.entity.property.TextProp\"}")
            .toJSONString().contains("\"customer.name\""));

        // selectEntitys is passed as a JSON array inside a query string.
        String tree = get("getBillTreeNode", "entityNumber", "ct_srcbill", "selectEntitys", "[\"entryentity\"]").toJSONString();
        assertTrue(tree.contains("\"material.number\"") && tree.contains("\"id\""));
    }

    @Test
    public void listsAttachmentPanelsInTheAskedLanguage() {
        JSONObject panels = get("getAttPanelApList", "entityNumber", "ct_srcbill", "localId", "en_US");
        // In en_US, the second panel's name comes back as its English caption.
        assertEquals("Contract attachments", panels.getJSONArray("data").getJSONObject(1).getString("name"));
    }

    @Test
    public void syncsReadsConfirmsAndDeletesRules() {
        // Syncs R1 with R2 as its child in one request; the version ids come back parent first.
        JSONObject saved = post("syncRule", "{\"ctRuleTreeNodeJson\":" + rule("R1", 901, "\"ct_tgtbill\"",
            rule("R2", 902, "\"ct_tgtbill\"", null)) + "}");
        assertEquals("[901,902]", saved.getJSONObject("data").getJSONArray("verIds").toJSONString());
        // The literal string "null" is passed as the extension version. The rule of version 902
        // comes back with the target tenant, option policy and field map of the synced JSON.
        CtConvertRuleElement r2 = asTenantB(() -> CtConvertRuleCache.loadRuleByVerId("R2", "902", "null"));
        assertEquals("tenantb", r2.getTargetTenant());
        assertEquals("audit", r2.getCtOptionPolicy().getTargetBillOp());
        assertEquals("Sum", r2.getFieldMaps().get(0).getSumType().name());

        // A freshly synced version's record reads A. updateSyncStatus changes it to S and stores
        // modifier 1 on row 902 of ct_botp_rule_synclog.
        assertEquals("A", get("getSyncRec", "verId", "902").getJSONObject("data").getString("sourceStatus"));
        assertTrue(post("updateSyncStatus", "{\"verId\":902}").getBooleanValue("data"));
        assertEquals("S", get("getSyncRec", "verId", "902").getJSONObject("data").getString("sourceStatus"));
        assertEquals(1L, asTenantB(() -> BusinessDataServiceHelper.loadSingle(902L, "ct_botp_rule_synclog")).getLong("modifier_id"));
        // An unknown version id answers with an error code rather than false.
        assertEquals("1015", post("updateSyncStatus", "{\"verId\":999999}").getString("errorCode"));

        assertTrue(post("deleteRules", "{\"delRuleIds\":[\"R1\",\"R2\"]}").getBooleanValue("data"));
        // After delete, the rule no longer loads through the cache.
        assertNull(asTenantB(() -> CtConvertRuleCache.loadRule("R1")));
    }

    @Test
    public void failedTreeSaveLeavesNothing() {
        // The child has a null target form, so the whole tree fails. The valid parent R_OK is not
        // stored, and no sync record exists for 911.
        JSONObject saved = post("syncRule", "{\"ctRuleTreeNodeJson\":" + rule("R_OK", 911, "\"ct_tgtbill\"",
            rule("R_NOTARGET", 912, "null", null)) + "}");
        assertFalse(saved.getJSONObject("data").getBooleanValue("success"));
        assertNull(asTenantB(() -> CtConvertRuleCache.loadRule("R_OK")));
        assertNull(get("getSyncRec", "verId", "911").get("data"));
    }
}
