/*
 * Maps each cross-tenant API to its gateway path, which getUrl returns. Every path starts with
 * v2/bos/, and all but GETBILLDATA sit under v2/bos/ctbotp; GETBILLDATA sits under
 * v2/bos/openapi/ctbotp.
 */
package kd.bos.entity.ctbotp.constants;

import kd.bos.entity.ctbotp.apiresponse.CtBotpApiRes;

/**
 * 跨租户调用的开放api，url为网关服务的路径（/kapi/之后的部分）
 */
public enum CtApiUrlEnum {
    CTSAVE("v2/bos/ctbotp/ctSave"),
    GETCTDIRTBILLLKDOWN("v2/bos/ctbotp/getCtDirtBillLkDown"),
    GETCTDIRTBILLENTRYLKDOWN("v2/bos/ctbotp/getCtDirtBillEntryLkDown"),
    GETCTBILLLKDOWN("v2/bos/ctbotp/getCtBillLkDown"),
    GETCTBILLLKUP("v2/bos/ctbotp/getCtBillLkUp"),
    GETCTENTRYLKDOWN("v2/bos/ctbotp/getCtEntryLkDown"),
    GETCTENTRYLKUP("v2/bos/ctbotp/getCtEntryLkUp"),
    GETENTITYINFOS("v2/bos/ctbotp/getEntityInfos"),
    QUERYSYNCRESULT("v2/bos/ctbotp/querySyncResult"),
    ADDURLSIGN("v2/bos/ctbotp/addUrlSign"),
    UPDATESSYNCRESULT("v2/bos/ctbotp/updateSSyncResult"),
    GETBILLDATA("v2/bos/openapi/ctbotp/getBillData");

    private final String url;

    CtApiUrlEnum(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * 应答data的类型
     */
    public Class<? extends CtBotpApiRes> getRes() {
        // Returns CtBotpApiRes.class for every constant, since no constant overrides this method.
        return CtBotpApiRes.class;
    }
}
