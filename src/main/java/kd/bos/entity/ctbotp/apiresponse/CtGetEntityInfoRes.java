/*
 * Returns the looked-up entities as a list of CtEntityInfo number-and-name pairs, which is null
 * until set.
 */
package kd.bos.entity.ctbotp.apiresponse;

import java.util.List;

/**
 * 取实体信息的应答。
 */
public class CtGetEntityInfoRes {

    private List<CtEntityInfo> ctEntityInfos;

    public List<CtEntityInfo> getCtEntityInfos() {
        return ctEntityInfos;
    }

    public void setCtEntityInfos(List<CtEntityInfo> ctEntityInfos) {
        this.ctEntityInfos = ctEntityInfos;
    }
}
