/*
 * Looks up the main entity metadata of each requested entity number and returns that number with
 * its display name in the current language, in request order. A null number list gives a response
 * with an empty list.
 */
package kd.bos.service.ctbotp.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ctbotp.apiparam.CtGetEntityInfoReq;
import kd.bos.entity.ctbotp.apiresponse.CtEntityInfo;
import kd.bos.entity.ctbotp.apiresponse.CtGetEntityInfoRes;

/**
 * 实体信息服务
 */
public class CtEntityServiceHelper {

    /**
     * 取所请求实体的标识与名称
     */
    public static CtGetEntityInfoRes getEntityInfoRes(CtGetEntityInfoReq req) {
        List<CtEntityInfo> infos = new ArrayList<>();
        if (req.getEntityNumbers() != null) {
            for (String number : req.getEntityNumbers()) {
                MainEntityType type = EntityMetadataCache.getDataEntityType(number);
                CtEntityInfo info = new CtEntityInfo();
                info.setEntityNumber(number);
                // getLocaleValue picks the name in the current language.
                info.setEntityName(type.getDisplayName().getLocaleValue());
                infos.add(info);
            }
        }
        CtGetEntityInfoRes res = new CtGetEntityInfoRes();
        res.setCtEntityInfos(infos);
        return res;
    }
}
