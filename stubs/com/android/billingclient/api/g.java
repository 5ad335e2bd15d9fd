// Stand-in for Play Billing under this build's names; Play Billing is not rebuilt here (see b_2). g: the consume params and their builder.
package com.android.billingclient.api;

public class g {
    final String token;

    private g(String token) {
        this.token = token;
    }

    public static a_2 a() {
        return new a_2();
    }

    public static class a_2 {
        private String token;

        public a_2 a(String token) {
            this.token = token;
            return this;
        }

        public g a() {
            return new g(token);
        }
    }
}
