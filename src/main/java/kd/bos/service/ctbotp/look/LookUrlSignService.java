/*
 * Records URL signs in two places. The three-argument addSign posts the sign to the remote CT API,
 * while the one-argument addSign and putCache store it in a shared distributed cache region for
 * 600 seconds. getCacheVal and removeCache let a later request look a sign up and drop it. Every
 * cache operation goes through buildCacheKey, so a sign is found only under the same account and
 * gray app group that stored it.
 */
package kd.bos.service.ctbotp.look;

import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.ctbotp.apiparam.CtUrlSignReq;
import kd.bos.entity.ctbotp.constants.CtApiUrlEnum;
import kd.bos.entity.gray.AppGroupUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.ctbotp.utils.CtBotpApiUtils;

/**
 * url请求签名服务
 *
 */
public class LookUrlSignService {
	// url请求签名分布式缓存的区域名
	private static final String URLSIGN_DISTRIBUTE = "CtUrlSignRes";
	private static Log log = LogFactory.getLog(LookUrlSignService.class);

	/**
	 * 获取url签名分布式缓存
	 */
	private static DistributeSessionlessCache getDistributeCache() {
		// The region name and the HA policy flags (true, true) are the same for every cache call
		// in this class.
		return CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache(URLSIGN_DISTRIBUTE, new DistributeCacheHAPolicy(true, true));
	}

	/**
	 * 构建缓存key，key值包含账套id和灰度应用分组
	 */
	private static String buildCacheKey(String sign) {
		// Example: account A, group g1 and sign S give A_g1_S; a blank group or defaultGroup gives
		// A_S.
		String accountId = CacheKeyUtil.getAcctId();
		String appGroup = AppGroupUtils.getCurrentAppGroup();
		if (StringUtils.isNotBlank(appGroup) && !"defaultGroup".equals(appGroup)) {
			return String.format("%s_%s_%s", accountId, appGroup, sign);
		}
		return String.format("%s_%s", accountId, sign);
	}

	public static void removeCache(String key) {
		String signKey = buildCacheKey(key);
		getDistributeCache().remove(signKey);
	}

	public static String getCacheVal(String key) {
		// 从缓存中获取
		String signKey = buildCacheKey(key);
		log.info("getCacheVal key is " + signKey);
		// While the sign is live this returns the stored marker "1"; after expiry or removal it
		// returns whatever the cache gives for a missing key.
		return (String) getDistributeCache().get(signKey);
	}

	public static void putCache(String key) {
		// 往缓存中添加，过期时间600秒
		String signKey = buildCacheKey(key);
		log.info("putCache key is " + signKey);
		// The value is a fixed marker, so only the presence of the key matters; the 600-second
		// expiry limits how long the sign can be found.
		getDistributeCache().put(signKey, "1", 600);
	}

	public static void addSign(String key) {
		LookUrlSignService.putCache(key);
	}

	/**
	 * Sends only the sign, wrapped in a CtUrlSignReq, and the tenant code and account id choose
	 * the target.
	 */
	public static void addSign(String tenantCode, String accountId, String sign) {
		try {
			CtUrlSignReq ctUrlSignReq = new CtUrlSignReq();
			ctUrlSignReq.setSign(sign);
			String result = CtBotpApiUtils.post(tenantCode, accountId, CtApiUrlEnum.ADDURLSIGN,
					SerializationUtils.toJsonString(ctUrlSignReq));

			// A null response counts as failure, and so does a parsed result whose errorCode is
			// not the string "0"; both throw the same KDBizException.
			if (result == null) {
				String errorMsg = ResManager.loadKDString("添加url签名api调用失败。", "CTBotpBillLinkListPlugin_13",
						"bos-ctbotp-formplugin");
				throw new KDBizException(errorMsg);
			}
			Map<String, Object> openApiResult = SerializationUtils.fromJsonString(result, Map.class);
			if (openApiResult != null && !openApiResult.get("errorCode").equals("0")) {
				String errorMsg = ResManager.loadKDString("添加url签名api调用失败。", "CTBotpBillLinkListPlugin_13",
						"bos-ctbotp-formplugin");
				throw new KDBizException(errorMsg);
			}
		} catch (Exception e) {
			// Every failure, including those raised above, is logged and rethrown, so getLookUrl
			// stops before it builds a URL.
			log.error(e);
			throw e;
		}
	}
}
