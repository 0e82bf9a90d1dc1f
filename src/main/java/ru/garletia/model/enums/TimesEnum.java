/*
 * Lists six fixed time slots as display strings and maps those strings back to constants.
 * getTimeList keeps, in slot order, only the slots used by a list of entries, or all slots when
 * the list is null.
 */
package ru.garletia.model.enums;

import java.util.ArrayList;
import java.util.List;

import ru.garletia.model.PairItem;

public enum TimesEnum {

    FIRST("07:45 - 09:20"), SECOND("09:40 - 11:15"), THIRD("11:35 - 13:10"),
    /**
     * SIXTH uses no-break spaces and an en dash instead of plain spaces and a hyphen, so getTime
     * and getTimeList match it only against those exact characters.
     */
    FOURTH("13:40 - 15:15"), FIFTH("15:35 - 17:10"), SIXTH("17:30\u00a0\u2013\u00a019:05");
    private String timeValue;

    TimesEnum(String time) {
        timeValue = time;
    }

    public String getTimeValue() {
        return timeValue;
    }

    public static TimesEnum getTime(String pTime) {
        for (TimesEnum time : TimesEnum.values()) {
            if (time.getTimeValue().equals(pTime))
                return time;
        }
        // Any string not equal to one of the six slot strings, including null, throws here.
        throw new RuntimeException("Unknown pair time");
    }

    public static List<String> getTimeList(List<PairItem> pairList) {
        List<String> timeList = new ArrayList<>();
        for (TimesEnum time : values()) {
            String sTime = time.getTimeValue();
            if (pairList != null) {
                for (PairItem pair : pairList) {
                    if (pair.getTime().equals(sTime)) {
                        timeList.add(sTime);
                        break;
                    }
                }
            } else timeList.add(sTime);
        }
        return timeList;
    }
}
