package com.baidu.weiwenda.business.xml;

/**
 * This exception is thrown if there is an XML parsing problem
 */
public class XmlParserParseException extends XmlParserException {
    private static final long serialVersionUID = 3857089504256300868L;

    public XmlParserParseException(String errorMessage) {
        super(errorMessage);
    }
}
