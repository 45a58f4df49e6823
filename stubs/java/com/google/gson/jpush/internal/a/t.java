// Stand-in for the push SDK's bundled JSON classes (com.google.gson.jpush), handing the work to Gson: one field bound to a JSON name.
package com.google.gson.jpush.internal.a;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public abstract class t {
	final String g; // name
	final boolean h; // written
	final boolean i; // read

	protected t(String name, boolean serialized, boolean deserialized) {
		this.g = name;
		this.h = serialized;
		this.i = deserialized;
	}

	// Whether to write the field of this object.
	abstract boolean a(Object value) throws IOException, IllegalAccessException;

	abstract void a(JsonWriter out, Object value) throws IOException, IllegalAccessException;

	abstract void a(com.google.gson.jpush.b.a in, Object value) throws IOException, IllegalAccessException;
}
