/*
 * Runs HTTP work through one OkHttpClient behind a lazily created singleton: blocking GET, async
 * GET and form POST, multipart upload, and file download with progress. Async requests go through
 * send, which records each Call in callListMap under the caller's request code before enqueueing,
 * so destory can cancel everything pending for that code. Each callback removes its own entry.
 * Async results and download progress are handed to a Handler on the main looper, so listener
 * methods run on the UI thread, while body reading and file writing stay on OkHttp's worker
 * threads.
 */
package com.example.reader.okhttp;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpClientManager {
    private static OkHttpClientManager okHttpClientManager;
    private static final int DOWNWHAT = 1;
    private OkHttpClient okHttpClient;
    /**
     * Progress listeners of running downloads, keyed by each listener's hashCode. downAsynFile
     * writes entries, and the main thread reads them and removes each one once a Progress reports
     * done.
     */
    private HashMap<Integer, ProgressResponseBody.ProgressListener> progressListenerHashMap;
    /**
     * Maps request code to an inner map from Call hashCode to Call. Grouping by code lets destory
     * cancel a whole batch; access goes through synchronized methods because callbacks run on
     * worker threads.
     */
    private HashMap<Integer, HashMap<Integer,Call>> callListMap;
    /**
     * Bound to the main looper, so handleMessage and posted Runnables run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case DOWNWHAT:
                    Progress progress = (Progress) msg.obj;
                    // arg1 carries the listener's hashCode, set in downAsynFile's interceptor, and
                    // is the key to the registered listener.
                    ProgressResponseBody.ProgressListener listener = progressListenerHashMap.get(msg.arg1);
                    listener.update(progress.getBytesRead(), progress.getContentLength(), progress.isDone());
                    // The entry is dropped after the final update, so finished downloads do not
                    // keep their listener.
                    if (progress.isDone()){
                        progressListenerHashMap.remove(msg.arg1);
                    }
                    break;
            }
        }
    };

    /**
     * Holds one progress update. A fresh instance is made for each update because the message is
     * read later on another thread.
     */
    private class Progress{
        private long bytesRead;
        private long contentLength;
        private boolean done;

        public long getBytesRead() {
            return bytesRead;
        }

        public void setBytesRead(long bytesRead) {
            this.bytesRead = bytesRead;
        }

        public long getContentLength() {
            return contentLength;
        }

        public void setContentLength(long contentLength) {
            this.contentLength = contentLength;
        }

        public boolean isDone() {
            return done;
        }

        public void setDone(boolean done) {
            this.done = done;
        }
    }

    private OkHttpClientManager(){
        okHttpClient = new OkHttpClient();
        progressListenerHashMap = new HashMap<>();
        callListMap = new HashMap<>();
    }

    /**
     * Double-checked creation: the unsynchronized null test skips locking after setup, and the
     * inner test stops two threads that both saw null from each building an instance.
     */
    public static OkHttpClientManager getInstance(){
        if (okHttpClientManager == null){
            synchronized (OkHttpClientManager.class){
                if (okHttpClientManager == null){
                    okHttpClientManager = new OkHttpClientManager();
                }
            }
        }
        return okHttpClientManager;
    }

    /*
    * 同步的get方法
    *
    * @param url 请求的链接
    * */
    public void getSyn(String url, OnRequestListener listener){
        // Blocks the calling thread until the reply arrives and calls the listener on that same
        // thread, not the main one. Integer.MIN_VALUE marks the call as untracked; it never enters
        // callListMap.
        Response response = null;
        try{
            response = okHttpClient.newCall(new Request.Builder().url(url).build()).execute();
            if (listener==null){
                return;
            }
            // A non-2xx status goes to onFailure with no exception and the response's toString as
            // the error text.
            if (response.isSuccessful()){
                listener.onResponse(Integer.MIN_VALUE,response,response.body().string());
            }else{
                listener.onFailure(Integer.MIN_VALUE, response.request(),null,response.toString());
            }
        }catch (IOException e){
            e.printStackTrace();
            if (listener != null){
                listener.onFailure(Integer.MIN_VALUE,response != null ? response.request() : null,e,e.toString());
            }
        }finally {
            // Runs on every path, including the early return when listener is null, so the
            // response body is released.
            if (response != null) response.body().close();
        }
    }

    /*
    * 异步的get请求
    *
    * @param url 请求的链接
    * */
    public void getAsyn(String url,int what,OnRequestListener listener){
        Call call = okHttpClient.newCall(new Request.Builder().url(url).build());
        send(what, listener, call);
    }

    /*
    * 异步的post方法
    *
    * @param url 访问的URL
    * @param hashMap 访问的参数
    * @param listener 设置监听器
    * */
    public void postAsyn(String url,HashMap<String,String> hashMap,int what,OnRequestListener listener){
        // toFormBody needs a non-null map; the pairs are sent as a URL-encoded form body.
        Call call = okHttpClient.newCall(new Request.Builder().url(url).post(toFormBody(hashMap)).build());
        send(what, listener, call);
    }

    /*
    * 异步的多文件上传
    *
    * @param url 访问的URL
    * @param hashMap 访问的参数
    * @param fileHashMap 访问的文件参数,"file",fileString
    * @param listener 设置监听器
    * */
    public void postAsynFile(String url,HashMap<String,String> hashMap,HashMap<String,String> fileHashMap,int what,OnRequestListener listener){
        // FORM type builds a multipart/form-data body. Text fields from hashMap are added first,
        // and hashMap may be null.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (hashMap != null){
            for (Map.Entry<String, String> entry : hashMap.entrySet()){
                builder.addFormDataPart(entry.getKey(),entry.getValue());
            }
        }

        for (Map.Entry<String, String> entry : fileHashMap.entrySet()){
            // The key becomes the field name, and the path also serves as the part's filename; the
            // bytes come from the file at that path as application/octet-stream. fileHashMap
            // itself must not be null.
            builder.addFormDataPart(entry.getKey(), entry.getValue(), RequestBody.create(MediaType.parse("application/octet-stream"), new File(entry.getValue())));
        }
        Call call = okHttpClient.newCall(new Request.Builder().url(url).post(builder.build()).build());

        send(what, listener, call);
    }

    /*
    * 异步的单个文件上传
    *
    * @param url 访问的URL
    * @param params 访问的文件参数,"file","filePath"
    * @param what 进入的请求代码
    * */
    public void postAsynFile(String url,HashMap<String,String> params,int what,OnRequestListener listener){
        // A single-file upload is the multipart case with no text fields.
        postAsynFile(url, null, params,what,listener);
    }

    /*
    * 异步的文件下载
    *
    * @param url 下载的地址
    * @param filePath 下载到的文件
    * */
    public void downAsynFile(String url, final String filePath,final String fileName, final OnDownloadListener listener){
        // Passing null as the progress listener means no progress messages are posted.
        downAsynFile(url,filePath,fileName,null,listener);
    }

    /*
    * 异步的文件下载
    *
    * @param url 下载的地址
    * @param filePath 保存的文件
    * */
    public void downAsynFile(String url,final String filePath,final String fileName,ProgressResponseBody.ProgressListener listener,final OnDownloadListener downloadListener){
        final Request request = new Request.Builder().url(url).build();

        if (listener != null){
            // Registered before the request starts, so the first progress message can find the
            // listener on the main thread.
            progressListenerHashMap.put(listener.hashCode(),listener);
        }

        // A derived client is built for this download only, so its progress interceptor does not
        // affect other requests.
        OkHttpClient progressClient = okHttpClient.newBuilder()
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Response response = chain.proceed(chain.request());
                        // Wraps the body so that reads report progress. Each report becomes a
                        // DOWNWHAT message carrying the listener's hashCode, which moves the
                        // callback to the main thread.
                        return response.newBuilder().body(new ProgressResponseBody(response.body(), new ProgressResponseBody.ProgressListener() {
                            @Override
                            public void update(long bytesRead, long contentLength, boolean done) {
                                if (listener!=null){
                                    Message message = handler.obtainMessage();
                                    Progress progress = new Progress();
                                    progress.setBytesRead(bytesRead);
                                    progress.setContentLength(contentLength);
                                    progress.setDone(done);
                                    message.obj = progress;
                                    message.what = DOWNWHAT;
                                    message.arg1 = listener.hashCode();
                                    handler.sendMessage(message);
                                }
                            }
                        })).build();
                    }
                }).build();

        progressClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Request request,IOException e) {
                // Failures, including a non-2xx status or a write error routed here from
                // onResponse, are reported on the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        downloadListener.onFailure();
                    }
                });
            }

            @Override
            public void onResponse(Response response)throws IOException {
                RandomAccessFile randomAccessFile = null;
                InputStream inputStream = response.body().byteStream();
                try {
                    if (!response.isSuccessful()) throw new IOException(response.toString());
                    // Opens filePath/fileName in "rwd" mode, which writes content through to the
                    // device on each write; setLength(0) then discards anything already in the
                    // file.
                    randomAccessFile = new RandomAccessFile(filePath+"/"+fileName,"rwd");
                    randomAccessFile.setLength(0);
                    // Copies the body in 2048-byte chunks until read returns -1.
                    byte[] data = new byte[2048];
                    int len ;
                    while ((len = inputStream.read(data)) != -1){
                        randomAccessFile.write(data,0,len);
                    }
                }catch (IOException e){
                    // Reuses this callback's onFailure and returns, so a failed copy never reports
                    // success; finally still closes both streams.
                    onFailure(response.request(), e);
                    return;
                }finally {
                    inputStream.close();
                    if (randomAccessFile != null) randomAccessFile.close();
                }
                // Reached only when the copy finished; the File is rebuilt from the same path.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        downloadListener.onResponse(new File(filePath+"/"+fileName));
                    }
                });
            }
        });
    }

    /**
     * Cancels every recorded Call for requestCode and drops the group; a code with nothing pending
     * does nothing. It is synchronized with putCall and removeCall, so the map cannot change
     * during the loop.
     */
    public synchronized void destory(int requestCode){
        if (callListMap.containsKey(requestCode)){
            HashMap<Integer,Call> hashMap = callListMap.get(requestCode);
            for (Map.Entry entry : hashMap.entrySet()){
                Call call = (Call) entry.getValue();
                call.cancel();
            }
            hashMap.clear();
            callListMap.remove(requestCode);
        }
    }

    /*
    * 发送请求
    * */
    private void send(int what, OnRequestListener listener, Call call){
        // The Call is recorded before enqueue, so a callback that finishes at once still finds the
        // entry that removeCall deletes.
        putCall(what,call);
        call.enqueue(newCallBack(what,listener,call.hashCode()));
    }

    /**
     * callHashCode is captured because removeCall needs the same key that putCall used.
     */
    private okhttp3.Callback newCallBack(final int requestCode, final OnRequestListener listener, final int callHashCode){
        return new okhttp3.Callback() {

            @Override
            public void onFailure(final Request request, final IOException e) {
                // The entry is removed first, so destory no longer sees a finished call.
                removeCall(requestCode, callHashCode);
                if (listener!=null){
                    //切换到主线程回调
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(requestCode,request,e, e.getMessage());
                        }
                    });
                }
            }

            @Override
            public void onResponse(final Response response) throws IOException {
                removeCall(requestCode, callHashCode);
                // The body is read here on the worker thread, which keeps network I/O off the main
                // thread; only the string crosses over.
                final String json = response.body().string();
                if (listener!=null){
                    //切换到主线程回调
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Non-2xx replies are reported through onFailure with a null exception
                            // and response.toString() as the message.
                            if (response.isSuccessful()){
                                listener.onResponse(requestCode,response,json);
                            }else{
                                listener.onFailure(requestCode,response.request(),null,response.toString());
                            }
                        }
                    });
                }
            }

        };
    }

    /**
     * The map must be non-null; an empty map yields an empty form.
     */
    private FormBody toFormBody(HashMap<String,String> hashMap){
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : hashMap.entrySet()){
            builder.add(entry.getKey(),entry.getValue());
        }
        return builder.build();
    }

    /**
     * Adds the call to its request code's inner map, creating that map on first use. Keys are the
     * Call's hashCode, which matches what send passes to newCallBack.
     */
    private synchronized void putCall(int requestCode, Call call){
        if (callListMap.containsKey(requestCode)){
            HashMap<Integer, Call> hashMap = callListMap.get(requestCode);
            hashMap.put(call.hashCode(),call);
            callListMap.put(requestCode,hashMap);
        }else{
            HashMap<Integer, Call> hashMap = new HashMap<>();
            hashMap.put(call.hashCode(),call);
            callListMap.put(requestCode,hashMap);
        }
    }

    private synchronized void removeCall(int requestCode, int callHashCode){
        if (callListMap.containsKey(requestCode)){
            HashMap<Integer, Call> hashMap = callListMap.get(requestCode);
            hashMap.remove(callHashCode);
            // The whole group is removed once its last call finishes, so containsKey in destory
            // means calls are still pending.
            if (hashMap.isEmpty()) callListMap.remove(requestCode);
        }
    }

    /**
     * requestCode echoes the what value given when the request was made, or Integer.MIN_VALUE for
     * getSyn. On failure, request or e may be null.
     */
    public interface OnRequestListener{
        void onFailure(int requestCode, Request request,IOException e, String error);
        void onResponse(int requestCode,Response response,String resultJson);
    }

    /**
     * downAsynFile posts both methods to the main thread.
     */
    public interface OnDownloadListener{
        void onFailure();
        void onResponse(File file);
    }
}
