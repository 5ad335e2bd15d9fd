// Stand-in for Play Billing under this build's names; Play Billing is not rebuilt here (see b_2). p: the product details listener.
package com.android.billingclient.api;

import java.util.List;

public interface p {
    void onSkuDetailsResponse(f billingResult, List<n> details);
}
