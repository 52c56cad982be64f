package com.baidu.weiwenda.business.xml;

public class Config {
	
	/**
     * Debug switch.
     */
	public static final boolean DEBUG = false;
	
    /**
     * The tag which defines an error response.
     */
    public static final String errorTag = "error";
    
    public static final boolean PARSER_DEBUG = DEBUG || false;
}
