// Stand-in for the push SDK's bundled JSON classes (com.google.gson.jpush), handing the work to Gson: names the adapter (or adapter maker) class for a field.
package com.google.gson.jpush.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.FIELD })
public @interface b {
	Class<?> a();
}
