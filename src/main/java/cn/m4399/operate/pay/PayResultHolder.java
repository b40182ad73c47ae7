package cn.m4399.operate.pay;

import cn.m4399.operate.recharge.ui.fragment.RechargeFragment;

/**
 * The model indicates result of recharge
 */
public final class PayResultHolder {
    /**
     * the result
     */
    private RechargeFragment result;
    /**
     * The code of type of result
     */
    private int code;

    /**
     * create with holder type and holding result.
     *
     * @param result
     *            the result of recharge
     * @param holderType
     *            the holding type
     */
    public PayResultHolder(RechargeFragment result, int holderType) {
        // The type is set before the result; the setters have no side effects, so the order
        // carries no weight.
        setCode(holderType);
        setResult(result);
    }

    /**
     * Get result.
     *
     * @return the result
     */
    public RechargeFragment getResult() {
        return result;
    }

    /**
     * Set result.
     *
     * @param result
     *            the result of recharge
     */
    public void setResult(RechargeFragment result) {
        this.result = result;
    }

    /**
     * Set holding type.
     *
     * @param code
     *            the type
     */
    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Get holding type.
     *
     * @return the type
     */
    public int getCode() {
        return code;
    }
}
