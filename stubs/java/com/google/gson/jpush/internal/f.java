// Stand-in for the push SDK's bundled JSON classes (com.google.gson.jpush), handing the work to Gson: finds how to make instances of a type.
package com.google.gson.jpush.internal;

import com.google.gson.InstanceCreator;
import com.google.gson.ReflectionAccessFilter;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collections;

public final class f {
	private final ConstructorConstructor constructors = new ConstructorConstructor(
			Collections.<Type, InstanceCreator<?>>emptyMap(), true, Collections.<ReflectionAccessFilter>emptyList());

	@SuppressWarnings("unchecked")
	public <T> ae<T> a(com.google.gson.jpush.a.a<T> type) {
		ObjectConstructor<T> constructor = constructors.get((TypeToken<T>) TypeToken.get(type.b()));
		return constructor::construct;
	}
}
