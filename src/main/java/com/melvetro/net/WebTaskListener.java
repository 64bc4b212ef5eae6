/*
 * Callback for a finished web task, given its id, result text and error code.
 */
package com.melvetro.net;

public interface WebTaskListener {
    void onWebTaskFinish(int id, String result, int err);
}
