/*
 * Round-trips objects through DOM nodes with XMLTransformUtils, which rests on XStream. It checks
 * both the default element name and an alias bound to a class.
 */
package com.torrerio.services.util;

import static org.junit.Assert.*;

import com.thoughtworks.xstream.XStreamException;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;
import org.junit.Test;
import org.w3c.dom.Node;

public class XMLTransformUtilsTest {
    static class Item {
        String name;
        Rectangle2D bounds;
    }

    @Test
    public void roundTripsObjectThroughNode() {
        Node node = XMLTransformUtils.toNode(new Point2D(1.5, -2.25));
        // Without an alias, the element is named after the class's fully qualified name.
        assertEquals(Point2D.class.getName(), node.getNodeName());
        assertEquals("1.5", XMLTool.getNodeText(XMLTool.getChildNode(node, "x")));
        assertEquals(new Point2D(1.5, -2.25), XMLTransformUtils.fromNode(node));
        String xml = XMLTransformUtils.toString(node);
        assertTrue(xml, xml.contains("<y>-2.25</y>"));
        // The toString output is indented over several lines.
        assertTrue(xml, xml.contains("\n"));
        assertNull(XMLTransformUtils.toNode(null));
        assertNull(XMLTransformUtils.toNode(null, "item", Item.class));
    }

    @Test
    public void aliasNamesTheElement() {
        Item item = new Item();
        item.name = "wörld";
        item.bounds = new Rectangle2D(-1, 2, 3.5, 4);
        Node node = XMLTransformUtils.toNode(item, "item", Item.class);
        assertEquals("item", node.getNodeName());
        Item back = (Item) XMLTransformUtils.fromNode(node, "item", Item.class);
        // The non-ASCII ö survives the round trip.
        assertEquals("wörld", back.name);
        assertEquals(new Rectangle2D(-1, 2, 3.5, 4), back.bounds);
        // The plain fromNode knows no alias item, so it cannot map the element to a class and
        // throws.
        assertThrows(XStreamException.class, () -> XMLTransformUtils.fromNode(node));
    }
}
