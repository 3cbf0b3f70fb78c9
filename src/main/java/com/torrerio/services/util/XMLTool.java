/*
 * Static helpers that read XML from files, streams and strings into W3C DOM documents, walk and
 * edit those documents by case-insensitive element name, and write them back out. All parsing that
 * goes through newDocumentBuilder picks one of two shared factories by namespace awareness and
 * attaches the XMLReader entity resolver to each new builder. Lookups (getChildNode,
 * getChildNodes, getNode) and edits (createNodes, removeChildNodes) look only at direct children
 * at each level and compare names with matchesNodeName. Saving relies on
 * XMLTransformUtils.toString for serialization. toXML is a separate recursive serializer that
 * handles only elements, text and the document node.
 */
package com.torrerio.services.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.FileWriterWithEncoding;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * xml 文件解析辅助类。
 * 
 *
 */

final public class XMLTool {

    private XMLTool() {
        // 辅助类构造禁止
    }

    /**
     * Default JAXP factory, not namespace aware, shared by non-namespace-aware parsing and by the
     * newDocument overloads that build their own DocumentBuilder; builders are created per call,
     * so only the factory is shared.
     */
    private static DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
    /**
     * Built through newDocumentBuilderFactory during class initialization, so it has the
     * secure-processing feature set and namespace awareness on.
     */
    private static DocumentBuilderFactory namespaceAwareDocumentBuilderFactory = newDocumentBuilderFactory(true);
    /**
     * Supplies the localized message text for the exception thrown when a file cannot be opened.
     */
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.commons");
    private static final String UTF8_ENCODING = "UTF-8";

    /**
     * 解析 xml 文档
     *
     * @param file
     * @return
     * @deprecated 请使用 {@link #parseFile(String)} 进行解析
     */
    @Deprecated
    public static Document parse(String file) {
        return parse(new File(file));
    }

    /**
     * 解析文件，获得 Document 对象
     * 
     * @param file
     *            文件
     * @return Document or null
     */
    public static Document parseFile(String file) {
        return parse(new File(file));
    }

    /**
     * 解析文件，获得 Document 对象
     * 
     * @param file
     *            文件
     * @return Document or null
     */

