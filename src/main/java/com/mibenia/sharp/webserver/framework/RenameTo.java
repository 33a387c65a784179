/*
 * Marks a handler method with the path name ControllerManager registers for it in place of its
 * Java name.
 */
package com.mibenia.sharp.webserver.framework;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value = ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface RenameTo {
	String value();
}
