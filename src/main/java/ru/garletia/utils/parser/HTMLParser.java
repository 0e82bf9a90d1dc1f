/*
 * Downloads a web page with Jsoup and returns its article body and author as a two-element string
 * array, or null if the fetch throws an IOException.
 */
package ru.garletia.utils.parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class HTMLParser {
	public static String[] parseNews(String url) {
		List<String> resList = new ArrayList<String>();
		try {
			Document doc = Jsoup.connect(url).get();
			if (doc == null)
				return null;

			Elements eText = doc.select("div.arttext");
			StringBuilder sb = new StringBuilder("");
			if (eText != null && eText.size() > 0) {
				Elements eP = eText.first().select("p");
				if (eP != null && eP.size() > 1) {
					// Starting at index 1 skips the first paragraph of the first div.arttext, so
					// with four paragraphs only indices 1 to 3 are joined, each followed by a
					// blank line.
					for (int i = 1; i < eP.size(); i++) {
						sb.append(eP.get(i).text());
						sb.append("\n\n");
					}
				}
			}
			resList.add(sb.toString().replace("&quot;", "\""));
			Elements eAuthor = doc.select("div.artauthor");
			// Index 1 is always the author text; it is empty when no div.artauthor exists.
			resList.add(eAuthor != null && !eAuthor.isEmpty() ? eAuthor.text() : "");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return resList.toArray(new String[resList.size()]);
	}
}
