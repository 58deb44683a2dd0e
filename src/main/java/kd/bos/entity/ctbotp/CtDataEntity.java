/*
 * One target bill, entry row or link record as it travels between tenants: its id, its field
 * values and its child rows by entity key. The source tenant builds the tree while converting and
 * posts it as JSON; the target tenant turns it back into bills. A head's "billhead_lk" children
 * name its source bills.
 */
package kd.bos.entity.ctbotp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.ctbotp.billtype.BillTypeInfo;

/**
 * 跨租户数据包
 */
public class CtDataEntity {

    /**
     * Primary key of the bill or row this node carries; it stays null until set.
     */
    private Long id;
    /**
     * Zero-based position among the sibling rows under the same child key. createChildEntitys
     * assigns it from the number of rows already present.
     */
    private int seq;
    private String entityKey;
    private String entityPath;
    private boolean conver;
    private boolean firstBatch;
    private boolean existNextBatch;
    private BillTypeInfo billTypeInfo;
    /**
     * Starts empty rather than null. CtDataEntityField.setValue appends to this live list or
     * replaces a value in it.
     */
    private List<CtDataEntityField> fields = new ArrayList<>();
    /**
     * LinkedHashMap keeps the child entity keys in the order their first row was added. Each list
     * is created on the first add for its key.
     */
    private Map<String, List<CtDataEntity>> childEntitys = new LinkedHashMap<>();

    /**
     * 设置实体标识及其所在路径
     */
    public void initProp(String entityKey, String entityPath) {
        // Overwrites both values. addChildEntitys calls this on every child it attaches.
        this.entityKey = entityKey;
        this.entityPath = entityPath;
    }

    /**
     * 某个下级实体的行，没有时为空列表
     */
    public List<CtDataEntity> getChildEntity(String key) {
        // The live list is returned when the key exists, so callers can reorder or inspect it in
        // place.
        List<CtDataEntity> rows = childEntitys.get(key);
        // For an unknown key the shared immutable empty list comes back. Adding to it throws
        // UnsupportedOperationException, so new rows must go through addChildEntitys.
        return rows == null ? Collections.emptyList() : rows;
    }

    /**
     * 在下级实体中添加一行
     */
    public void addChildEntitys(String key, String entityPath, CtDataEntity child) {
        // Any key and path the child already had are replaced by the ones given here.
        child.initProp(key, entityPath);
        childEntitys.computeIfAbsent(key, k -> new ArrayList<>()).add(child);
    }

    /**
     * 在下级实体中添加count个空行，行号接在已有行后
     */
    public void createChildEntitys(String key, String entityPath, int count) {
        // A count of zero or less adds no rows.
        for (int i = 0; i < count; i++) {
            CtDataEntity child = new CtDataEntity();
            // The size is read before the row is added, so numbering continues from the existing
            // rows. With 2 rows present and a count of 3, the new rows get seq 2, 3 and 4.
            child.setSeq(getChildEntity(key).size());
            addChildEntitys(key, entityPath, child);
        }
    }

    /**
     * 源单id：第一条单据关联记录（billhead_lk）的sBillId，没有时为null
     */
    public Long getSrcBillId() {
        // Link rows are scanned in order. A link whose sBillId is missing or null is skipped, and
        // the search moves on to the next link.
        for (CtDataEntity link : getChildEntity("billhead_lk")) {
            for (CtDataEntityField field : link.getFields()) {
                if ("sBillId".equals(field.getName()) && field.getValue() != null && field.getValue().getValue() != null) {
                    // Long.valueOf throws NumberFormatException if the text is not a decimal long.
                    return Long.valueOf(field.getValue().getValue());
                }
            }
        }
        // Reached when there are no billhead_lk rows or none of them carries a non-null sBillId.
        return null;
    }

    /**
     * 设置数据包的源单及目标单据类型
     */
    public void setBillTypeInfo(CtDataEntity ctDataEntity, Long srcBillTypeId, Long billTypeId, String sBillTypeNumber) {
        // The new BillTypeInfo is set on the entity passed in, not on this one. It replaces any
        // earlier info that entity had.
        BillTypeInfo info = new BillTypeInfo();
        info.setsBillTypeId(srcBillTypeId);
        info.settBillTypeId(billTypeId);
        info.setsBillTypeNumber(sBillTypeNumber);
        ctDataEntity.setBillTypeInfo(info);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }

    public String getEntityPath() {
        return entityPath;
    }

    public void setEntityPath(String entityPath) {
        this.entityPath = entityPath;
    }

    public boolean isConver() {
        return conver;
    }

    public void setConver(boolean conver) {
        this.conver = conver;
    }

    public boolean isFirstBatch() {
        return firstBatch;
    }

    public void setFirstBatch(boolean firstBatch) {
        this.firstBatch = firstBatch;
    }

    public boolean isExistNextBatch() {
        return existNextBatch;
    }

    public void setExistNextBatch(boolean existNextBatch) {
        this.existNextBatch = existNextBatch;
    }

    public BillTypeInfo getBillTypeInfo() {
        return billTypeInfo;
    }

    public void setBillTypeInfo(BillTypeInfo billTypeInfo) {
        this.billTypeInfo = billTypeInfo;
    }

    public List<CtDataEntityField> getFields() {
        return fields;
    }

    public void setFields(List<CtDataEntityField> fields) {
        this.fields = fields;
    }

    public Map<String, List<CtDataEntity>> getChildEntitys() {
        return childEntitys;
    }

    public void setChildEntitys(Map<String, List<CtDataEntity>> childEntitys) {
        this.childEntitys = childEntitys;
    }
}
