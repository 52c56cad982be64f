package com.baidu.weiwenda.business.xml;

/**
 * This exception is thrown if there is an authentication problem.
 */
public class AuthorizationException extends XmlParserException {
    private static final long serialVersionUID = 1L;

    public AuthorizationException(String message) {
        super(message);
    }
}
