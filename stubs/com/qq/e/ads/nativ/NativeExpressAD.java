/*
 * Loading contacts no ad service, unlike the SDK: a null or empty slot id gives onNoAD, any other
 * id gives exactly count placeholder views, and setVideoOption ignores its option.
 */
package com.qq.e.ads.nativ;

import android.app.Activity;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

import thirdparty.AdPlaceholder;

/**
 * Stand-in for the GDT (com.qq.e) ad SDK's native express ad loader, the vendor ad service is not rebuilt.
 * A load gives the asked number of placeholder ad views.
 */
public class NativeExpressAD {
    private final Activity activity;
    private final ADSize size;
    private final String posId;
    private final NativeExpressADListener listener;

    public interface NativeExpressADListener {
        void onNoAD(AdError adError);

        void onADLoaded(List<NativeExpressADView> list);

        void onRenderFail(NativeExpressADView adView);

        void onRenderSuccess(NativeExpressADView adView);

        void onADExposure(NativeExpressADView adView);

        void onADClicked(NativeExpressADView adView);

        void onADClosed(NativeExpressADView adView);

        void onADLeftApplication(NativeExpressADView adView);

        void onADOpenOverlay(NativeExpressADView adView);

        void onADCloseOverlay(NativeExpressADView adView);
    }

    public NativeExpressAD(Activity activity, ADSize size, String posId, NativeExpressADListener listener) {
        this.activity = activity;
        this.size = size;
        this.posId = posId;
        this.listener = listener;
    }

    public void setVideoOption(VideoOption option) {
    }

    public void loadAD(final int count) {
        AdPlaceholder.onMain(() -> {
            if (posId == null || posId.isEmpty()) {
                listener.onNoAD(AdError.emptySlot());
                return;
            }
            List<NativeExpressADView> views = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                views.add(new NativeExpressADView(activity, size, listener));
            }
            listener.onADLoaded(views);
        });
    }
}
