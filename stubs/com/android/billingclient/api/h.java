// Stand-in for Play Billing under this build's names; Play Billing is not rebuilt here (see b_2). h: the consume listener.
package com.android.billingclient.api;

public interface h {
    void onConsumeResponse(f billingResult, String purchaseToken);
}
