package com.prisanex.minimalpix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class Pro_details extends AppCompatActivity implements c.b.a.a.a.c_2.c_3 {
    LinearLayout goProButton;
    c.b.a.a.a.c_2 billingClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pro_details);
        billingClient = new c.b.a.a.a.c_2(this, AppFile.licenseKey, this);
        billingClient.v();

        goProButton = findViewById(R.id.goPro);
        goProButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (billingClient.x()){
                    billingClient.D(Pro_details.this, "adfree");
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
        if (billingClient.u(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void n(String productId, c.b.a.a.a.h details) {
        Toast.makeText(this, "Thank You for purchasing the Pro version. Please Restart the App to remove ads",
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void e() {

    }

    @Override
    public void k(int errorCode, Throwable error) {
        Toast.makeText(this,"Billing Failed ",
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void l() {

    }

    @Override
    public void onDestroy() {
        if (billingClient != null) {
            billingClient.G();
        }
        super.onDestroy();
    }
}
