/*
 * Declares no data of its own, only a fixed serial version.
 */
package kd.bos.entity.ctbotp.apiresponse;

import java.io.Serializable;

/**
 * 跨租户api应答数据
 */
public class CtBotpApiRes implements Serializable {

    private static final long serialVersionUID = 1L;
}
