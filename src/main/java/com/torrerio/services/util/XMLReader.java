/*
 * Fetches XML documents over HTTP with Apache HttpClient and parses them into DOM through XMLTool,
 * answering external entities with empty input. Every fetch runs under a lock on the class that
 * also guards a cache of up to 100 GET results keyed by URL and credentials, so a repeated GET
 * returns the same Document object without a request. Each fetch builds its own client with
 * 60-second timeouts and closes it before returning. The other static helpers read child text,
 * attribute maps and a node's own text from parsed nodes, and getBytesByURL returns a raw response
 * body.
 */
package com.torrerio.services.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.ConnectionConfig;
import org.apache.http.config.SocketConfig;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.CharsetUtils;
import org.restlet.data.Method;
import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * xml解析类
 */
public final class XMLReader {

	private static LocLogger logger = LogUtil.getLocLogger(XMLReader.class);

	/**
	 * Once this many documents are held, cacheDocument drops the oldest before adding.
	 */
	private static final int MAX_CACHE_SIZE = 100;

	/**
	 * Bounded FIFO cache of fetched GET documents, keyed by URL, ignoring case, and by the
	 * credentials they were fetched with.
	 */
	private static Queue<FeatureTypeCache> documentCache = new ArrayBlockingQueue<FeatureTypeCache>(MAX_CACHE_SIZE);

	private XMLReader() {
		super();
	}

	/**
	 * Answers every external entity or DTD reference with empty content, so the parser reads
	 * nothing from the identifiers a response names.
	 */
	static class NoOpEntityResovler implements EntityResolver {

