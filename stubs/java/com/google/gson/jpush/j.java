// Stand-in for the push SDK's bundled JSON classes (com.google.gson.jpush), handing the work to Gson: the JSON name of a field.
package com.google.gson.jpush;

import java.lang.reflect.Field;

public interface j {
	String a(Field field);
}
