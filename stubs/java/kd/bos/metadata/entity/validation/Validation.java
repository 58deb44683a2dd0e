/*
 * Stand-in for the host platform's base of a validation configured on a form operation in the
 * designer. It holds no settings of its own; createValidate starts the runtime validator's
 * parameter map, which a subclass fills with the validator class and its own flags.
 */
package kd.bos.metadata.entity.validation;

import java.util.HashMap;
import java.util.Map;

public class Validation {

    /** The runtime validator's parameter map; the base adds nothing. */
    public Map<String, Object> createValidate() {
        return new HashMap<>();
    }
}
