package com.baidu.weiwenda.business.xml;

/**
 * This exception is thrown if there is a unidentified parsing error.
 */
public class XmlParserError extends XmlParserException {
    private static final long serialVersionUID = 6756456318970800378L;

    public XmlParserError(String errorMessage) {
        super(errorMessage);
    }
}
