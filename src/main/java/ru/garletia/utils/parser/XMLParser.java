/*
 * Downloads XML over HTTP with OkHttp, parses it into a DOM and maps elements into model objects:
 * ScheduleItem becomes PairItem, ProgressItem becomes ProgressItem, and RSS item becomes NewsItem.
 * Each public parse method follows the same path: getDocBySSLConn fetches the body,
 * loadXMLFromString parses it, and a loop reads child tags by name. Most text values then have the
 * literal markers "![CDATA[" and "]]" stripped. Any exception that reaches a public method is
 * printed and turned into a null result, so callers must tell null (failure) apart from an empty
 * list (no elements).
 */
package ru.garletia.utils.parser;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.garletia.Config;
import ru.garletia.model.NewsItem;
import ru.garletia.model.PairItem;
import ru.garletia.model.ProgressItem;
import ru.garletia.utils.DateUtils;
import ru.garletia.utils.Utils;

public class XMLParser {
	final static HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
		public boolean verify(String hostname, SSLSession session) {
			return true;
		}
	};

	/**
	 * Trust every server - don't check for any certificate
	 */
	private static void trustEveryone() {
		try {

			HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
				public boolean verify(String hostname, SSLSession session) {
					return true;
				}
			});

			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, new X509TrustManager[] { new X509TrustManager() {
				public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				}

				public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				}

				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}
			} }, new SecureRandom());

			HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The whole response body is read into one string before parsing; the rethrown IOException
	 * reaches the public caller's catch, which yields null.
	 */
	private static Document getDocBySSLConn(String url) throws Exception {
		String xml = "";
		try {
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(url).build();
			Response response = client.newCall(request).execute();
			xml = response.body().string();
		} catch (IOException e) {
			throw e;
		}
		return loadXMLFromString(xml);
	}

	/**
	 * The element's first child's value; an empty element reads as "".
	 */
	private static String textOf(Element element) {
		// A null element throws NullPointerException here. parsePair swallows it and drops that
		// pair, while parseProgress loses its whole list.
		return element.getFirstChild() != null ? element.getFirstChild().getNodeValue() : "";
	}

	public static List<PairItem> parseSchedule(String groupNum) {
		try {
			// The group number is appended to the configured base as is, with no encoding.
			final String url = Config.URL_SCHEDULE_XML + groupNum;
			Document doc = getDocBySSLConn(url);
			if (doc == null)
				return null;
			// getElementsByTagName matches descendants at any depth, not only direct children of
			// the root.
			NodeList nodeList = doc.getDocumentElement().getElementsByTagName("ScheduleItem");

			List<PairItem> list = new ArrayList<>();
			for (int i = 0; i < nodeList.getLength(); i++) {
				Element pairEl = (Element) nodeList.item(i);
				PairItem pair = parsePair(groupNum, pairEl);
				// A pair that failed to parse comes back null and is skipped, so one bad
				// ScheduleItem does not discard the rest.
				if (pair != null)
					list.add(pair);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static PairItem parsePair(String groupNum, Element pair) {
		PairItem item = null;
		try {
			// String.replace treats these as plain text, not patterns, so only these exact
			// sequences are removed; for example "![CDATA[Mon]]" becomes "Mon".
			String regexPatternStart = "![CDATA[";
			String regexPatternEnd = "]]";

			Element eWeekType;
			NodeList nWeekType = pair.getElementsByTagName("CH_NCH");
			eWeekType = (Element) nWeekType.item(0);
			// CH_NCH, DAY and TIME read the first child directly, so a missing or empty tag throws
			// and the pair is dropped. AUD, VID, DISC and PREPOD go through textOf and read as ""
			// when empty.
			String sWeekType = eWeekType.getFirstChild().getNodeValue();
			int weekType = DateUtils
					.determineWeekType(sWeekType.replace(regexPatternStart, "").replace(regexPatternEnd, ""));

			Element eDay;
			NodeList nDay = pair.getElementsByTagName("DAY");
			eDay = (Element) nDay.item(0);
			String day = eDay.getFirstChild().getNodeValue();
			day = day.replace(regexPatternStart, "").replace(regexPatternEnd, "");

			Element eTime;
			NodeList nTime = pair.getElementsByTagName("TIME");
			eTime = (Element) nTime.item(0);
			String time = eTime.getFirstChild().getNodeValue();
			time = time.replace(regexPatternStart, "").replace(regexPatternEnd, "");

			Element eRoom;
			NodeList nRoom = pair.getElementsByTagName("AUD");
			eRoom = (Element) nRoom.item(0);
			String room = textOf(eRoom);
			room = room.replace(regexPatternStart, "").replace(regexPatternEnd, "");

			Element eSubjType;
			NodeList nSubjType = pair.getElementsByTagName("VID");
			eSubjType = (Element) nSubjType.item(0);
			String subjType = textOf(eSubjType);
			subjType = subjType.replace(regexPatternStart, "").replace(regexPatternEnd, "");
			// The colour comes from the VID text after marker stripping.
			int color = Utils.determineColorPair(subjType);

			Element eSubjName;
			NodeList nSubjName = pair.getElementsByTagName("DISC");
			eSubjName = (Element) nSubjName.item(0);
			// The type is prefixed with a colon, so VID "lec" and DISC "Math" give "lec:Math";
			// stripping runs after joining, so it covers markers from both tags.
			String subjName = subjType + ":" + textOf(eSubjName);
			subjName = subjName.replace(regexPatternStart, "").replace(regexPatternEnd, "");

			Element eLectureName;
			NodeList nLectureName = pair.getElementsByTagName("PREPOD");
			eLectureName = (Element) nLectureName.item(0);
			String lectureName = textOf(eLectureName);
			lectureName = lectureName.replace(regexPatternStart, "").replace(regexPatternEnd, "");

			item = new PairItem(-1L, groupNum, day, time, room, color, weekType, subjName, "", lectureName);
			return item;
		} catch (Exception e) {
		}
		// Reached only when an exception was swallowed, so item is still null here.
		return item;
	}

	/**
	 * Returns null on any failure, including one bad record, rather than a partial list.
	 */
	public static List<ProgressItem> parseProgress(String studID) {
		try {
			final String url = Config.URL_PROGRESS_XML + studID;
			Document doc = getDocBySSLConn(url);
			if (doc == null)
				return null;
			NodeList nodeList = doc.getDocumentElement().getElementsByTagName("ProgressItem");

			List<ProgressItem> list = new ArrayList<>();
			for (int i = 0; i < nodeList.getLength(); i++) {
				Element item = (Element) nodeList.item(i);

				String regexPatternStart = "![CDATA[";
				String regexPatternEnd = "]]";

				Element eSubjectName;
				NodeList nSubjectName = item.getElementsByTagName("DISCIPL");
				eSubjectName = (Element) nSubjectName.item(0);
				String subjectName = textOf(eSubjectName);
				subjectName = subjectName.replace(regexPatternStart, "").replace(regexPatternEnd, "");

				Element eSemesterNum;
				NodeList nSemesterNum = item.getElementsByTagName("TERM");
				eSemesterNum = (Element) nSemesterNum.item(0);
				// TERM bypasses textOf, so an empty TERM throws, escapes the loop and makes the
				// method return null, discarding records already parsed.
				String semesterNum = eSemesterNum.getFirstChild().getNodeValue();
				semesterNum = semesterNum.replace(regexPatternStart, "").replace(regexPatternEnd, "");

				Element eExamType;
				NodeList nExamType = item.getElementsByTagName("KM");
				eExamType = (Element) nExamType.item(0);
				String examType = textOf(eExamType);
				examType = examType.replace(regexPatternStart, "").replace(regexPatternEnd, "");

				Element eSubjectRating;
				NodeList nSubjectRating = item.getElementsByTagName("RATING");
				eSubjectRating = (Element) nSubjectRating.item(0);
				String subjectRating = textOf(eSubjectRating);
				subjectRating = subjectRating.replace(regexPatternStart, "").replace(regexPatternEnd, "");

				Element eSubjectResult;
				NodeList nSubjectResult = item.getElementsByTagName("CODE_MARK");
				eSubjectResult = (Element) nSubjectResult.item(0);
				String subjectResult = textOf(eSubjectResult);
				subjectResult = subjectResult.replace(regexPatternStart, "").replace(regexPatternEnd, "");

				// The flag is true when KM contains the case-sensitive substring "ат1" or "ат2";
				// for example "ат2 зачёт" gives true and "экзамен" gives false.
				int color = Utils.determineColorProgress(subjectRating,
						examType.contains("ат1") || examType.contains("ат2"));

				list.add(new ProgressItem(studID, subjectName, examType, subjectRating, subjectResult, semesterNum,
						color));
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The DOM is built with namespace awareness on. Input that is not well-formed XML makes parse
	 * throw, and the public callers turn that into null.
	 */
	public static Document loadXMLFromString(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		// Keep external entities from being resolved where the parser supports it
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
		}
		DocumentBuilder builder = factory.newDocumentBuilder();
		// getBytes() with no argument encodes using the platform default charset, so the parser
		// reads those bytes rather than the response's original encoding.
		return builder.parse(new ByteArrayInputStream(xml.getBytes()));
	}

	/**
	 * The full feed URL is taken as given, unlike the schedule and progress methods, which append
	 * an id to a configured base.
	 */
	public static List<NewsItem> parseNews(String url) {
		try {

			Document doc = getDocBySSLConn(url);
			if (doc == null)
				return null;
			// Every RSS item yields one NewsItem, even when all its fields are missing.
			NodeList nodeList = doc.getDocumentElement().getElementsByTagName("item");

			List<NewsItem> list = new ArrayList<>();
			for (int i = 0; i < nodeList.getLength(); i++) {
				Element item = (Element) nodeList.item(i);

				String regexPatternStart = "![CDATA[";
				String regexPatternEnd = "]]";

				Element eTitle;
				NodeList nTitle = item.getElementsByTagName("title");
				String title = "";
				// Each news field defaults to "" when its tag is absent or empty, so a missing
				// field never throws here as it does in parsePair.
				if (nTitle.getLength() > 0) {
					eTitle = (Element) nTitle.item(0);
					if (eTitle.getFirstChild() != null) {
						title = eTitle.getFirstChild().getNodeValue();
					} else {
						title = "";
					}
					// &quot; is replaced only in the title and description; the link and date keep
					// it.
					title = title.replace("&quot;", "\"");
				}

				Element eLink;
				NodeList nLink = item.getElementsByTagName("link");
				String link = "";
				if (nLink.getLength() > 0) {
					eLink = (Element) nLink.item(0);
					if (eLink.getFirstChild() != null)
						link = eLink.getFirstChild().getNodeValue();
					else
						link = "";
				}

				Element eDate;
				NodeList nDate = item.getElementsByTagName("pubDate");
				String date = "";
				if (nDate.getLength() > 0) {
					eDate = (Element) nDate.item(0);
					if (eDate.getFirstChild() != null)
						date = eDate.getFirstChild().getNodeValue();
					else
						date = "";
				}

				Element eDescription;
				NodeList nDescription = item.getElementsByTagName("description");
				String description = "";
				if (nDescription.getLength() > 0) {
					eDescription = (Element) nDescription.item(0);
					if (eDescription.getFirstChild() != null) {
						description = eDescription.getFirstChild().getNodeValue();
					} else {
						description = "";
					}
					description = description.replace("&quot;", "\"");
				}
				// Marker stripping runs on the description only; the title, link and date keep any
				// "![CDATA[" or "]]" text.
				description = description.replace(regexPatternStart, "").replace(regexPatternEnd, "");
				list.add(new NewsItem(title, description, date, "", "", link, ""));
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
