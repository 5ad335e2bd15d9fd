/*
 * Robolectric tests of GooglePayManager over the b_2 billing client. That client connects at once,
 * answers each purchase flow with code 1 and no purchases, and owns only what a test adds through
 * addOwnedPurchase. Scripts meant for the game are read back from the bridge, which logs each one
 * under its own tag.
 */
package com.norvolio.pay.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.b_2;
import com.android.billingclient.api.f;
import com.android.billingclient.api.j;
import com.android.billingclient.api.n;
import com.android.billingclient.api.p;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GooglePayManagerTest {
    private ActivityController<AppActivity> app;
    private GooglePayManager pay;

    @Before
    public void start() {
        app = Robolectric.buildActivity(AppActivity.class).setup();
        pay = GooglePayManager.getInstance();
    }

    /**
     * Each log item under that tag is one script call, in the order sent.
     */
    private List<String> scripts() {
        List<String> scripts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge")) {
            scripts.add(item.msg);
        }
        return scripts;
    }

    /**
     * Runs a details query and ignores its answer.
     */
    private void knowDetails(String... skus) {
        pay.querySkuDetailsAsync("inapp", Arrays.asList(skus), new p() {
            @Override
            public void onSkuDetailsResponse(f billingResult, List<n> details) {
            }
        });
    }

    @Test
    public void connectedAfterStartAndEndedOnDestroy() {
        assertTrue(pay.areSubscriptionsSupported());
        assertTrue(pay.areSubscriptionsUpdateSupported());
        knowDetails("coins");
        // After destroy, buying coins is expected to fail with code 3, even though its details
        // were fetched.
        app.destroy();
        pay.initiatePurchaseFlow("gold", "coins", "p1");
        // Inside the Java escapes, the script receives
        // "{\"developerPayload\":\"p1\",\"productId\":\"coins\"}": the payload and product id as
        // quoted JSON.
        assertEquals(Collections.singletonList("InAppBillingUtil.onPurchaseFail(3, \"gold\", "
                + "\"{\\\"developerPayload\\\":\\\"p1\\\",\\\"productId\\\":\\\"coins\\\"}\")"), scripts());
    }

    @Test
    public void ownedPurchasesReachTheGameJoined() {
        // With nothing owned, no script at all is expected, not an empty list.
        pay.queryPurchases("inapp");
        assertEquals(Collections.emptyList(), scripts());

        // Only the state-1 purchases, coins and gems, are expected to reach the game. Their ids
        // and tokens are each joined with | in the order added.
        b_2.addOwnedPurchase("inapp", new j(1, "coins", "t1"));
        b_2.addOwnedPurchase("inapp", new j(2, "pending", "t2"));
        b_2.addOwnedPurchase("inapp", new j(1, "gems", "t3"));
        pay.queryPurchases("inapp");
        assertEquals(Collections.singletonList("InAppBillingUtil.onPurchasesGet(\"inapp\", \"coins|gems\", \"t1|t3\")"),
                scripts());
    }

    @Test
    public void detailsThenBuy() {
        final List<String> got = new ArrayList<>();
        pay.querySkuDetailsAsync("inapp", Arrays.asList("coins", "gems"), new p() {
            @Override
            public void onSkuDetailsResponse(f billingResult, List<n> details) {
                for (n detail : details) {
                    got.add(detail.b());
                }
            }
        });
        assertEquals(Arrays.asList("coins", "gems"), got);

        // The gems flow meets the client's code-1 answer. The unknown product, whose details were
        // never fetched, is expected to fail with code 3.
        pay.initiatePurchaseFlow("gold", "gems", "p1");
        pay.initiatePurchaseFlow("gold", "unknown", "p2");
        // A code-0 update with two purchases is expected to report both in one call, joined in
        // list order.
        pay.onPurchasesUpdated(new f(0), Arrays.asList(new j(1, "gems", "t9"), new j(1, "coins", "t8")));
        assertEquals(Arrays.asList(
                "InAppBillingUtil.onPurchaseFail(1, \"gold\", \"{\\\"developerPayload\\\":\\\"p1\\\",\\\"productId\\\":\\\"gems\\\"}\")",
                "InAppBillingUtil.onPurchaseFail(3, \"gold\", \"{\\\"developerPayload\\\":\\\"p2\\\",\\\"productId\\\":\\\"unknown\\\"}\")",
                "InAppBillingUtil.onPurchaseSucc(\"gold\", \"gems|coins\", \"t9|t8\")"), scripts());
    }

    @Test
    public void consumeOnceThenSkip() {
        b_2.addOwnedPurchase("inapp", new j(1, "coins", "c1"));
        // b_2 removes purchases matching the token, so the following query finds nothing.
        pay.consumeAsync("c1");
        pay.queryPurchases("inapp");
        assertEquals(Collections.emptyList(), scripts());

        b_2.addOwnedPurchase("inapp", new j(1, "coins", "c1"));
        // A second consume of the same token is expected to be skipped, so c1 stays owned and gets
        // reported.
        pay.consumeAsync("c1");
        pay.queryPurchases("inapp");
        assertEquals(Collections.singletonList("InAppBillingUtil.onPurchasesGet(\"inapp\", \"coins\", \"c1\")"), scripts());
    }
}
