// Stand-in for the push SDK's bundled JSON classes (com.google.gson.jpush), handing the work to Gson: the JSON engine; its adapters are Gson's.
package com.google.gson.jpush;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class k {
	private final Gson gson;

	public k(Gson gson) {
		this.gson = gson;
	}

	@SuppressWarnings("unchecked")
	public <T> al<T> a(com.google.gson.jpush.a.a<T> type) {
		final TypeAdapter<T> adapter = (TypeAdapter<T>) gson.getAdapter(TypeToken.get(type.b()));
		return new al<T>() {
			@Override
			public T a(com.google.gson.jpush.b.a in) throws IOException {
				return adapter.read(in);
			}

			@Override
			public void a(JsonWriter out, T value) throws IOException {
				adapter.write(out, value);
			}
		};
	}
}
