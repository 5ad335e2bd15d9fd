// Stand-in for Play Billing's client under this build's names (b_2, its builder b_2.a_2). Play Billing is not
// rebuilt here: the stand-in answers unpaid. Connecting succeeds, every purchase flow ends cancelled, and the
// owned purchases are only those that a test adds with addOwnedPurchase; a new client starts with none.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class b_2 {
    private static final Map<String, List<j>> owned = new HashMap<>();

    private m purchasesListener;
    private boolean ready;

    public static a_2 a(Context context) {
        return new a_2();
    }

    public static void addOwnedPurchase(String type, j purchase) {
        owned.computeIfAbsent(type, k -> new ArrayList<>()).add(purchase);
    }

    public void a(d listener) {
        ready = true;
        listener.onBillingSetupFinished(new f(0));
    }

    public boolean b() {
        return ready;
    }

    public void a() {
        ready = false;
    }

    public f a(String feature) {
        return new f(0);
    }

    public j.a_2 b(String type) {
        return new j.a_2(0, new ArrayList<>(owned.getOrDefault(type, new ArrayList<>())));
    }

    public void a(o params, p listener) {
        List<n> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new n(sku));
        }
        listener.onSkuDetailsResponse(new f(0), details);
    }

    public f a(Activity activity, e params) {
        purchasesListener.onPurchasesUpdated(new f(1), null);
        return new f(0);
    }

    public void a(g params, h listener) {
        boolean removed = false;
        for (List<j> purchases : owned.values()) {
            removed |= purchases.removeIf(purchase -> purchase.d().equals(params.token));
        }
        listener.onConsumeResponse(new f(removed ? 0 : 8), params.token);
    }

    public static class a_2 {
        private m listener;

        public a_2 a(m listener) {
            this.listener = listener;
            return this;
        }

        public a_2 a() {
            return this;
        }

        public b_2 b() {
            owned.clear();
            b_2 client = new b_2();
            client.purchasesListener = listener;
            return client;
        }
    }
}
