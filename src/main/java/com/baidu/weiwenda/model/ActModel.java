/*
 * Response type for a single activity entry, adding no fields to the inherited error number and
 * message.
 */
package com.baidu.weiwenda.model;

public class ActModel extends ResponseModel {

}
