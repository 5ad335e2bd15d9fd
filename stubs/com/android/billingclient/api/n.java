// Stand-in for Play Billing under this build's names; Play Billing is not rebuilt here (see b_2). n: a product's details.
package com.android.billingclient.api;

public class n {
    private final String productId;

    public n(String productId) {
        this.productId = productId;
    }

    public String b() {
        return productId;
    }
}
