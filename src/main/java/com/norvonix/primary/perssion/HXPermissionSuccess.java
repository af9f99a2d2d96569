/*
 * A marker for methods that handle a granted permission request, readable at runtime, with a
 * request code that defaults to -1.
 */
package com.norvonix.primary.perssion;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface HXPermissionSuccess {
    int requestCode() default -1;
}
