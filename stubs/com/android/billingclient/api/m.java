// Stand-in for Play Billing under this build's names; Play Billing is not rebuilt here (see b_2). m: the purchases listener.
package com.android.billingclient.api;

import java.util.List;

public interface m {
    void onPurchasesUpdated(f billingResult, List<j> purchases);
}
