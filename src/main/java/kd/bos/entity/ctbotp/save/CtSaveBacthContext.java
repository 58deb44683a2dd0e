/*
 * State of a batch save: the first-batch source bills of each target bill, which alone are checked
 * for repeated pushes.
 */
package kd.bos.entity.ctbotp.save;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分批保存上下文
 */
public class CtSaveBacthContext {

    /**
     * 目标单id -> 首批推送的源单id
     */
    private Map<Long, List<Long>> firstMap = new HashMap<>();

    public Map<Long, List<Long>> getFirstMap() {
        return firstMap;
    }
}
