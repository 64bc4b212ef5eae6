/*
 * Callback that receives a request's id, its response body or null, and its error code.
 */
package com.zalnorex.beesdk.network;

public interface WebTaskListener2 {
    void onWebTaskFinish(int requestID, String resp, int errCode);
}
