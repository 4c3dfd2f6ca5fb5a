/*
 * Wraps the shared OkHttpClientManager singleton for calls to one fixed service endpoint. post
 * sends the parameters as a form body, get appends them to the URL as a query string, and getFile
 * downloads to disk with progress. Results reach the caller on the main thread through
 * OnPostListener or OnFileCallBack, which adapt the manager's richer callbacks. Every post and get
 * is registered under request code 1, so destory(1) on the manager cancels all of them together.
 */
package com.example.reader.okhttp;

import android.net.Uri;
import android.util.Log;

import com.example.reader.utils.JsonUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import okhttp3.Request;
import okhttp3.Response;

/**
 * OkHttp调取的对象
 */

public class OkHttp {
    private static final String TAG = OkHttp.class.getSimpleName();
    private static final String URL = "http://api.reader.example:8888/fjqssjjk/dataset/AppSerController/invokeservice.do";
    /**
     * Static, so one manager reference is shared by every OkHttp instance; the first constructor
     * call fills it.
     */
    private static OkHttpClientManager clientManager ;

    /*
    * 获取OkHttpManager的对象
    * */
    public OkHttp(){
        // Only the first instance fetches the singleton; later instances reuse the static field.
        if (clientManager == null)clientManager = OkHttpClientManager.getInstance();
    }

    /*
    * postAsyn(String url, HashMap<String, String> params, int what, OnRequestListener listener)
    * url：访问服务器的网址
    * params：HashMap<String,String>类型OKHTTP封装，一个json对象，对应一个key
    * listener：回调的接口
    * */
    public void post(HashMap<String,String> params, final OnPostListener listener){
        // Request code 1 puts this call into the manager's cancellation map; the listener methods
        // run on the main thread.
        clientManager.postAsyn(URL, params, 1,new OkHttpClientManager.OnRequestListener() {
            @Override
            public void onResponse(int requestCode, Response response, String resultJson) {
                    // Only exceptions thrown by the caller's own onSuccess reach the catch below,
                    // and they are turned into onFailure.
                    try {
                        if (listener != null)listener.onSuccess(resultJson,"");
                    }catch (Exception e){
                        Log.e(TAG, e.toString());
                        if (listener != null){
                            // The message depends on INVOKESERVICE_CODE taken from the JSON string
                            // sent as POSTPARAM_JSON, so it reflects which service was called, not
                            // the response content.
                            String errorCode = JsonUtils.toString(params.get("POSTPARAM_JSON"),"INVOKESERVICE_CODE");
                            String errorMsg;
                            switch (errorCode){
                                case "0001" :
                                    errorMsg = "检查更新失败";
                                    break;
                                case "0005" :
                                    errorMsg = "该章节已被删除!!";
                                    break;
                                // Any other code falls back to the exception's own message.
                                default:
                                    errorMsg = e.getMessage();
                            }
                            listener.onFailure(errorMsg);
                        }
                    }
            }

            @Override
            public void onFailure(int requestCode, Request request, IOException e, String error) {
                // Network errors and non-2xx replies both arrive here with the manager's error
                // text.
                if (listener != null)listener.onFailure(error);
            }
        });
    }

    public void get(HashMap<String,String> map, final OnPostListener listener){
        // getParamsUrl appends the query string; like post, the call is registered under code 1.
        clientManager.getAsyn(getParamsUrl(URL,map), 1, new OkHttpClientManager.OnRequestListener() {
            @Override
            public void onFailure(int requestCode, Request request, IOException e, String error) {
                if (listener != null)listener.onFailure(error);
            }

            @Override
            public void onResponse(int requestCode, Response response, String resultJson) {
                if (listener != null)listener.onSuccess(resultJson,"");
            }
        });
    }

    /**
     * The first pair gets "?" and later pairs get "&"; only values are percent-encoded by
     * Uri.encode. Example: {book=a b} gives URL + "?book=a%20b", and pair order follows HashMap
     * iteration. A null or empty map returns the URL unchanged because the buffer stays null.
     */
    private String getParamsUrl(String url, HashMap<String,String> map){
        if (map != null){
            StringBuffer stringBuffer = null;
            for (String key : map.keySet()){
                String value = map.get(key);

                if (stringBuffer == null){
                    stringBuffer = new StringBuffer();
                    stringBuffer.append("?");
                }else{
                    stringBuffer.append("&");
                }

                stringBuffer.append(key);
                stringBuffer.append("=");
                stringBuffer.append(Uri.encode(value));
            }
            if (stringBuffer != null){
                url +=stringBuffer.toString();
            }
        }

        return url;
    }

    /*
    * 分装okhttp的下载异步文件
    * url : 下载地址
    * filePath : 文件地址
    * fileName : 文件名称
    * listener : 回调接口，主要检查下载进度，线程结束结果判定
    * */
    public void getFile(String url, String filePath, String fileName, final OnFileCallBack listener){
        // A number from 0 to 99 that tags every callback of this download for the caller; for
        // example, Math.random() returning 0.427 gives 42.
        final int id = (int) (Math.random() * 100.0);
        clientManager.downAsynFile(url, filePath, fileName,
                new ProgressResponseBody.ProgressListener() {

                    @Override
                    public void update(long bytesRead, long contentLength, boolean done) {
                        // Converts the byte counts to a fraction: 512 of 2048 bytes reports 0.25.
                        // The manager delivers this call on the main thread.
                        listener.inProgress((float)bytesRead/(float) contentLength,id);
                    }

                },
                new OkHttpClientManager.OnDownloadListener() {
                    @Override
                    public void onFailure() {
                        listener.onError(id);
                    }

                    @Override
                    public void onResponse(File file) {
                        listener.onResponse(file,id);
                    }
                });
    }

    /**
     * Callback pair used by post and get; both pass an empty string as onSuccess's second
     * argument.
     */
    public interface OnPostListener{
        void onFailure(String e);
        void onSuccess(String result, String error);
    }

    public interface OnFileCallBack{
        void inProgress(float progress, int id);
        void onError(int id);
        void onResponse(File file, int id);
    }
}
