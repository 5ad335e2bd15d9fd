// Stand-in for Play Billing under this build's names; Play Billing is not rebuilt here (see b_2). f: a result and its response code.
package com.android.billingclient.api;

public class f {
    private final int responseCode;

    public f(int responseCode) {
        this.responseCode = responseCode;
    }

    public int a() {
        return responseCode;
    }
}
