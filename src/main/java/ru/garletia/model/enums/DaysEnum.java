/*
 * Lists six weekdays, Monday to Saturday, each with its Russian name. It converts between those
 * names, the constants and Calendar weekdays, and getDayList picks the names that occur in a list
 * of entries.
 */
package ru.garletia.model.enums;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ru.garletia.model.PairItem;

public enum DaysEnum {

    Monday("понедельник"), Tuesday("вторник"), Wednesday("среда"),
    Thursday("четверг"), Friday("пятница"), Saturday("суббота");

    private String dayValue;

    DaysEnum(String day) {
        dayValue = day;
    }

    public static DaysEnum getDay(String pDay) {
        for (DaysEnum day : DaysEnum.values()) {
            if (day.getDayValue().equals(pDay))
                return day;
        }
        // Matching is exact and case-sensitive, so any other string, including null, throws a
        // RuntimeException.
        throw new RuntimeException("Unknown pair day");
    }

    public String getDayValue() {
        return dayValue;
    }

    public static String getDayByCalendar(Calendar calendar) {
        for (DaysEnum dEnum : DaysEnum.values()) {
            // DAY_OF_WEEK counts Sunday as 1, so Monday (ordinal 0) matches 2 and Saturday matches
            // 7, while Sunday matches nothing and returns an empty string.
            if (calendar.get(Calendar.DAY_OF_WEEK) == (dEnum.ordinal() + 2))
                return dEnum.getDayValue();
        }
        return "";
    }

    /**
     * Keeps enum order and lists each day at most once; a null list returns all six names.
     */
    public static List<String> getDayList(List<PairItem> pairList) {
        List<String> dayList = new ArrayList<>();
        for (DaysEnum day : DaysEnum.values()) {
            String sDay = day.getDayValue();
            if (pairList != null) {
                for (PairItem pair : pairList) {
                    if (pair.getDay().equals(sDay)) {
                        dayList.add(sDay);
                        break;
                    }
                }
            } else dayList.add(sDay);
        }
        return dayList;
    }
}
