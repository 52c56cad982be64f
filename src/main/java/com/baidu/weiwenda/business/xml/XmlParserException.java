package com.baidu.weiwenda.business.xml;

/**
 * Base of the XML parser and authorization errors.
 */
public class XmlParserException extends Exception {
	private static final long serialVersionUID = 1L;

	public XmlParserException(String message) {
		super(message);
	}
}
