/*
 * Maps service names to implementation class names and hands back a shared instance for a name.
 * The static block seeds two entries, and putService can add or replace entries at runtime. Both
 * getService overloads resolve through the same map; the typed one keys by the interface's simple
 * class name. An unregistered name raises a RuntimeException whose localized message names the
 * service and the current app.
 */
package kd.bos.ctbotp.servicehelper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 组件服务工厂
 *
 */
public class ServiceFactory {

	/**
	 * 存储代理的映射，key：服务名称；value：服务实现全类名。
	 */
	private static Map<String, String> serviceMap = new HashMap<>();
	private static Log log = LogFactory.getLog("ServiceFactory");

	static {
		serviceMap.put("CtBotpLinkTCCService", "kd.bos.service.ctbotp.tccservice.CtBotpLinkTCCService");
		serviceMap.put("CtBotpDeleteLinkTCCService", "kd.bos.service.ctbotp.tccservice.CtBotpDeleteLinkTCCService");
	}

	/**
	 * 根据接口简单类名获取实例对象。
	 */
	public static <T> T getService(Class<T> clazz) {
		// The simple name, not the qualified name, is the key, so two interfaces with equal simple
		// names resolve to one entry; the cast to T is unchecked.
		return (T) getService(clazz.getSimpleName());
	}

	/**
	 * 往工厂中增加服务。
	 *
	 * @param serviceName    服务名
	 * @param serviceImpl    服务实现
	 */
	public static void putService(String serviceName, String serviceImpl) {
		// A name already present is overwritten, so later calls replace the seeded
		// implementations.
		serviceMap.put(serviceName, serviceImpl);
	}

	/**
	 * 根据接口名称获取服务实例
	 */
	public static Object getService(String serviceName) {
		String className = serviceMap.get(serviceName);
		if (className == null) {
			String appName = Instance.getAppName();
			throw new RuntimeException(String.format(
					ResManager.loadKDString("%s对应的服务实现在%s未找到", "ServiceFactory_0", "bos-entity-core", new Object[0]), serviceName,
					appName));
		}
		// The instance comes from TypesContainer by class name.
		return TypesContainer.getOrRegisterSingletonInstance(className);
	}

}
