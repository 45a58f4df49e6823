// Stand-in for the push SDK's bundled JSON classes (com.google.gson.jpush), handing the work to Gson: a maker of adapters.
package com.google.gson.jpush;

public interface am {
	<T> al<T> a(k gson, com.google.gson.jpush.a.a<T> type);
}
