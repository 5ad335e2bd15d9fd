/*
 * Wraps the billing client for in-app purchases and reports the outcomes to InAppBillingUtil.
 * onCreate builds the client and connects it asynchronously. Later requests go through
 * executeServiceRequest, which runs them at once while connected, or after a successful reconnect.
 * querySkuDetailsAsync fills mSkuDetailsList, which initiatePurchaseFlow needs before it can
 * launch a purchase. The pay type and payload stored when a flow starts are what
 * onPurchasesUpdated hands back with success or failure. queryPurchases reports existing
 * purchases, and consumeAsync submits each purchase token once.
 */
package com.norvolio.pay.google;

import android.app.Activity;
import android.util.Log;

import com.norvolio.utils.InAppBillingUtil;
import com.norvolio.utils.LogUtil;
import com.android.billingclient.api.b_2;
import com.android.billingclient.api.d;
import com.android.billingclient.api.e;
import com.android.billingclient.api.f;
import com.android.billingclient.api.g;
import com.android.billingclient.api.h;
import com.android.billingclient.api.j;
import com.android.billingclient.api.m;
import com.android.billingclient.api.n;
import com.android.billingclient.api.o;
import com.android.billingclient.api.p;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Handles all the interactions with Play Store (via Billing library), maintains connection to
 * it through BillingClient and caches temporary states/data if needed
 */
public class GooglePayManager implements m {
    /**
     * Shared through getInstance; the public constructor still allows other instances, each with
     * its own state.
     */
    private static GooglePayManager instance;

    private static final String TAG = GooglePayManager.class.getName();

    public static final int BILLING_MANAGER_NOT_INITIALIZED = -1;

    /**
     * Activity from onCreate; it is used to build the client and is passed along with the purchase
     * parameters when a flow is launched.
     */
    private Activity mActivity;
    private b_2 mBillingClient;
    /**
     * Set true only by a setup response of 0 and cleared on disconnect; executeServiceRequest
     * reads it to decide whether to reconnect first.
     */
    private boolean mIsServiceConnected;

    private final List<j> mPurchases = new ArrayList<>();
    /**
     * Created on the first consumeAsync call. Tokens are never removed, so each token is submitted
     * at most once per instance.
     */
    private Set<String> mTokensToBeConsumed;


    /**
     * Holds -1 until setup finishes, then the last setup response code, whether or not that code
     * was 0.
     */
    private int mBillingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;

    /**
     * SKU details keyed by detail.b() and filled by querySkuDetailsAsync. initiatePurchaseFlow
     * looks skuId up here, so that key must equal the id that callers pass.
     */
    private HashMap<String, n> mSkuDetailsList =  new HashMap<String, n> ();

    /**
     * Pay type and JSON payload of the latest purchase attempt. There is only one pair, so a
     * second flow started before the first reports overwrites what onPurchasesUpdated returns for
     * the first.
     */
    private String mPayType;
    private String mPurchaseData;

    public static GooglePayManager getInstance() {
        if (instance == null) {
            instance = new GooglePayManager();
        }
        return instance;
    }

    public GooglePayManager() {
        mPayType = "";
        mPurchaseData = "";
    }

