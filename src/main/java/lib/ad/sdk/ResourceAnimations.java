package lib.ad.sdk;

/**
 * Ids of the module's anim resources, filled by name once the sdk core has a context.
 */
public class ResourceAnimations {
    public static int m4399ad_anim_fade_in;
    public static int m4399ad_anim_fade_out;
    public static int m4399ad_shake_anim_rotate;
    public static int m4399ad_shake_anim_translate;

    static {
        // An anim missing from the host package leaves its field 0.
        ResourceLookup.fill(ResourceAnimations.class, "anim");
    }
}
