// Stand-in for the push SDK's bundled JSON classes (com.google.gson.jpush), handing the work to Gson: leaves out static and transient fields and anonymous or local classes.
package com.google.gson.jpush.internal;

import com.google.gson.internal.Excluder;

import java.lang.reflect.Field;

public final class s {
	public boolean a(Class<?> clazz, boolean serialize) {
		return Excluder.DEFAULT.excludeClass(clazz, serialize);
	}

	public boolean a(Field field, boolean serialize) {
		return Excluder.DEFAULT.excludeField(field, serialize);
	}
}
