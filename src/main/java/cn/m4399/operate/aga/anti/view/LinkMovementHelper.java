package cn.m4399.operate.aga.anti.view;

import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;

/**
 * The movement method that runs the clickable spans of a text.
 */
public class LinkMovementHelper {
    public static MovementMethod create() {
        // Without a link movement method, the clickable spans take no clicks.
        return LinkMovementMethod.getInstance();
    }
}
