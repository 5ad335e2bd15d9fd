// Stand-in for Play Billing under this build's names; Play Billing is not rebuilt here (see b_2). d: the connection listener.
package com.android.billingclient.api;

public interface d {
    void onBillingSetupFinished(f billingResult);

    void onBillingServiceDisconnected();
}
