// Stand-in for the push SDK's bundled JSON classes (com.google.gson.jpush), handing the work to Gson: resolves a field's type in the class that holds it.
package com.google.gson.jpush.internal;

import com.google.gson.internal.GsonTypes;

import java.lang.reflect.Type;

public final class b {
	public static Type a(Type context, Class<?> rawType, Type toResolve) {
		return GsonTypes.resolve(context, rawType, toResolve);
	}
}
