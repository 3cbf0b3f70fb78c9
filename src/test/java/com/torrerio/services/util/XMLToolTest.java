package com.torrerio.services.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import org.dom4j.DocumentException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.*;
import org.xml.sax.InputSource;

public class XMLToolTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static ByteArrayInputStream in(String s) {
        return new ByteArrayInputStream(s.getBytes());
    }

    @Test
    public void readsNodesByPathIgnoringCase() {
        Document doc = XMLTool.newDocument("<Root><Box tag=\"a\" e=\"\"><Coord>1,2</Coord></Box><box tag=\"b\"/></Root>");
        Element root = doc.getDocumentElement();
        Node first = XMLTool.getChildNode(root, "BOX");
        assertEquals("a", XMLTool.getAttribute(first, "tag"));
        assertEquals("b", XMLTool.getAttribute(XMLTool.getChildNode(root, "box", "tag", "b"), "tag"));
        assertNull(XMLTool.getChildNode(root, "box", "tag", "c"));
        assertNull(XMLTool.getChildNode(root, "box", "e", "c"));
        assertEquals(2, XMLTool.getChildNodes(root, "bOx").length);
        assertEquals("1,2", XMLTool.getNodeText(XMLTool.getNode(doc, "root", "box", "coord")));
        assertNull(XMLTool.getNode(root, "box", "none"));
        assertNull(XMLTool.getNodeText(XMLTool.getChildNode(root, "box", "tag", "b")));
        assertEquals("d", XMLTool.getAttribute(first, "none", "d"));
        assertEquals("d", XMLTool.getAttribute(first, "e", "d"));
        assertEquals("", XMLTool.getAttribute(first, "none"));
        assertEquals("d", XMLTool.getAttribute(doc, "tag", "d"));
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> XMLTool.getAttribute(null, "tag"));
        assertEquals("The argument node is null.", e.getMessage());
        assertEquals("t", XMLTool.getNodeText("<a><b>t</b></a>", "B"));
        assertNull(XMLTool.getNodeText("<a><b>t</b></a>", "c"));
        assertNull(XMLTool.getNodeText("<a>", "a"));
    }

    @Test
    public void createsRemovesAndWritesNodes() {
        Document doc = XMLTool.newDocument("<R><Box tag=\"a\"><Coord>1</Coord></Box></R>");
        Element root = doc.getDocumentElement();
        Node origin = XMLTool.createNodes(root, "box", "coord", "Origin");
        assertEquals("Origin", origin.getNodeName());
        assertSame(XMLTool.getNode(root, "Box", "Coord"), origin.getParentNode());
        assertSame(origin, XMLTool.createNodes(doc, "r", "box", "coord", "origin"));
        assertEquals(1, XMLTool.getChildNodes(root, "box").length);
        assertEquals("<R><Box tag=\"a\"><Coord>1<Origin></Origin></Coord></Box></R>", XMLTool.toXML(doc));
        root.appendChild(doc.createElement("BOX"));
        root.appendChild(doc.createElement("keep"));
        XMLTool.removeChildNodes(root, "box");
        assertEquals("<R><keep></keep></R>", XMLTool.toXML(root));
        Element keep = (Element) root.getFirstChild();
        keep.setAttribute("q", "a\"<&b");
        keep.setTextContent("x<&y");
        assertEquals("<keep q=\"a&quot;&lt;&amp;b\">x&lt;&amp;y</keep>", XMLTool.toXML(keep));
        keep.appendChild(doc.createCDATASection("<c>"));
        assertEquals("<keep q=\"a&quot;&lt;&amp;b\">x&lt;&amp;y&lt;c&gt;</keep>", XMLTool.toXML(keep));
    }

    @Test
    public void parsesFilesStreamsAndStrings() throws Exception {
        File f = tmp.newFile("a.xml");
        Files.writeString(f.toPath(), "<a><b>t</b></a>");
        assertEquals("t", XMLTool.parseFile(f.getPath()).getDocumentElement().getTextContent());
        assertEquals("a", XMLTool.parse(f.getPath()).getDocumentElement().getNodeName());
        assertEquals("a", XMLTool.parse(f).getDocumentElement().getNodeName());
        assertNull(XMLTool.parse(tmp.newFile("empty.xml")));
        assertNull(XMLTool.parseFile(new File(tmp.getRoot(), "none.xml").getPath()));
        assertNull(XMLTool.parse(in("<a>")));
        assertEquals("a", XMLTool.parse(in("<a/>")).getDocumentElement().getNodeName());
        assertEquals("a", XMLTool.parse(in("<!DOCTYPE a SYSTEM \"none.dtd\"><a/>")).getDocumentElement().getNodeName());
        String ns = "<p:a xmlns:p=\"urn:x\"/>";
        assertEquals("urn:x", XMLTool.parse(ns, true).getDocumentElement().getNamespaceURI());
        assertNull(XMLTool.parse(ns, false).getDocumentElement().getNamespaceURI());
        assertNull(XMLTool.newDocument(ns).getDocumentElement().getNamespaceURI());
        assertNull(XMLTool.parse("", true));
        assertNull(XMLTool.newDocument().getDocumentElement());
        Document d = XMLTool.newDocument((p, s) -> new InputSource(new StringReader("<!ENTITY e \"hi\">")),
                in("<!DOCTYPE a SYSTEM \"none.dtd\"><a>&e;</a>"));
        assertEquals("hi", d.getDocumentElement().getTextContent());
        DocumentBuilderFactory fac = XMLTool.newDocumentBuilderFactory(true);
        assertTrue(fac.isNamespaceAware());
        assertTrue(fac.getFeature(XMLConstants.FEATURE_SECURE_PROCESSING));
        assertFalse(XMLTool.newDocumentBuilderFactory(false).isNamespaceAware());
    }

    @Test
    public void concurrentParsesKeepTheirNamespaceMode() throws Exception {
        String ns = "<p:a xmlns:p=\"urn:x\"/>";
        Thread other = new Thread(() -> {
            for (int i = 0; i < 2000; i++) {
                XMLTool.parse(ns, false);
            }
        });
        other.start();
        while (other.isAlive()) {
            assertEquals("urn:x", XMLTool.parse(ns, true).getDocumentElement().getNamespaceURI());
        }
    }

    @Test
    public void savesAndPrettyPrintsWithBackup() throws Exception {
        Document doc = XMLTool.newDocument("<a><b>t</b></a>");
        File f = new File(tmp.getRoot(), "s.xml");
        assertTrue(XMLTool.save(doc, f));
        assertEquals("t", XMLTool.getNodeText(XMLTool.getNode(XMLTool.parse(f), "a", "b")));
        assertFalse(XMLTool.save(doc, tmp.getRoot()));
        assertTrue(XMLTool.saveWithPrettyPrint(doc, f));
        String pretty = Files.readString(f.toPath());
        assertTrue(pretty, pretty.contains("\n  <b>t</b>"));
        assertFalse(new File(f.getPath() + ".bak").exists());
        Document bad = XMLTool.newDocument("<a/>");
        bad.getDocumentElement().setTextContent("\u0001");
        assertThrows(DocumentException.class, () -> XMLTool.saveWithPrettyPrint(bad, f));
        assertEquals(pretty, Files.readString(f.toPath()));
        assertFalse(new File(f.getPath() + ".bak").exists());
    }
}
