// Stand-in for the push SDK's bundled JSON classes (com.google.gson.jpush), handing the work to Gson: a field's JSON name and its alternates.
package com.google.gson.jpush.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD, ElementType.METHOD })
public @interface c {
	String a();

	String[] b() default {};
}
