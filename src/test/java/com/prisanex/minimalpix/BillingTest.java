/*
 * Robolectric tests of the three purchase screens against a billing store that owns nothing, so
 * every buy is refused. Each test binds a fresh store and opens a screen, either directly or
 * through the main screen's drawer. buyIsRefused then taps buy and checks the refusal toast and
 * that the product still reads as not purchased.
 */
package com.prisanex.minimalpix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.google.android.material.navigation.NavigationView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * Runs before each test, so the billing client each screen creates binds to a new, empty
     * store.
     */
    @Before
    public void setUp() {
        Host.bindStore();
    }

    /** Taps the screen's buy button once the store is bound; the store refuses. */
    static void buyIsRefused(android.app.Activity screen, BillingProcessor billing, String product) {
        // Lets the screen's billing connection to the store finish before the tap.
        Host.idle(100);
        screen.findViewById(R.id.goPro).performClick();
        Host.idle(100);
        // Matched exactly, trailing space included.
        assertEquals("Billing Failed ", ShadowToast.getTextOfLatestToast());
        // Checked through the screen's own client, so the refusal must not have recorded a
        // purchase there.
        assertFalse(billing.isPurchased(product));
    }

    @Test
    public void goProIsRefusedAndTheBackButtonCloses() {
        // Opened with no extras at all.
        Pro_details pro = Host.launch(Pro_details.class, new Intent());
        buyIsRefused(pro, pro.billingClient, "adfree");
        pro.findViewById(R.id.backToMain).performClick();
        assertTrue(pro.isFinishing());
    }

    @Test
    public void theOfferBuysFromItsOwnButton() {
        // The offer screen gets a sale extra and still buys the same "adfree" product.
        OfferActivity offer = Host.launch(OfferActivity.class, new Intent().putExtra("sale", 30));
        buyIsRefused(offer, offer.billingClient, "adfree");
    }

    @Test
    public void theDrawerCoffeeItemOpensACoffeeToBuy() {
        MainActivity main = Host.start();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_coffee, 0);
        // Waits for the coffee screen's intent and launches the screen from it.
        DeveloperCoffe coffee = Host.next(main, DeveloperCoffe.class);
        buyIsRefused(coffee, coffee.billingClient, "coffee");
    }
}
