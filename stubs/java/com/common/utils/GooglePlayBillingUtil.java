// Stand-in for the Google Play in-app billing helper; Google Play billing is not available on this machine.
// It answers unpaid: nothing it does on its own ever completes a purchase.
package com.common.utils;

import android.content.Intent;

import com.elrilin.op.OpMain;

import org.cocos2dx.lib.Cocos2dxActivity;

import java.util.ArrayList;
import java.util.List;

public class GooglePlayBillingUtil {

    private static GooglePlayBillingUtil instance = null;

    private String base64PublicKey;
    private List<String> skus = new ArrayList<>();
    private String pendingSku;

    public static synchronized GooglePlayBillingUtil getInstance() {
        if (instance == null) {
            instance = new GooglePlayBillingUtil();
        }
        return instance;
    }

    public void init(String base64PublicKey, String commaSeparatedSkus) {
        this.base64PublicKey = base64PublicKey;
        skus = new ArrayList<>();
        if (commaSeparatedSkus != null) {
            for (String sku : commaSeparatedSkus.split(",")) {
                String trimmed = sku.trim();
                if (!trimmed.isEmpty()) {
                    skus.add(trimmed);
                }
            }
        }
    }

    public void callLaunchPurchaseFlow(String sku) {
        if (sku != null && skus.contains(sku)) {
            // A real flow would now show Google Play's purchase screen; nothing is completed here.
            pendingSku = sku;
        }
    }

    /** The stand-in never starts a flow of its own, so it consumes no result. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void onDestroy() {
        pendingSku = null;
    }

    /**
     * For tests only: only a test's own call may complete a purchase. If sku is the pending
     * purchase it is cleared and delivered the way a real completed purchase reaches the game;
     * otherwise nothing happens.
     */
    public void completePurchase(String sku) {
        if (sku == null || !sku.equals(pendingSku)) {
            return;
        }
        pendingSku = null;
        ((Cocos2dxActivity) OpMain.getOpMain().getMainActivity()).paySucc(sku);
    }
}
