package lib.ad.sdk;

/**
 * Ids of the module's dimen resources, filled by name once the sdk core has a context.
 */
public class ResourceDimens {
    public static int m4399ad_iv_target_label_margin;
    public static int m4399ad_iv_target_screenshot_h_landscape;
    public static int m4399ad_iv_target_screenshot_h_portrait;
    public static int m4399ad_iv_target_screenshot_margin;
    public static int m4399ad_iv_target_screenshot_w_landscape;
    public static int m4399ad_iv_target_screenshot_w_portrait;
    public static int m4399ad_video_app_icon_radius_large;
    public static int m4399ad_video_app_icon_radius_small;
    public static int m4399ad_video_dialog_width;

    static {
        // The fields hold dimen ids, not pixels; read sizes through Resources, for example
        // getDimensionPixelSize. A name the host lacks leaves 0.
        ResourceLookup.fill(ResourceDimens.class, "dimen");
    }
}
