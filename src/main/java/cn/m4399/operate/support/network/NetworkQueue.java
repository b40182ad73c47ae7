package cn.m4399.operate.support.network;

import android.content.Context;

import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class NetworkQueue {
    static RequestQueue requestQueue;
    static DefaultRetryPolicy retryPolicy;

    static {
        // 15 second timeout, no retries, backoff multiplier 1.
        retryPolicy = new DefaultRetryPolicy(15000, 0, 1f);
    }

    /**
     * A policy of its own for one request, with the shared settings: a policy counts its retries
     * and grows its timeout as requests fail, which must not carry over to later requests.
     */
    static DefaultRetryPolicy newRetryPolicy() {
        return new DefaultRetryPolicy(retryPolicy.getCurrentTimeout(), 0, retryPolicy.getBackoffMultiplier());
    }

    public static void initSslSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        // Default trust managers, so server certificates are still verified
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key and trust managers select the platform defaults.
        sslContext.init(null, null, new SecureRandom());
        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
    }

    public static void init(Context context) {
        // The queue is created once; later calls only reinstall the SSL socket factory.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context, new HurlStack());
        }

        try {
            initSslSocketFactory();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
