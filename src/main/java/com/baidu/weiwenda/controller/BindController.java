/*
 * Sends a bind request for a given ucid and reports one integer outcome to an IBindResultListener.
 * bind starts a BindPageRequestAdapter with this controller as its listener; onFinish reads the
 * XML body, and parseBindResult extracts the err_no value through BindHandler. Timeout, exception
 * and cancel report -1, and each of these paths calls setFree after notifying.
 */
package com.baidu.weiwenda.controller;

import android.content.Context;
import android.util.Xml;

import com.baidu.net.RequestAdapter;
import com.baidu.sapi.utils.Utils;
import com.baidu.weiwenda.net.BindPageRequestAdapter;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BindController extends NetController {

    private IBindResultListener mListener;

    public BindController(Context context, IBindResultListener listener) {
        super(context);
        mListener = listener;
    }

    /**
     * Returns false while the controller is busy; otherwise returns what asyncConnect returns.
     */
    public boolean bind(String ucid) {
        if (isBusy()) {
            return false;
        }
        BindPageRequestAdapter adapter = new BindPageRequestAdapter(mContext, ucid);
        adapter.addTaskListener(this);
        setCurrentAction(7);
        return mNetContext.getTaskScheduler().asyncConnect(adapter);
    }

    @Override
    public void onStart(RequestAdapter adapter) {
    }

    @Override
    public void onFinish(RequestAdapter adapter, HttpResponse response) {
        String result = null;

        // On a read error, result stays null, which parseBindResult turns into -1.
        try {
            result = EntityUtils.toString(response.getEntity());
        } catch (ParseException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        int bindResult = parseBindResult(result);
        mListener.handleBindResult(bindResult);
        setFree();
    }

    @Override
    public void onUpdate(RequestAdapter adapter, HttpResponse response, byte[] data) {
    }

    @Override
    public void onTimeout(RequestAdapter adapter) {
        mListener.handleBindResult(-1);
        setFree();
    }

    @Override
    public void onException(RequestAdapter adapter, Exception e) {
        mListener.handleBindResult(-1);
        setFree();
    }

    @Override
    public void onCancel(RequestAdapter adapter) {
        mListener.handleBindResult(-1);
        setFree();
    }

    /**
     * Returns -1 for a null or empty body or a SAX error. Otherwise it returns the last err_no
     * value, or 0 if the XML had no err_no element, because result keeps its default.
     */
    private int parseBindResult(String result) {
        int ret = -1;
        if (!Utils.isVoid(result)) {
            BindHandler handler = new BindHandler();
            try {
                Xml.parse(result, handler);

            } catch (SAXException e) {
                e.printStackTrace();
                return ret;
            }
            ret = handler.result;
        }
        return ret;
    }

    /**
     * Collects the text seen since the last end tag, so at </err_no> that text is the number, e.g.
     * <r><err_no>5</err_no></r> gives 5.
     */
    class BindHandler extends DefaultHandler {
        private StringBuilder builder = new StringBuilder();
        public int result;

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            super.characters(ch, start, length);
            builder.append(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            if (localName.equals("err_no")) {
                result = Integer.parseInt(builder.toString().trim());
            }
            // Resets at every end tag so one element's text does not leak into the next.
            builder.setLength(0);
        }
    }

    public interface IBindResultListener {
        public void handleBindResult(int ret);
    }
}
