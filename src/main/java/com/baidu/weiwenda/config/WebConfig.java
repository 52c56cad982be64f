package com.baidu.weiwenda.config;

public class WebConfig {
    public static String TPL = "";
    public static String APPID = "";
    public static String KEY = "";
    public static String CHANNEL = "";
    public static String VERSION_CODE = "";
}
