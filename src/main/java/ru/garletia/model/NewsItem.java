/*
 * Holds one news article and maps RSS feed items onto it through Simple XML annotations. Response
 * matches the rss root, and Channel reads the channel element. Each inline item element becomes a
 * NewsItem whose title, description, pubDate and link children fill the matching fields. Parsing
 * does not fill id, author, text or imgUrlList because they carry no annotation. getDateFormatted
 * turns the stored RSS date string into a short day-first display form.
 */
package ru.garletia.model;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

public class NewsItem {
    /**
     * Set only by the id constructor or setId; the other constructors leave it at 0.
     */
    private long id;

    /**
     * title – заголовок статьи
     * description - краткий анонс содержимого
     * date - дата добавления
     * author - автор статьи
     * text - текст
     * url - ссылка на статью
     * imgUrlList - картинки
     */

    @Element(required = false)
    private String title;
    @Element(required = false)
    private String description;
    @Element(required = false, name = "pubDate")
    private String date;
    private String author;
    private String text;
    @Element(required = false, name = "link")
    private String url;
    private String imgUrlList;

    public NewsItem(String title, String description, String date,
                    String author, String text, String url, String imgUrlList) {
        this.title = title;
        this.description = description;
        this.date = date;
        this.author = author;
        this.text = text;
        this.url = url;
        this.imgUrlList = imgUrlList;
    }

    public NewsItem(long id, String title, String description, String date,
                    String author, String text, String url, String imgUrlList) {
        // Reuses the seven-field constructor for the shared assignments, then adds the id.
        this(title, description, date, author, text, url, imgUrlList);
        this.id = id;
    }

    public NewsItem() {
        // Every string field starts as an empty string rather than null, and id starts at 0.
        this("", "", "", "", "", "", "");
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDate() {
        return date;
    }

    /**
     * Parses the RSS date pattern, then reformats it in the device's default time zone. For
     * example, "Mon, 5 Mar 2018 9:7:3 GMT" becomes "05.03.2018 09:07" when that zone is GMT. If
     * the stored date is null or does not match the pattern, the stack trace is printed and the
     * stored string is returned unchanged.
     */
    @SuppressLint("SimpleDateFormat")
    public String getDateFormatted() {
        String sDate = date;
        try {
            // Locale.ENGLISH makes English day and month names parse whatever the device language
            // is.
            SimpleDateFormat format = new SimpleDateFormat("EEE, d MMM yyyy k:m:s zzz", Locale.ENGLISH);
            Date currentdata = format.parse(sDate);
            sDate = new SimpleDateFormat("dd.MM.yyyy HH:mm").format(currentdata);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sDate;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImgUrlList() {
        return imgUrlList;
    }

    public void setImgUrlList(String imgUrlList) {
        this.imgUrlList = imgUrlList;
    }

    // XML обертки

    @Root(name = "rss", strict = false)
    public static class Response {
        /**
         * A Simple XML attribute is required by default, so an rss root without a version
         * attribute fails to parse.
         */
        @Attribute
        private String version;

        public Channel getChannel() {
            return channel;
        }

        @Element
        private Channel channel;

        public static class Channel {

            @Element
            private String title;

            @Element
            private String link;

            @Element
            private String description;

            @Element
            private String lastBuildDate;

            @Element
            private String pubDate;

            /**
             * inline = true reads item elements placed directly inside channel, with no wrapping
             * list element.
             */
            @ElementList(entry = "item", inline = true)
            List<NewsItem> newsList;

            public List<NewsItem> getNewsList() {
                return newsList;
            }
        }

    }

}
