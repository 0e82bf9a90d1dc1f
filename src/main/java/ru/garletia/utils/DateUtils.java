package ru.garletia.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import ru.garletia.model.enums.WeekTypesEnum;

public class DateUtils {

	/**
	 * Дата начала текущего семестра: 1 августа для августа-декабря, иначе 1 февраля
	 */
	static public Calendar getStartDate(Calendar currentDate) {
		int month = currentDate.get(Calendar.MONTH);

		// Keeps the time of day of currentDate, so whole weeks between the two count exactly.
		Calendar res = (Calendar) currentDate.clone();
		// Calendar months are zero-based, so August through December is 7..11.
		if (month >= Calendar.AUGUST && month <= Calendar.DECEMBER)
			res.set(currentDate.get(Calendar.YEAR), Calendar.AUGUST, 1);
		else
			res.set(currentDate.get(Calendar.YEAR), Calendar.FEBRUARY, 1);
		// Recomputes all fields, else the week fields left from currentDate steer a later
		// set(DAY_OF_WEEK) into another week.
		res.setTimeInMillis(res.getTimeInMillis());
		return res;
	}

	/**
	 * Парсинг даты
	 *
	 * @param date   Дата
	 * @param format Формат даты
	 * @return Дата
	 */
	static public Calendar parseDate(String date, String format) {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
		try {
			// On a parse failure the trace is printed and the current time is returned.
			cal.setTime(sdf.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return cal;
	}

	/**
	 * Получить информацию о типе учебной недели
	 *
	 * @return WeekType
	 */
	static public int getCurrentWeekType(int startWeekType, Calendar cStart, Calendar cEnd) {
		//Чтобы не изменять напрямую - клонируем объект
		Calendar lStart = (Calendar) cStart.clone();
		final long start = cStart.getTimeInMillis();
		final long end = cEnd.getTimeInMillis();

		// Same month and day counts as no elapsed weeks, so the start type is returned unchanged,
		// even across years.
		if (lStart.get(Calendar.MONTH) != cEnd.get(Calendar.MONTH) ||
				lStart.get(Calendar.DAY_OF_MONTH) != cEnd.get(Calendar.DAY_OF_MONTH)) {
			// Swapping writes into the caller's cEnd, which is changed afterwards.
			if (start > end) {
				lStart.setTimeInMillis(end);
				cEnd.setTimeInMillis(start);
			}

			// Counts calendar weeks between the first days of the two weeks, so a day later in the
			// same week gives 0 and ten days later in the next week gives 1; rounding absorbs a
			// differing time of day and a daylight-saving hour.
			int weeks = (int) Math.round((getFirstDayOfWeek(cEnd).getTimeInMillis()
					- getFirstDayOfWeek(lStart).getTimeInMillis()) / (7 * 24 * 60 * 60 * 1000d));
			// Type 2 is the even week, any other value is treated as odd; an odd count flips it.
			boolean isEven = startWeekType == 2;
			if (weeks % 2 != 0)
				isEven = !isEven;
			startWeekType = isEven ? 2 : 1;
		}

		return startWeekType;
	}

	/**
	 * Распознавание типа недели
	 *
	 * @param sWeekType Тип недели строкой
	 * @return Тип учебной недели
	 */
	static public int determineWeekType(String sWeekType) {
		// Result is the 1-based ordinal of the match; with no match it stays the last value's
		// ordinal plus one, and 0 only when the enum is empty.
		int weekType = 0;
		for (WeekTypesEnum curWeekType : WeekTypesEnum.values()) {
			weekType = curWeekType.ordinal() + 1;
			if (sWeekType.equals(curWeekType.getWeekTypeValue())) break;
		}
		return weekType;
	}

	/**
	 * Получение времени первого дня недели
	 *
	 * @return Время первого дня недели
	 */
	static public Calendar getFirstDayOfWeek(Calendar cur) {
		final Calendar calendar = (Calendar) cur.clone();
		// Moves to the locale's first weekday while keeping the time of day.
		calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
		return calendar;
	}

	static public String formatDate(final long dateInMS, String format) {
		Date date = new Date(dateInMS);
		SimpleDateFormat outputFormat = new SimpleDateFormat(format, Locale.getDefault());
		return outputFormat.format(date);
	}

}
