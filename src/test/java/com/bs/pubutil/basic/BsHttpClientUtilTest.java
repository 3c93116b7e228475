package com.bs.pubutil.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bs.pubutil.type.CharType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class BsHttpClientUtilTest {

	/**
	 * Set once in start and shared by every test. url and httpsUrl point at /echo on the ports
	 * chosen at bind time.
	 */
	private static HttpServer http;
	private static HttpsServer https;
	private static String url;
	private static String httpsUrl;

	/** Echoes the request line, the content type, the X-Token header and the body as UTF-8. */
	private static final HttpHandler ECHO = new HttpHandler() {
		public void handle(HttpExchange ex) throws IOException {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = ex.getRequestBody();
			byte[] buf = new byte[4096];
			// The whole body is read before replying so that the echo contains all of it.
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			// getQuery returns the decoded query, so a percent-encoded 中 shows as 中. It returns
			// null when there is no query, which prints as "null" and is relied on by postsForms.
			String echo = ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + "?" + ex.getRequestURI().getQuery()
					+ "\nContent-Type: " + ex.getRequestHeaders().getFirst("Content-Type")
					+ "\nX-Token: " + ex.getRequestHeaders().getFirst("X-Token")
					+ "\n" + new String(body.toByteArray(), StandardCharsets.UTF_8);
			byte[] out = echo.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
			// Headers with the exact length must be sent before the body stream is written.
			ex.sendResponseHeaders(200, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		}
	};

	/**
	 * Its single getter gives the query name=张三 or the JSON {"name":"张三"}.
	 */
	public static class Bean {
		public String getName() {
			return "张三";
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 takes any free port; the chosen port is read back through getAddress to build the
		// URL.
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", ECHO);
		http.start();
		url = "http://127.0.0.1:" + http.getAddress().getPort() + "/echo";

		// This keystore is the server's key material and, via javax.net.ssl.trustStore, the client
		// side's trust store.
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyFile())) {
			ks.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ctx));
		https.createContext("/", ECHO);
		// /slow waits 3 seconds before echoing. That is longer than the 1-second socket timeout
		// used in getsOverHttps, so that call must time out.
		https.createContext("/slow", ex -> {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				// answer now
			}
			ECHO.handle(ex);
		});
		https.start();
		httpsUrl = "https://127.0.0.1:" + https.getAddress().getPort() + "/echo";
	}

	@AfterClass
	public static void stop() {
		// stop(0) closes at once without waiting for exchanges still in progress.
		http.stop(0);
		https.stop(0);
	}

	/** The test keystore, which surefire's argLine also names as the JVM's trust store. */
	private static File keyFile() {
		return new File(System.getProperty("javax.net.ssl.trustStore"));
	}

	/**
	 * The whole echo is used as the failure message, so a mismatch shows what the server actually
	 * received.
	 */
	private static void assertHas(String text, String... parts) {
		for (String part : parts) {
			assertTrue(text, text.contains(part));
		}
	}

	@Test
	public void getsWithQueries() throws Exception {
		assertHas(BsHttpClientUtil.execGet(url + "?x=1"), "GET /echo?x=1\n");
		// The second argument names the charset. The server shows 中 because it decodes the query.
		assertHas(BsHttpClientUtil.execGet(url + "?x=中", "UTF-8"), "GET /echo?x=中\n");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("a", "1");
		// A map replaces the URL's own query: old=1 is dropped and only a=1 is sent.
		assertHas(BsHttpClientUtil.execGet(url + "?old=1", map), "GET /echo?a=1\n");
		// A bean's getters become query parameters.
		assertHas(BsHttpClientUtil.execGet(url, new Bean()), "GET /echo?name=张三\n");
	}

	@Test
	public void postsForms() throws Exception {
		// A bare URL's query moves into a form-encoded body, which is why the request line shows
		// the null query.
		assertHas(BsHttpClientUtil.execPost(url + "?a=1&b=2"), "POST /echo?null\n",
				"application/x-www-form-urlencoded", "a=1", "b=2");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("k", "中文");
		// The first charset encodes the form. 中文 in GBK is D6D0 CEC4, while the default gives the
		// UTF-8 bytes E4B8AD E69687.
		assertHas(BsHttpClientUtil.execPost(url, map, CharType.GBK, CharType.UTF8), "k=%D6%D0%CE%C4");
		String utf8 = "k=%E4%B8%AD%E6%96%87";
		assertHas(BsHttpClientUtil.execPost(url, map), "POST", utf8);
		// The numeric overloads must send the same body; only a charset argument switches it to
		// GBK.
		assertHas(BsHttpClientUtil.execPost(url, map, 5), "POST", utf8);
		assertHas(BsHttpClientUtil.execPost(url, map, 5, CharType.GBK), "POST", "k=%D6%D0%CE%C4");
		assertHas(BsHttpClientUtil.execPost(url, map, 5, 5, 5), "POST", utf8);
		try {
			BsHttpClientUtil.execPost(" ");
			fail();
		} catch (IllegalArgumentException e) {
			// expected
		}
	}

	@Test
	public void postsJson() throws Exception {
		// The JSON text is sent unchanged after the echo's blank line, with application/json as
		// its type.
		assertHas(BsHttpClientUtil.execPostJson(url, "{\"a\":1}"), "POST", "application/json", "\n{\"a\":1}");
		assertHas(BsHttpClientUtil.execPostJson(url, new Bean()), "application/json", "\n{\"name\":\"张三\"}");
	}

	@Test
	public void uploadsFiles() throws Exception {
		File f = File.createTempFile("upload", ".txt");
		f.deleteOnExit();
		Files.write(f.toPath(), "file text".getBytes(StandardCharsets.UTF_8));
		// The file goes into a part named file, under its own file name.
		assertHas(BsHttpClientUtil.execPostFile(url, f), "multipart/form-data",
				"name=\"file\"; filename=\"" + f.getName() + "\"", "file text");
		assertHas(BsHttpClientUtil.execPostFile(url, "byte text".getBytes(), "b.bin"), "multipart/form-data",
				"name=\"file\"; filename=\"b.bin\"", "byte text");
		String closed;
		// The port is bound and then closed, so nothing listens there and the uploads below cannot
		// connect.
		try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"))) {
			closed = "http://127.0.0.1:" + socket.getLocalPort() + "/echo";
		}
		try {
			// Both upload variants must report a failed connection as IOException.
			BsHttpClientUtil.execPostFile(closed, f);
			fail();
		} catch (IOException e) {
			// expected
		}
		try {
			BsHttpClientUtil.execPostFile(closed, "byte text".getBytes(), "b.bin");
			fail();
		} catch (IOException e) {
			// expected
		}
	}

	@Test
	public void postsWithHeaders() throws Exception {
		Map<String, String> head = new HashMap<String, String>();
		head.put("X-Token", "t1");
		Map<String, Object> form = new HashMap<String, Object>();
		form.put("f", "v");
		BsHttpClientUtil util = new BsHttpClientUtil();
		// The casts show that 1 asks for a String reply and 2 for raw bytes. Both replies must
		// carry the header and the form field.
		assertHas((String) util.headPost(url, head, form, 1, CharType.UTF8, 5, 5, 5), "X-Token: t1", "f=v");
		byte[] bytes = (byte[]) util.headPost(url, head, form, 2, CharType.UTF8, 5, 5, 5);
		assertHas(new String(bytes, StandardCharsets.UTF_8), "X-Token: t1", "f=v");

		// Each file is a map holding the part name, the filename and the content as bytes.
		Map<String, Object> file = new HashMap<String, Object>();
		file.put("name", "file");
		file.put("filename", "h.txt");
		file.put("file", "head file".getBytes());
		List<Map<String, Object>> files = new ArrayList<Map<String, Object>>();
		files.add(file);
		// The plain field becomes its own part, with v between the blank line and the part's
		// closing CRLF.
		assertHas((String) util.headPostFile(url, head, form, files, 1, CharType.UTF8), "X-Token: t1",
				"multipart/form-data", "name=\"f\"", "\r\n\r\nv\r\n", "name=\"file\"; filename=\"h.txt\"", "head file");
	}

	@Test
	public void getsOverHttps() throws Exception {
		// The default client trusts this server through the JVM trust store.
		assertHas(BsHttpClientUtil.execGet(httpsUrl + "?x=1"), "GET /echo?x=1\n");
		// With the keystore itself as the trust file, the request must succeed.
		CloseableHttpClient client = BsHttpClientUtil.createSSLClientDefault(keyFile(), "changeit");
		try {
			assertHas(EntityUtils.toString(client.execute(new HttpGet(httpsUrl)).getEntity()), "GET /echo");
		} finally {
			client.close();
		}
		// load(null, null) creates an empty store, which is saved so it can be passed as a trust
		// file.
		File empty = File.createTempFile("trust", ".p12");
		empty.deleteOnExit();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		try (OutputStream out = new FileOutputStream(empty)) {
			ks.store(out, "changeit".toCharArray());
		}
		// With nothing trusted, the server's self-signed certificate must be refused with
		// SSLException.
		client = BsHttpClientUtil.createSSLClientDefault(empty, "changeit");
		try {
			client.execute(new HttpGet(httpsUrl));
			fail("a self-signed certificate that the trust file lacks was accepted");
		} catch (SSLException e) {
			// expected
		} finally {
			client.close();
		}
		try {
			// The 1 must act as a socket timeout shorter than the 3-second delay on /slow.
			BsHttpClientUtil.execPost(httpsUrl.replace("/echo", "/slow"), new HashMap<String, Object>(), 1);
			fail("the 1 second socket timeout was ignored");
		} catch (SocketTimeoutException e) {
			// expected
		}
	}

	@Test
	public void retriesOnlyWhatIsSafe() {
		// The handler reads the request from the http.request context attribute to tell GET from
		// POST.
		HttpRequestRetryHandler handler = BsHttpClientUtil.getRetryHandler();
		HttpClientContext get = HttpClientContext.create();
		get.setAttribute("http.request", new HttpGet("/"));
		HttpClientContext post = HttpClientContext.create();
		post.setAttribute("http.request", new HttpPost("/"));
		// NoHttpResponseException is retried for POST at attempt 1 but not for GET at attempt 10.
		// A plain IOException is retried for GET at attempt 9 but not for POST. A failed TLS
		// handshake is not retried.
		assertFalse(handler.retryRequest(new NoHttpResponseException("x"), 10, get));
		assertTrue(handler.retryRequest(new NoHttpResponseException("x"), 1, post));
		assertFalse(handler.retryRequest(new SSLHandshakeException("x"), 1, get));
		assertTrue(handler.retryRequest(new IOException("x"), 9, get));
		assertFalse(handler.retryRequest(new IOException("x"), 1, post));
	}
}
