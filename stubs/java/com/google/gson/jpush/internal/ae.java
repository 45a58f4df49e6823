// Stand-in for the push SDK's bundled JSON classes (com.google.gson.jpush), handing the work to Gson: makes a new instance.
package com.google.gson.jpush.internal;

public interface ae<T> {
	T a();
}
