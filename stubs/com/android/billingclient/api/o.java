// Stand-in for Play Billing under this build's names; Play Billing is not rebuilt here (see b_2). o: the details query params and their builder.
package com.android.billingclient.api;

import java.util.List;

public class o {
    final List<String> skus;

    private o(List<String> skus) {
        this.skus = skus;
    }

    public static a_2 a() {
        return new a_2();
    }

    public static class a_2 {
        private List<String> skus;

        public a_2 a(List<String> skus) {
            this.skus = skus;
            return this;
        }

        public a_2 a(String type) {
            return this;
        }

        public o a() {
            return new o(skus);
        }
    }
}
