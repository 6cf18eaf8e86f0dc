/*
 * Turns an XML string into a DOMDocument through a namespace-aware DOM builder with external
 * entities and DOCTYPE declarations restricted. Empty input yields null; configuration, syntax and
 * I/O failures are logged and rethrown as LuaError code 100.
 */
package app.ui;

import android.text.TextUtils;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaError;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class XmlDomParser extends KonyJSObject {

    /**
     * Stores the given address in the inherited field b_3; parse does not read it.
     */
    public XmlDomParser(long address) {
        b_3 = address;
    }

    public DOMDocument parse(String xml) {
        // TextUtils.isEmpty is true for both null and zero-length strings, so either returns null
        // without parsing.
        if (TextUtils.isEmpty(xml)) {
            return null;
        }

        try {
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            // Harden the parser against external entities and DOCTYPE declarations
            try {
                // Each feature sits in its own try, so a rejected one is only logged and the
                // others still apply.
                builderFactory.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
            } catch (ParserConfigurationException e) {
                KonyApplication.getLogger().log(0, logTag, "Exception Setting Feature :: " + e.toString());
            }

            try {
                builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException e) {
                KonyApplication.getLogger().log(0, logTag, "Exception Setting Feature ::" + e.toString());
            }

            try {
                builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            } catch (ParserConfigurationException e) {
                KonyApplication.getLogger().log(0, logTag, "Exception Setting Feature ::" + e.toString());
            }

            try {
                // With this on, any input containing a DOCTYPE fails in db.parse with a
                // SAXException, which the catch below turns into a LuaError.
                builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                KonyApplication.getLogger().log(0, logTag, "Exception Setting Feature ::" + e.toString());
            }

            builderFactory.setNamespaceAware(true);
            builderFactory.isIgnoringElementContentWhitespace();
            DocumentBuilder db = builderFactory.newDocumentBuilder();
            Document doc = db.parse(new ByteArrayInputStream(xml.getBytes()));
            // Normalizing merges adjacent text nodes and drops empty ones below the root before
            // the tree is wrapped.
            doc.getDocumentElement().normalize();
            return DOMDocument.fromNode(doc);
        } catch (ParserConfigurationException e) {
            KonyApplication.getLogger().log(2, logTag, Log.getStackTraceString(e));
            throw new LuaError(100, "Error", "XML Parsing Error " + e.getMessage());
        } catch (SAXException e) {
            KonyApplication.getLogger().log(2, logTag, Log.getStackTraceString(e));
            throw new LuaError(100, "Error", "XML Parsing Error " + e.getMessage());
        } catch (IOException e) {
            KonyApplication.getLogger().log(2, logTag, Log.getStackTraceString(e));
            throw new LuaError(100, "Error", "XML Parsing Error " + e.getMessage());
        }
    }

    private static String logTag = "DOMParser";
}
