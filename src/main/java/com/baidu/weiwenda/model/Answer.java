/*
 * Empty class with no fields or methods of its own.
 */
package com.baidu.weiwenda.model;

public class Answer {

}
