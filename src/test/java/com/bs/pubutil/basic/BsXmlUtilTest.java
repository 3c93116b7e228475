/*
 * Exercises BsXmlUtil end to end. It covers parsing from strings, streams, files and a local HTTP
 * URL, rejecting malformed input, and keeping external entity content out of parsed text. It also
 * covers serializing and saving in UTF-8 and GBK, XPath lookup, element building and tag
 * extraction. Every test uses a two-element sample whose first element holds Chinese text, so
 * charset mistakes show up.
 */
package com.bs.pubutil.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpServer;

public class BsXmlUtilTest {

	private static final String XML = "<r><a k=\"v\">中文</a><a>2</a></r>";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * With two matches, getNode gives the first one, whose text is 中文.
	 */
	private static String text(Document doc) {
		return BsXmlUtil.getNode("/r/a", doc).getTextContent();
	}

	@Test
	public void parsesStringsStreamsFilesAndUrls() throws Exception {
		assertEquals("中文", text(BsXmlUtil.stringToDocument(XML)));
		assertEquals("中文", text(BsXmlUtil.streamToDocument(
				new ByteArrayInputStream(XML.getBytes(StandardCharsets.UTF_8)))));
		File f = tmp.newFile("a.xml");
		Files.write(f.toPath(), XML.getBytes(StandardCharsets.UTF_8));
		// getDocument takes a file path here and an http URL further down.
		assertEquals("中文", text(BsXmlUtil.getDocument(f.getPath())));

		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The reply has no Content-Type, so the parser has to take the encoding from the XML
		// itself, which is UTF-8 when no declaration is present.
		server.createContext("/a.xml", ex -> {
			byte[] body = XML.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/a.xml";
			assertEquals("中文", text(BsXmlUtil.getDocument(url)));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void rejectsNonXmlAndExternalEntities() throws Exception {
		try {
			// Malformed input must surface as IllegalArgumentException.
			BsXmlUtil.stringToDocument("not xml");
			fail();
		} catch (IllegalArgumentException e) {
			// expected
		}
		File secret = tmp.newFile("secret.txt");
		Files.write(secret.toPath(), "SECRET".getBytes(StandardCharsets.UTF_8));
		// Parsing must still succeed, but the entity must not pull the local file's content into
		// the text.
		String xxe = "<!DOCTYPE r [<!ENTITY x SYSTEM \"" + secret.toURI() + "\">]><r>[&x;]</r>";
		Document doc = BsXmlUtil.stringToDocument(xxe);
		assertFalse(doc.getDocumentElement().getTextContent().contains("SECRET"));
	}

	@Test
	public void serializesAndSaves() throws Exception {
		Document doc = BsXmlUtil.stringToDocument(XML);
		String s = BsXmlUtil.docToString(doc);
		// The output starts with a declaration and keeps the sample verbatim, so no indentation is
		// added.
		assertTrue(s, s.startsWith("<?xml") && s.contains(XML));
		// Serializing the root element gives the same text as serializing the whole document.
		assertEquals(s, BsXmlUtil.elementToString(doc, doc.getDocumentElement()));
		String a = BsXmlUtil.nodeToString(doc, BsXmlUtil.getNode("/r/a", doc));
		// Only the chosen node and its subtree are written, not its parent.
		assertTrue(a, a.contains("<a k=\"v\">中文</a>") && !a.contains("<r>"));

		String f1 = tmp.getRoot() + "/s.xml";
		BsXmlUtil.saveToFile(XML, f1);
		assertEquals("中文", text(BsXmlUtil.getDocument(f1)));
		String f2 = tmp.getRoot() + "/d.xml";
		BsXmlUtil.saveToFile(doc, f2);
		assertEquals("中文", text(BsXmlUtil.getDocument(f2)));
		String f4 = tmp.getRoot() + "/u.xml";
		// A string is saved exactly as given in UTF-8, with no declaration added.
		BsXmlUtil.saveToFile("<r>中</r>", f4);
		assertEquals("<r>中</r>", new String(Files.readAllBytes(new File(f4).toPath()), StandardCharsets.UTF_8));
		String f3 = tmp.getRoot() + "/g.xml";
		// The GBK declaration written here is what lets getDocument read the GBK bytes back
		// correctly.
		assertTrue(BsXmlUtil.saveXmlFile(doc, f3, "GBK"));
		byte[] gbk = Files.readAllBytes(new File(f3).toPath());
		assertTrue(new String(gbk, "GBK").contains("encoding=\"GBK\""));
		assertEquals("中文", text(BsXmlUtil.getDocument(f3)));
	}

	@Test
	public void queriesAndBuilds() {
		Document doc = BsXmlUtil.stringToDocument(XML);
		assertEquals("v", ((Element) BsXmlUtil.getNode("/r/a", doc)).getAttribute("k"));
		assertEquals(2, BsXmlUtil.getNodeList("/r/a", doc).getLength());

		HashMap<String, String> attr = new HashMap<String, String>();
		attr.put("id", "b1");
		attr.put("name", "b");
		Element b = BsXmlUtil.createElement(doc, "b", attr);
		// XPath positions start at 1, so a[2] is the second a.
		assertTrue(BsXmlUtil.appendChild(doc, "/r/a[2]", b));
		assertEquals("b", ((Element) BsXmlUtil.getNode("/r/a[2]/b[@id='b1']", doc)).getAttribute("name"));
		Element lost = BsXmlUtil.createElement(doc, "c", null);
		// A path with no match returns false and leaves the element detached.
		assertFalse(BsXmlUtil.appendChild(doc, "/r/none", lost));
		assertNull(lost.getParentNode());
		Node root = doc.getDocumentElement();
		Element c = BsXmlUtil.createElement(doc, "c", null);
		// A blank path appends to the root element.
		assertTrue(BsXmlUtil.appendChild(doc, " ", c));
		assertSame(root, c.getParentNode());

		assertEquals("中文", BsXmlUtil.getTagValue(XML, "a"));
		assertNull(BsXmlUtil.getTagValue(XML, "none"));
		Map<String, String> tags = new HashMap<String, String>();
		tags.put("key", "a");
		assertEquals("中文", BsXmlUtil.getTagMap(XML, tags).get("key"));
		tags.put("other", "none");
		// Any missing tag makes the whole result null, rather than giving a map with a null entry.
		assertNull(BsXmlUtil.getTagMap(XML, tags));
	}
}
