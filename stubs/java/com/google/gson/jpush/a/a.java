// Stand-in for the push SDK's bundled JSON classes (com.google.gson.jpush), handing the work to Gson: a type (Gson's TypeToken).
package com.google.gson.jpush.a;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class a<T> {
	private final TypeToken<T> token;

	private a(TypeToken<T> token) {
		this.token = token;
	}

	public static a<?> a(Type type) {
		return new a<>(TypeToken.get(type));
	}

	// The raw class.
	public final Class<? super T> a() {
		return token.getRawType();
	}

	public final Type b() {
		return token.getType();
	}
}
