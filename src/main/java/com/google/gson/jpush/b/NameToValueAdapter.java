/*
 * Rewrites a reader's pending token: a reader of type h does this through its own o(), and any
 * other reader has its peeked code remapped.
 */
package com.google.gson.jpush.b;

import com.google.gson.jpush.internal.a.h;
import com.google.gson.jpush.internal.u;

final class NameToValueAdapter extends u {
	private static final String[] messageParts = { "".intern(), "".intern(), "".intern(), "".intern() };

	// Turns a pending name token into the matching string value token.
	@Override
	public final void a(a in) {
		if (in instanceof h) {
			h reader = (h) in;
			reader.o();
		} else {
			// When i holds 0, access$3400 fills it first. Codes 13, 12 and 14 then become 9, 8 and
			// 10, and any other code throws IllegalStateException.
			int peeked = in.i;
			if (peeked == 0) {
				peeked = a.access$3400(in);
			}
			if (peeked == 13) {
				in.i = 9;
			} else if (peeked == 12) {
				in.i = 8;
			} else if (peeked == 14) {
				in.i = 10;
			} else {
				throw new IllegalStateException(
						messageParts[2] + in.f() + messageParts[1] + a.access$3500(in) + messageParts[0]
								+ in.u() + messageParts[3] + in.q());
			}
		}
	}
}
