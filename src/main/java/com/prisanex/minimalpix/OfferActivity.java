package com.prisanex.minimalpix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class OfferActivity extends AppCompatActivity implements c.b.a.a.a.c_2.c_3 {
    c.b.a.a.a.c_2 billingClient;
    Bundle extras;
    TextView saleText;
    LinearLayout goProButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer);
        extras = getIntent().getExtras();
        int sale = extras.getInt("sale");
        saleText = findViewById(R.id.txtb);
        saleText.setText(sale + "% Off");

        billingClient = new c.b.a.a.a.c_2(this, AppFile.licenseKey, this);
        billingClient.v();

        goProButton = findViewById(R.id.goPro);
        goProButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (billingClient.x()){
                    billingClient.D(OfferActivity.this, "adfree");
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (billingClient.u(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        if (billingClient != null) {
            billingClient.G();
        }
        super.onDestroy();
    }

    @Override
    public void e() {

    }

    @Override
    public void n(String productId, c.b.a.a.a.h details) {
        Toast.makeText(this, "Thank You for purchasing the Pro version. Please Restart the App to remove ads",
                Toast.LENGTH_LONG).show();

    }

    @Override
    public void k(int errorCode, Throwable error) {
        Toast.makeText(this,"Billing Failed ",
                Toast.LENGTH_SHORT).show();

    }

    @Override
    public void l() {

    }
}
