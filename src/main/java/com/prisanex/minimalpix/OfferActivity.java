/*
 * Shows a discount screen and sells the "adfree" product. The percentage comes from the launching
 * intent's "sale" extra, so 30 is shown as "30% Off". A billing processor is created in onCreate
 * and released in onDestroy. onActivityResult hands purchase results to it so that the purchase
 * completes and onProductPurchased can thank the user.
 */
package com.prisanex.minimalpix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class OfferActivity extends AppCompatActivity implements com.anjlab.android.iab.v3.BillingProcessor.IBillingHandler {
    com.anjlab.android.iab.v3.BillingProcessor billingClient;
    Bundle extras;
    TextView saleText;
    LinearLayout goProButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer);
        extras = getIntent().getExtras();
        // getExtras returns null when the intent has no extras. getInt returns 0 when the "sale"
        // key is missing, which shows "0% Off".
        int sale = extras.getInt("sale");
        saleText = findViewById(R.id.txtb);
        saleText.setText(sale + "% Off");

        billingClient = new com.anjlab.android.iab.v3.BillingProcessor(this, AppFile.licenseKey, this);
        billingClient.initialize();

        goProButton = findViewById(R.id.goPro);
        goProButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap does nothing when one-time purchases are not supported.
                if (billingClient.isOneTimePurchaseSupported()){
                    billingClient.purchase(OfferActivity.this, "adfree");
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing processor gets the result first and returns true when the result was its
        // own, so the purchase flow is not passed to super.
        if (billingClient.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        if (billingClient != null) {
            billingClient.release();
        }
        super.onDestroy();
    }

    @Override
    public void onBillingInitialized() {

    }

    @Override
    public void onProductPurchased(String productId, com.anjlab.android.iab.v3.TransactionDetails details) {
        // Ads disappear only after a restart because MainActivity checks the purchase only in
        // onCreate.
        Toast.makeText(this, "Thank You for purchasing the Pro version. Please Restart the App to remove ads",
                Toast.LENGTH_LONG).show();

    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        Toast.makeText(this,"Billing Failed ",
                Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onPurchaseHistoryRestored() {

    }
}
