/*
 * Shows the pro upgrade screen and starts a one-time purchase when the go-pro button is tapped.
 * The layout and product fields drive both setContentView and the purchase call. The billing
 * processor lives from onCreate to onDestroy, and onActivityResult passes purchase results to it
 * before anything else. Success or failure is reported with a toast.
 */
package com.prisanex.minimalpix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class Pro_details extends AppCompatActivity implements com.anjlab.android.iab.v3.BillingProcessor.IBillingHandler {
    LinearLayout goProButton;
    com.anjlab.android.iab.v3.BillingProcessor billingClient;
    /** What this screen shows and sells; DeveloperCoffe sells a coffee the same way. */
    int layout = R.layout.activity_pro_details;
    /**
     * "adfree" is the same product id MainActivity checks for premium mode.
     */
    String product = "adfree";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout);
        billingClient = new com.anjlab.android.iab.v3.BillingProcessor(this, AppFile.licenseKey, this);
        billingClient.initialize();

        goProButton = findViewById(R.id.goPro);
        goProButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The purchase starts only when the billing processor reports one-time purchases
                // as supported; otherwise the tap is ignored.
                if (billingClient.isOneTimePurchaseSupported()){
                    billingClient.purchase(Pro_details.this, product);
                }
            }
        });

        ImageButton backToMain = findViewById(R.id.backToMain);
        backToMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button behaves like the system Back key.
                onBackPressed();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results the billing processor recognises end here; any others go to the default handler.
        if (billingClient.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onProductPurchased(String productId, com.anjlab.android.iab.v3.TransactionDetails details) {
        // A restart is needed because the ad-free state is read only when MainActivity is created.
        Toast.makeText(this, "Thank You for purchasing the Pro version. Please Restart the App to remove ads",
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBillingInitialized() {

    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        Toast.makeText(this,"Billing Failed ",
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onDestroy() {
        // Releases the billing processor created in onCreate.
        if (billingClient != null) {
            billingClient.release();
        }
        super.onDestroy();
    }
}
