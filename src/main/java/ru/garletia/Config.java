/*
 * Central constants for endpoint URLs, the chat time format and a tracking ID, plus a mutable
 * debug flag; the URL strings are built once when the class initializes.
 */
package ru.garletia;

public class Config {
    /**
     * Not final, unlike the other fields, so it can be switched at runtime.
     */
    public static boolean IS_DEBUG = false;

    // URLs
    public static final String URL_API_ENDPOINT = System.getProperty("garletia.api", "https://api.university.example:3443/");
    /**
     * Ends with an open query parameter, so callers append the value directly.
     */
    public static final String URL_SCHEDULE_XML = URL_API_ENDPOINT + "lk/android/AndroidSchedule.php?gruppa=";
    public static final String URL_PROGRESS_XML = URL_API_ENDPOINT + "lk/android/AndroidProgress.php?alaffair=";

    public static final String URL_TSU_ENDPOINT = System.getProperty("garletia.site", "http://www.university.example/");
    public static final String URL_NEWS_RSS = URL_TSU_ENDPOINT + "rss/news.xml";
    /**
     * Ends with a fragment marker for an appended identifier.
     */
    public static final String URL_PROGRESS_HTML = URL_TSU_ENDPOINT + "education/progress/#";
    public static final String URL_SCHEDULE_HTML = "http://schedule.university.example/";
    public static final String URL_UPDATE = System.getProperty("garletia.update", "http://updates.example/app/GarleTiaUpdate.txt");

    public static final String URL_CHAT_ENDPOINT = "http://chat.campus.example";
    public static final String URL_CHAT_ENDPOINT_DEBUG = "http://10.0.4.217:8080";

    public static final String DATE_FORMAT_CHAT = "HH:mm";

    public static final String GA_TRACKING_ID = "UA-00000000-0";
}
