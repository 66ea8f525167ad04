/*
 * A plain holder that a pay plug-in fills through setters before handing it on; the game reads the
 * success flag, the failure reason and the product id.
 */
package com.zenrezo.sdk;

/**
 * A pay plug-in's result, handed to the game through AvalonSDK.onPayResult.
 */
public class PayResult {
    private String orderId;
    private float orderAmount;
    private boolean suc;
    private String failRes;
    private String productID;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setOrderAmount(float orderAmount) {
        this.orderAmount = orderAmount;
    }

    public boolean isSuc() {
        return suc;
    }

    public void setSuc(boolean suc) {
        this.suc = suc;
    }

    /**
     * Only meaningful when isSuc is false; the class itself does not tie the two together.
     */
    public String getFailRes() {
        return failRes;
    }

    public void setFailRes(String failRes) {
        this.failRes = failRes;
    }

    public String getProductID() {
        return productID;
    }
}
