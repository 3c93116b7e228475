/*
 * Parses XML from a string, stream, local file or HTTP(S) URL into DOM documents, searches them
 * with XPath, builds and attaches elements, and writes documents back out as strings or files.
 * Parsing goes through newBuilder, so external entities and external DTD loading stay switched
 * off; getTagValue and getTagMap set up the same protection on their own factory. Saving follows
 * saveToFile(Document) to docToString to elementToString, then the UTF-8 file writer. No state is
 * shared between calls, since each one creates its own factory, builder or XPath.
 */
package com.bs.pubutil.basic;

import com.bs.pubutil.type.CharType;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

  /**
   * Static XML helpers built on the JDK DOM, XPath and the Apache Xerces serializer; parse and save
   * failures are rethrown as IllegalArgumentException, except getTagValue and getTagMap, which
   * return null.
   */
  public class BsXmlUtil implements Serializable {

  	private static final long serialVersionUID = 4548400203471344192L;
  	
  	/**
  	 *  函数名称: disableExternalEntities 
  	 *  函数描述: 禁止解析外部实体及外部DTD
  	 *  参数列表: 
  	 *  参数1：factory-文档建造工厂
  	 *  返回值: 无
  	 */
  	private static void disableExternalEntities(DocumentBuilderFactory factory)
  													throws ParserConfigurationException {
  		// setFeature throws ParserConfigurationException if the parser does not support a feature,
  		// and the third name only exists on Xerces-based parsers, so callers must handle that
  		// failure.
  		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
  		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
  		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
  	}
  	
  	/**
  	 *  函数名称: newBuilder 
  	 *  函数描述: 创建文档建造对象实例 
  	 *  参数列表: 
  	 *  返回值: DocumentBuilder 
  	 */
  	static public DocumentBuilder newBuilder() {
  		try {
  			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
  			disableExternalEntities(factory);
  			return factory.newDocumentBuilder();
  		} catch (ParserConfigurationException e) {
  			e.printStackTrace();
  			throw new IllegalArgumentException("创建文档建造对象实例失败!");
  		}
  	}

  	/**
  	 *  函数名称: newDoc 
  	 *  函数描述: 创建文档
  	 *  参数列表: 
  	 *  返回值: Document 
  	 */
  	static public Document newDoc() {
  		// Each call makes a new builder, so documents never share a builder between threads.
  		DocumentBuilder builder = BsXmlUtil.newBuilder();
  		return builder.newDocument();
  	}

  	/**
  	 *  函数名称: streamToDocument 
  	 *  函数描述: 文件流转XML的Documents
  	 *  参数列表: 
  	 *  参数1：in-输入流InputStream类型
  	 *  返回值: Document
  	 */
  	static public Document streamToDocument(InputStream in)
  													throws Exception {
  		DocumentBuilder builder = BsXmlUtil.newBuilder();
  		// Unlike the other parse methods, parser and I/O exceptions from this one reach the caller
  		// unwrapped.
  		return builder.parse(in);
  	}

  	/**
  	 *  函数名称: stringToDocument 
  	 *  函数描述: Xml字符串转Document文档 
  	 *  参数列表: 
  	 *  参数1：xmlStr-XML型字符串 
  	 *  返回值: Document
  	 */
  	static public Document stringToDocument(String xmlStr) {
  		try {
  			StringReader sr = new StringReader(xmlStr);
  			InputSource iSrc = new InputSource(sr);
  			DocumentBuilder builder = BsXmlUtil.newBuilder();
  			return builder.parse(iSrc);
  		} catch (Exception e) {
  			e.printStackTrace();
  			throw new IllegalArgumentException("非有效的XML型数据,转换失败!");
  		}
  	}

  	/**
  	 *  函数名称: getDocument 
  	 *  函数描述: 由文件地址获取Document
  	 *  参数列表: 
  	 *  参数1：path-文件路径或URL地址 
  	 *  返回值: Document
  	 */
  	static public Document getDocument(String path) {
  		try {

  			if (path.startsWith("http://") || path.startsWith("https://")) {
  				URL url = new URL(path);
  				InputStream in = url.openStream();
  				DocumentBuilder builder = BsXmlUtil.newBuilder();
  				return builder.parse(in);
  			} else {
  				File f = new File(path);
  				DocumentBuilder builder = BsXmlUtil.newBuilder();
  				return builder.parse(f);
  			}
  		} catch (Exception e) {
  			e.printStackTrace();
  			throw new IllegalArgumentException("获取XML文档失败!");
  		}
  	}

  	/**
  	 *  函数名称: saveToFile 
  	 *  函数描述: 将XML字符串保存为文件
  	 *  参数列表: 
  	 *  参数1：str-XML型字符串 
  	 *  参数2：file--要保存的文件路径
  	 *  返回值: 无
  	 */
  	static public void saveToFile(String str, String file) {
  		File f = new File(file);
  		try {
  			// An existing file at the path is truncated and replaced; a missing directory or
  			// unknown charset raises an IOException, which becomes the IllegalArgumentException
  			// below.
  			PrintWriter out = new PrintWriter(f, CharType.UTF8.value);
  			// The file is written as UTF-8, the encoding that docToString declares, whatever the
  			// platform default charset.
  			out.print(str);
  			out.close();
  		} catch (IOException e) {
  			e.printStackTrace();
  			throw new IllegalArgumentException("保存XML文档失败!");
  		}
  	}

  	/**
  	 *  函数名称: saveToFile 
  	 *  函数描述: 将XML文档保存为文件
  	 *  参数列表: 
  	 *  参数1：doc-Document型文档 
  	 *  参数2：file--路径
  	 *  返回值: 无
  	 */
  	static public void saveToFile(Document doc, String file) {
  		// Only the root element is serialized, through docToString, and the text is then written
  		// as UTF-8.
  		String s = BsXmlUtil.docToString(doc);
  		BsXmlUtil.saveToFile(s, file);
  	}

  	/**
  	 *  函数名称: saveXmlFile 
  	 *  函数描述: 保XML为指定编码格式
  	 *  参数列表: 
  	 *  参数1：doc-Document型文档
  	 *  参数2：file-路径
  	 *  参数3：encode-编码格式
  	 *  返回值: boolean
  	 */
  	static public boolean saveXmlFile(Document doc,String file,String encode) {
  		try {
  			TransformerFactory tFactory = TransformerFactory.newInstance();
  			Transformer transformer = tFactory.newTransformer();
  			// When encode is null or empty, the transformer keeps its own default output encoding;
  			// on success the method returns true and every failure throws, so it never returns
  			// false.
  			if (encode!=null&&!encode.isEmpty()) {
  				transformer.setOutputProperty(OutputKeys.ENCODING, encode);
  			}
  			DOMSource source = new DOMSource(doc);
  			StreamResult result = new StreamResult(new File(file));
  			transformer.transform(source, result);
  			return true;
  		} catch (Exception ex) {
  			ex.printStackTrace();
  			throw new IllegalArgumentException("未找到符合条件的结点列表!");
  		}
  	}

  	/**
  	 *  函数名称: elementToString 
  	 *  函数描述: 将结点转为字符串
  	 *  参数列表: 
  	 *  参数1：doc
  	 *  参数2：element - 结点
  	 *  返回值: String
  	 */
  	static public String elementToString(Document doc, Element element) {
  		try {
  			// The format takes its settings from doc, and the encoding set on it is the one
  			// written into the produced text.
  			OutputFormat format = new OutputFormat(doc);
  			format.setEncoding(CharType.UTF8.value);
  			StringWriter stringOut = new StringWriter();
  			XMLSerializer serial = new XMLSerializer(stringOut, format);
  			serial.asDOMSerializer();
  			serial.serialize(element);
  			return stringOut.toString();
  		} catch (Exception e) {
  			e.printStackTrace();
  			throw new IllegalArgumentException("XML文档转化失败!");
  		}
  	}
  	
  	/**
  	 *  函数名称: docToString 
  	 *  函数描述: 返回文档的字符串型
  	 *  参数列表: 
  	 *  参数1：doc--
  	 *  返回值: String
  	 */
  	static public String docToString(Document doc) {
  		return BsXmlUtil.elementToString(doc, doc.getDocumentElement());
  	}

  	/**
  	 *  函数名称: nodeToString 
  	 *  函数描述: 返回文档某个结点的字符串型
  	 *  参数列表: 
  	 *  参数1：doc
  	 *  参数2：node
  	 *  返回值: String
  	 */
  	static public String nodeToString(Document doc, Node node) {
  		// The cast requires an Element, so passing a text or attribute node raises
  		// ClassCastException before any serialization.
  		return BsXmlUtil.elementToString(doc, (Element) node);
  	}

  	/**
  	 *  函数名称: getNode 
  	 *  函数描述: 按XPath表达式查找首个Node 
  	 *  参数列表: 
  	 * 	参数1：express-XPath表达式 
  	 * 	参数2：item--Node或Document对象 
  	 * 	返回值：Node
  	 */
  	static public Node getNode(String express, Object item) {
  		// A fresh XPath per call is used because JAXP XPath objects are not thread-safe; an empty
  		// match returns null rather than throwing.
  		XPathFactory xpathFactory = XPathFactory.newInstance();
  		XPath xpath = xpathFactory.newXPath();
  		try {
  			return (Node) xpath.evaluate(express, item, XPathConstants.NODE);
  		} catch (XPathExpressionException e) {
  			e.printStackTrace();
  			throw new IllegalArgumentException("未找到符合条件的结点!");
  		}
  	}

  	/**
  	 *  函数名称: getNodeList 
  	 *  函数描述: 按XPath表达式查找所有Node列表 
  	 *  参数列表: 
  	 * 	参数1：express-XPath表达式
  	 * 	参数2：item-Node或Document对象 
  	 * 	返回值：NodeList 
  	 */
  	static public NodeList getNodeList(String express, Object item) {
  		// A non-matching expression yields an empty NodeList; only a malformed expression raises
  		// the exception.
  		XPathFactory xpathFactory = XPathFactory.newInstance();
  		XPath xpath = xpathFactory.newXPath();
  		try {
  			return (NodeList) xpath.evaluate(express, item,
  					XPathConstants.NODESET);
  		} catch (XPathExpressionException e) {
  			e.printStackTrace();
  			throw new IllegalArgumentException("未找到符合条件的结点列表!");
  		}
  	}

  	/**
  	 *  函数名称: createElement 
  	 *  函数描述: 创建一个Element 
  	 *  参数列表: 
  	 * 	参数1：doc-Document in document 
  	 * 	参数2：elementName - Element
  	 * 	参数3：attr-HashMap对象
  	 * 	返回值：Element
  	 */
  	static public Element createElement(Document doc, String elementName,
  			HashMap<String, String> attr) {
  		// A null document gives null instead of an element; an empty or null map gives an element
  		// with no attributes.
  		if (doc == null) {
  			return null;
  		}
  		Element elm = doc.createElement(elementName);

  		if ((attr == null) || (attr.size() <= 0)){
  			return elm;
  		}
      		
  		// Attributes are set in the HashMap's iteration order, and a repeated setAttribute for a
  		// key would overwrite the earlier value.
  		Iterator<String> iterator = attr.keySet().iterator();
  		while (iterator.hasNext()) {
  			String key = iterator.next();
  			String value = attr.get(key);
  			elm.setAttribute(key, value);
  		}
  		return elm;
  	}

  	/**
  	 *  函数名称: appendChild 
  	 *  函数描述: 增加子Element 
  	 *  参数列表: 
  	 * 	参数1：doc-Document in document 
  	 * 	参数2：express-XPath表达式 
  	 * 	参数3：node - Node
  	 * 	返回值：boolean
  	 */
  	static public boolean appendChild(Document doc, String express, Node node) {
  		if (doc == null) {
  			return false;
  		}
  		Node parNode = null;
  		// A null or whitespace-only expression appends to the root element; otherwise the node
  		// goes under the first XPath match, and no match means nothing is appended and false is
  		// returned.
  		if ((express != null) && (express.trim().length() != 0)) {
  			parNode = BsXmlUtil.getNode(express, doc);
  			if (parNode != null) {
  				parNode.appendChild(node);
  			}
  		} else {
  			// appendChild returns the appended node, so parNode here is the child, and being
  			// non-null it makes the method report true.
  			parNode = doc.getDocumentElement().appendChild(node);
  		}
  		if (parNode != null) {
  			return true;
  		}
  		return false;
  	}
  	
  	/**
  	 *  函数名称: getTagValue 
  	 *  函数描述: 获取指定标签值 
  	 *  参数列表: 
  	 * 	参数1：xml-xml字符串 
  	 * 	参数2：tagName - 标签名称
  	 * 	返回值：String
  	 */
  	public static String getTagValue(String xml, String tagName){
  		StringReader sr = new StringReader(xml);
  		InputSource is = new InputSource(sr);
  		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
  		try {
  			disableExternalEntities(factory);
  			DocumentBuilder builder = factory.newDocumentBuilder();
  			Document doc = builder.parse(is);
  			// For "<a><b>x</b></a>" and tag "b" this yields "x". If the tag is missing or empty,
  			// as in "<b/>", item(0) is null and the resulting NullPointerException is caught,
  			// giving null; if the first child is an element, getNodeValue itself returns null.
  			return doc.getElementsByTagName(tagName).item(0).getChildNodes()
  					.item(0).getNodeValue();
  		} catch (Exception e) {
  			e.printStackTrace();
  			return null;
  		}
  	}
  	
  	/**
  	 *  函数名称: getTagMap 
  	 *  函数描述: 按键与标签名的映射获取各标签值 
  	 *  参数列表: 
  	 * 	参数1：xml-xml字符串 
  	 * 	参数2：tagMap - 键到标签名称的映射
  	 * 	返回值：Map，解析失败时为null
  	 */
  	public static Map<String, Object> getTagMap(String xml, Map<String, String> tagMap){
  		Map<String, Object> rslMap = new HashMap<>();
  		StringReader sr = new StringReader(xml);
  		InputSource is = new InputSource(sr);
  		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
  		try {
  			disableExternalEntities(factory);
  			DocumentBuilder builder = factory.newDocumentBuilder();
  			Document doc = builder.parse(is);
  			// Each result entry keeps the caller's key: with tagMap {"id" to "OrderId"} and
  			// "<r><OrderId>42</OrderId></r>" the result is {"id"="42"}.
  			Iterator<Map.Entry<String, String>> i = tagMap.entrySet().iterator();
  	        while(i.hasNext()){
  	        	Map.Entry<String, String> entry = i.next();
  				Object keyPara = entry.getKey();
  				String tagName = tagMap.get(keyPara);
  				// Lookup reads the first text child as getTagValue does, so a single missing or
  				// empty tag makes the whole call return null rather than a partial map.
  				rslMap.put(keyPara.toString(), doc.getElementsByTagName(tagName).item(0).getChildNodes().item(0).getNodeValue());
  	        }
  			return rslMap;
  		} catch (Exception e) {
  			// Unlike getTagValue, no stack trace is printed here.
  			return null;
  		}
  	}
  	
  }
