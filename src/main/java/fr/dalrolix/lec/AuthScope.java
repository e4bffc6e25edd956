/*
 * Defines a Dagger scope annotation, kept at runtime, for scoping bindings to a component.
 */
package fr.dalrolix.lec;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

@Scope
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface AuthScope {}
