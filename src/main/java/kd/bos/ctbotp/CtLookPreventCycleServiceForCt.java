/*
 * Keeps, across a chain of cross-tenant queries, a shared list of which bills or entry rows each
 * tenant and account has already queried, so the same nodes are not queried again. Every public
 * method funnels into look, which finds or appends the record for the current request's tenant and
 * account and the queried table. look returns only the ids not yet recorded, and the args variants
 * replace their id lists with that remainder.
 */
package kd.bos.ctbotp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.entity.ctbotp.apiparam.CtEntityEntryInfo;
import kd.bos.entity.ctbotp.link.CtEntryLkDownQueryArgs;
import kd.bos.entity.ctbotp.link.CtEntryLkUpQueryArgs;
import kd.bos.entity.ctbotp.link.CtLookTenantNodeData;
import kd.bos.entity.ctbotp.runtime.CtBFTable;

/**
 * 逐级跨租户查询防循环：已查节点随请求逐级传递，当前租户账套只查它还没查过的单据或分录行，并把它们记为已查。
 */
public class CtLookPreventCycleServiceForCt {

    /** 当前租户账套还没查过的这些单据，并记为已查。 */
    public static Set<Long> addNodeData(List<CtLookTenantNodeData> allNodeData, CtBFTable table, Set<Long> billIds) {
        // Bill-level records use a null entry key, which keeps them apart from the entry-level
        // records of the same entity.
        return look(allNodeData, table.getTenantId(), table.getAccountId(), table.getMainEntityKey(), null, billIds);
    }

    /** 从下查参数中去掉当前租户账套已查过的源分录行。 */
    public static void ctDownEntryRemoveAlreadyLook(CtEntryLkDownQueryArgs args, List<CtLookTenantNodeData> allNodeData) {
        args.setsEntryIds(new ArrayList<>(look(allNodeData, args.getsTenantCode(), args.getsAccountId(),
                args.getsMainEntityKey(), args.getsEntryKey(), args.getsEntryIds())));
    }

    /** 从上查参数中去掉当前租户账套已查过的目标分录行。 */
    public static void ctEntryRemoveAlreadyLook(CtEntryLkUpQueryArgs args, List<CtLookTenantNodeData> allNodeData) {
        args.settEntryIds(new ArrayList<>(look(allNodeData, args.gettTenantCode(), args.gettAccountId(),
                args.gettMainEntityKey(), args.gettEntryKey(), args.gettEntryIds())));
    }

    /** 从请求的各组分录中去掉当前租户账套已查过的分录行。 */
    public static void ctEntryRemoveAlreadyLook(String tenantCode, String accountId, List<CtEntityEntryInfo> infos,
            List<CtLookTenantNodeData> allNodeData) {
        for (CtEntityEntryInfo info : infos) {
            info.setEntryIds(new ArrayList<>(look(allNodeData, tenantCode, accountId, info.getMainEntityKey(),
                    info.getEntryKey(), info.getEntryIds())));
        }
    }

    /**
     * A record is keyed by the querying tenant and account from the request context plus the
     * queried tenant, account, entity and entry; a null field matches only null. If several
     * records match, the last one is used. For example, a record holding {1, 2} and ids [2, 3, 3]
     * returns {3}, and the record becomes {1, 2, 3}. ids must not be null, and the result has no
     * set order, so the args lists lose their order and duplicates.
     */
    private static Set<Long> look(List<CtLookTenantNodeData> allNodeData, String tenantId, String accountId,
            String entityKey, String entryKey, Collection<Long> ids) {
        String lookTenant = RequestContext.get().getTenantId();
        String lookAccount = RequestContext.get().getAccountId();
        CtLookTenantNodeData node = null;
        for (CtLookTenantNodeData n : allNodeData) {
            if (Objects.equals(n.getLookTenantId(), lookTenant) && Objects.equals(n.getLookAccountId(), lookAccount)
                    && Objects.equals(n.getTenantId(), tenantId) && Objects.equals(n.getAccountId(), accountId)
                    && Objects.equals(n.getEntityKey(), entityKey) && Objects.equals(n.getEntryKey(), entryKey)) {
                node = n;
            }
        }
        if (node == null) {
            node = new CtLookTenantNodeData();
            node.setLookTenantId(lookTenant);
            node.setLookAccountId(lookAccount);
            node.setTenantId(tenantId);
            node.setAccountId(accountId);
            node.setEntityKey(entityKey);
            node.setEntryKey(entryKey);
            // The new record is appended to the caller's list, which is how the state reaches
            // later levels.
            allNodeData.add(node);
        }
        Set<Long> fresh = new HashSet<>(ids);
        fresh.removeAll(node.getIds());
        node.getIds().addAll(fresh);
        return fresh;
    }
}
