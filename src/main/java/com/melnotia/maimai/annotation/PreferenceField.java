package com.melnotia.maimai.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * SOURCE retention means runtime reflection never sees this; only annotation processors can read
 * it.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.SOURCE)
public @interface PreferenceField {
    String keyName() default "";      // for key name

    boolean save() default true;      // decide if the field save to the SharedPreferences

    String fileName() default "";
}
