/*
 * Stand-in for the host platform's operation set of a form: the keys of its standard operations.
 */
package kd.bos.entity.operate;

import java.util.Map;

public class Operations {

    private final Map<String, String> keyByType;

    public Operations(Map<String, String> keyByType) {
        this.keyByType = keyByType;
    }

    public String getSubmit() {
        return keyByType.get("submit");
    }

    public String getAudit() {
        return keyByType.get("audit");
    }

    public String getDelete() {
        return keyByType.get("delete");
    }
}
