package com.ibm.ebiz.util;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Vector;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * DOM helpers. A path is a "/"-separated list of child element names relative to the
 * context node, e.g. "init/PresentHandler"; names match exactly.
 */
public class XMLUtil {

	/**
	 * @return the first element that matches the path, or null
	 */
	public static Node selectSingleNode2(Node ctx, String path) {
		Vector nodes = selectNodes2(ctx, path);
		// This walks every matching subtree even though only the first match is returned.
		return nodes.isEmpty() ? null : (Node) nodes.get(0);
	}

	/**
	 * @return all elements that match the path, in document order; empty, never null
	 */
	public static Vector selectNodes2(Node ctx, String path) {
		Vector result = new Vector();
		if (ctx != null) {
			// A null path throws NullPointerException. A leading slash, as in "/init", splits into
			// an empty first name, which no element has, so the result is empty.
			collect(ctx, path.split("/"), 0, result);
		}
		return result;
	}

	/**
	 * Depth-first walk. At each level only direct element children named names[level] are
	 * followed, and matches at the last level are added in document order. Text, comments and
	 * attributes never match.
	 */
	private static void collect(Node node, String[] names, int level, Vector result) {
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(names[level])) {
				if (level == names.length - 1) {
					result.add(child);
				} else {
					collect(child, names, level + 1, result);
				}
			}
		}
	}

	/**
	 * @return the text of the first element that matches the path, or null
	 */
	public static String selectSingleValue2(Node ctx, String path) {
		Node node = selectSingleNode2(ctx, path);
		// getTextContent joins the text of all descendants, so any nested markup is flattened.
		return node == null ? null : node.getTextContent();
	}

	/**
	 * @return the texts (String) of all elements that match the path
	 */
	public static Vector selectValues2(Node ctx, String path) {
		Vector nodes = selectNodes2(ctx, path);
		Vector values = new Vector();
		for (int i = 0; i < nodes.size(); i++) {
			values.add(((Node) nodes.get(i)).getTextContent());
		}
		return values;
	}

	/**
	 * @return the parsed document, or null when the text is not well-formed XML
	 */
	public static Document string2Dom(String xml) {
		try {
			DOMParser parser = new DOMParser();
			// external entities are not resolved while parsing
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser.parse(new InputSource(new StringReader(xml)));
			return parser.getDocument();
		} catch (Exception e) {
			// Every parse failure gives null, including a null string rejected by StringReader.
			return null;
		}
	}

	/**
	 * @return the node as XML text, without an XML declaration
	 */
	public static String Node2String(Node n) {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter out = new StringWriter();
			transformer.transform(new DOMSource(n), new StreamResult(out));
			return out.toString();
		} catch (Exception e) {
			// The caller gets an unchecked exception that carries the original message text.
			throw new RuntimeException(e.getMessage());
		}
	}
}
