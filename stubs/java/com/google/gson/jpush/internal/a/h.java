// Stand-in for the push SDK's bundled JSON classes (com.google.gson.jpush), handing the work to Gson: a reader over a JSON tree, reading the tree's text.
package com.google.gson.jpush.internal.a;

import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.internal.JsonReaderInternalAccess;

import java.io.IOException;
import java.io.StringReader;

public class h extends com.google.gson.jpush.b.a {
	public h(JsonElement tree) {
		super(new StringReader(tree.toString()));
	}

	// Turns the pending name into a string value.
	public void o() {
		try {
			JsonReaderInternalAccess.INSTANCE.promoteNameToValue(this);
		} catch (IOException e) {
			throw new JsonIOException(e);
		}
	}
}