		@Override
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}
	}

	/**
	 * 解析指定的属性信息,并构造为Document对象,并检查该Document对象能否解析
	 *
	 * @param targetURL -- 要解析的URL 如 http://localhost:8090/iserver/services/map-changchun/wms130/changchun?request=getCapabilities&version=1.3.0&service=WMS
	 * @param userName  -- 连接用户名,null:不进行验证
	 * @param password  -- 连接密码
	 * @return Document -- 解析后的Document对象
	 * @throws IOException
	 * @throws HttpException
	 */
	public static Document getDocumentByPraseUrl(String targetURL, String userName, String password)
			throws HttpException,
			IOException {
		// A GET with no body, so a cached document can be returned.
		return getDocumentByPraseUrl(targetURL, userName, password, null, Method.GET.getName());
	}

	/**
	 * 从指定的url和请求实体构造出http请求并获取结果处理成Document对象
	 *
	 * @param targetURL -- 要解析的URL 如 http://localhost:8090/iserver/services/map-changchun/wms130/changchun?request=getCapabilities&version=1.3.0&service=WMS
	 * @param userName  -- 验证用户
	 * @param password  -- 验证用户密码
	 * @param entryxml  -- 请求过程中的xml实体 需要在外层处理成指定UTF-8的字符串
	 * @param methodName -- 请求的方式get/post
	 * @return Document
	 * @throws HttpException
	 * @throws IOException
	 */
	public static Document getDocumentByPraseUrl(String targetURL, String userName, String password,
												 String entryxml, String methodName)
			throws HttpException, IOException {

		// The lock covers the network call as well as the cache, so concurrent callers wait for
		// each other's whole request, and one thread's lookup and store cannot interleave with
		// another's.
		synchronized (XMLReader.class) {

			Document document = null;

			// Only GET is served from and stored in the cache; the method name is compared
			// ignoring case.
			if (Method.GET.getName().equalsIgnoreCase(methodName)) {
				document = getCachedDocument(targetURL, userName, password);

				if (document != null) {
					return document;
				}
			}
			// Reads time out after 60 seconds, connects after 60 seconds, and socket and
			// connection buffers are 32 KB.
			SocketConfig socketConfig = SocketConfig.custom().setTcpNoDelay(true).setRcvBufSize(32 * 1024).setSndBufSize(32 * 1024).setSoTimeout(60000).build();
			ConnectionConfig connectionConfig = ConnectionConfig.custom().setCharset(CharsetUtils.get("UTF-8")).setBufferSize(32 * 1024).build();
			RequestConfig requestConfig = RequestConfig.custom().setConnectTimeout(60000).setExpectContinueEnabled(true).build();
			// Credentials are bound to the target's host and port; without a user name the
			// provider is empty and no authentication is sent.
			CredentialsProvider credentialsProvider = createCredentialsProvider(targetURL, userName, password);
			CloseableHttpClient httpClient = HttpClientBuilder.create()
					.setDefaultSocketConfig(socketConfig)
					.setDefaultConnectionConfig(connectionConfig)
					.setDefaultRequestConfig(requestConfig)
					.setDefaultCredentialsProvider(credentialsProvider)
					.build();

			HttpUriRequest request = null;
			if (Method.POST.getName().equalsIgnoreCase(methodName)) {
				request = new HttpPost(targetURL);
				// A blank body is left off, so the POST carries only the text/xml header.
				if (StringUtils.isNotBlank(entryxml)) {
					StringEntity entity = new StringEntity(entryxml, "utf-8");
					((HttpPost) request).setEntity(entity);
				}
				request.addHeader("Content-Type", "text/xml");
			} else if (Method.GET.getName().equalsIgnoreCase(methodName)) {
				request = new HttpGet(targetURL);
			}

			// 获取执行请求后的响应信息对象
			HttpResponse response;
			try {
				response = httpClient.execute(request);
			} catch (IOException e) {
				// The client is closed here because the close at the end is skipped when execute
				// throws.
				httpClient.close();
				throw e;
			}

			// Any status other than 200 returns null without reading the body, after aborting the
			// request.
			if (response.getStatusLine().getStatusCode() == 200) {

				// 获取响应信息中的实体对象
				//解析结果转成Document对象
				InputStream instream = null;
				try {
					instream = response.getEntity().getContent();
					// Parse, I/O and parser setup failures are logged at info and leave document
					// null, so the caller gets null rather than an exception.
					document = XMLTool.newDocument(new NoOpEntityResovler(), instream);
				} catch (SAXException e1) {
					logger.info(e1.getMessage(), e1.getCause());
				} catch (IOException e) {
					logger.info(e.getMessage(), e.getCause());
				} catch (ParserConfigurationException e) {
					logger.info(e.getMessage(), e.getCause());
				} finally {
					// Runs in finally whichever exception was caught, storing only GET results
					// that parsed.
					if (document != null && Method.GET.getName().equalsIgnoreCase(methodName)) {
						cacheDocument(targetURL, userName, password, document);
					}

					//无论如何都要确保关闭流
					IOUtils.closeQuietly(instream);
				}
			} else {
				// 请求失败时中断请求
				if (request != null) {
					((HttpRequestBase) request).abort();
				}
			}
			// A new client is built and closed for every call.
			httpClient.close();
			return document;
		}
	}

	/**
	 * 缓存中获取指定的属性信息
	 *
	 * @param targetURL
	 * @param userName
	 * @param password
	 * @return
	 */
	private static Document getCachedDocument(String targetURL, String userName, String password) {
		// The URL is compared ignoring case, while user name and password must match exactly, with
		// null matching only null. The stored instance itself is returned, so changes one caller
		// makes are seen by later hits.
		Document document = null;

		for (FeatureTypeCache cache : documentCache) {
			// The first matching entry wins. A URL is never cached twice for the same credentials
			// because cache hits return early, both under the same lock.
			if (cache.url.equalsIgnoreCase(targetURL) && StringUtils.equals(cache.userName, userName)
					&& StringUtils.equals(cache.password, password)) {
				document = cache.document;
				break;
			}
		}

		return document;
	}

	/**
	 * 将指定的属性信息缓存到内存缓存中，缓存已满时移除最早的条目
	 *
	 * @param targetURL
	 * @param userName
	 * @param password
	 * @param document
	 */
	private static void cacheDocument(String targetURL, String userName, String password, Document document) {
		// ArrayBlockingQueue.offer returns false rather than blocking when full, so the oldest
		// entries are polled first; with 100 held, one poll makes room for the new entry.
		while (documentCache.size() >= MAX_CACHE_SIZE) {
			documentCache.poll();
		}

		documentCache.offer(new FeatureTypeCache(targetURL, userName, password, document));
	}

	/**
	 * 在线地图属性信息的文档缓存类
	 */
	private static class FeatureTypeCache {
		/**
		 * 在线地图服务的地址
		 */
		public String url;
		/**
		 * 获取时使用的用户名和密码
		 */
		public String userName;
		public String password;
		/**
		 * 在线地图服务的属性信息
		 */
		public Document document;

		/**
		 * 构造函数
		 * @param url 在线地图服务的地址
		 * @param userName 获取时使用的用户名
		 * @param password 获取时使用的密码
		 * @param document 在线地图服务的属性信息
		 */
		public FeatureTypeCache(String url, String userName, String password, Document document) {
			this.url = url;
			this.userName = userName;
			this.password = password;
			this.document = document;
		}
	}

	/**
	 * description 创建请求验证的凭据提供者
	 *
	 * @param uri
	 * @param usr
	 * @param pwd
	 * @return
	 */
	private static CredentialsProvider createCredentialsProvider(String uri, String usr, String pwd) {
		CredentialsProvider credsProvider = new BasicCredentialsProvider();

		URI tmpUri;
		try {
			tmpUri = new URI(uri);
		} catch (URISyntaxException e) {
			// An unparsable URL gives an empty provider, so the request goes out without
			// credentials rather than failing here.
			return credsProvider;
		}

		String hostName = tmpUri.getHost();
		// getPort is -1 when the URL names no port, which AuthScope treats as any port.
		int port = tmpUri.getPort();

		if (usr != null && usr.length() > 0) {
			credsProvider.setCredentials(new AuthScope(hostName, port, AuthScope.ANY_REALM),
					new UsernamePasswordCredentials(usr, pwd));
		}

		return credsProvider;
	}

	/**
	 * 获取指定URL请求后返回的内容，以byte数组的形式返回
	 *
	 * @param url url地址
	 * @param usr 用户名
	 * @param pwd 密码
	 * @return byte数组形式的内容
	 */
	@Deprecated
	public static byte[] getBytesByURL(String url, String usr, String pwd) throws HttpException, IOException {
		// Unlike getDocumentByPraseUrl, runs without the class lock or cache and with the client's
		// default settings, reading the whole body into memory; any status other than 200 returns
		// null.
		byte[] ret = null;
		CloseableHttpClient httpClient = HttpClientBuilder.create().setDefaultCredentialsProvider(createCredentialsProvider(url, usr, pwd)).build();
		try {
			HttpResponse response = httpClient.execute(new HttpGet(url));

			if (response.getStatusLine().getStatusCode() == 200) {
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				response.getEntity().writeTo(bout);
				ret = bout.toByteArray();

				try {
					bout.close();
				} catch (IOException e) {
					logger.warn(e.getMessage(), e.getCause());
				}
			}
		} finally {
			// The client is closed whether execute succeeds or throws.
			httpClient.close();
		}
		return ret;
	}

	/*
	 * 获取指定父节点下指定名称子节点的值
	 * @param fatherNode 父节点
	 * @param nodeName 节点名称
	 * @return 对应子对点的值数组
	 * @throws XPathExpressionException
	 */
	public static String[] getChildNodeValues(Node fatherNode, String nodeName) throws XPathExpressionException {
		// Never returns null: a null node, a null or blank name, no matching children or only
		// children without text all give an empty array.
		if (fatherNode == null || nodeName == null || nodeName.trim().length() == 0) {
			return new String[0];
		}
		String[] values = null;
		ArrayList<String> results = new ArrayList<String>();
		Node[] childNodes = XMLTool.getChildNodes(fatherNode, nodeName);
		if (childNodes != null && childNodes.length != 0) {
			for (Node childNode : childNodes) {
				// Children whose text is null are skipped, so the result can be shorter than the
				// matched children.
				String nodeText = XMLTool.getNodeText(childNode);
				if (nodeText != null) {
					results.add(nodeText);
				}
			}
			if (results.size() == 0) {
				values = new String[0];
			} else {
				values = results.toArray(new String[results.size()]);
			}
		} else {
			values = new String[0];
		}
		return values;
	}


	/**
	 * 获取指定节点中的属性值
	 * Get the attributes of the specified node
	 *
	 * @param node       指定的节点
	 * @param attributes 指定的属性
	 * @return 属性值
	 * @throws XPathExpressionException
	 */
	public static Map<String, String> getNodeAttributes(Node node, String[] attributes) throws XPathExpressionException {
		// Returns null rather than an empty map for missing input. Attributes absent on the node,
		// or empty, are left out of the map.
		if (node == null || attributes == null || attributes.length == 0) {
			return null;
		}
		Map<String, String> resultMap = new HashMap<String, String>();
		for (String attr : attributes) {
			String value = XMLTool.getAttribute(node, attr, null);
			if (value != null) {
				resultMap.put(attr, value);
			}
		}

		return resultMap;
	}

	/**
	 * WMS，WMTS根节点属性操作
	 * 获取指定节点的属性和值
	 *
	 * @param node 指定节点
	 * @return 返回属性和值数组，第一个是属性数组，另一个是对应的值数组
	 */
	public static String[][] getNodeAttributes(Node node) throws XPathExpressionException {
		// The outer array always has two slots; both stay null when the node is null or has no
		// attributes. Otherwise slot 0 holds the attribute names in the order XPath returns them
		// and slot 1 the value at the same index.
		String[][] result = new String[2][];
		XPath xpath;
		xpath = XPathFactory.newInstance().newXPath();
		if (node == null) {
			return result;
		}
		// "@*" selects every attribute of the node.
		NodeList tmpList = (NodeList) xpath.evaluate("@*", node, XPathConstants.NODESET);
		// 返回值的判断
		if (tmpList.getLength() == 0) {
			return result;
		} else {
			String[] attrList = new String[tmpList.getLength()];
			for (int i = 0; i < attrList.length; i++) {
				attrList[i] = tmpList.item(i).getNodeName();
			}
			String[] valueList = new String[attrList.length];
			Map<String, String> map = getNodeAttributes(node, attrList);
			// Values come from the map-based overload; a name it leaves out gives null at that
			// index.
			for (int i = 0; map != null && i < valueList.length; i++) {
				valueList[i] = map.get(attrList[i]);
			}
			result[0] = attrList;
			result[1] = valueList;
			return result;
		}
	}

	/**
	 * 获取指定节点的值。如果其子节点为文本节点,则返回该文本节点的值；如果子节点有且只有一个文本节点，则返回该文本节点的值；
	 * 如果子节点有一个或多个注释类型的节点，则去除所有注释类型的节点，并将所有文本节点的值组合后返回；如果有其它类型的节点，
	 * 则返回null。
	 *
	 * @param node
	 * @return 指定的节点的值
	 */
	public static String getNodeValue(Node node) {
		// Example: "<a>x<!--c-->y</a>" gives "xy", "<a/>" gives "", a lone comment child gives "",
		// and "<a>x<b/></a>" gives null because of the element child; CDATA children also give
		// null.
		if (node == null) {
			return null;
		}
		NodeList nodeList = node.getChildNodes();
		int length = nodeList.getLength();
		// "#text" and "#comment" are the DOM node names of text and comment nodes, so these checks
		// test node type.
		if (length == 1 && nodeList.item(0).getNodeName().equals("#text")) {
			return nodeList.item(0).getNodeValue();
		} else if (length == 0) {
			return "";
		} else {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < length; i++) {
				String nodeName = nodeList.item(i).getNodeName();
				if (nodeName.equals("#comment") || nodeName.equals("#text")) {
					if (nodeName.equals("#text")) {
						sb.append(nodeList.item(i).getNodeValue());
					}
				} else {
					return null;
				}
			}
			return sb.toString();
		}
	}
}
