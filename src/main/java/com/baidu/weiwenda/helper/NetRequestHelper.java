/*
 * Builds HttpPost requests whose URL is first rewritten by WebConfig.getNewUrl, carrying form
 * parameters encoded as GBK either as a URL-encoded body or as multipart text parts. Both methods
 * return null when Utils.isVoid rejects the URL.
 */
package com.baidu.weiwenda.helper;

import com.baidu.sapi.utils.Utils;
import com.baidu.weiwenda.config.WebConfig;
import com.baidu.weiwenda.utils.LogUtil;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

public class NetRequestHelper {
	
	public static HttpPost createEncodedHttpPost(String url, List<NameValuePair> param) {
		HttpPost ret = null;
		
		if (!Utils.isVoid(url)) {
		    String tmp = WebConfig.getNewUrl(url);
            LogUtil.d("NetRequestHelper", "+++newurl:" + tmp);
			ret = new HttpPost(tmp);
			
			if (param != null) {
				try {
					// If GBK is unsupported the exception is only logged and the post is returned
					// without a body.
					ret.setEntity(new UrlEncodedFormEntity(param, "GBK"));
				} catch (UnsupportedEncodingException e) {
					LogUtil.d( e.toString());
				}
			}
		}
		
		return ret;
	}
	
	public static HttpPost createMultipartEncodedHttpPost(String url, 
			MultipartEntity multi, List<NameValuePair> param) {
		HttpPost ret = null;
		
		if (!Utils.isVoid(url)) {
			String tmp = WebConfig.getNewUrl(url);
			ret = new HttpPost(tmp);
			LogUtil.d("NetRequestHelper", "+++newurl:" + tmp);
			// Parts are added after setEntity; the post holds this same entity object, so they
			// still travel with the request.
			ret.setEntity(multi);
			
			if (param != null) {
				try {
					for (NameValuePair pair : param) {
						multi.addPart(pair.getName(), new StringBody(pair.getValue(), Charset.forName("GBK")));
					}
					
				} catch (UnsupportedEncodingException e) {
					LogUtil.d( e.toString());
				}
			}
		}
		
		return ret;
	}

}
