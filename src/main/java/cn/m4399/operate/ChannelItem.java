package cn.m4399.operate;

/**
 * A channel the share dialog lists: its name and icon.
 */
class ChannelItem {
    final String name;
    /**
     * The resource id of the icon.
     */
    final int iconRes;

    ChannelItem(String name, int iconRes) {
        this.name = name;
        this.iconRes = iconRes;
    }
}
