/*
 * Declares a final class with no fields or methods, so it adds no behavior.
 */
package com.baidu.weiwenda.helper;

public final class UserHelper {
}
