package mob.union.ad.size;

/**
 * The size a native ad is asked for. A width of FULL_WIDTH or a height of AUTO_HEIGHT leaves that
 * side to the platform loader's default.
 */
public class AdSizeConfig {
    /**
     * Both sentinels are negative, so neither can be mistaken for a real size.
     */
    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;

    private final int width;
    private final int height;

    public AdSizeConfig(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
