// Stand-in for the push SDK's bundled JSON classes (com.google.gson.jpush), handing the work to Gson: an adapter that reads and writes one type.
package com.google.gson.jpush;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public abstract class al<T> {
	public abstract T a(com.google.gson.jpush.b.a in) throws IOException;

	public abstract void a(JsonWriter out, T value) throws IOException;
}
