/*
 * Stand-in for the host platform's parameter reader: custom parameters are the settings
 * customparam.<name> of host.properties, overridden by the system property host.customparam.<name>,
 * instead of the host's parameter store.
 */
package kd.bos.param.impl;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.param.CustomParam;
import kd.bos.host.HostSetup;

public class ParameterReaderServiceImpl {

    /** The set values of the asked parameters, by name; unset ones are absent. */
    public Map<String, String> loadCustomParameterFromCache(CustomParam customParam) {
        Map<String, String> values = new HashMap<>();
        for (String key : customParam.getSearchKeySet()) {
            String value = HostSetup.property("customparam." + key, null);
            if (value != null) {
                values.put(key, value);
            }
        }
        return values;
    }
}
