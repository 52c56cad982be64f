/*
 * Response carrying a list of activity entries; the list stays null until something assigns it.
 */
package com.baidu.weiwenda.model;

import java.util.ArrayList;

public class ActsModel extends ResponseModel {
	
	public ArrayList<ActModel> mActModels;

}
