package com.baidu.weiwenda.business.xml;

/**
 * This class represents the base object for all further object.
 */
public interface BaseObject {
    // Empty MARKER for identification of instances
}
