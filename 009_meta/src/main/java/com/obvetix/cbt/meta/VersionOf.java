/*
 * All three elements are required strings with no defaults, so every annotated class must give
 * each one. TYPE limits the annotation to type declarations.
 */
package com.obvetix.cbt.meta;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a module's version class with the module's name, version and build time, readable at run
 * time through Class.getAnnotation.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface VersionOf {
    String name();

    String version();

    String datetime();
}
