/*
 * Passes a submitted order on to RechargeSettings. OrderInfo is a plain holder of a product name,
 * an order id, extra text, an integer status starting at 0 and a success flag starting false.
 * setClosable takes a value but stores nothing, so there is no matching getter.
 */
package cn.m4399.operate;

public final class OrderNotifier {
    public void submitOrder(OrderInfo newOrder) {
        RechargeSettings.getInstance()
                .setSettings(newOrder);
    }

    public static class OrderInfo {
        private String productName;
        private String orderId;
        private String extra;

        private int status = 0;

        private boolean success = false;

        public String getOrderId() {
            return orderId;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public void setClosable(boolean closable) {
            // Ignored.
        }

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }

        public int getStatus() {
            return status;
        }

        public void setExtra(String extra) {
            this.extra = extra;
        }

        public String getExtra() {
            return extra;
        }

        public boolean isSuccess() {
            return success;
        }
    }

}
