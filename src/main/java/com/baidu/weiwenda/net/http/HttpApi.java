/*
 * Declares the HTTP operations the networking code uses: one call that performs a POST and returns
 * its result as a String, plus factories for GET, POST and HttpURLConnection POST objects.
 */
package com.baidu.weiwenda.net.http;

import com.baidu.weiwenda.business.xml.AuthorizationException;
import com.baidu.weiwenda.business.xml.XmlParserException;
import com.baidu.weiwenda.business.xml.XmlParserParseException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;

public interface HttpApi
{
	/**
	 * Callers must handle authorization, parser and I/O failures as checked exceptions.
	 */
	String doHttpPost(String url, NameValuePair... params)
			throws AuthorizationException, XmlParserParseException, XmlParserException,
			IOException;

	HttpGet createHttpGet(String url, NameValuePair... params);

	HttpPost createHttpPost(String url, NameValuePair... params);

	/**
	 * The content type is supplied by the caller, and the method is declared to throw IOException.
	 */
	HttpURLConnection createHttpURLConnectionPost(URL url, String contentType)
			throws IOException;
}
