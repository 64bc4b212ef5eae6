/*
 * Sends one form-encoded POST per task on a shared two-thread pool and reports the body or an
 * error code to a WebTaskListener2 on the main thread. start queues the task. onPreExecute checks
 * connectivity and sets errorCode to -3321 when offline, and runRequest reads that code to skip
 * the request. Otherwise sendPost posts the parameters given earlier through setParams and returns
 * the body of a 200 response. deliverResult then uses the cancelled flag and the error code to
 * decide whether the listener is told.
 */
package com.zalnorex.beesdk.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import com.zalnorex.beesdk.utils.BeeCommonUtils;
import com.zalnorex.beesdk.utils.BeeSdkLog;
import com.zalnorex.beesdk.utils.ResourceUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.conn.ConnectTimeoutException;

public class WebTask2 extends AsyncTask {
    private final String logTag = "BeeSdkWebTask";
    private Context context;
    private WebTaskListener2 listener;
    private int requestId;
    private String url;
    private Map<String, String> params = null;
    private int errorCode;
    /**
     * Static and shared by all tasks, so at most two requests run at once and further ones wait in
     * its queue.
     */
    private static final ExecutorService executor =
            Executors.newFixedThreadPool(2);
    private boolean cancelled = false;

    public WebTask2(Context ct, WebTaskListener2 listener, int requestID){
        this.context = ct;
        this.url = null;
        this.requestId = requestID;
        this.errorCode = 0;
        this.listener = listener;
    }

    private String buildQuery(Map<String, String> params){
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        // Null values are skipped and only values are URL-encoded: {a="x y", b=null, c="1"}
        // becomes a=x+y&c=1, in map iteration order.
        for (String key : params.keySet()) {
            String value = params.get(key);
            if(value == null)
                continue;
            try {
                BeeSdkLog.i(logTag, key + "== " + URLEncoder.encode(value, "utf-8"));
                if(first){
                    sb.append(key).append("=").
                            append(URLEncoder.encode(value, "utf-8"));
                    first = false;
                }else {
                    sb.append("&").append(key).append("=").
                            append(URLEncoder.encode(value, "utf-8"));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    private String sendPost(String url) {
        this.errorCode = 0;
        String result =null;
        try {
            URL form = new URL(url);
            HttpURLConnection connect = (HttpURLConnection) form.openConnection();
            // Five seconds each for connecting and for reading; exceeding either lands in the
            // timeout catch and ends as -3322.
            connect.setConnectTimeout(5000);
            connect.setReadTimeout(5000);
            connect.setRequestMethod("POST");
            connect.setDoOutput(true);
            connect.setDoInput(true);
            String sendData;
            if(params != null && params.size() > 0){
                sendData = buildQuery(params);
                // The body is written before connect(); with no parameters the POST is sent with
                // an empty body.
                connect.getOutputStream().write(sendData.getBytes());
            }
            connect.connect();
            // Only a 200 response yields a body; any other status returns null with errorCode
            // -3322.
            if(connect.getResponseCode() == HttpURLConnection.HTTP_OK){
                InputStream in = connect.getInputStream();
                int len = 0;
                byte[] buffer = new byte[1024];
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                // Reads until the end of the stream in 1 KB chunks, then decodes the collected
                // bytes as UTF-8.
                while((len = in.read(buffer)) > -1)
                    body.write(buffer, 0, len);
                result = body.toString("UTF-8");
                in.close();
            }
            connect.disconnect();
		} catch (MalformedURLException ex) {
			BeeSdkLog.e(logTag, "sendPost MalformedURLException", ex);
        } catch (ConnectTimeoutException | SocketTimeoutException ex) {
            BeeSdkLog.e(logTag, "sendPost Timeout", ex);
        } catch (Exception ex) {
			BeeSdkLog.e(logTag, "Exception", ex);
        }
        // -3322 marks a failed request (timeout, error or other status) and is the only
        // failure delivered to the listener with a null result.
        if (result == null) {
            this.errorCode = -3322; // every failed request, not only a timeout
        }
        return result;
    }

    protected String runRequest(String... data) {
        String result = null;
        BeeSdkLog.i(logTag, "doInBackGround.............");
        BeeSdkLog.v(logTag, data[0]);
        // -3321 is set by onPreExecute, which runs on the main thread before this background step.
        if (this.errorCode == -3321) // no network available
            return result;
        this.url = data[0];
        this.errorCode = 0;
        result = this.sendPost(url);
        return result;
    }

    public void cancel(){
        // Only sets the flag that deliverResult reads; the request itself keeps running.
        this.cancelled = true;
    }

    protected void deliverResult(String result) {
        BeeSdkLog.i(logTag, "onPostExecute................");
        // A null result without cancellation hides the loading dialog and calls the listener only
        // for a failed request (-3322); a skipped one (no network) produces no callback.
        if(result == null && !cancelled) {
            BeeCommonUtils.dismissLoadingDialog();
            BeeSdkLog.i(logTag, "webtask.result == null");
            if(this.errorCode == -3322){
                listener.onWebTaskFinish(this.requestId, result, this.errorCode);
            }

        } else {
            // Reached for every non-null result, and for any result once cancelled, passing
            // errorCode as it stands, which is 0 after a successful request.
            listener.onWebTaskFinish(this.requestId, result, this.errorCode);
        }
    }

    public boolean setParams(Map<String, String> params) throws UnsupportedEncodingException {
        // Must be called before start, since sendPost reads the map on the background thread; the
        // map is kept by reference and true is always returned.
        this.params = params;
        return true;
    }

    public void start(String url){
        // An AsyncTask instance can be executed only once, so each request needs a new WebTask2.
        this.executeOnExecutor(executor, new String[]{url});
    }

    protected boolean isNetworkAvailable(){
        ConnectivityManager conn = (ConnectivityManager) this.context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean available;
        // With no active network, or one that is not available, the task is marked -3321.
        if (conn.getActiveNetworkInfo() != null)
            available = conn.getActiveNetworkInfo().isAvailable();
        else
            available = false;
        if (!available)
            this.errorCode = -3321;
        return available;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return runRequest((String[]) objects);
    }

    @Override
    protected void onPostExecute(Object o) {
        deliverResult((String)o);
    }

    @Override
    protected void onPreExecute() {
        // When offline, only a toast is shown here; the task still proceeds and runRequest returns
        // null at once.
        if(!isNetworkAvailable()){
            BeeCommonUtils.showToast(this.context,this.context.getString(ResourceUtil.getStringId(this.context, "tip_network_check")));
        }
    }
}
