/*
 * Tests XMLParser against the server's data: parseProgress keeps only the requested student's
 * rows, and parseNews turns each news row into a NewsItem.
 */
package ru.garletia.utils.parser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import ru.garletia.AppTestRunner;
import ru.garletia.Config;
import ru.garletia.TestData;
import ru.garletia.android.R;
import ru.garletia.model.NewsItem;
import ru.garletia.model.ProgressItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class XMLParserTest {

    @Test
    public void progressAndNewsAreReadFromServer() throws Exception {
        // Student 777 has two rows and 888 one, so parseProgress("777") must return exactly two.
        TestData.write("progress.tsv", "student\tterm\tdiscipline\tkm\trating\tmark",
                "777\t3\tАнализ\tат1\t25\tзачет",
                "777\t4\tИстория\tэкзамен\t\t",  // not graded yet: empty rating and mark
                "888\t1\tФизика\tэкзамен\t50\tудовл");
        List<ProgressItem> progress = XMLParser.parseProgress("777");
        assertEquals(2, progress.size());
        // An ungraded row gives empty strings for both rating and result, so they join to a single
        // "|".
        assertEquals("|", progress.get(1).getSubjectRating() + "|" + progress.get(1).getSubjectResult());
        ProgressItem item = progress.get(0);
        assertEquals("3|Анализ|ат1|25|зачет|777", item.getSemesterNum() + "|" + item.getSubjectName() + "|"
                + item.getExamType() + "|" + item.getSubjectRating() + "|" + item.getSubjectResult() + "|" + item.getStudID());
        // A passed row, rating 25 with "зачет", gets the green colour.
        assertEquals(RuntimeEnvironment.getApplication().getResources().getColor(R.color.md_light_green_500), item.getColor());
        // An id with no rows gives an empty list.
        assertTrue(XMLParser.parseProgress("000").isEmpty());

        TestData.write("news.tsv", "id\ttitle\tdescription\tpubDate\tauthor\tlead\ttext",
                "7\t\"Наука & техника\"\tАнонс\tMon, 12 Mar 2018 14:05:00 GMT\tАнна\tВступление\tТекст",
                "8\tБез анонса\t\tMon, 12 Mar 2018 15:00:00 GMT\tАнна\tВступление\tТекст");  // no description
        List<NewsItem> news = XMLParser.parseNews(Config.URL_NEWS_RSS);
        assertEquals(2, news.size());
        // A missing description reads as "" rather than null.
        assertEquals("", news.get(1).getDescription());
        assertEquals("\"Наука & техника\"", news.get(0).getTitle());
        assertEquals("Анонс", news.get(0).getDescription());
        assertEquals("Mon, 12 Mar 2018 14:05:00 GMT", news.get(0).getDate());
        // The item URL is built from the row's id, so id 7 ends in /news/7.html.
        assertTrue(news.get(0).getUrl(), news.get(0).getUrl().endsWith("/news/7.html"));
    }
}
