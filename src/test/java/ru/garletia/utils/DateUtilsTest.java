/*
 * Tests DateUtils: semester start dates, the alternation of week types counted from the semester's
 * start week, and the mapping from week names to 1 and 2.
 */
package ru.garletia.utils;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Calendar;

import ru.garletia.AppTestRunner;

import static java.util.Calendar.*;
import static org.junit.Assert.assertEquals;

@RunWith(AppTestRunner.class)
public class DateUtilsTest {

    private static Calendar day(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // clear() resets the time fields, so the calendar holds only the given date; months are
        // 0-based.
        c.clear();
        c.set(year, month, day);
        return c;
    }

    /** The week type as the schedule pages count it for a date they are given. */
    private static int weekTypeOf(String date) {
        Calendar cal = DateUtils.parseDate(date, "dd-MM-yyyy");
        // The semester start is reduced to its week's first day and given type 1, so even week
        // distances give 1 and odd distances give 2.
        return DateUtils.getCurrentWeekType(1, DateUtils.getFirstDayOfWeek(DateUtils.getStartDate(cal)),
                DateUtils.getFirstDayOfWeek(cal));
    }

    @Test
    public void semesterStartsOnFirstOfAugustOrFebruary() {
        // For a date in January, the start is 1 February of the same year, which is a later date,
        // not an earlier one.
        for (int month = JANUARY; month <= DECEMBER; month++) {
            Calendar start = DateUtils.getStartDate(day(2026, month, 15));
            assertEquals(2026, start.get(YEAR));
            assertEquals(month >= AUGUST ? AUGUST : FEBRUARY, start.get(MONTH));
            assertEquals(1, start.get(DAY_OF_MONTH));
        }
    }

    @Test
    public void weekTypeAlternatesFromSemesterStartWeek() {
        // Wednesdays, so the week is the same whichever day the locale starts weeks on;
        // 1 Feb 2028 and 1 Aug 2028 are both Tuesdays
        Calendar wed = day(2028, JANUARY, 5);
        // Week 0 is 2 Feb 2028 and week 26 is 2 Aug 2028, the first Wednesday in the autumn
        // semester's starting week.
        for (int week = -4; week <= 30; week++, wed.add(DAY_OF_YEAR, 7)) {
            String date = DateUtils.formatDate(wed.getTimeInMillis(), "dd-MM-yyyy");
            // January weeks give negative distances, for example week -1 gives 1, which is odd, so
            // type 2; Math.abs treats them like forward counts.
            int fromStart = wed.get(MONTH) >= AUGUST ? week - 26 : week;
            assertEquals(date, Math.abs(fromStart) % 2 == 0 ? 1 : 2, weekTypeOf(date));
        }
    }

    @Test
    public void weekCountRules() {
        Calendar mon = day(2026, SEPTEMBER, 7);
        // The first argument is the start week's type; the same week returns it unchanged, and one
        // week later flips it.
        assertEquals(2, DateUtils.getCurrentWeekType(2, mon, day(2026, SEPTEMBER, 7)));
        assertEquals(2, DateUtils.getCurrentWeekType(1, mon, day(2026, SEPTEMBER, 14)));
        assertEquals(1, DateUtils.getCurrentWeekType(2, mon, day(2026, SEPTEMBER, 14)));
        assertEquals(1, DateUtils.getCurrentWeekType(1, mon, day(2026, SEPTEMBER, 8)));   // the same week
        assertEquals(2, DateUtils.getCurrentWeekType(1, mon, day(2026, SEPTEMBER, 17)));  // days into the next week
        // A current date one week before the start also flips the type.
        assertEquals(2, DateUtils.getCurrentWeekType(1, day(2026, SEPTEMBER, 14), day(2026, SEPTEMBER, 7)));

        assertEquals(1, DateUtils.determineWeekType("Нечетная"));
        assertEquals(2, DateUtils.determineWeekType("Четная"));
    }
}
