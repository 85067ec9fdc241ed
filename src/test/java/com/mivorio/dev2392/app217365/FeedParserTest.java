/*
 * Runs FeedParser with RssItemRules(true) over inline RSS and Atom strings and reads the
 * FeedFieldSink it returns. The sink holds one map per item, with keys such as title, pubdate and
 * encoded, plus one channel map. The cases cover entity and CDATA decoding, the choice of Atom
 * link, which element supplies thumb and media_link, and matching by namespace URI rather than by
 * prefix.
 */
package com.mivorio.dev2392.app217365;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules FeedParser builds, run over small feeds.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedParserTest {
	/**
	 * Declares the media namespace URI with a trailing slash and the mrss URI without one; the
	 * thumbnail case shows that both forms give a thumb. The rss and channel elements are left
	 * open, and each case appends its items and the closing tags.
	 */
	private static final String RSS = "<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\""
			+ " xmlns:mrss=\"http://search.yahoo.com/mrss\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\"><channel>";
	private static final String ATOM = "<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:media=\"http://search.yahoo.com/mrss/\""
			+ " xmlns:yt=\"http://gdata.youtube.com/schemas/2007\">";

	private static FeedFieldSink parse(String xml) throws Exception {
		// The string is encoded as UTF-8 and the same charset name is passed along, so the bytes
		// and the declared encoding agree.
		return new FeedParser(new RssItemRules(true)).parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), "UTF-8");
	}

	@Test
	public void rssItemsGetTheirFieldsAndChannelValuesStayOutside() throws Exception {
		// The image url sits directly in channel, so it lands in the channel map and in no item.
		FeedFieldSink sink = parse(RSS + "<image><url>http://h/logo.png</url></image>"
				+ "<item><title>One &amp; two</title><link>http://h/1</link><description><![CDATA[<b>Hi</b>]]></description>"
				+ "<pubDate>Mon, 06 May 2013 09:00:00 GMT</pubDate><content:encoded>&lt;p&gt;Body&lt;/p&gt;</content:encoded></item>"
				+ "<item><title>Second</title></item></channel></rss>");
		List<Map<String, String>> items = sink.getItems();
		assertEquals(2, items.size());
		// The entity is decoded, CDATA keeps its markup as text, and the escaped paragraph in
		// content:encoded comes back as real tags.
		assertEquals("One & two", items.get(0).get("title"));
		assertEquals("http://h/1", items.get(0).get("link"));
		assertEquals("<b>Hi</b>", items.get(0).get("description"));
		assertEquals("Mon, 06 May 2013 09:00:00 GMT", items.get(0).get("pubdate"));
		assertEquals("<p>Body</p>", items.get(0).get("encoded"));
		assertEquals("Second", items.get(1).get("title"));
		// A field the item lacks has no key, so get returns null.
		assertNull(items.get(1).get("link"));
		assertEquals("http://h/logo.png", sink.getChannel().get("channel_image"));
	}

	@Test
	public void atomTakesTheFirstHtmlLinkAndReadsAbsentAttributesAsNull() throws Exception {
		// In the first entry, the self link of Atom type is skipped and the first text/html
		// alternate wins; the later alternate is ignored.
		List<Map<String, String>> items = parse(ATOM
				+ "<entry><title>A</title><link rel=\"self\" type=\"application/atom+xml\" href=\"http://h/feed\"/>"
				+ "<link rel=\"alternate\" type=\"text/html\" href=\"http://h/a\"/><link rel=\"alternate\" href=\"http://h/a2\"/>"
				+ "<summary>Sum</summary><published>2013-05-10T12:00:00Z</published></entry>"
				// A rel left over from the previous link would reject the next one.
				+ "<entry><link rel=\"enclosure\" type=\"audio/mpeg\" href=\"http://h/b.mp3\"/><link href=\"http://h/b\"/></entry>"
				+ "</feed>").getItems();
		assertEquals("A", items.get(0).get("title"));
		assertEquals("http://h/a", items.get(0).get("link"));
		// summary fills description and published fills pubdate.
		assertEquals("Sum", items.get(0).get("description"));
		assertEquals("2013-05-10T12:00:00Z", items.get(0).get("pubdate"));
		// In the second entry, the enclosure link is rejected and the next link, which has no rel
		// or type, is accepted.
		assertEquals("http://h/b", items.get(1).get("link"));
	}

	@Test
	public void mediaThumbnailsImageEnclosuresAndGroupsGiveThumbAndMediaLink() throws Exception {
		List<Map<String, String>> items = parse(RSS
				+ "<item><media:thumbnail url=\"http://h/t1.png\"/><enclosure type=\"image/png\" url=\"http://h/e1.png\"/></item>"
				+ "<item><mrss:thumbnail url=\"http://h/t2.png\"/></item>"
				+ "<item><enclosure type=\"audio/mpeg\" url=\"http://h/a.mp3\" length=\"1\"/><enclosure type=\"image/jpeg\" url=\"http://h/e3.jpg\"/></item>"
				+ "<item><media:content url=\"http://h/c4.jpg\" type=\"image/jpeg\"/><image><url>http://h/i4.png</url></image></item>"
				+ "<item><media:group><media:thumbnail url=\"http://h/g5.jpg\"/>"
				+ "<media:content url=\"http://h/v5\" xmlns:yt=\"http://gdata.youtube.com/schemas/2007\" yt:format=\"5\"/></media:group></item>"
				+ "</channel></rss>").getItems();
		// A thumbnail element wins over an image enclosure in the same item.
		assertEquals("http://h/t1.png", items.get(0).get("thumb"));
		assertEquals("http://h/t2.png", items.get(1).get("thumb"));
		// The audio enclosure gives no thumb, but the image enclosure after it does.
		assertEquals("http://h/e3.jpg", items.get(2).get("thumb"));
		// An image media:content fills both thumb and media_link and beats the later image
		// element.
		assertEquals("http://h/c4.jpg", items.get(3).get("thumb"));
		assertEquals("http://h/c4.jpg", items.get(3).get("media_link"));
		// Inside a group, the thumbnail gives thumb and the content gives media_link.
		assertEquals("http://h/g5.jpg", items.get(4).get("thumb"));
		assertEquals("http://h/v5", items.get(4).get("media_link"));
	}

	@Test
	public void pathsMatchNamespaceUrisNotPrefixes() throws Exception {
		List<Map<String, String>> items = parse(RSS
				+ "<item><m:thumbnail xmlns:m=\"http://search.yahoo.com/mrss/\" url=\"http://h/m.png\"/></item>"
				+ "<item><media:thumbnail xmlns:media=\"http://example.com/other/\" url=\"http://h/x.png\"/>"
				+ "<x:title xmlns:x=\"http://example.com/other/\">Not the title</x:title></item>"
				+ "</channel></rss>").getItems();
		// A different prefix bound to the media URI still matches.
		assertEquals("http://h/m.png", items.get(0).get("thumb"));
		// The media prefix bound to another URI matches nothing, and neither does a title in a
		// foreign namespace.
		assertFalse(items.get(1).containsKey("thumb"));
		assertFalse(items.get(1).containsKey("title"));
		// RSS paths carry no namespace, so an RSS in a default namespace has no items.
		assertEquals(0, parse("<rss xmlns=\"http://example.com/\"><channel><item><title>T</title></item></channel></rss>")
				.getItems().size());
	}
}
