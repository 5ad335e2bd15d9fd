/*
 * Builds a one-line script call for each billing event and passes it to the engine bridge. Every
 * string argument goes through JSONObject.quote, so quotes or backslashes inside it can't end the
 * literal early.
 */
package com.norvolio.utils;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

/**
 * Hands each billing result to the game's script through the engine's bridge.
 */
public class InAppBillingUtil {

    public static void onPurchasesGet(String itemType, String productIds, String tokens) {
        Cocos2dxJavascriptJavaBridge.evalString("InAppBillingUtil.onPurchasesGet(" + JSONObject.quote(itemType)
                + ", " + JSONObject.quote(productIds) + ", " + JSONObject.quote(tokens) + ")");
    }

    public static void onPurchaseSucc(String payType, String productIds, String tokens) {
        Cocos2dxJavascriptJavaBridge.evalString("InAppBillingUtil.onPurchaseSucc(" + JSONObject.quote(payType)
                + ", " + JSONObject.quote(productIds) + ", " + JSONObject.quote(tokens) + ")");
    }

    /**
     * The code goes in as a bare number. For code 3, type gold and data {"a":1}, the script reads
     * InAppBillingUtil.onPurchaseFail(3, "gold", "{\"a\":1}").
     */
    public static void onPurchaseFail(int code, String payType, String purchaseData) {
        Cocos2dxJavascriptJavaBridge.evalString("InAppBillingUtil.onPurchaseFail(" + code
                + ", " + JSONObject.quote(payType) + ", " + JSONObject.quote(purchaseData) + ")");
    }
}