    public static Document parse(File file) {
        Document document = null;
        // A null, missing or zero-length file gives null without opening anything, so callers
        // cannot tell an empty file from a missing one.
        if (file != null && file.exists() && file.length() != 0) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                // parse(InputStream) already closes the stream; closeQuietly in finally closes it
                // again, which has no further effect on a FileInputStream.
                document = parse(fis);
            } catch (FileNotFoundException e) {
                // Reached when the file exists but cannot be opened, for example when the path is
                // a directory or unreadable; this is the only exception this method throws.
                String msg = resourceManager.getMessage("XMLTool.parse.FileNotFoundException", file.getAbsolutePath());
                throw new IllegalArgumentException(msg, e);
            } finally {
                IOUtils.closeQuietly(fis);
            }
        }
        return document;
    }

    /**
     * 解析文件，获得 Document 对象.
     *
     * @param is
     * @return Document or null
     */

    public static Document parse(InputStream is) {
        // Every failure, including parser configuration errors and malformed XML, collapses to a
        // null return. The stream is always closed in finally, so the caller must not read from it
        // afterwards.
        Document doc = null;
        try {
            if (is != null) {
                // Not namespace aware, so the parsed nodes have no local name and name matching
                // falls back to qualified names.
                DocumentBuilder builder = newDocumentBuilder(false);
                doc = builder.parse(is);
            }
        } catch (IOException | SAXException e) {
            return doc;
        } catch (Exception e) {
            return doc;
        } finally {
            IOUtils.closeQuietly(is);
        }
        return doc;
    }

    /**
     * 解析 XML 文档
     *
     * @param is
     *            XML 文档的输入流
     * @param isNamespaceAware
     *            是否支持命名空间
     * @return XML 文档
     * @throws SAXException
     *             如果输入流解析出错
     * @throws IOException
     *             如果输入流 IO 异常
     * @throws ParserConfigurationException
     *             如果解析器配置出错
     */
    public static Document parse(InputStream is, boolean isNamespaceAware)
            throws SAXException, IOException, ParserConfigurationException {
        // Unlike parse(InputStream), parse errors propagate to the caller and this method closes
        // nothing; only a null stream is answered with null.
        if (is == null) {
            return null;
        }
        return newDocumentBuilder(isNamespaceAware).parse(is);
    }

    /**
     * 解析 XML 文档字符串
     *
     * @param xmlString
     *            XML 文档字符串
     * @param isNamespaceAware
     *            是否支持命名空间
     * @return XML 文档
     */
    public static Document parse(String xmlString, boolean isNamespaceAware) {
        // Null and empty strings return null before any builder is created.
        if (StringUtils.isEmpty(xmlString)) {
            return null;
        }
        Document document = null;
        if (xmlString != null) {
            try {
                // A StringReader source means the text is already characters, so an encoding named
                // in its XML declaration is not used to decode it.
                document = newDocumentBuilder(isNamespaceAware).parse(
                        new InputSource(new StringReader(xmlString)));
            } catch (SAXException | IOException | ParserConfigurationException e) {
                // Malformed XML or a configuration failure gives null, the same as empty input.
                return document;
            }

        }
        return document;
    }

    /**
     * 根据 xml 字符串生成 xml 文档
     *
     * @param documentString
     *            xml 字符串
     * @return xml 文档实例
     */
    public static Document newDocument(String documentString) {
        // Not namespace aware; empty or malformed input gives null.
        return parse(documentString, false);
    }

    /**
     * 新建解析器，外部 DTD 与实体都解析为空，不读取外部文件
     */
    private static DocumentBuilder newDocumentBuilder(boolean isNamespaceAware) throws ParserConfigurationException {
        // A fresh builder is created on every call, so no builder state, such as the resolver set
        // below, carries over between parses.
        DocumentBuilder documentBuilder = (isNamespaceAware ? namespaceAwareDocumentBuilderFactory
                : documentBuilderFactory).newDocumentBuilder();
        // Every parse through this method gets the XMLReader resolver; newDocument(EntityResolver,
        // InputStream) bypasses it and uses the caller's resolver instead.
        documentBuilder.setEntityResolver(new XMLReader.NoOpEntityResovler());
        return documentBuilder;
    }

    /**
     * 获取 xml 文档
     *
     * @return xml 文档实例
     * @throws ParserConfigurationException
     */
    public static Document newDocument() throws ParserConfigurationException {
        // Builds an empty document straight from the plain factory; nothing is parsed, so no
        // resolver is attached.
        return documentBuilderFactory.newDocumentBuilder().newDocument();
    }

    /**
     * 新建文档
     * 
     * @param resolver
     * @param inputStream
     * @return
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     */
    public static Document newDocument(EntityResolver resolver, InputStream inputStream)
            throws ParserConfigurationException, SAXException, IOException {
        // Always not namespace aware; the given resolver replaces the default one, and parse and
        // configuration errors propagate.
        DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
        documentBuilder.setEntityResolver(resolver);
        return documentBuilder.parse(inputStream);
    }

    /**
     * 获得父节点的第一个子节点（不区分大小写）
     *
     * @param node
     *            父节点
     * @param childNodeName
     *            子节点名称
     * @return 第一个子节点
     */
    public static Node getChildNode(Node node, String childNodeName) {
        Node child = null;

        // Only direct children are searched, in document order, and the first match wins; a null
        // or childless node gives null. For example, asking PrjCoordSys for "coord" finds <Coord>
        // only if it is an immediate child, not when it sits inside <Box>.
        if (node != null && node.hasChildNodes()) {
            NodeList nodeList = node.getChildNodes();

            int nodeSize = nodeList.getLength();
            for (int i = 0; i < nodeSize; i++) {
                Node node1 = nodeList.item(i);
                if (matchesNodeName(node1, childNodeName)) {
                    child = node1;
                    break;
                }
            }
        }

        return child;
    }

    /**
     * 获得父节点的第一个子节点，包含指定属性名称和属性值的
     *
     * @param node
     *            父节点
     * @param childNodeName
     *            子节点名称
     * @param childNodeAttributeName
     *            子节点的属性名称
     * @param childNodeAttributeValue
     *            子节点的属性名称对应的属性值
     * @return 第一个子节点
     */
    public static Node getChildNode(Node node, String childNodeName, String childNodeAttributeName,
            String childNodeAttributeValue) {
        Node child = null;

        if (node != null && node.hasChildNodes()) {
            NodeList nodeList = node.getChildNodes();

            int nodeSize = nodeList.getLength();
            for (int i = 0; i < nodeSize; i++) {

                Node node1 = nodeList.item(i);

                String name = node1.getNodeName();

                // This overload compares only the qualified node name, case-insensitively, and not
                // the local name that matchesNodeName also accepts.
                if (name.equalsIgnoreCase(childNodeName)) {
                    NamedNodeMap attributeMap = node1.getAttributes();
                    Node node2 = attributeMap.getNamedItem(childNodeAttributeName);
                    // A missing attribute yields null, which never equals the wanted value, so
                    // elements without the attribute are skipped; childNodeAttributeValue itself
                    // must not be null.
                    String value = node2 == null ? null : node2.getNodeValue();
                    if (childNodeAttributeValue.equals(value)) {
                        child = node1;
                        break;
                    }

                }

            }

        }

        return child;
    }

    /**
     * 根据子节点和特定的子节点名，获取所有满足条件的子节点集合
     * 
     * @param parentNode
     *            父节点
     * @param childNodeName
     *            子节点名称，一定不为空
     * @return 满足条件的所有的子节点数组
     */
    public static Node[] getChildNodes(Node parentNode, String childNodeName) {
        List<Node> nodeList = new ArrayList<Node>();
        if (parentNode != null && parentNode.hasChildNodes()) {
            NodeList childList = parentNode.getChildNodes();
            int size = childList.getLength();
            for (int i = 0; i < size; i++) {
                Node childNode = childList.item(i);
                if (matchesNodeName(childNode, childNodeName)) {
                    nodeList.add(childNode);
                }
            }
        }

        // No match gives an empty array, never null.
        Node[] result = new Node[nodeList.size()];
        return nodeList.toArray(result);
    }

    /**
     * Case-insensitive name test that accepts either the local name or the qualified name. With a
     * namespace-aware parse, <gml:Box> matches both "Box" and "gml:Box"; without one, getLocalName
     * is null and only "gml:Box" matches.
     */
    private static boolean matchesNodeName(Node node, String nodeName) {
        String ns = node.getLocalName();
        String ns1 = node.getNodeName();
        if (ns == null) {
            return ns1.equalsIgnoreCase(nodeName);
        }
        return ns.equalsIgnoreCase(nodeName) || ns1.equalsIgnoreCase(nodeName);
    }

    /**
     * 根据属性名称获取节点属性的值
     *
     * @param node
     *            节点
     * @param attributeName
     *            属性名称
     * @return 属性值
     */
    public static String getAttribute(Node node, String attributeName) {
        // Uses an empty-string default, so absent and empty attributes both return "".
        return getAttribute(node, attributeName, "");
    }

    /**
     * 根据属性名称获取节点属性的值，如果属性值（不存在，或为空），则返回默认值
     *
     * @param node
     *            节点
     * @param attributeName
     *            属性名称
     * @param defaultValue
     *            默认值
     * @return
     */
    public static String getAttribute(Node node, String attributeName, String defaultValue) {
        // A null node is rejected with IllegalArgumentException rather than treated as having no
        // attribute.
        if (node == null) {
            throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage(
                    "CommonUtil.checkArgument.null", "node"));
        }
        NamedNodeMap attributes = node.getAttributes();
        // Non-element nodes have no attribute map and return the default.
        if (attributes == null) {
            return defaultValue;
        }
        Node attaNode = attributes.getNamedItem(attributeName);
        String result = null;
        if (attaNode != null) {
            result = attaNode.getNodeValue();
        }
        // An attribute written as name="" counts as missing and is replaced by the default.
        if (result == null || result.length() == 0) {
            result = defaultValue;
        }
        return result;
    }

    /**
     * 根据节点获取节点的文本
     *
     * @param node
     *            节点
     * @return 节点的文本
     */
    public static String getNodeText(Node node) {
        String result = null;

        if (node == null) {
            throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage(
                    "CommonUtil.checkArgument.null", "node"));
        }

        // Returns the value of the first text or CDATA child only, not a concatenation: for
        // <a><!--c-->x<b/>y</a> the comment is skipped and the result is "x". Null when there is
        // no such child; a whitespace-only text child that comes first is returned as it is.
        if (node.hasChildNodes()) {
            NodeList childList = node.getChildNodes();
            int size = childList.getLength();
            for (int i = 0; i < size; i++) {
                Node childNode = childList.item(i);
                short type = childNode.getNodeType();
                if (type == Node.TEXT_NODE || type == Node.CDATA_SECTION_NODE) {
                    result = childNode.getNodeValue();
                    break;
                }
            }
        }

        return result;
    }

    /**
     * 在父节点上递归创建指定名称的子节点。 如果父节点下面存在名为“级数”中第一个元素名的一个子节点，则继续判断这个子节点的是否存在第二个元素名的子节点
     * 以此类推，如果某一级子节点不存在指定的元素名称，则在该级父节点下面创建该级的元素名称（包括所有下级的元素名称） e.g:
     * parentNode: <PrjCoordSys> <Box tag="wgs84"> <Coord>50,89</Coord> </Box> </PrjCoordSys>
     * nodeNames: {"Coord", "Orgin"} 如上 parentNode 为 PrjCoordSys， 在其下创建一个
     * 名字为 Coord，子名字为 Orgin 的新子节点
     *
     * @param parentNode
     *            父节点
     * @param nodeNames
     *            节点级数，x.x.x.x
     * @return 新创建的共处节点
     */
    public static Node createNodes(Node parentNode, String... nodeNames) {
        Document doc = null;
        // getOwnerDocument returns null for a Document, so a Document is used directly to create
        // the new elements.
        if (parentNode instanceof Document) {
            doc = (Document) parentNode;
        } else {
            doc = parentNode.getOwnerDocument();
        }

        Node node = parentNode;
        // Each level reuses the first existing child with that name (case-insensitive) and creates
        // only what is missing. In the javadoc example Coord is not a direct child of PrjCoordSys,
        // so both Coord and Orgin are created under it. Empty nodeNames returns parentNode.
        for (int i = 0; i < nodeNames.length; i++) {
            Node childNode = XMLTool.getChildNode(node, nodeNames[i]);
            if (childNode == null) {
                childNode = doc.createElement(nodeNames[i]);
                node.appendChild(childNode);
            }
            node = childNode;
        }
        return node;
    }

    /**
     * 移除数组中指定名称的所有节点（默认不区分大小写）
     *
     * @param parentNode
     *            父节点
     * @param nodeName
     *            节点名称
     */
    public static void removeChildNodes(org.w3c.dom.Element parentNode, String nodeName) {
        // Matches are collected into an array first, because removing while walking the live
        // NodeList would shift indexes and skip every second match.
        Node[] nodes = XMLTool.getChildNodes(parentNode, nodeName);
        if (ArrayUtils.isEmpty(nodes)) {
            return;
        }
        for (Node node : nodes) {
            parentNode.removeChild(node);
        }
    }

    /**
     * 获取一个级数的节点，e.g: parentNode: <PrjCoordSys> <Box tag="wgs84"> <Coord>50,89</Coord>
     * </Box> </PrjCoordSys>
     * 
     * <pre>
     * 1. nodeNames: {"Box", "Coord"} 如上 parentNode 为 PrjCoordSys，
     * 会获取名字为 Coord，父名为 Box 的子节点(即新连续的父节点的名字是 nodeNames 数组中的元素，且是从 parentNode 的第一层子节点出发)， 如果这样的节点不存在返回 null
     * 2. nodeNames: {"Box"} 如上 parentNode 为 PrjCoordSys，
     * 会获取名字为 Box 的作为 parentNode 的第一层子节点(这里parentNode <br>是 PrjCoordSys)，如果不存在返回 null
     * 3. nodeNames: {"PrjCoordSys","Box"} 如上 parentNode 为 PrjCoordSys，
     * 会获取名字为 Box 的第一层子节点，其父名为 PrjCoordSys，这里要注意 parentNode 一定是 PrjCoordSys 如上 parentNode 为 Box，
     * 就得不到想要的结果 如果不存在返回 null
     * </pre>
     *
     * @param parentNode
     * @param nodeNames
     * @return 嵌套多级的子节点
     */
    public static Node getNode(Node parentNode, String... nodeNames) {
        Node tmpNode = parentNode;
        // Empty nodeNames returns parentNode itself; a null parentNode or any missing level gives
        // null.
        for (int i = 0; i < nodeNames.length; i++) {
            tmpNode = XMLTool.getChildNode(tmpNode, nodeNames[i]);
            if (tmpNode == null) {
                return null;
            }
        }

        return tmpNode;
    }

    /**
     * Parses the string without namespace awareness and returns the text of the first direct child
     * of the root element whose name matches selectedServer (case-insensitive). A null string, a
     * parse or configuration failure, or no matching child all give null.
     */
    public static String getNodeText(String xmlDispatcherLayer, String selectedServer) {
        String msg = null;
        if (xmlDispatcherLayer != null) {
            try {
                DocumentBuilder docBuilder = newDocumentBuilder(false);
                StringReader stringReader = new StringReader(xmlDispatcherLayer);
                Document doc = docBuilder.parse(new InputSource(stringReader));
                Node node = XMLTool.getChildNode(doc.getDocumentElement(), selectedServer);
                if (node != null) {
                    msg = XMLTool.getNodeText(node);
                }
            } catch (SAXException e1) {
            } catch (ParserConfigurationException e) {
            } catch (IOException e) {
            }
        }
        return msg;
    }

    /**
     * 将节点转换为 XML 字符串
     *
     * @param node
     * @return
     */
    public static String toXML(Node node) {
        String valueString = "";

        // Recursive serializer: elements, text and CDATA are written, a document is written as its
        // root element, and every other node type, such as comments or processing instructions,
        // becomes an empty string.
        if (node.getNodeType() == Node.ELEMENT_NODE) {
            StringBuilder buffer = new StringBuilder();
            org.w3c.dom.Element element = (org.w3c.dom.Element) node;

            String nodeName = element.getTagName();
            buffer.append("<").append(nodeName);

            NamedNodeMap attributeMap = element.getAttributes();
            if (attributeMap != null && attributeMap.getLength() > 0) {
                for (int i = 0; i < attributeMap.getLength(); i++) {
                    Attr attr = (Attr) attributeMap.item(i);
                    // Attribute values are escaped with escapeXml10, so x<y becomes x&lt;y;
                    // element and attribute names are written unchanged.
                    buffer.append(" ").append(attr.getName() + "=\"").append(StringEscapeUtils.escapeXml10(attr.getValue()) + "\"");
                }
            }

            buffer.append(">");
            if (element.hasChildNodes()) {
                NodeList children = element.getChildNodes();
                for (int i = 0; i < children.getLength(); i++) {
                    String childString = XMLTool.toXML(children.item(i));
                    buffer.append(childString);
                }
            }

            // Always writes an explicit end tag, so an empty element comes out as <a></a>.
            buffer.append("</").append(nodeName).append(">");
            valueString = buffer.toString();
        } else if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
            // CDATA content is escaped and written as ordinary text, so the CDATA section itself
            // is not kept.
            valueString += StringEscapeUtils.escapeXml10(node.getTextContent());
        } else if (node.getNodeType() == Node.DOCUMENT_NODE && node instanceof Document) {
            // Only the root element is written; the XML declaration, doctype and any top-level
            // comments are dropped.
            valueString = XMLTool.toXML(((Document) node).getDocumentElement());
        }
        return valueString;
    }

    public static boolean save(Document doc, File file) {
        // Serialized with XMLTransformUtils.toString, which indents the output and yields an empty
        // string if the transform fails.
        String result = XMLTransformUtils.toString(doc);
        FileOutputStream fos = null;
        try {
            // Opening the stream truncates any existing file; open and write failures are reported
            // as false, never thrown.
            fos = new FileOutputStream(file);
            IOUtils.write(result, fos, UTF8_ENCODING);
        } catch (FileNotFoundException e) {
            return false;
        } catch (IOException e) {
            return false;
        } finally {
            IOUtils.closeQuietly(fos);
        }
        return true;
    }

    /**
     * XMLTool 保存文件，如果保存失败，则使用原文件
     * 其中相关字符不支持的抛异常
     *
     * @param doc
     * @param file
     * @return
     * @throws IOException
     * @throws DocumentException
     */
    public static boolean saveWithPrettyPrint(Document doc, File file) throws IOException, DocumentException {
        FileWriterWithEncoding fw = null;
        XMLWriter writer = null;
        File backupFile = null;
        try {
            // The DOM is serialized before the backup or the writer exists, so an exception here
            // leaves the target untouched. If toString instead returns an empty string, parseText
            // below throws after the file was truncated, and the catch block restores the original
            // or deletes the new file.
            String xml = XMLTransformUtils.toString(doc);
            // The backup sits next to the target as <name>.bak and is removed in finally whatever
            // the outcome.
            backupFile = new File(file.getAbsolutePath() + ".bak");
            if (file.exists()) {
                FileUtils.copyFile(file, backupFile);
            }
            // Opening this writer truncates the target; from here on, recovering from a failure
            // needs the backup.
            fw = new FileWriterWithEncoding(file, UTF8_ENCODING);
            OutputFormat format = OutputFormat.createPrettyPrint();
            format.setEncoding(UTF8_ENCODING);
            writer = new XMLWriter(fw, format);
            // The text is reparsed by dom4j only to use its pretty-print writer with UTF-8
            // encoding.
            org.dom4j.Document dom4jDoc = DocumentHelper.parseText(xml);

            writer.write(dom4jDoc);

        } catch (Exception e) {
            // 文件已被改写时才恢复原文件；原先没有文件时删除写了一半的文件
            if (fw != null && backupFile.exists()) {
                FileUtils.copyFile(backupFile, file);
            } else if (fw != null) {
                FileUtils.deleteQuietly(file);
            }
            // Precise rethrow: the try block throws only IOException and DocumentException, so
            // rethrowing the caught Exception fits the throws clause.
            throw e;
        } finally {
            if (writer != null) {
                writer.close();
            }
            if (fw != null) {
                fw.close();
            }
            FileUtils.deleteQuietly(backupFile);
        }
        return true;
    }

    public static DocumentBuilderFactory newDocumentBuilderFactory(boolean isNamespaceAware) {
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        try {
            // JAXP implementations must support the secure-processing feature, so the
            // ParserConfigurationException is treated as impossible.
            documentBuilderFactory.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException("never go to here");
        }
        // Namespace awareness decides whether parsed nodes carry the local names that
        // matchesNodeName can use.
        documentBuilderFactory.setNamespaceAware(isNamespaceAware);
        return documentBuilderFactory;
    }
}
