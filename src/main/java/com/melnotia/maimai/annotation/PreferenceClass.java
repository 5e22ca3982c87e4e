/*
 * Type annotation with a fileName attribute; SOURCE retention drops it from class files, so only
 * annotation processors can see it.
 */
package com.melnotia.maimai.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.SOURCE)
public @interface PreferenceClass {
    String fileName() default "";
}
