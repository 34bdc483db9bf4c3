package com.prisanex.minimalpix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Lets the user buy the developer a coffee: the "coffee" product, through the same billing library
 * as Pro_details.
 */
public class DeveloperCoffe extends AppCompatActivity implements com.anjlab.android.iab.v3.BillingProcessor.IBillingHandler {
    LinearLayout goProButton;
    com.anjlab.android.iab.v3.BillingProcessor billingClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_developer_coffe);
        billingClient = new com.anjlab.android.iab.v3.BillingProcessor(this, AppFile.licenseKey, this);
        billingClient.initialize();

        goProButton = findViewById(R.id.goPro);
        goProButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (billingClient.isOneTimePurchaseSupported()){
                    billingClient.purchase(DeveloperCoffe.this, "coffee");
                }
            }
        });

        ImageButton backToMain = findViewById(R.id.backToMain);
        backToMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (billingClient.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onProductPurchased(String productId, com.anjlab.android.iab.v3.TransactionDetails details) {
        Toast.makeText(this, "Thank you for the coffee!",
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
        if (billingClient != null) {
            billingClient.release();
        }
        super.onDestroy();
    }
}
