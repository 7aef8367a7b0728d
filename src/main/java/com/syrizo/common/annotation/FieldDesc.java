package com.syrizo.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Describes a field for export: its column title and, for dates, the output pattern. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FieldDesc {

    /**
     * Read at runtime through reflection, which the RUNTIME retention allows; on any other
     * retention the annotation would not be visible.
     */
    String desc();

    String dateFormat() default "";
}
