package cn.m4399.operate.pay;

/**
 * How much game currency one yuan buys, and the currency's unit.
 */
public class ExchangeRate {
    /**
     * Game currency per yuan. For example, rate 10 makes 6 yuan into 60.
     */
    private final int rate;
    private final String unit;

    public ExchangeRate(int rate, String unit) {
        this.rate = rate;
        this.unit = unit;
    }

    public int getRate() {
        return rate;
    }

    public String getUnit() {
        return unit;
    }
}
