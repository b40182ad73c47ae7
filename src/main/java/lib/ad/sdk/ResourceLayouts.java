/*
 * First use fills each field with the layout id of the same name from the host package, or 0 where
 * none exists.
 */
package lib.ad.sdk;

/**
 * Ids of the module's layout resources, filled by name once the sdk core has a context.
 */
public class ResourceLayouts {
    public static int m4399ad_activity_target_details;
    public static int m4399ad_activity_video_main;
    public static int m4399ad_ad4399_video_player_land;
    public static int m4399ad_ad4399_video_player_port;
    public static int m4399ad_dialog_network_confirm;
    public static int m4399ad_dialog_quit_video_alert;
    public static int m4399ad_iv_target_screenshot_overall;
    public static int m4399ad_iv_target_screenshot_thumbnail;
    public static int m4399ad_merge_app_action_area;
    public static int m4399ad_merge_deep_link_action_area;
    public static int m4399ad_merge_minigame_action_area;
    public static int m4399ad_merge_url_action_area;
    public static int m4399ad_tv_target_label;
    public static int m4399sdk_support_dialog_browse_url;

    static {
        // The type "layout" means a field matches only a layout resource, even if another type
        // shares the name.
        ResourceLookup.fill(ResourceLayouts.class, "layout");
    }
}
