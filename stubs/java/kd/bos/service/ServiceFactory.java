/*
 * Stand-in for the host platform's service factory: hands out one shared instance of the
 * stand-in service class asked for, instead of looking up a deployed service.
 */
package kd.bos.service;

import kd.bos.dataentity.TypesContainer;

public class ServiceFactory {

    public static <T> T getService(Class<T> serviceClass) {
        return TypesContainer.getOrRegisterSingletonInstance(serviceClass.getName());
    }
}
