// Stand-in for the push SDK's bundled JSON classes (com.google.gson.jpush), handing the work to Gson: the adapter a field's annotation names.
package com.google.gson.jpush.internal.a;

import com.google.gson.jpush.al;
import com.google.gson.jpush.am;
import com.google.gson.jpush.k;
import com.google.gson.jpush.internal.f;

public final class g {
	// The annotation names an adapter class, or an adapter maker asked for the field's type.
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static al a(f constructorConstructor, k context, com.google.gson.jpush.a.a fieldType,
			com.google.gson.jpush.annotations.b annotation) {
		Object made = constructorConstructor.a(com.google.gson.jpush.a.a.a(annotation.a())).a();
		if (made instanceof am) {
			return ((am) made).a(context, fieldType);
		}
		if (made instanceof al) {
			return (al) made;
		}
		throw new IllegalArgumentException("the annotation must name an adapter or an adapter maker: " + annotation.a());
	}
}
