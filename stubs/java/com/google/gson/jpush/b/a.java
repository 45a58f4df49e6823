// Stand-in for the push SDK's bundled JSON classes (com.google.gson.jpush), handing the work to Gson: the JSON reader. It is Gson's
// JsonReader plus field i, the code (Gson's numbering) of the token peeked ahead here, 0 when none: a
// name's code 12, 13 or 14 set to 8, 9 or 10 makes the next read take the name as a string value.
package com.google.gson.jpush.b;

import com.google.gson.JsonIOException;
import com.google.gson.internal.JsonReaderInternalAccess;
import com.google.gson.jpush.internal.u;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.Reader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class a extends JsonReader {
	// Codes by JsonToken order (a boolean gets true's code).
	private static final int[] CODES = { 3, 4, 1, 2, 13, 9, 16, 5, 7, 17 };
	private static final Pattern LOCATION = Pattern.compile("line (\\d+) column (\\d+)");

	static {
		u.INSTANCE = new NameToValueAdapter();
	}

	int i;

	public a(Reader in) {
		super(in);
	}

	// Peeks and returns the next token's code.
	static int access$3400(a in) {
		return in.i = CODES[in.f().ordinal()];
	}

	// The line.
	static int access$3500(a in) {
		return in.location(1);
	}

	public JsonToken f() {
		try {
			return peek();
		} catch (IOException e) {
			throw new JsonIOException(e);
		}
	}

	// The column.
	public int u() {
		return location(2);
	}

	public String q() {
		return getPath();
	}

	private int location(int group) {
		Matcher m = LOCATION.matcher(super.toString());
		return m.find() ? Integer.parseInt(m.group(group)) : 0;
	}

	// Before each read: a pending promotion of a name is done by Gson, and the peeked code is dropped.
	private void sync() throws IOException {
		if ((i == 8 || i == 9 || i == 10) && super.peek() == JsonToken.NAME) {
			JsonReaderInternalAccess.INSTANCE.promoteNameToValue(this);
		}
		i = 0;
	}

	@Override
	public JsonToken peek() throws IOException { sync(); return super.peek(); }
	@Override
	public boolean hasNext() throws IOException { sync(); return super.hasNext(); }
	@Override
	public void beginArray() throws IOException { sync(); super.beginArray(); }
	@Override
	public void endArray() throws IOException { sync(); super.endArray(); }
	@Override
	public void beginObject() throws IOException { sync(); super.beginObject(); }
	@Override
	public void endObject() throws IOException { sync(); super.endObject(); }
	@Override
	public String nextName() throws IOException { sync(); return super.nextName(); }
	@Override
	public String nextString() throws IOException { sync(); return super.nextString(); }
	@Override
	public boolean nextBoolean() throws IOException { sync(); return super.nextBoolean(); }
	@Override
	public void nextNull() throws IOException { sync(); super.nextNull(); }
	@Override
	public double nextDouble() throws IOException { sync(); return super.nextDouble(); }
	@Override
	public long nextLong() throws IOException { sync(); return super.nextLong(); }
	@Override
	public int nextInt() throws IOException { sync(); return super.nextInt(); }
	@Override
	public void skipValue() throws IOException { sync(); super.skipValue(); }
}
