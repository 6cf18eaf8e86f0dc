/*
 * Exposes a W3C DOM node to the JS VM as a read-only object whose properties are served on demand.
 * getTable maps each property name to a private getter. Any node a getter reaches is wrapped again
 * through fromNode, which asks the VM to build a new kony.net.DOMDocument around it. Lists of
 * nodes come back as LuaTable arrays, and attributes come back as a name-to-value LuaTable.
 */
package app.ui;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DOMDocument extends KonyJSObject {
	/**
	 * getTable compares these names by reference against the interned key, which works only while
	 * each field holds an interned string such as these literals.
	 */
	public static String firstElementChildName = "firstElementChild";
	public static String documentElementName = "documentElement";
	public static String textContentName = "textContent";
	public static String nextElementSiblingName = "nextElementSibling";
	public static String nodeNameName = "nodeName";
	public static String parentNodeName = "parentNode";
	public static String childNodesName = "childNodes";
	public static String attributesName = "attributes";

	private Node node = null;

	/**
	 * doc must be a Node, or the cast throws ClassCastException.
	 */
	public DOMDocument(Object doc, long jsObjRef) {
		node = (Node) doc;
		b_3 = jsObjRef;
	}

	/**
	 * A null node is not wrapped: its stack trace is logged and null is returned, so every getter
	 * that reaches past the tree's edge yields null.
	 */
	public static DOMDocument fromNode(Object n) {
		DOMDocument domDoc;
		if (n != null) {
			Object[] inputParam = new Object[1];
			inputParam[0] = n;
			domDoc = (DOMDocument) KonyJSVM.createJSObject(
					"kony.net.DOMDocument", inputParam);
		} else {
			Exception e = new Exception();
			KonyApplication.getLogger().log(2,"DOMDocument", Log.getStackTraceString(e));
			domDoc = null;
		}
		return domDoc;
	}

	/**
	 * Only a Document has a document element, so for any other node this returns null; any
	 * exception while wrapping is logged rather than thrown.
	 */
	private DOMDocument getDocumentElement() {
		DOMDocument retVal = null;
		try {
			if (node instanceof Document) {
				retVal = DOMDocument.fromNode(((Document) node)
						.getDocumentElement());
			}
		} catch (Exception e) {
			KonyApplication.getLogger().log(2,"DOMDocument", Log.getStackTraceString(e));
		}
		return retVal;
	}

	private String getTextContent() {
		return node.getTextContent();
	}

	/**
	 * The first child that is an element; text and comment nodes are passed over.
	 */
	private DOMDocument getFirstChild() {
		// A node with no element children gives null here, and fromNode then logs and returns
		// null.
		Node childDoc = element(node.getFirstChild());
		return fromNode(childDoc);
	}

	/**
	 * The next sibling that is an element; text and comment nodes are passed over.
	 */
	private DOMDocument getNextSibling() {
		Node sibilingDoc = element(node.getNextSibling());
		return fromNode(sibilingDoc);
	}

	/** n or the first element among its next siblings; null when there is none. */
	private static Node element(Node n) {
		// For siblings text, comment, element, the loop steps past two nodes and returns the
		// element.
		while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
			n = n.getNextSibling();
		}
		return n;
	}

	private String getNodeName() {
		return node.getNodeName();
	}

	private DOMDocument getParentNode() {
		Node parentDoc = node.getParentNode();
		return fromNode(parentDoc);
	}

	/**
	 * Unlike firstElementChild, this keeps every child node, so text and comment nodes are wrapped
	 * as well.
	 */
	private LuaTable getChildNodes() {
		LuaTable childDocuments = new LuaTable();

		NodeList childNodes = node.getChildNodes();
		if (childNodes != null) {
			int len = childNodes.getLength();
			for (int i = 0; i < len; i++) {
				Node childNode = childNodes.item(i);
				childDocuments.add(fromNode(childNode));
			}
		}
		return childDocuments;
	}

	private LuaTable getAttributes() {
		LuaTable attributes = new LuaTable();
		NamedNodeMap attributeElements = null;

		// For a Document, the attributes are read from its root element; node types other than
		// Document and Element give an empty table.
		if (node instanceof Document) {
			Element documentElement = ((Document) node).getDocumentElement();
			attributeElements = documentElement.getAttributes();
		} else if (node instanceof Element) {
			attributeElements = node.getAttributes();
		}

		if (attributeElements != null) {
			int len = attributeElements.getLength();
			for (int j = 0; j < len; j++) {

				Attr attribute = (Attr) attributeElements.item(j);
				String name = attribute.getName();
				String value = attribute.getValue();
				attributes.setTable(name, value);
			}
		}
		return attributes;
	}

	/**
	 * getTable never reaches this; it returns all matching descendants in document order, each
	 * wrapped.
	 */
	LuaTable getElementsByTagName(String tagName) {
		NodeList childNodes = null;

		if (node instanceof Document) {
			childNodes = ((Document) node).getElementsByTagName(tagName);
		} else if (node instanceof Element) {
			childNodes = ((Element) node).getElementsByTagName(tagName);
		}

		LuaTable childDocuments = new LuaTable();
		if (childNodes != null) {
			int len = childNodes.getLength();
			for (int i = 0; i < len; i++) {
				childDocuments.add(fromNode(childNodes.item(i)));
			}
		}
		return childDocuments;
	}

	@Override
	public Object getTable(Object key) {

		// A key that is not a String throws ClassCastException, and any name not listed above
		// returns null.
		String key2 = ((String) key).intern();
		Object ret = null;
		if (key2 == nodeNameName) {
			ret = getNodeName();

		} else if (key2 == documentElementName) {
			ret = getDocumentElement();

		} else if (key2 == textContentName) {
			ret = getTextContent();

		} else if (key2 == firstElementChildName) {
			ret = getFirstChild();

		} else if (key2 == nextElementSiblingName) {
			ret = getNextSibling();

		} else if (key2 == parentNodeName) {
			ret = getParentNode();

		} else if (key2 == childNodesName) {
			ret = getChildNodes();

		} else if (key2 == attributesName) {
			ret = getAttributes();
		}

		return ret;
	}
}
