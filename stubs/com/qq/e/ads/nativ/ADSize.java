package com.qq.e.ads.nativ;

/**
 * Stand-in for the GDT (com.qq.e) ad SDK's native ad size, the vendor ad service is not rebuilt.
 * Widths and heights are dp; -1 fills the parent and -2 wraps the content.
 */
public class ADSize {
    final int width;
    final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
