// Stand-in for Google Sign-In (com.google.android.gms, not served here).
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
