/*
 * A PreferenceActivity that, in this code, adds no behaviour and serves to hold the key strings
 * for stored settings. Editing one of these string values changes the key it reads and writes, so
 * values saved under the old string are no longer found through the constant.
 */
package ru.garletia.settings;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class Preferences extends PreferenceActivity {
    public final static String APP_PREFERENCES = "settings";
    public final static String APP_PREFERENCES_WEEK_TYPE = "weekType";
    public final static String APP_PREFERENCES_SHOW_DAY = "showDay";
    public final static String APP_PREFERENCES_LAUNCH_CNT = "launch_count"; // Количество запусков приложения
    public final static String APP_PREFERENCES_FIRSTLAUNCH_TIME = "date_firstlaunch"; // Время первого запуска
    public static final String APP_PREFERENCES_DONT_SHOW_RATE = "dontshowagain"; // Оценить приложение и больше не пинать
    public static final String APP_PREFERENCES_LAST_STUD_ID = "lastStudID"; // Последнее ИД последнего пользователя
    public static final String APP_PREFERENCES_DEFAULT_GROUP = "def_group"; // Имя группы по-умолчанию
    public static final String APP_PREFERENCES_LAST_UPDATE = "lastUpdateTime";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only delegates to the superclass; no preference layout is attached here.
        super.onCreate(savedInstanceState);
    }
}
