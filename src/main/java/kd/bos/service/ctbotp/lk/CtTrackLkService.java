/*
 * Converts collected entry link objects into rows of the tracker entry type, one row per link and
 * in the same order as the input list.
 */
package kd.bos.service.ctbotp.lk;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ctbotp.link.CtBillEntryLk;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.ctbotp.helper.CtLkTrackerTypes;

public class CtTrackLkService {
    private Log log = LogFactory.getLog(CtTrackLkService.class);


    /**
     * Each row is created from the wrapper's entry type and filled through its cached properties.
     * It copies source tenant, account, entity key, entry key, bill id and entry id, plus the
     * target entity key, entry key, bill id and entry id. The create time is the moment the row is
     * built. An empty input gives an empty list.
     */
    public static List<DynamicObject> buildTcLkDynamics(List<CtBillEntryLk> ctBillEntryLks,
            CtLkTrackerTypes ctLkTrackerTypes) {
        List<DynamicObject> dynamicObjects = new ArrayList<>(16);
        for (CtBillEntryLk ctBillEntryLk : ctBillEntryLks) {
            DynamicObject row = new DynamicObject(ctLkTrackerTypes.getEntryTrackerType());
            ctLkTrackerTypes.getTc_sTenantCodeProp().setValueFast(row, ctBillEntryLk.getsTenantCode());
            ctLkTrackerTypes.getTc_sAccountIdProp().setValueFast(row, ctBillEntryLk.getsAccountId());
            ctLkTrackerTypes.getTc_sEntityKeyProp().setValueFast(row, ctBillEntryLk.getsEntityKey());
            ctLkTrackerTypes.getTc_sEntryKeyProp().setValueFast(row, ctBillEntryLk.getsEntryKey());
            ctLkTrackerTypes.getTC_sBillIdProp().setValueFast(row, ctBillEntryLk.getsBillId());
            ctLkTrackerTypes.getTC_sIdProp().setValueFast(row, ctBillEntryLk.getsId());
            ctLkTrackerTypes.getTc_tEntityKeyProp().setValueFast(row, ctBillEntryLk.gettEntityKey());
            ctLkTrackerTypes.getTc_tEntryKeyProp().setValueFast(row, ctBillEntryLk.gettEntryKey());
            ctLkTrackerTypes.getTC_tBillIdProp().setValueFast(row, ctBillEntryLk.gettBillId());
            ctLkTrackerTypes.getTC_tIdProp().setValueFast(row, ctBillEntryLk.gettId());
            ctLkTrackerTypes.getTc_createTimeProp().setValueFast(row, new Date());
            dynamicObjects.add(row);
        }
        return dynamicObjects;
    }
}
