/*
 * Runs one form-encoded HTTP POST per task off the UI thread and hands the response text to a
 * WebTaskListener. A caller constructs the task, optionally supplies form fields with addPart,
 * then starts it with execute or executeOnWebTaskExecutor. onPreExecute checks connectivity and
 * records a network-down code in mErr, which doInBackground reads before posting. sendPost records
 * a timeout code there, and onPostExecute passes the body, task id and that code to the listener.
 * Null results are dropped unless the caller enabled them or the request timed out.
 */
package com.melvetro.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import com.melvetro.unisdk.utils.UniSdkLog;
import com.melvetro.unisdk.utils.UniSdkStaticContent;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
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

public class WebTask extends AsyncTask<String, Void, String> {

    private final String TAG = "WebTask";
    private int mTaskId;
    private WebTaskListener mListener;
    private int mErr;
    private String mUrl;

    private Context mCntx;

    private Map<String, String> urlHttpURLConnectionParams = null;

    public static final int HTTP_TIME_OUT = -3322;
    public static final int NET_STATUS_OFF = -3321;
    public static final int ENTITY_EMPTY = 102;
    private boolean nullCallBack = false;

    /**
     * Shared by every WebTask started through executeOnWebTaskExecutor, so at most two such
     * requests run at once; tasks started with execute use AsyncTask's default executor instead.
     */
    private static final ExecutorService webTaskThreadPool = Executors.newFixedThreadPool(2);

    public WebTask(Context cntx, WebTaskListener listener, int id) {
        mCntx = cntx;
        mUrl = null;
        mTaskId = id;
        mErr = 0;
        mListener = listener;
    }

    // Builds a form-encoded body, skipping entries whose value is null
    private String getParam(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();

        // Non-zero until the first non-null value is written, so only the first pair lacks a
        // leading ampersand; e.g. entries a=1, b=null, c="x y" in that iteration order give
        // "a=1&c=x+y". Only values are URL-encoded; keys are appended as given.
        int i = 1;

        for (String s : params.keySet()) {
            String value = params.get(s);
            UniSdkLog.i(TAG, s + "== " + value);
            if (value == null) {
                continue;
            }
            String encoded = URLEncoder.encode(value, "UTF-8");
            if (i != 0) {
                builder.append(s).append("=").append(encoded);
                i = 0;
                continue;
            }
            builder.append("&").append(s).append("=").append(encoded);
        }
        return builder.toString();
    }


    /**
     * Returns the UTF-8 response body on HTTP 200, or null for any other status or any exception;
     * only the two timeout catches leave a distinguishable code in mErr for onPostExecute.
     */
    private String sendPost(String s) {

        mErr = 0;

        ByteArrayOutputStream body = new ByteArrayOutputStream();

        try {
            URL url = new URL(s);


            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5 * 1000);
            conn.setReadTimeout(5 * 1000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);

            // The body is written only when fields were supplied, so a task that never got addPart
            // posts with an empty body.
            if (urlHttpURLConnectionParams != null && urlHttpURLConnectionParams.size() > 0) {
                OutputStream os = conn.getOutputStream();
                os.write(getParam(urlHttpURLConnectionParams).getBytes());
            }

            conn.connect();
            if (conn.getResponseCode() == 200) {

                InputStream is = conn.getInputStream();
                byte[] buf = new byte[1024];
                // Reads in 1 KB chunks until read reports end of stream with -1.
                while (true) {
                    int len = is.read(buf);
                    if (len <= -1) {
                        break;
                    }
                    body.write(buf, 0, len);
                }
                is.close();
                conn.disconnect();
                return body.toString("UTF-8");
            } else {
                return null;
            }

        } catch (MalformedURLException e) {
            UniSdkLog.e(TAG, "sendPost MalformedURLException", e);
            return null;
        } catch (ConnectTimeoutException e) {
            mErr = UniSdkStaticContent.UNI_CODE_ERROR_NETWORK_TIMEOUT;
            UniSdkLog.e(TAG, "sendPost Timeout", e);
            return null;
        } catch (SocketTimeoutException e) {
            mErr = UniSdkStaticContent.UNI_CODE_ERROR_NETWORK_TIMEOUT;
            UniSdkLog.e(TAG, "sendPost Timeout", e);
            return null;
        } catch (Exception e) {
            UniSdkLog.e(TAG, "Exception", e);
            return null;
        }

    }

    /**
     * Keeps the caller's map itself rather than a copy, so changes made before the request runs
     * are what gets sent.
     */
    public boolean addPart(Map<String, String> map) {
        urlHttpURLConnectionParams = map;
        return true;
    }

    /**
     * Called from onPreExecute on the UI thread; no active network counts as unavailable, and only
     * the failing case writes mErr.
     */
    protected boolean checkNetWork() {
        boolean isOk = false;
        ConnectivityManager cm = (ConnectivityManager) mCntx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm.getActiveNetworkInfo() != null) {
            isOk = cm.getActiveNetworkInfo().isAvailable();
        }
        if (!isOk) {
            mErr = UniSdkStaticContent.UNI_CODE_ERROR_NETWORK_DOWN;
        }
        return isOk;
    }

    @Override
    protected String doInBackground(String... params) {

        UniSdkLog.i(TAG, "doInBackGround.............");
        UniSdkLog.v(TAG, params[0]);

        // Stops before any request when onPreExecute found no network; this null reaches
        // onPostExecute with the network-down code still set.
        if (mErr == UniSdkStaticContent.UNI_CODE_ERROR_NETWORK_DOWN) {
            return null;
        }

        mUrl = params[0];

        // Clears the earlier code so that only sendPost can set the error reported for this
        // request.
        mErr = 0;

        return sendPost(mUrl);
    }

    /**
     * A given task instance can still be started only once, as with execute, because AsyncTask
     * rejects a second start.
     */
    public void executeOnWebTaskExecutor(String params) {
        executeOnExecutor(webTaskThreadPool, params);
    }

    /**
     * After this call, failed requests reach the listener with a null result instead of being
     * dropped.
     */
    public void nullCallBackEnable() {
        nullCallBack = true;
    }

    @Override
    protected void onPostExecute(String result) {

        UniSdkLog.i(TAG, "onPostExecute................");

        // A null result is only reported when enabled or when the request timed out
        if (result == null && !nullCallBack) {
            UniSdkLog.i(TAG, "webtask.result == null");
            // A timed-out request therefore still reaches the listener with a null result and the
            // timeout code, while a network-down or other failure is silently dropped.
            if (mErr != UniSdkStaticContent.UNI_CODE_ERROR_NETWORK_TIMEOUT) {
                return;
            }
        }
        mListener.onWebTaskFinish(mTaskId, result, mErr);
    }

    @Override
    protected void onPreExecute() {
        checkNetWork();
    }

    public void setListener(WebTaskListener listener) {
        mListener = listener;
    }

}
