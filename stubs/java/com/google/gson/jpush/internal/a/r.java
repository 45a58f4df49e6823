// Stand-in for the push SDK's bundled JSON classes (com.google.gson.jpush), handing the work to Gson: a field read and written with the adapter of its type.
package com.google.gson.jpush.internal.a;

import com.google.gson.jpush.al;
import com.google.gson.jpush.k;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;

@SuppressWarnings({ "rawtypes", "unchecked" })
final class r extends t {
	private final Field field;
	private final boolean primitive;
	private final al adapter;

	r(q factory, String name, boolean serialize, boolean deserialize, k context, Field field,
			com.google.gson.jpush.a.a fieldType, boolean primitive) {
		super(name, serialize, deserialize);
		this.field = field;
		this.primitive = primitive;
		this.adapter = q.getFieldAdapter(factory, context, field, fieldType);
	}

	// A field that holds its own object is not written (it would never end).
	@Override
	boolean a(Object value) throws IOException, IllegalAccessException {
		return h && field.get(value) != value;
	}

	@Override
	void a(JsonWriter out, Object value) throws IOException, IllegalAccessException {
		adapter.a(out, field.get(value));
	}

	// A JSON null leaves a primitive field as it is.
	@Override
	void a(com.google.gson.jpush.b.a in, Object value) throws IOException, IllegalAccessException {
		Object fieldValue = adapter.a(in);
		if (fieldValue != null || !primitive) {
			field.set(value, fieldValue);
		}
	}
}
