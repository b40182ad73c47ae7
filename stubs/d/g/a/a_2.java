package d.g.a;

/**
 * Stand-in for the Mintegral (com.mbridge) ad SDK's constants, the vendor ad service is not rebuilt.
 */
public class a_2 {
    /** The SDK's debug flag. */
    public static boolean c;
}
