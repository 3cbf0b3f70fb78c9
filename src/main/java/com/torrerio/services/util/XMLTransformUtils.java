/*
 * Converts objects to and from W3C DOM nodes by way of XStream's XML text, and serializes nodes to
 * indented strings with a shared JAXP TransformerFactory. toNode turns an object into XStream XML
 * and reparses it with XMLTool.newDocument. fromNode goes the other way: it serializes the node
 * with toString and hands the text to XStream. Each call builds its own XStream through
 * createXStream and registers its aliases before converting.
 */
package com.torrerio.services.util;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang.SystemUtils;
import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * 
 * 对象与XML转换的辅助类
 * 
 */

public final class XMLTransformUtils {
    /**
     * Set once in the static initializer when the java.vendor property contains "IBM" in any case;
     * only toNode reads it.
     */
    private static boolean ibmVendor = false;
    private static final TransformerFactory transformerFactory = TransformerFactory.newInstance();

    static {
        if (StringUtils.containsIgnoreCase(SystemUtils.JAVA_VENDOR, "IBM")) {
            ibmVendor = true;
        }
    }

    /**
     * 将对象转化为XML节点
     * 
     * @param obj
     *            待转换的对象
     * @return XML 节点, 如果对象转换失败，返回 NULL。
     */
    public static Node toNode(Object obj) {
        return toNode(obj, new String[0], new Class[0]);
    }

    /**
     * 将对象转化为XML节点
     * 
     * @param obj
     *            待转换的对象
     * @param aliasName
     *            别名，具体意思可参见 XStream 相关接口说明
     * @param aliasType
     *            别名所代表的类
     * @return XML 节点, 如果对象转换失败，返回 NULL。
     */
    public static Node toNode(Object obj, String aliasName, Class aliasType) {
        return toNode(obj, new String[] { aliasName }, new Class[] { aliasType });
    }

    /**
     * 将对象转化为XML节点
     * 
     * @param obj
     *            待转换的对象
     * @param aliasNames
     *            别名，具体意思可参见 XStream 相关接口说明
     * @param aliasTypes
     *            别名所代表的类
     * @return XML 节点, 如果对象转换失败，返回 NULL。
     */
    public static Node toNode(Object obj, String[] aliasNames, @SuppressWarnings("rawtypes") Class[] aliasTypes) {
        Node node = null;
        if (obj == null) {
            return node;
        }
        XStream xstream = createXStream();
        // Aliases are applied only when both arrays are non-null and of equal length; otherwise
        // all of them are ignored, so two names with one type register none.
        if (aliasNames != null && aliasTypes != null && aliasNames.length == aliasTypes.length) {
            for (int index = 0; index < aliasNames.length; index++) {
                xstream.alias(aliasNames[index], aliasTypes[index]);
            }
        }

        String xml = xstream.toXML(obj);
        // Reparsed without namespace awareness; a null document from empty or malformed XML gives
        // a null node.
        Document doc = XMLTool.newDocument(xml);
        if (doc == null) {
            return node;
        } else if (ibmVendor) {
            // IBM 虚拟机下先将文档转换一次字符串，再取根节点
            toString(doc);
        }

        // The returned root element stays attached to the newly parsed document.
        return doc.getDocumentElement();
    }

    /**
     * 将 XML 节点转换为对象
     * 
     * @param node
     *            XML 节点
     * @return Object
     */
    public static Object fromNode(Node node) {
        return fromNode(node, new String[0], new Class[0]);
    }

    /**
     * 将 XML 节点转换为对象
     * 
     * @param node
     *            XML 节点
     * @param aliasName
     *            别名，具体意思可参见 XStream 相关接口说明
     * @param aliasType
     *            别名所代表的类
     * @return Object
     */
    public static Object fromNode(Node node, String aliasName, Class aliasType) {
        return fromNode(node, new String[] { aliasName }, new Class[] { aliasType });
    }

    /**
     * 将 XML 节点转换为对象
     * 
     * @param node
     *            XML 节点
     * @param aliasNames
     *            别名，具体意思可参见 XStream 相关接口说明
     * @param aliasTypes
     *            别名所代表的类
     * @return Object
     */
    public static Object fromNode(Node node, String[] aliasNames, @SuppressWarnings("rawtypes") Class[] aliasTypes) {
        String s = toString(node);
        XStream xStream = createXStream();
        // Unlike toNode, both arrays must be non-null and aliasTypes at least as long as
        // aliasNames, or this loop throws.
        for (int index = 0; index < aliasNames.length; index++) {
            xStream.alias(aliasNames[index], aliasTypes[index]);
        }
        // Types outside the permissions set in createXStream make fromXML throw.
        return xStream.fromXML(s);
    }

    /**
     * 将 XML 节点转换为字符串
     * 
     * @param node
     *            XML 节点
     * @return 字符串，转换失败时返回空字符串
     */
    public static String toString(Node node) {
        StringWriter writer = new StringWriter();
        try {
            // A new Transformer per call keeps output settings from carrying over between calls;
            // only the factory is shared.
            Transformer transformer = transformerFactory.newTransformer();
            // Indentation is on and the transformer's default XML declaration is kept; any
            // configuration, transform or factory error returns an empty string.
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(new DOMSource(node), new StreamResult(writer));
        } catch (TransformerConfigurationException e) {
            return "";
        } catch (TransformerException e) {
            return "";
        } catch (TransformerFactoryConfigurationError e) {
            return "";
        }

        return writer.toString();
    }

    private static XStream createXStream() {
        XStream xStream = new XStream(new DomDriver());
        // XStream's default permissions are installed first, then every type under com.torrerio,
        // subpackages included, is allowed for fromXML.
        XStream.setupDefaultSecurity(xStream);
        xStream.allowTypesByWildcard(new String[] { "com.torrerio.**" });
        return xStream;
    }
}
