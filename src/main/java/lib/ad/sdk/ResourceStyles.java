package lib.ad.sdk;

/**
 * Ids of the module's style resources, filled by name once the sdk core has a context.
 */
public class ResourceStyles {
    public static int m4399ad_Dialog_Alert;

    static {
        // A style missing from the host package leaves its field 0.
        ResourceLookup.fill(ResourceStyles.class, "style");
    }
}
