/*
 * Launcher screen that shows the SDK splash logo. When the splash callback fires, it starts
 * GameActivity whatever data or resultCode it receives.
 */
package com.jallera.tapheros.gp;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.melvetro.unisdk.base.UniSdkOpenApi;
import com.melvetro.unisdk.listener.UniShowLogoCallback;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // 调用闪屏api
        UniSdkOpenApi.GetInstance().ShowLogo(this, new UniShowLogoCallback() {
            @Override
            public void onShowLogoCallback(String data, int resultCode) {
                Log.w("ShowLogo", "闪屏----");
                Intent intent = new Intent(MainActivity.this, GameActivity.class);
                MainActivity.this.startActivity(intent);
                // Finishing the splash screen means Back from the game does not return to it.
                MainActivity.this.finish();
            }
        });
    }
}
