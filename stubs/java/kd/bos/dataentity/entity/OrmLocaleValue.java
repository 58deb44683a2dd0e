/*
 * Stand-in for the host platform's multi-language field value as the ORM reads it: a
 * LocaleString holding the one stored text under the current language.
 */
package kd.bos.dataentity.entity;

public class OrmLocaleValue extends LocaleString {

    private static final long serialVersionUID = 1L;

    public OrmLocaleValue(String value) {
        super(value);
    }
}
