/*
 * First use of the class runs ResourceLookup.fill, which sets each public static int field to the
 * id of the id resource bearing exactly the field's name in the host package. A name with no
 * matching resource yields 0, since getIdentifier returns 0 when nothing is found. Renaming a
 * field therefore changes which resource it points to.
 */
package lib.ad.sdk;

/**
 * Ids of the module's id resources, filled by name once the sdk core has a context.
 */
public class ResourceIds {
    /**
     * Names must match resource names exactly, because they are looked up by name at class load
     * rather than checked when compiling.
     */
    public static int m4399_support_al_webview;
    public static int m4399ad_id_activity_video_main;
    public static int m4399ad_id_ad_action_container_shared;
    public static int m4399ad_id_alert_cancel;
    public static int m4399ad_id_alert_sure;
    public static int m4399ad_id_alert_title;
    public static int m4399ad_id_btn_ad_action;
    public static int m4399ad_id_check_sound_control;
    public static int m4399ad_id_close_page_or_dialog;
    public static int m4399ad_id_fl_sound_control_container;
    public static int m4399ad_id_fl_target_screenshot_container;
    public static int m4399ad_id_iv_target_icon;
    public static int m4399ad_id_ll_detail_content;
    public static int m4399ad_id_ll_target_labels_container;
    public static int m4399ad_id_ll_target_screenshot_container;
    public static int m4399ad_id_rating_target_score;
    public static int m4399ad_id_target_screenshot_gallery;
    public static int m4399ad_id_target_screenshot_indicator;
    public static int m4399ad_id_tv_target_apk_size;
    public static int m4399ad_id_tv_target_desc;
    public static int m4399ad_id_tv_target_desc_title;
    public static int m4399ad_id_tv_target_download_amount;
    public static int m4399ad_id_tv_target_name;
    public static int m4399ad_id_tv_video_timer;
    public static int m4399ad_id_video_finished_frame;
    public static int m4399ad_id_video_preview;
    public static int m4399ad_id_view_ad_content;
    public static int m4399ad_id_view_close_ad;
    public static int m4399ad_psb_video_load_indicator;
    public static int m4399sdk_support_iv_network_error;
    public static int m4399sdk_support_ripple_network_error;
    public static int m4399sdk_support_tv_network_error;
    public static int m4399sdk_support_webview_universal;

    static {
        // Runs once, on first use; if SdkCore has no app context yet, fill throws and the class
        // stays unusable.
        ResourceLookup.fill(ResourceIds.class, "id");
    }
}
