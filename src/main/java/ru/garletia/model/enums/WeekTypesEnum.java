/*
 * Names the two alternating week kinds and maps their labels back to constants. getWeekTypeList
 * reports which kinds appear among entries' numeric week types, or both kinds when the list is
 * null.
 */
package ru.garletia.model.enums;

import java.util.ArrayList;

import ru.garletia.model.PairItem;

public enum WeekTypesEnum {

    FIRST("Нечетная"), SECOND("Четная");

    private String weekTypeValue;

    WeekTypesEnum(String weekType) {
        weekTypeValue = weekType;
    }

    public String getWeekTypeValue() {
        return weekTypeValue;
    }

    public static WeekTypesEnum getWeekTypes(String pWeekType) {
        for (WeekTypesEnum weekType : values()) {
            if (weekType.getWeekTypeValue().equals(pWeekType))
                return weekType;
        }
        // Labels must match exactly, so any other string or null throws a RuntimeException.
        throw new RuntimeException("Unknown pair weekType");
    }

    public static ArrayList<String> getWeekTypeList(ArrayList<PairItem> pairList) {
        ArrayList<String> itemList = new ArrayList<>();
        for (WeekTypesEnum curWeekType : values()) {
            String sWeekType = curWeekType.getWeekTypeValue();
            // PairItem stores week types as numbers, so FIRST becomes 1 and SECOND becomes 2, and
            // the PairItem default of 0 matches neither.
            int curWt = curWeekType.ordinal() + 1;
            if (pairList != null) {
                for (PairItem pair : pairList) {
                    if (pair.getWeekType() == curWt) {
                        itemList.add(sWeekType);
                        break;
                    }
                }
            } else itemList.add(sWeekType);
        }
        return itemList;
    }

}
