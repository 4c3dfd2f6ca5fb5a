package net.quamebex.wytown.okhttp;

import android.net.Uri;

import com.example.reader.okhttp.OkHttpClientManager;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Request;
import okhttp3.Response;

/**
 * okhttp请求工具类
 */

public class OkHttp {

    /**
     * okhttp工具
     */
    private static OkHttpClientManager clientManager;

    /**
     * 构造函数
     */
    public OkHttp() {
        // The manager is held in a static field and fetched on first construction, so every
        // instance shares it.
        if (clientManager == null) {
            clientManager = OkHttpClientManager.getInstance();
        }
    }

    /**
     * post请求
     *
     * @param url      post请求地址
     * @param listener 请求结果接收
     */
    public void post(String url, HashMap<String, String> params, OnPostListener listener) {
        // Request code 1 is sent on every call and ignored in the callbacks.
        clientManager.postAsyn(url, params, 1, new OkHttpClientManager.OnRequestListener() {
            @Override
            public void onFailure(int requestCode, Request request, IOException e, String info) {
                // With a null listener the request still runs and its result is discarded.
                if (listener != null) {
                    listener.onFailure(info);
                }
            }

            @Override
            public void onResponse(int requestCode, Response response, String info) {
                if (listener != null) {
                    // Only info is forwarded; data is always passed as an empty string.
                    listener.onSuccess(info, "");
                }
            }
        });
    }

    /**
     * get请求
     *
     * @param url      get请求地址
     * @param listener 请求结果接收
     */
    public void get(String url, HashMap<String, String> params, OnPostListener listener) {
        // The query string is appended before the call, so params are sent in the URL.
        String paramsUrl = getParamsUrl(url, params);
        clientManager.getAsyn(paramsUrl, 1, new OkHttpClientManager.OnRequestListener() {
            @Override
            public void onFailure(int requestCode, Request request, IOException e, String info) {
                if (listener != null) {
                    listener.onFailure(info);
                }
            }

            @Override
            public void onResponse(int requestCode, Response response, String info) {
                if (listener != null) {
                    listener.onSuccess(info, "");
                }
            }
        });
    }

    /**
     * get参数封装url
     *
     * @param url    地址
     * @param params 参数键值对
     * @return 封装好的url
     */
    private String getParamsUrl(String url, HashMap<String, String> params) {
        // Keys are appended as given and values URL-encoded, in HashMap iteration order.
        // A null or empty map returns url unchanged. A null value is written as the text null.
        // Example: {a=1, b=2} gives url?a=1&b=2, in either order.
        if (params != null) {
            StringBuffer urlBuffer = null;
            for (String key : params.keySet()) {
                String value = params.get(key);
                // The first pair gets "?" and the rest "&", whatever url already contains.
                if (urlBuffer == null) {
                    urlBuffer = new StringBuffer();
                    urlBuffer.append("?");
                } else {
                    urlBuffer.append("&");
                }
                urlBuffer.append(key);
                urlBuffer.append("=");
                urlBuffer.append(Uri.encode(value));
            }
            if (urlBuffer != null) {
                url = url + urlBuffer.toString();
            }
        }
        return url;
    }

    public interface OnPostListener {

        /**
         * 请求成功
         */
        void onSuccess(String info, String data);

        /**
         * 请求失败
         */
        void onFailure(String info);
    }

}
