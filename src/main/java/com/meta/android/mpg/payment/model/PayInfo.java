package com.meta.android.mpg.payment.model;

/**
 * What the game asks to pay for. The price is in cents.
 */
public class PayInfo {
    private final String productCode;
    private final String productName;
    private final int price;

    public PayInfo(String productCode, String productName, int price) {
        this.productCode = productCode;
        this.productName = productName;
        this.price = price;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getProductName() {
        return productName;
    }

    public int getPrice() {
        return price;
    }
}
