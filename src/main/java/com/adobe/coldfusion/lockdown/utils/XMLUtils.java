/*
 * Builds JAXP document-builder and transformer factories with secure processing on and external
 * DTD, schema and stylesheet access restricted, so callers parse and write XML through them
 * instead of the plain newInstance factories.
 */
package com.adobe.coldfusion.lockdown.utils;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerFactory;

/**
 * Factories for the XML files the lockdown reads and rewrites (server.xml, IIS appcmd /xml output,
 * backups, update feeds). A DOCTYPE is still accepted, but no DTD or external entity is fetched.
 */
public class XMLUtils {

	public static DocumentBuilderFactory createSecureDocumentBuilderFactory() {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// These feature URIs depend on the parser; if one is rejected, the exception is printed,
		// the features after it in this block are not set, and the factory is still returned.
		try {
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		// These attributes restrict which protocols may be used to fetch external DTDs and
		// schemas.
		factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
		// With XInclude off, include elements stay in the tree as ordinary elements and are not
		// merged in.
		factory.setXIncludeAware(false);
		return factory;
	}

	/**
	 * The transformer gets the same external-access limits for DTDs and stylesheets, but no
	 * secure-processing feature is set on it here.
	 */
	public static TransformerFactory getSecureTransformerFactory() {
		TransformerFactory factory = TransformerFactory.newInstance();
		factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
		return factory;
	}
}
