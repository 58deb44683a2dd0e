/*
 * Checks that CtTrackLkService.buildTcLkDynamics turns a list of CtBillEntryLk objects into one
 * DynamicObject per link. Each row is typed by a CtLkTrackerTypes built from the ct_tgtbill
 * metadata and the link table name. The first link carries tenant, source and target values that
 * must appear on its row under the link table's column names. The second link is empty and must
 * still yield a row with a creation time filled in.
 */
package kd.bos.service.ctbotp.lk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ctbotp.link.CtBillEntryLk;
import kd.bos.service.ctbotp.helper.CtLkTrackerTypes;

public class CtTrackLkServiceTest {

    @Test
    public void buildsOneTrackerRowOfTheLinkTablePerEntryLink() {
        CtBillEntryLk lk = new CtBillEntryLk();
        lk.setsTenantCode("tenanta");
        lk.setsEntityKey("ct_srcbill");
        lk.setsId(11L);
        lk.settEntryKey("entryentity");
        lk.settBillId(2L);
        lk.settId(21L);
        CtLkTrackerTypes types = CtLkTrackerTypes.buildLkTrackerTypes(
            (BillEntityType) EntityMetadataCache.getDataEntityType("ct_tgtbill"), "t_ct_tgtbill_lk");
        List<DynamicObject> rows = CtTrackLkService.buildTcLkDynamics(Arrays.asList(lk, new CtBillEntryLk()), types);
        assertEquals(2, rows.size());
        assertEquals("t_ct_tgtbill_lk", rows.get(0).getDynamicObjectType().getAlias());
        assertEquals("tenanta", rows.get(0).get("stenantid"));
        assertEquals(Long.valueOf(21L), rows.get(0).get("tid"));
        assertEquals("entryentity", rows.get(0).get("tentrykey"));
        assertNotNull(rows.get(1).get("createtime"));
    }
}
