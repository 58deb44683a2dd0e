/*
 * Stand-in for the host platform's ORM annotation on a POJO getter: property name, column
 * alias and whether it is the primary key.
 */
package kd.bos.dataentity.entity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SimplePropertyAttribute {

    String name() default "";

    String alias() default "";

    boolean isPrimaryKey() default false;

    boolean isDbIgnore() default false;
}