    public void onCreate(final Activity activity) {
        LogUtil.i(TAG, "Creating Billing client.");
        mActivity = activity;
        // The manager passes itself, the implementer of onPurchasesUpdated, to the client builder.
        mBillingClient = b_2.a(mActivity).a(this).a().b();

        LogUtil.d(TAG, "Starting setup.");

        // Start setup. This is asynchronous and the specified listener will be called
        // once setup completes.
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG, "Setup successful. Querying inventory.");
            }
        });
    }

    public void onDestroy(){
        LogUtil.d(TAG, "Destroying the manager.");

        // The client is ended and dropped only when its b() check passes. Once it is null,
        // startServiceConnection returns early and initiatePurchaseFlow fails with code 3.
        if (mBillingClient != null && mBillingClient.b()) {
            mBillingClient.a();
            mBillingClient = null;
        }
    }

    public void startServiceConnection(final Runnable executeOnSuccess) {
        // Without a client nothing connects, and executeOnSuccess never runs.
        if(mBillingClient==null){
            LogUtil.d(TAG, "Google Pay Server Not install. ");
            return;
        }
        mBillingClient.a(new d() {
            @Override
            public void onBillingSetupFinished(f billingResult) {
                int responseCode = billingResult.a();
                LogUtil.d(TAG, "Setup finished. Response code: " + responseCode);

                // Only code 0 counts as connected; on any other code the waiting request is
                // neither run nor retried.
                if (responseCode == 0) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
                mBillingClientResponseCode = responseCode;
            }

            @Override
            public void onBillingServiceDisconnected() {
                mIsServiceConnected = false;
            }
        });
    }

    /**
     * The request runs only after a setup result of 0; a failed reconnect drops it without any
     * callback to the caller.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable);
        }
    }

    public boolean areSubscriptionsSupported() {
        // A response code of 0 means the feature is supported; any other code is logged and
        // treated as unsupported.
        int responseCode = mBillingClient.a("subscriptions").a();
        if (responseCode != 0) {
            LogUtil.w(TAG, "areSubscriptionsSupported() got an error response: " + responseCode);
        }
        return responseCode == 0;
    }

    public boolean areSubscriptionsUpdateSupported() {
        int responseCode = mBillingClient.a("subscriptionsUpdate").a();
        if (responseCode != 0) {
            LogUtil.w(TAG, "areSubscriptionsSupported() got an error response: " + responseCode);
        }
        return responseCode == 0;
    }

    public void queryPurchases(final String itemType) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // Subscription queries are skipped, with no callback, when the feature check
                // fails.
                if ("subs".equals(itemType) && !areSubscriptionsSupported()) {
                    LogUtil.i(TAG, "Skipped subscription purchases query since they are not supported");
                    return;
                }

                long time = System.currentTimeMillis();
                // The result comes back directly rather than through a listener, and its code must
                // be 0 before the list is read.
                j.a_2 purchasesResult = mBillingClient.b(itemType);

                LogUtil.i(TAG, "Querying purchases elapsed time: " + (System.currentTimeMillis() - time) + "ms");

                if (purchasesResult.a() != 0) {
                    LogUtil.w(TAG, "queryPurchases() got an error response code: " + purchasesResult.a());
                    return;
                }
                List<j> purchases = purchasesResult.c();
                Boolean foundSucc = false;
                String succProductIds = "";
                String succToken= "";
                    // Only entries whose a() equals 1 are joined. Example: matching ids p1 and p2
                    // give "p1|p2|", and the trailing bar is then cut to leave "p1|p2". Tokens are
                    // joined in the same order, so positions line up.
                    for(int x = 0; x < purchases.size(); x++) {
                        if( purchases.get(x).a() == 1 ) {
                            succProductIds += (purchases.get(x).b() + "|");
                            succToken += (purchases.get(x).d()+ "|");
                            foundSucc = true;
                        }
                    }
                if( foundSucc){
                    if( succProductIds.length() > 0 )
                        succProductIds = succProductIds.substring(0, succProductIds.length() - 1);
                    else
                        succProductIds = "{}";

                    if( succToken.length() > 0 )
                        succToken= succToken.substring(0, succToken.length() - 1);
                    else
                        succToken = "";

                    // onPurchasesGet fires only when at least one entry matched.
                    if( purchases.size() > 0 || "subs".equals(itemType)) InAppBillingUtil.onPurchasesGet(itemType, succProductIds, succToken);
                }
            }
        });
    }

    public void querySkuDetailsAsync(final String itemType, final List<String> skuList,
                                     final p listener) {
        // skuList must not be empty, because run reads its first element for the log.
        Log.d(TAG,"Start get SkuDetails!" + skuList.size() );
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                o.a_2 skuDetailsParamsBuilder
                        = o.a();

                skuDetailsParamsBuilder
                        .a(skuList).a(itemType);
                Log.d(TAG,"query : " + skuList.get(0));
                mBillingClient.a(skuDetailsParamsBuilder.a(),
                        new p(){
                            @Override
                            public void onSkuDetailsResponse(f billingResult,
                                                                                 List<n> skuDetailsList){
                                // A null list means no cache update and no call to listener, so
                                // the caller hears nothing on that path.
                                if( skuDetailsList != null ) {
                                    for( int x = 0; x < skuDetailsList.size(); x++){
                                        n detail = skuDetailsList.get(x);
                                        // A later response for the same key replaces the cached
                                        // detail.
                                        mSkuDetailsList.put(detail.b(),detail);
                                    }
                                    listener.onSkuDetailsResponse( billingResult,skuDetailsList );
                                    Log.d(TAG,"Get SkuDetails success!");
                                }
                            }
                        });
            }
        });
    }

    public void initiatePurchaseFlow(final String paytype, final String skuId, final String payload) {
        initiatePurchaseFlow(paytype, skuId, payload, null);
    }

    public void initiatePurchaseFlow(final String paytype, final String skuId, final String payload,
                                     final ArrayList<String> oldSkus) {
        // Code 3 is reported both when there is no client and when the SKU is not cached. Example:
        // payload abc and skuId gem1 give {"developerPayload":"abc","productId":"gem1"}.
        if (mBillingClient == null) {
            mPayType = paytype;
            mPurchaseData = "{\"developerPayload\":\"" + payload + "\",\"productId\":\"" + skuId + "\"}";

            InAppBillingUtil.onPurchaseFail(3, mPayType, mPurchaseData);
            return;
        }

        // The purchase can start only after querySkuDetailsAsync has cached this skuId.
        if( mSkuDetailsList != null && mSkuDetailsList.size() > 0
                && mSkuDetailsList.containsKey( skuId ) ) {

            final n skuDetail = mSkuDetailsList.get(skuId);
            Runnable purchaseFlowRequest = new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "Launching in-app purchase flow. Replace old SKU? " + (oldSkus != null));
                    // Pay type and payload are stored just before launch, so onPurchasesUpdated
                    // reports against this attempt.
                    mPayType = paytype;
                    mPurchaseData = "{\"developerPayload\":\"" + payload + "\",\"productId\":\"" + skuId + "\"}";

                    e purchaseParams = e.a()
                                    .a(skuDetail).a();

                    mBillingClient.a(mActivity, purchaseParams).a();
                }
            };
            executeServiceRequest(purchaseFlowRequest);

        }else{
            Log.d(TAG,"SkuDetails not found! " + skuId);
            mPayType = paytype;
            mPurchaseData = "{\"developerPayload\":\"" + payload + "\",\"productId\":\"" + skuId + "\"}";

            InAppBillingUtil.onPurchaseFail(3, mPayType, mPurchaseData);
        }
    }


    /**
     * Handle an update to the purchases reported by the billing flow
     */
    @Override
    public void onPurchasesUpdated(f billingResult,
                                            List<j> purchases) {
        // Code 0 joins the matching purchases as queryPurchases does and reports success with the
        // stored pay type; a success with no matching entry reports nothing. Code 1 is logged as a
        // user cancel and, like every other code, goes to onPurchaseFail with the stored pay type
        // and payload.
        int responseCode = billingResult.a();
        if (responseCode == 0) {
            Log.w(TAG, "onPurchasesUpdated() success ");

            Boolean foundSucc = false;
            String succProductIds = "";
            String succToken= "";
            for(int x = 0; x < purchases.size(); x++) {
                if( purchases.get(x).a() == 1 ) {
                    succProductIds += (purchases.get(x).b() + "|");
                    succToken += (purchases.get(x).d() + "|");
                    foundSucc = true;
                }
            }
            if( foundSucc) {
                if( succProductIds.length() > 0 )
                    succProductIds = succProductIds.substring(0, succProductIds.length() - 1);
                else
                    succProductIds = "{}";

                if( succToken.length() > 0 )
                    succToken= succToken.substring(0, succToken.length() - 1);
                else
                    succToken = "";

                InAppBillingUtil.onPurchaseSucc(mPayType, succProductIds, succToken );
            }
        } else if (responseCode == 1) {
            Log.i(TAG, "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
            InAppBillingUtil.onPurchaseFail(responseCode, mPayType, mPurchaseData);
        } else {
            Log.w(TAG, "onPurchasesUpdated() got unknown resultCode: " + responseCode);
            InAppBillingUtil.onPurchaseFail(responseCode, mPayType, mPurchaseData);
        }
    }

    public void consumeAsync(final String purchaseToken) {
        // If we've already scheduled to consume this token - no action is needed
        if (mTokensToBeConsumed == null) {
            mTokensToBeConsumed = new HashSet<>();
        } else if (mTokensToBeConsumed.contains(purchaseToken)) {
            Log.i(TAG, "Token was already scheduled to be consumed - skipping...");
            return;
        }
        // The token is recorded before the request runs, so a repeat call made while a reconnect
        // is pending is still skipped.
        mTokensToBeConsumed.add(purchaseToken);

        // Generating Consume Response listener
        final h onConsumeListener = new h() {
            // The consume response is not acted on, and the token stays in the set whatever the
            // outcome.
            @Override
            public void onConsumeResponse(f billingResult, String purchaseToken) {
            }
        };

        // Creating a runnable from the request to use it inside our connection retry policy below
        Runnable consumeRequest = new Runnable() {
            @Override
            public void run() {
                // Consume the purchase async
                g.a_2 consumeParams = g.a();
                consumeParams.a(purchaseToken);

                mBillingClient.a(consumeParams.a(),onConsumeListener);
            }
        };

        // Goes through executeServiceRequest, so with no connection the consume waits for a
        // successful reconnect or is dropped.
        executeServiceRequest(consumeRequest);
    }

}
