/*
 * Stores and reads bill-level cross-tenant link rows of bos_ctbotp_billlk. Each row has a source
 * side and a target side, and each side is named by tenant code, account id, entity key and bill
 * id. Every filter here picks a side by putting "s" or "t" in front of the field names. The query
 * methods read links down from source bills or up to target bills. Adding fills in missing table
 * ids from entity metadata, then passes CtRowMapper.saveNew a filter that matches the same source
 * bill and target bill. Deleting by target loads the matching row ids first and then deletes by
 * primary key.
 */
package kd.bos.ctbotp.link;

import java.util.Arrays;
import java.util.List;

import kd.bos.ctbotp.CtRowMapper;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ctbotp.link.CtBillLk;
import kd.bos.entity.ctbotp.link.CtLkDownQueryArgs;
import kd.bos.entity.ctbotp.link.CtLkUpQueryArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

/**
 * 单据级跨租户关联关系的存取（实体 bos_ctbotp_billlk）：按源单读直接下级，按目标单读直接上级，添加关联关系，目标单删除时去掉其关联关系。
 */
public class CtBillLinkService {

    public static final String ENTITY = "bos_ctbotp_billlk";

    /** 源单为参数中单据的关联关系。 */
    public static List<CtBillLk> getCtDirtBillLkDown(CtLkDownQueryArgs args) {
        return query("s", args.getsTenantCode(), args.getsAccountId(), args.getsEntityKey(), args.getsBillIds());
    }

    /** 目标单为参数中单据的关联关系。 */
    public static List<CtBillLk> getCtDirtBillLkUp(CtLkUpQueryArgs args) {
        return query("t", args.gettTenantCode(), args.gettAccountId(), args.gettEntityKey(), args.gettBillIds());
    }

    /** 添加关联关系；已有的（同一源单到同一目标单）不重复添加，未给表id的按实体补上。 */
    public static void addCtBillLks(List<CtBillLk> ctBillLks) {
        for (CtBillLk lk : ctBillLks) {
            // The table id comes from the entity's own table definition, with the entity key
            // passed as both arguments; a link that already carries an id keeps it.
            if (lk.getSTableId() == null) {
                lk.setSTableId(EntityMetadataCache.loadTableDefine(lk.getsEntityKey(), lk.getsEntityKey()).getTableId());
            }
            if (lk.getTTableId() == null) {
                lk.setTTableId(EntityMetadataCache.loadTableDefine(lk.gettEntityKey(), lk.gettEntityKey()).getTableId());
            }
        }
        // The duplicate filter matches all four source fields and all four target fields, so
        // linking the same target bill from another tenant or account counts as a new link.
        CtRowMapper.saveNew(ENTITY, ctBillLks, lk -> filter("s", lk.getsTenantCode(), lk.getsAccountId(), lk.getsEntityKey(), lk.getSBillId())
                .and(filter("t", lk.gettTenantCode(), lk.gettAccountId(), lk.gettEntityKey(), lk.getTBillId())));
    }

    /** 去掉本租户中目标单为这些单据的关联关系。 */
    public static void deleteCtBillLksByTarget(String tEntityKey, Long[] tBillIds) {
        // Only entity key and bill id are filtered here, with no tenant or account condition,
        // unlike the other filters in this class.
        QFilter filter = new QFilter("tentitykey", "=", tEntityKey).and("tbillid", "in", tBillIds);
        // Only the id field is loaded, because the rows are needed just for their primary keys.
        DynamicObject[] rows = BusinessDataServiceHelper.load(ENTITY, "id", filter.toArray());
        DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType(ENTITY),
                Arrays.stream(rows).map(DynamicObject::getPkValue).toArray());
    }

    private static List<CtBillLk> query(String side, String tenant, String account, String entity, List<Long> billIds) {
        // Passing a null bill id leaves out the single-bill condition, so "in billIds" is the only
        // bill filter; null order and top -1 go through to CtRowMapper.load.
        QFilter filter = filter(side, tenant, account, entity, null).and(side + "billid", "in", billIds);
        return CtRowMapper.load(ENTITY, filter.toArray(), null, -1, CtBillLk.class);
    }

    private static QFilter filter(String side, String tenant, String account, String entity, Long billId) {
        QFilter filter = new QFilter(side + "tenantcode", "=", tenant).and(side + "accountid", "=", account)
                .and(side + "entitykey", "=", entity);
        // Example: side "t" with bill 42 gives ttenantcode = tenant and taccountid = account and
        // tentitykey = entity and tbillid = 42.
        return billId == null ? filter : filter.and(side + "billid", "=", billId);
    }
}
