// Stand-in for androidx.appcompat's AppCompatActivity (an AAR, not on Maven's class path here):
// a plain Activity, which is all the app asks of it.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
