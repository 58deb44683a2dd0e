/*
 * Adds cross-tenant links. Bill-level links go straight to CtBillLinkService.addCtBillLks. Each
 * entry-level link is first looked up in its target entry's link table; only unmatched links are
 * grouped by target form and entry and saved in one call per group. All lookups finish before any
 * save, so two identical entry links in one request both pass the check and both are added.
 */
package kd.bos.service.ctbotp.service;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.ctbotp.CtEntryLkForCtlkReader;
import kd.bos.ctbotp.link.CtBillLinkService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ctbotp.link.CtAddLinkArgs;
import kd.bos.entity.ctbotp.link.CtBillEntryLk;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ctbotp.helper.CtLkTrackerTypes;
import kd.bos.service.ctbotp.lk.CtTrackLkService;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 添加关联关系：单据级关联关系记入本租户的单据关联表，分录级关联关系记入目标单（本租户）各分录的关联表；已有的不重复添加。
 */
public class CtBillLkBusinessService {

    public static void addCtBillLinks(CtAddLinkArgs ctAddLinkArgs) {
        CtBillLinkService.addCtBillLks(ctAddLinkArgs.getCtBillLks());
        Map<String, List<CtBillEntryLk>> byEntry = new LinkedHashMap<>();
        for (CtBillEntryLk lk : ctAddLinkArgs.getCtBillEntryLks()) {
            // A link counts as existing only when target bill, target row, source tenant, account,
            // form, entry and source row all match.
            QFilter same = new QFilter("tbillid", "=", lk.gettBillId()).and("tid", "=", lk.gettId())
                    .and("stenantid", "=", lk.getsTenantCode()).and("saccountid", "=", lk.getsAccountId())
                    .and("sentitykey", "=", lk.getsEntityKey()).and("sentrykey", "=", lk.getsEntryKey())
                    .and("sid", "=", lk.getsId());
            if (CtEntryLkForCtlkReader.read(lk.gettEntityKey(), lk.gettEntryKey(), same).isEmpty()) {
                // The key joins form and entry with "|". LinkedHashMap keeps the groups in the
                // order their first link appeared, which is the save order.
                byEntry.computeIfAbsent(lk.gettEntityKey() + "|" + lk.gettEntryKey(), k -> new ArrayList<>()).add(lk);
            }
        }
        for (List<CtBillEntryLk> lks : byEntry.values()) {
            // Every link in a group shares form and entry through the key, so the first link
            // stands for all of them. A group whose entry has no tracker configuration throws, and
            // no later group is saved.
            CtLkTrackerTypes types = CtEntryLkForCtlkReader.entryTrackerTypes(lks.get(0).gettEntityKey(), lks.get(0).gettEntryKey());
            if (types == null) {
                throw new KDBizException(String.format(ResManager.loadKDString("请配置目标单：%1$s的分录%2$s的跨租户关联配置分录关联关系。",
                        "CtBillLkBusinessService_0", "bos-mservice-ctbotp"), lks.get(0).gettEntityKey(), lks.get(0).gettEntryKey()));
            }
            // One save per group, converting all of its links with the tracker types found above.
            SaveServiceHelper.save(types.getEntryTrackerType(),
                    CtTrackLkService.buildTcLkDynamics(lks, types).toArray(new DynamicObject[0]));
        }
    }
}
