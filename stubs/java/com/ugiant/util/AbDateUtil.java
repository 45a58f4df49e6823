// Replacement for the app's AndBase-style library (com.ugiant): date texts.
package com.ugiant.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AbDateUtil {

	/** "yyyy-MM-dd HH:mm:ss" as "今天 HH:mm" / "昨天 HH:mm", else in outFormat; unparsable text comes back as is. */
	public static String formatDateStr2Desc(String strDate, String outFormat) {
		try {
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(strDate);
			Calendar c = Calendar.getInstance(), day = Calendar.getInstance();
			c.setTime(date);
			String hm = new SimpleDateFormat("HH:mm").format(date);
			if (sameDay(c, day)) return "今天 " + hm;
			day.add(Calendar.DAY_OF_YEAR, -1);
			if (sameDay(c, day)) return "昨天 " + hm;
			return new SimpleDateFormat(outFormat).format(date);
		} catch (Exception e) {
			return strDate;
		}
	}

	private static boolean sameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}
}
