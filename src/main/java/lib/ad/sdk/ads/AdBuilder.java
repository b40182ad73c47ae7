package lib.ad.sdk.ads;

import cn.m4399.ad.api.AdOptions;
import cn.m4399.ad.api.AdPresenter;
import cn.m4399.ad.api.UserInfo;
import lib.ad.sdk.ads.request.AdRequest;

/**
 * What an ad is requested for (slot and user) and how it is displayed; builds the presenter of a
 * loaded ad.
 */
public abstract class AdBuilder {
    /**
     * Set by subclasses; getDisplayOptions returns null until one does.
     */
    protected AdOptions.BooleanFlag flag;
    private UserInfo userInfo;
    private String slotId;

    protected void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    protected void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    public String getSlotId() {
        return slotId;
    }

    public AdOptions.BooleanFlag getDisplayOptions() {
        return flag;
    }

    /**
     * Called with the request of a loaded ad, to make the presenter that shows it.
     */
    public abstract AdPresenter build(AdRequest request);
}
