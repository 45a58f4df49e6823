// Stand-in for the push SDK's bundled JSON classes (com.google.gson.jpush), handing the work to Gson: access to the reader's pending token.
package com.google.gson.jpush.internal;

import java.io.IOException;

public abstract class u {
	// Set when the reader class loads.
	public static volatile u INSTANCE;

	// Turns a pending name into a string value.
	public abstract void a(com.google.gson.jpush.b.a in) throws IOException;
}
