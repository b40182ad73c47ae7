package com.example.host;

import android.app.Activity;
import android.os.Bundle;

import app.ad.listener.AdStateListener;
import sdk.entry.SdkInitializer;

/**
 * The host game's part: it starts the ad SDK and prints each callback it gets.
 */
public class HostActivity extends Activity {

    public static final String APP_ID = "demo-app";

    static void print(String line) {
        System.out.println("[host] " + line);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkInitializer.init(this, APP_ID, true, new AdStateListener() {
            @Override
            public void onOpen() {
                print("ad SDK init: onOpen");
            }

            @Override
            public void onFail(String errMessage) {
                print("ad SDK init: onFail " + errMessage);
            }
        });
    }
}
