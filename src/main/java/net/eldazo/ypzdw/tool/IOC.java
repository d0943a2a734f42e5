/*
 * Field annotation kept at run time, so reflection can read its int id from annotated fields.
 */
package net.eldazo.ypzdw.tool;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface IOC {
    int id();
}
