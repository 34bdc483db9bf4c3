// Stand-in for Google Play's billing service (not to be had here), which the billing library binds
// through "com.android.vending.billing.InAppBillingService.BIND". No part of the app: the tests and
// the start bind it (Host.bindStore), as a phone's installed store would answer.
package store;

import android.os.Bundle;
import com.android.vending.billing.IInAppBillingService;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for Google Play's billing service: it owns what a test puts in {@link #owned}
 * (nothing else) and refuses every buy request.
 */
public class BillingStore extends IInAppBillingService.Stub {
    public final Set<String> owned = new LinkedHashSet<>();

    Bundle code(int c) { Bundle b = new Bundle(); b.putInt("RESPONSE_CODE", c); return b; }
    public int isBillingSupported(int v, String p, String t) { return 0; }
    public Bundle getSkuDetails(int v, String p, String t, Bundle b) { return code(0); }
    /**
     * Always answers with response code 3 and no BUY_INTENT, unlike Google Play, which returns a
     * PendingIntent that starts the purchase flow.
     */
    public Bundle getBuyIntent(int v, String p, String s, String t, String d) { return code(3); }
    public Bundle getPurchases(int v, String p, String t, String c) {
        ArrayList<String> data = new ArrayList<>(), signatures = new ArrayList<>();
        if ("inapp".equals(t)) {
            for (String id : owned) {
                data.add("{\"productId\":\"" + id + "\",\"purchaseState\":0,\"purchaseToken\":\"t\"}");
                // Each purchase gets an empty signature, whereas Google Play signs every
                // purchase's data with the app's key.
                signatures.add("");
            }
        }
        Bundle b = code(0);
        b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(owned));
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return b;
    }
    public int consumePurchase(int v, String p, String t) { return 0; }
    public int stub(int v, String p, String t) { return 0; }
    public Bundle getBuyIntentToReplaceSkus(int v, String p, List<String> o, String n, String t, String d) { return code(3); }
    public Bundle getBuyIntentExtraParams(int v, String p, String s, String t, String d, Bundle e) { return code(3); }
    public Bundle getPurchaseHistory(int v, String p, String t, String c, Bundle e) { return code(0); }
    public int isBillingSupportedExtraParams(int v, String p, String t, Bundle e) { return 0; }
}
