/*
 * Loads an image synchronously through the context's task scheduler, using a
 * VcodeImgRequestAdapter for the URL. It then decodes the response into a Bitmap and wraps it in a
 * BitmapDrawable. Each step passes null on, so a missing response, a non-200 status or an
 * undecodable body all end as a null Drawable.
 */
package com.baidu.sapi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.baidu.net.NetContext;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public class DrawableGetter {

    /**
     * Fetches the image on the calling thread; null if the request fails or the body does not
     * decode.
     */
    public static Drawable doGet(NetContext netContext, String url) throws IOException {
        HttpResponse response = netContext.getTaskScheduler().syncConnect(
                new VcodeImgRequestAdapter(url));
        return response == null ? null : getDrawableFromResponse(response);
    }

    @SuppressWarnings("deprecation")
    public static Drawable getDrawableFromResponse(HttpResponse response) throws IOException {
        Bitmap bitmap = getBitmapFromResponse(response);
        return bitmap == null ? null : new BitmapDrawable(bitmap);
    }

    /**
     * Decodes only an HTTP 200 body; null otherwise or if it does not decode.
     */
    public static Bitmap getBitmapFromResponse(HttpResponse response) throws IOException {
        Bitmap bitmap = null;
        // Any other status returns null without reading or closing the body.
        if (response.getStatusLine().getStatusCode() == SapiConstants.HTTP_OK_CODE) {
            HttpEntity httpEntity = response.getEntity();
            InputStream is = httpEntity.getContent();
            if (is != null) {
                // The stream is closed in finally, so it is released even when decoding throws.
                try {
                    bitmap = BitmapFactory.decodeStream(is);
                } finally {
                    is.close();
                }
            }
        }
        return bitmap;
    }
}
