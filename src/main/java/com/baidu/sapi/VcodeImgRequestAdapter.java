/*
 * Supplies the network layer with a POST request, without a body, to the URL fixed when the
 * adapter is built.
 */
package com.baidu.sapi;

import com.baidu.net.RequestAdapter;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;

public class VcodeImgRequestAdapter extends RequestAdapter {
    
    private String mUrl = null;
    
    VcodeImgRequestAdapter(String url) {
        mUrl = url;
    }

    @Override
    public HttpUriRequest getHttpUriRequest() {
        HttpPost post = new HttpPost(mUrl);
        return post;
    }

    
}
