/*
 * Process-wide OkHttp wrapper that runs GET and form-encoded POST requests asynchronously and
 * identifies each one by an integer request id. Each request takes the next id, and its Call and
 * callback are stored under that id in two SparseArrays. OkHttp's outcome becomes a success or
 * failure job that AsynchronousHandler queues to the main thread, where run looks up the callback,
 * invokes it, and removes both entries. cancel removes the entries at once, so a result arriving
 * later finds no callback and is dropped.
 */
package com.solvavan.firescreen.util;

import android.util.SparseArray;

import java.io.IOException;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpClient implements AsynchronousHandler.AsynchroCallback{

    private  final int WHAT_SUCCESS = 1;
    private  final int WHAT_FAIL = 2;
    private  OkHttpClient mOkHttpClient;
    /**
     * Next id to hand out; ids run from 0 up to Integer.MAX_VALUE - 1, after which the check in
     * get and post resets the counter and numbering starts again at 0.
     */
    private int mRequestId = 0;
    private SparseArray<Call> mCallMap ;
    private SparseArray<HttpCallBack> mCallBackMap;

    /**
     * volatile so that the double-checked locking in getInstance cannot publish a partly
     * constructed instance to another thread.
     */
    private static volatile HttpClient instance = null;
    private HttpClient() {
        // Read and write timeouts are 6000 seconds each; the connect timeout keeps OkHttp's
        // default.
        mOkHttpClient = new OkHttpClient.Builder()
                .readTimeout(6000, TimeUnit.SECONDS)
                .writeTimeout(6000,TimeUnit.SECONDS)
                .build();
        mCallMap = new SparseArray<>();
        mCallBackMap = new SparseArray<>();
    }
    public static HttpClient getInstance() {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }

    public int get(String url, final HttpCallBack httpCallBack) {
        if(mRequestId == Integer.MAX_VALUE) mRequestId = 0;
        final int requestId = mRequestId ++;
        Request request = new Request.Builder().url(url).get().build();
        Call call = mOkHttpClient.newCall(request);
        // Call and callback are stored before enqueue, so run and cancel can find them even when
        // OkHttp finishes at once.
        mCallMap.put(requestId,call);
        mCallBackMap.put(requestId,httpCallBack);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFail(requestId, e == null ? null : e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                notifyResponse(requestId, call, response);
            }
        });
        return requestId;
    }

    public int post(String url, TreeMap<String ,String> params,final HttpCallBack httpCallBack) {
        if(mRequestId == Integer.MAX_VALUE) mRequestId = 0;
        // A null url reports failure synchronously, on the caller's thread, with the current
        // counter value, which is not consumed: if mRequestId is 5, the callback and the return
        // value both get 5, and the next request also gets 5.
        if(url == null) {
            httpCallBack.onFail(mRequestId, "url == null");
            return mRequestId;
        }
        final int requestId = mRequestId ++;
        FormBody.Builder builder = new FormBody.Builder();
        // A null params map produces an empty form body.
        if (params == null) params = new TreeMap<>();
        // TreeMap iterates its keys in ascending order, so the form fields go out sorted by name.
        for (String key : params.keySet()) {
            builder.add(key, params.get(key));
        }

        FormBody formBody = builder.build();
        Request request = new Request.Builder().url(url).post(formBody).build();
        Call call = mOkHttpClient.newCall(request);
        mCallMap.put(requestId,call);
        mCallBackMap.put(requestId,httpCallBack);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFail(requestId, e == null ? null : e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                notifyResponse(requestId, call, response);
            }
        });
        return requestId;
    }

    /**
     * Only ids still in the map are cancelled; an id that already finished or was never issued is
     * ignored. Removing the entries here means that a result already queued for the main thread
     * finds no callback.
     */
    public void cancel(int requestId) {
        Call call = mCallMap.get(requestId);
        if(call != null) {
            call.cancel();
            removeRequest(requestId);
        }
    }

    private void removeRequest(int requestId) {
        mCallMap.remove(requestId);
        mCallBackMap.remove(requestId);
    }

    /**
     * A cancelled call posts nothing, because cancel() has already removed its entries; its
     * response is closed unread. Otherwise the body is read on OkHttp's worker thread and the
     * callback gets only the resulting string, on the main thread; a body that breaks off is
     * reported as a failure.
     */
    private void notifyResponse(int requestId, Call call, Response response) {
        if (call.isCanceled()) {
            response.close();
            return;
        }
        try {
            // string() reads the whole body into memory and closes the response.
            notifySuccess(requestId, response.body().string());
        } catch (IOException e) {
            notifyFail(requestId, e.getMessage());
        }
    }

    private void notifyFail (int requestId,String fail) {
        // The id rides in arg1 so run can find the entry; the error text or the body rides in obj.
        AsynchronousHandler.doMainThreadAsynchronousJob(this, WHAT_FAIL, requestId, 0, fail);
    }

    private void notifySuccess (int requestId,String json) {
        AsynchronousHandler.doMainThreadAsynchronousJob(this, WHAT_SUCCESS, requestId, 0, json);
    }

    public interface HttpCallBack {
        void onFail (int rid,String fail);
        void onSuccess (int rid,String json);
    }

    /**
     * Runs on the main thread. Both entries are removed after the callback returns, so a second
     * message for the same id finds nothing; a null callback, as after cancel, is skipped.
     */
    @Override
    public void run(int what, int nID, int nIndex, Object obj) {
        switch (what)
        {
            case WHAT_SUCCESS:
            {
                HttpCallBack httpCallBack = mCallBackMap.get(nID);
                if(httpCallBack != null) httpCallBack.onSuccess(nID,(String)obj);
                removeRequest(nID);

            }break;
            case WHAT_FAIL:
            {
                HttpCallBack httpCallBack = mCallBackMap.get(nID);
                if(httpCallBack != null) httpCallBack.onFail(nID,(String)obj);
                removeRequest(nID);

            }break;
        }
    }
}
