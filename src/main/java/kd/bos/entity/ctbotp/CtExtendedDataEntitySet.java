/*
 * The converter's CtExtendedDataEntity rows, kept per target entity key in the order added.
 */
package kd.bos.entity.ctbotp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 扩展数据包集合
 */
public class CtExtendedDataEntitySet {

    private final Map<String, List<CtExtendedDataEntity>> rows = new LinkedHashMap<>();

    public void AddExtendedDataEntities(String entityKey, List<CtExtendedDataEntity> dataEntities) {
        rows.computeIfAbsent(entityKey, k -> new ArrayList<>()).addAll(dataEntities);
    }

    public CtExtendedDataEntity[] FindByEntityKey(String entityKey) {
        return rows.getOrDefault(entityKey, new ArrayList<>()).toArray(new CtExtendedDataEntity[0]);
    }
}
