/*
 * Returns the query depth limit: the custom parameter KEY_CTBOTP_LOOK_LEVEL parsed as an int when
 * it is not blank, otherwise 20.
 */
package kd.bos.service.ctbotp.service;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CtCustomParamsUtil;

/**
 * 自定义查询层级深度
 */
public class CtLevelService {
    private static Log log = LogFactory.getLog("CtLevelService");

    public static int getLevel(){
        String cusLevel = CtCustomParamsUtil.getCustomParamsParamByKey("KEY_CTBOTP_LOOK_LEVEL");
        int finalLevel = 20;
        if(StringUtils.isNotBlank(cusLevel)){
            // A non-numeric value makes parseInt throw NumberFormatException.
            finalLevel = Integer.parseInt(cusLevel);
        }
        return finalLevel;
    }
}
