// Stand-in for Play Billing under this build's names; Play Billing is not rebuilt here (see b_2). e: the purchase flow params and their builder.
package com.android.billingclient.api;

public class e {

    public static a_2 a() {
        return new a_2();
    }

    public static class a_2 {

        public a_2 a(n details) {
            return this;
        }

        public e a() {
            return new e();
        }
    }
}
