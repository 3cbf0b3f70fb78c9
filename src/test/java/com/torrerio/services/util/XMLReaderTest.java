/*
 * Checks XMLReader's fetching and DOM reading against an HttpServer that start() opens once for
 * the whole class on a loopback port. The handler counts requests per lower-cased path in hits and
 * keeps the last request's method, content type and body in seen. Tests read these maps to tell a
 * real fetch from a cached one. The maps are never cleared, so each test fetches paths of its own.
 */
package com.torrerio.services.util;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLReaderTest {
    private static HttpServer server;
    private static String base;
    private static final Map<String, Integer> hits = new ConcurrentHashMap<>();
    private static final Map<String, String> seen = new ConcurrentHashMap<>();

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into base once the server
        // has started; a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            // Lower-casing the key makes /GET/A and /get/a count as one path, which the caching
            // test relies on.
            hits.merge(path.toLowerCase(), 1, Integer::sum);
            seen.put("method", ex.getRequestMethod());
            // String.valueOf turns a missing header into the text "null", because
            // ConcurrentHashMap refuses null values.
            seen.put("type", String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
            seen.put("body", new String(ex.getRequestBody().readAllBytes(), UTF_8));
            int code = 200;
            // The reply echoes the path, so /get/a gives <r>/get/a</r> and text() of the parsed
            // document is the requested path. Paths under /bad get status 200 with a body that is
            // not XML.
            String body = path.startsWith("/bad") ? "not xml" : "<r>" + path + "</r>";
            if (path.startsWith("/missing")) {
                // The 404 still carries a well-formed XML body, so a null result shows that
                // XMLReader checks the status.
                code = 404;
            } else if (path.startsWith("/auth") // dTpw: base64 of u:p
                     && !"Basic dTpw".equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"t\"");
                code = 401;
            }
            byte[] bytes = body.getBytes(UTF_8);
            ex.sendResponseHeaders(code, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    private static String text(Document doc) {
        return doc.getDocumentElement().getTextContent();
    }

    @Test
    public void getIsCachedPerUrlIgnoringCase() throws Exception {
        Document doc = XMLReader.getDocumentByPraseUrl(base + "/get/a", null, null);
        assertEquals("/get/a", text(doc));
        // The same instance comes back for a URL that differs only in case, so the cache key
        // ignores case.
        assertSame(doc, XMLReader.getDocumentByPraseUrl(base + "/GET/A", null, null));
        // The five-argument form with no body and a lower-case "get" is served from that same
        // cache entry.
        assertSame(doc, XMLReader.getDocumentByPraseUrl(base + "/get/a", null, null, null, "get"));
        // All three calls together reached the server only once.
        assertEquals(1, (int) hits.get("/get/a"));
    }

    @Test
    public void postSendsXmlEntityAndIsNeverCached() throws Exception {
        for (int i = 1; i <= 2; i++) {
            Document doc = XMLReader.getDocumentByPraseUrl(base + "/post", null, null, "<q>é</q>", "POST");
            assertEquals("/post", text(doc));
            // hits equals i on each round, so the second POST of the same URL went to the server
            // again.
            assertEquals(i, (int) hits.get("/post"));
            assertEquals("POST", seen.get("method"));
            assertEquals("text/xml", seen.get("type"));
            // The é arrives intact because the client sent UTF-8, which the handler decodes. The
            // content type is exactly text/xml, with no charset parameter.
            assertEquals("<q>é</q>", seen.get("body"));
        }
    }

    @Test
    public void basicAuthNeedsTheCredentials() throws Exception {
        assertEquals("/auth/1", text(XMLReader.getDocumentByPraseUrl(base + "/auth/1", "u", "p")));
        // The call above succeeded for this URL, but a call without credentials or with a wrong
        // password still gets null, so the success for u:p is not handed to other credentials.
        assertNull(XMLReader.getDocumentByPraseUrl(base + "/auth/1", null, null));
        assertNull(XMLReader.getDocumentByPraseUrl(base + "/auth/1", "u", "wrong"));
        // Fresh paths check the same failures when no earlier success exists for the URL.
        assertNull(XMLReader.getDocumentByPraseUrl(base + "/auth/2", null, null));
        assertNull(XMLReader.getDocumentByPraseUrl(base + "/auth/3", "u", "wrong"));
        // getBytesByURL sends the same Basic credentials and returns the raw reply bytes.
        assertArrayEquals("<r>/auth/4</r>".getBytes(UTF_8), XMLReader.getBytesByURL(base + "/auth/4", "u", "p"));
    }

    @Test
    public void failedFetchGivesNullAndIsNotCached() throws Exception {
        for (int i = 0; i < 2; i++) {
            assertNull(XMLReader.getDocumentByPraseUrl(base + "/missing/a", null, null));
        }
        for (int i = 0; i < 2; i++) {
            assertNull(XMLReader.getDocumentByPraseUrl(base + "/bad/a", null, null));
        }
        // Each failing URL was requested twice, so neither a 404 nor an unparsable reply is
        // cached.
        assertEquals(2, (int) hits.get("/missing/a"));
        assertEquals(2, (int) hits.get("/bad/a"));
        // On a 404, getBytesByURL gives null rather than the reply body.
        assertNull(XMLReader.getBytesByURL(base + "/missing/b", null, null));
    }

    @Test
    public void readsChildValuesAttributesAndNodeValues() throws Exception {
        Element r = XMLTool.newDocument("<r a=\"1\" b=\"\"><v>x</v><V>y</V><v/><v><!--c--></v><w/></r>").getDocumentElement();
        // Names match regardless of case, and the empty and comment-only children are left out,
        // which leaves x and y.
        assertArrayEquals(new String[] {"x", "y"}, XMLReader.getChildNodeValues(r, "v"));
        // No match, or a blank name, gives an empty array rather than null.
        assertEquals(0, XMLReader.getChildNodeValues(r, "none").length);
        assertEquals(0, XMLReader.getChildNodeValues(r, " ").length);
        Map<String, String> attrs = XMLReader.getNodeAttributes(r, new String[] {"a", "b", "zz"});
        // The requested attributes that are missing (zz) or empty (b) are left out of the map.
        assertEquals(Collections.singletonMap("a", "1"), attrs);
        // An empty name list gives null, not an empty map.
        assertNull(XMLReader.getNodeAttributes(r, new String[0]));
        String[][] all = XMLReader.getNodeAttributes(r);
        assertArrayEquals(new String[] {"a", "b"}, all[0]);
        // all[0] holds every attribute name and all[1] the matching values, with the empty value
        // of b given as null.
        assertArrayEquals(new String[] {"1", null}, all[1]);
        String[][] none = XMLReader.getNodeAttributes(r.getLastChild());
        // An element with no attributes gives two null slots, and a null element gives the same
        // without throwing.
        assertNull(none[0]);
        assertNull(none[1]);
        assertNull(XMLReader.getNodeAttributes((Element) null)[0]);
        Document d = XMLTool.newDocument("<m><s>t</s><e/><c>a<!--x-->b</c><k>a<i/></k></m>");
        // getNodeValue joins the text children. It gives t here, an empty string for an empty
        // element, and ab for text split by a comment. It gives null when there is an element
        // child or the node is null.
        assertEquals("t", XMLReader.getNodeValue(XMLTool.getNode(d, "m", "s")));
        assertEquals("", XMLReader.getNodeValue(XMLTool.getNode(d, "m", "e")));
        assertEquals("ab", XMLReader.getNodeValue(XMLTool.getNode(d, "m", "c")));
        assertNull(XMLReader.getNodeValue(XMLTool.getNode(d, "m", "k")));
        assertNull(XMLReader.getNodeValue(null));
    }
}
