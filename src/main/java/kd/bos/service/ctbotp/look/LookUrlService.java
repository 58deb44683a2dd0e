/*
 * Builds the link a CT caller uses to open the BOTP tracking form for one bill. getLookUrl
 * resolves the tenant's base URL and lets extension plugins fill a shared BeforeCreateUrlArgs. It
 * then registers a fresh numeric sign with the remote CT API and only after that assembles the
 * query string, so a failed sign registration throws before any URL is returned.
 */
package kd.bos.service.ctbotp.look;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ctbotp.look.LookCreateUrlArg;
import kd.bos.entity.ctbotp.plugin.look.BeforeCreateUrlArgs;
import kd.bos.entity.ctbotp.plugin.look.CtLookPlugInDefault;
import kd.bos.entity.ctbotp.plugin.look.ICtLookPlugIn;
import kd.bos.extplugin.PluginProxy;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.ctbotp.utils.CtBotpApiUtils;
import kd.bos.service.ctbotp.utils.CtBotpTenantUtils;

/**
 * CT调用，获取追踪BOTP的url
 *
 */
public class LookUrlService {
	private static Log log = LogFactory.getLog(LookUrlService.class);
	
	/**
	 * The tenant code and account id select both the tenant record that supplies the base URL and
	 * the remote endpoint that receives the sign.
	 */
	public static String getLookUrl(LookCreateUrlArg lookCreateUrlArg) {
		// 查找租户信息
		DynamicObject tenant = CtBotpTenantUtils.getTenantInfoById(lookCreateUrlArg.getTenantCode(), lookCreateUrlArg.getAccountId());
		String url = CtBotpApiUtils.getUrl(tenant);
		
		// 触发各插件的beforeCreateUrl方法
		BeforeCreateUrlArgs beforeCreateUrlArgs = new BeforeCreateUrlArgs();
		// Plugins may set ctHasRight and ctUser on this args object, and buildUrl reads them
		// afterwards, so this call must come before it.
		beforeCreateUrl(beforeCreateUrlArgs);
		
		// 添加url签名
		String sign = String.valueOf(ID.genLongId());
		// The sign is registered before the URL is built; addSign throws KDBizException when the
		// API returns null or a non-zero errorCode, and then no URL is produced.
		LookUrlSignService.addSign(lookCreateUrlArg.getTenantCode(), lookCreateUrlArg.getAccountId(), sign);
		String fullUrl = buildUrl(url, lookCreateUrlArg.getEntityKey(), lookCreateUrlArg.getBillId(), lookCreateUrlArg.getAccountId(), sign, beforeCreateUrlArgs);
		return fullUrl;
	}
	
	private static void beforeCreateUrl(BeforeCreateUrlArgs beforeCreateUrlArgs) {
        // 生成动态代理
        PluginProxy<ICtLookPlugIn> pluginProxy = PluginProxy.create(new CtLookPlugInDefault(), ICtLookPlugIn.class,
			"BOS_SVC_CTBOTP_LOOKBILLDETAIL", null);

		// 执行代理方法
		pluginProxy.callReplace(plugin -> {
			// The plugin changes the args in place; the lambda returns null only because the
			// callback needs a return value.
			plugin.beforeCreateUrl(beforeCreateUrlArgs);
			return null;
		});
	}
	
	/**
	 * Values are appended as they are, in a fixed order. Example: base U, entity e, bill 5,
	 * account a, no plugin values and sign S give
	 * U?formId=bos_ctbotp_lookuptracker&billFormId=e&billId=5&accountId=a&ctHasRight=false&sign=S.
	 */
	private static String buildUrl(String url, String billFormId, Long billId, String accountId, String sign, BeforeCreateUrlArgs beforeCreateUrlArgs) {
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(url);
		urlBuilder.append("?formId=");
		urlBuilder.append("bos_ctbotp_lookuptracker");
		urlBuilder.append("&billFormId=");
		urlBuilder.append(billFormId);
		urlBuilder.append("&billId=");
		urlBuilder.append(billId);
		urlBuilder.append("&accountId=");
		urlBuilder.append(accountId);
		urlBuilder.append("&ctHasRight=");
		// ctHasRight is always present and falls back to false when no plugin set it, while ctUser
		// below is appended only when set.
		if (beforeCreateUrlArgs != null && beforeCreateUrlArgs.getCtHasRight() != null) {
			urlBuilder.append(beforeCreateUrlArgs.getCtHasRight());
		} else {
			urlBuilder.append(false);
		}
		
		if (beforeCreateUrlArgs != null && beforeCreateUrlArgs.getCtUser() != null) {
			urlBuilder.append("&ctUser=");
			urlBuilder.append(beforeCreateUrlArgs.getCtUser());
		}
		
		urlBuilder.append("&sign=");
		urlBuilder.append(sign);
		return urlBuilder.toString();
	}
}
