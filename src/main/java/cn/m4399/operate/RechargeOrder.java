package cn.m4399.operate;

public class RechargeOrder {
    protected int code;
    protected String message;
    protected String orderId;
    protected long createTime;
    protected String description;
    protected boolean cardRequired;
    protected String endTime;
    protected String cardSerial;
    protected int cardType;
    protected String channelId;
    protected String product;
    protected long price;
    protected String cardPassword;
    protected String notice;
    protected String productName;
    protected String passcode;
    protected long discountPrice;
    protected String instructions;
    protected String accessPoint;
    protected String tradeNo;
    protected boolean orderFinished;
    protected boolean tradeFinished;
    protected String channelName;
    // 1 selects the discount price, anything else the regular price
    protected int priceMode;

    public String getChannelId() {
        return this.channelId;
    }

    public long getPrice() {
        return this.price;
    }

    public String getCardPassword() {
        return this.cardPassword;
    }

    public String getCardSerial() {
        return this.cardSerial;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    /**
     * Done once either the order or the trade is marked finished.
     */
    public boolean isFinished() {
        return this.orderFinished || this.tradeFinished;
    }

    public boolean isCardRequired() {
        return this.cardRequired;
    }

    public String getNotice() {
        return this.notice;
    }

    public long getDiscountPrice() {
        return this.discountPrice;
    }

    public String getProductName() {
        return this.productName;
    }

    public String getChannelName() {
        return this.channelName;
    }

    public String getDescription() {
        return this.description;
    }

    public float getPayAmount() {
        // The chosen price is converted from a long to a float, so very large amounts can lose
        // precision.
        return this.priceMode == 1 ? this.discountPrice : this.price;
    }
}
