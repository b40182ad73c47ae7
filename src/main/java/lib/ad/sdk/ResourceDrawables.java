package lib.ad.sdk;

/**
 * Ids of the module's drawable resources, filled by name once the sdk core has a context.
 */
public class ResourceDrawables {
    public static int m4399sdk_support_ic_network_error;
    public static int m4399sdk_support_ic_server_error;

    static {
        // A drawable missing from the host package leaves its field 0.
        ResourceLookup.fill(ResourceDrawables.class, "drawable");
    }
}
