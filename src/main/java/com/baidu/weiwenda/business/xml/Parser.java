package com.baidu.weiwenda.business.xml;

import org.xmlpull.v1.XmlPullParser;

/**
 * The basic interface of all parser.
 *
 * @param <T> instance of a class which parse an api reponse.
 */
public interface Parser<T extends BaseObject> {
    /**
     * This method parser the input with the goal, to create capsulated object
     * which depends on the imeplementor.
     *
     * @param parser This argument containe the xml parser
     * @return Returns the parsered object in basedobject
     * @throws XmlParserParseException If there is any parsering error.
     */
    BaseObject parse(XmlPullParser parser) throws XmlParserError, XmlParserParseException;
}
