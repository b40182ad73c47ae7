/*
 * Holds one mutable on/off switch that starts enabled until setEnabled changes it.
 */
package cn.m4399.operate;

public class EnabledFlag {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
