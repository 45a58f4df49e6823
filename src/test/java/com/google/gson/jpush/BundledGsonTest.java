/*
 * Checks two things in the bundled JSON classes: an adapter built by reflection that reads and
 * writes an annotated class, and an object name that is then read as a value.
 */
package com.google.gson.jpush;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.jpush.annotations.c;
import com.google.gson.jpush.internal.a.q;
import com.google.gson.jpush.internal.f;
import com.google.gson.jpush.internal.s;
import com.google.gson.jpush.internal.u;
import com.google.gson.stream.JsonWriter;

import org.junit.Test;

import java.io.StringReader;
import java.io.StringWriter;

/** The two given pieces of the push SDK's JSON classes: the reflective adapter factory q and NameToValueAdapter. */
public class BundledGsonTest {
	static class Notice {
		/**
		 * Reading accepts either "title" or "subject" as the key, but writing uses "title", so the
		 * round trip renames "subject" to "title".
		 */
		@c(a = "title", b = { "subject" })
		String title;
		int count;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void factoryReadsFieldsByNameOrAlternateAndWritesByName() throws Exception {
		// The lambda names each field by its Java name, which gives count the key "count" that
		// both the input and the expected output use.
		q factory = new q(new f(), field -> field.getName(), new s());
		al<Notice> adapter = (al<Notice>) factory.a(new k(new Gson()), com.google.gson.jpush.a.a.a(Notice.class));
		Notice notice = adapter.a(new com.google.gson.jpush.b.a(new StringReader("{\"subject\":\"门口\",\"count\":3}")));
		assertEquals("门口", notice.title);
		assertEquals(3, notice.count);
		StringWriter out = new StringWriter();
		adapter.a(new JsonWriter(out), notice);
		assertEquals("{\"title\":\"门口\",\"count\":3}", out.toString());
	}

	@Test
	public void nameIsReadAsStringValue() throws Exception {
		// Creating the reader runs its static initializer, which sets u.INSTANCE, and the call
		// below relies on that having happened.
		com.google.gson.jpush.b.a in = new com.google.gson.jpush.b.a(new StringReader("{\"7\":true}"));
		in.beginObject();
		u.INSTANCE.a(in);
		assertEquals(7, in.nextInt());
		assertEquals(true, in.nextBoolean());
	}
}
