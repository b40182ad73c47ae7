/*
 * ResourceLookup sets each field at class load to the id of the string resource of the same name
 * in the host package, and to 0 when no such string exists. The fields are not final, so they are
 * runtime values, not compile-time constants, and stay 0 until the class is first used.
 */
package lib.ad.sdk;

/**
 * Ids of the module's string resources, filled by name once the sdk core has a context.
 */
public class ResourceStrings {
    /**
     * fill walks getFields, which sees only public fields, so each entry here must stay public to
     * receive its id.
     */
    public static int m4399ad_action_browse;
    public static int m4399ad_action_cancel;
    public static int m4399ad_action_cancel_display;
    public static int m4399ad_action_display_ad;
    public static int m4399ad_action_download;
    public static int m4399ad_action_download_free;
    public static int m4399ad_action_download_immediately;
    public static int m4399ad_action_play;
    public static int m4399ad_dialog_title_confirm_download;
    public static int m4399ad_dialog_title_confirm_video;
    public static int m4399ad_error_app_not_found;
    public static int m4399ad_error_context_not_inited;
    public static int m4399ad_error_corrupted_apk_file;
    public static int m4399ad_error_denied_for_non_wifi;
    public static int m4399ad_error_intent_not_supported;
    public static int m4399ad_error_invalid_context;
    public static int m4399ad_error_play_video;
    public static int m4399ad_error_show_video_player;
    public static int m4399ad_error_start_app;
    public static int m4399ad_error_start_mini_game;
    public static int m4399ad_error_video_data;
    public static int m4399ad_error_video_normal;
    public static int m4399ad_error_video_unreachable;
    public static int m4399ad_fmt_target_apk_size;
    public static int m4399ad_fmt_target_download_amount_1;
    public static int m4399ad_fmt_target_download_amount_10k;
    public static int m4399ad_fmt_target_gallery_indicator;
    public static int m4399ad_fmt_video_duration;
    public static int m4399ad_message_download_failed;
    public static int m4399ad_message_downloading;
    public static int m4399ad_message_start_download;
    public static int m4399ad_target_desc_title;
    public static int m4399sdk_support_hint_download_dest;
    public static int m4399sdk_support_msg_download_start;

    static {
        // SdkCore.getAppContext() must be set before any field here is first read; reading earlier
        // fails class initialization.
        ResourceLookup.fill(ResourceStrings.class, "string");
    }
}
