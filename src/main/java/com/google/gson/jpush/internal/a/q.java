/*
 * Builds field-by-field type adapters for object classes by reflection. The factory method a
 * declines raw types not assignable to Object. Otherwise it gets a constructor from
 * constructorConstructor and passes it, with the name-to-field map from getBoundFields, to a new
 * s. getBoundFields walks the class and its superclasses, keeps each field the excluder does not
 * reject in both directions, and maps every name from getFieldNames to an r entry.
 */
package com.google.gson.jpush.internal.a;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class q implements com.google.gson.jpush.am {
	private static final String separator = "".intern();

@SuppressWarnings({ "rawtypes", "unchecked" })
@Override
	public final <T> com.google.gson.jpush.al<T> a(com.google.gson.jpush.k gson, com.google.gson.jpush.a.a<T> type) {
		Class<? super T> raw = type.a();

		// Primitive classes such as int.class are not assignable to Object, so the factory returns
		// null for them.
		if (!Object.class.isAssignableFrom(raw)) {
			return null;
		}
		com.google.gson.jpush.internal.ae constructor = constructorConstructor.a(type);
		return new s<>(constructor, getBoundFields(gson, type, raw), (byte) 0);
	}

	final com.google.gson.jpush.internal.f constructorConstructor;
	private final com.google.gson.jpush.j fieldNamingPolicy;
	private final com.google.gson.jpush.internal.s excluder;

	public q(com.google.gson.jpush.internal.f constructorConstructor, com.google.gson.jpush.j fieldNamingPolicy,
			com.google.gson.jpush.internal.s excluder) {
		this.constructorConstructor = constructorConstructor;
		this.fieldNamingPolicy = fieldNamingPolicy;
		this.excluder = excluder;
	}

	// Uses the adapter named by the field's annotation if there is one, otherwise the one for its type.
	static com.google.gson.jpush.al getFieldAdapter(q factory, com.google.gson.jpush.k context, Field field,
			com.google.gson.jpush.a.a fieldType) {
		com.google.gson.jpush.annotations.b annotation = field.getAnnotation(com.google.gson.jpush.annotations.b.class);
		com.google.gson.jpush.al adapter;
		if (annotation != null) {
			adapter = g.a(factory.constructorConstructor, context, fieldType, annotation);
			if (adapter != null) {
				return adapter;
			}
		}
		// Also reached when the annotation's adapter lookup returns null.
		return context.a(fieldType);
	}

	private List<String> getFieldNames(Field f) {
		com.google.gson.jpush.annotations.c annotation = f.getAnnotation(com.google.gson.jpush.annotations.c.class);
		List<String> fieldNames = new LinkedList<String>();
		// Without annotation c, the naming policy derives a single name; with it, annotation.a()
		// comes first, followed by each value of b().
		if (annotation == null) {
			fieldNames.add(fieldNamingPolicy.a(f));
		} else {
			fieldNames.add(annotation.a());
			for (String alternate : annotation.b()) {
				fieldNames.add(alternate);
			}
		}
		return fieldNames;
	}

	private Map<String, t> getBoundFields(com.google.gson.jpush.k context, com.google.gson.jpush.a.a<?> type,
			Class<?> raw) {
		Map<String, t> result = new LinkedHashMap<String, t>();
		// Interfaces have no fields to bind, so they get an empty map.
		if (raw.isInterface()) {
			return result;
		}

		Type declaredType = type.b();
		com.google.gson.jpush.a.a typeToken = type;
		// Fields are collected for the subclass first, then each superclass in turn, stopping at
		// Object; the LinkedHashMap keeps that order.
		while (raw != Object.class) {

			Field[] fields = raw.getDeclaredFields();
			for (Field field : fields) {
				boolean serialize = includeField(field, true);
				boolean deserialize = includeField(field, false);
				if (serialize || deserialize) {

					field.setAccessible(true);
					Type fieldType = com.google.gson.jpush.internal.b.a(typeToken.b(), raw, field.getGenericType());
					List<String> fieldNames = getFieldNames(field);

					t previous = null;
					for (int i = 0; i < fieldNames.size(); i++) {
						String name = fieldNames.get(i);
						// Only the first name may serialize. For names a, x and y, the entries for
						// x and y only deserialize, and only if the field itself does.
						if (i != 0) {
							serialize = false;
						}
						com.google.gson.jpush.a.a fieldToken = com.google.gson.jpush.a.a.a(fieldType);
						boolean primitive = com.google.gson.jpush.internal.af.a(fieldToken.a());

						t boundField = new r(this, name, serialize,
								deserialize, context, field, fieldToken, primitive);
						t replaced = result.put(name, boundField);
						// Keeps the first entry that any name displaced, so a name shared with
						// another field, here or in a superclass, fails once all of this field's
						// names are put.
						if (previous == null) {
							previous = replaced;
						}
					}
					if (previous != null) {
						// declaredType is the type first asked for, not the superclass being
						// scanned.
						throw new IllegalArgumentException(declaredType + separator + previous.g);
					}
				}
			}
			// Steps to the superclass, taking its generic form resolved against the current token.
			typeToken = com.google.gson.jpush.a.a.a(com.google.gson.jpush.internal.b.a(typeToken.b(), raw, raw
					.getGenericSuperclass()));
			raw = typeToken.a();
		}

		return result;
	}

	private boolean includeField(Field f, boolean serialize) {
		// A field is kept for a direction only if excluder.a rejects neither its declared type nor
		// the field itself.
		return (!excluder.a(f.getType(), serialize)) && (!excluder.a(f, serialize));
	}
}
