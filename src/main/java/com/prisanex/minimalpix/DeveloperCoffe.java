/*
 * The Pro_details purchase screen, reused with another layout and product.
 */
package com.prisanex.minimalpix;

import android.widget.Toast;

/**
 * Lets the user buy the developer a coffee: the "coffee" product, bought the way Pro_details buys
 * the pro version.
 */
public class DeveloperCoffe extends Pro_details {
    {
        // An instance initialiser runs after the Pro_details constructor, so these assignments
        // replace that class's values before onCreate.
        layout = R.layout.activity_developer_coffe;
        product = "coffee";
    }

    /**
     * Does not call super, so none of Pro_details' own purchase handling runs for the coffee.
     */
    @Override
    public void onProductPurchased(String productId, com.anjlab.android.iab.v3.TransactionDetails details) {
        Toast.makeText(this, "Thank you for the coffee!", Toast.LENGTH_LONG).show();
    }
}
