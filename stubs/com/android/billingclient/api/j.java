// Stand-in for Play Billing under this build's names; Play Billing is not rebuilt here (see b_2). j: a purchase, and j.a_2 the purchases result.
package com.android.billingclient.api;

import java.util.List;

public class j {
    private final int state;
    private final String productId;
    private final String token;

    public j(int state, String productId, String token) {
        this.state = state;
        this.productId = productId;
        this.token = token;
    }

    public int a() {
        return state;
    }

    public String b() {
        return productId;
    }

    public String d() {
        return token;
    }

    public static class a_2 {
        private final int responseCode;
        private final List<j> purchases;

        public a_2(int responseCode, List<j> purchases) {
            this.responseCode = responseCode;
            this.purchases = purchases;
        }

        public int a() {
            return responseCode;
        }

        public List<j> c() {
            return purchases;
        }
    }
}
