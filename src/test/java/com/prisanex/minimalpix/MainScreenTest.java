/*
 * Robolectric tests of the main screen's frame: tab titles and the pro button, the drawer's items
 * and its closing, back handling, and the no-internet screen. Each test binds a store before
 * Host.start. pick reads a drawer item by the intent it starts, and chosen unwraps chooser
 * intents.
 */
package com.prisanex.minimalpix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.google.android.material.navigation.NavigationView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    static final String STORE = "https://play.google.com/store/apps/details?id=com.prisanex.minimalpix";
    /**
     * Indexed by tab position.
     */
    static final String[] TITLES = {"COLLECTIONS", "EXPLORE", "TRENDING", "FAVORITES"};

    /** Picks the drawer item and lets the drawer settle. */
    static Intent pick(MainActivity main, int item) {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        // The drawer is opened and settled first, so the item is picked from a visible drawer; the
        // check after the action proves that picking an item closes it.
        settle(drawer);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The intent the item started, or null if it started none.
        return shadowOf(main).getNextStartedActivity();
    }

    static void settle(DrawerLayout drawer) {
        // One second of looper time runs the drawer animation, computeScroll applies the drawer's
        // last settle step, and idle(0) runs the work that step posts.
        Host.idle(1000);
        drawer.computeScroll();
        Host.idle(0);
    }

    static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The intent the chooser wraps, so the caller checks the share or link intent itself.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void eachTabTitlesTheToolbarAndItsProButtonOpensTheProScreen() {
        Host.bindStore();
        MainActivity main = Host.start();
        // Every tab is visited, and each pro button tap must open Pro_details. next consumes that
        // intent, so the following check starts with no queued intent.
        for (int tab : new int[] {0, 2, 3, 1}) {
            Host.select(main, tab);
            assertEquals(TITLES[tab], ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
            main.findViewById(R.id.pro_button).performClick();
            Host.next(main, Pro_details.class);
        }
    }

    @Test
    public void aProUserHasNoProButtonOnAnyTab() {
        // Owning the product before start makes the app start as pro.
        Host.bindStore().owned.add("adfree");
        MainActivity main = Host.start();
        for (int tab : new int[] {0, 1, 2, 3}) {
            Host.select(main, tab);
            // The button must be absent from the view tree, not merely hidden.
            assertNull(main.findViewById(R.id.pro_button));
        }
    }

    @Test
    public void drawerItemsOpenTheirPagesAndScreensAndTheDrawerCloses() {
        Host.bindStore();
        MainActivity main = Host.start();
        // With checkActivities on, starting an intent that nothing resolves throws, so the store
        // intent first gets a browser to resolve to.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(STORE)),
                Host.resolveInfo("browser"));
        assertEquals(STORE, pick(main, R.id.nav_rate).getDataString());
        // Turned off again: the chooser intents below need no resolving activity.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        assertTrue(chosen(pick(main, R.id.nav_share)).getStringExtra(Intent.EXTRA_TEXT).contains(STORE));
        assertEquals("https", chosen(pick(main, R.id.nav_privacyPolicy)).getData().getScheme());
        assertEquals(settingsActivity.class.getName(), pick(main, R.id.nav_setting).getComponent().getClassName());
        assertEquals(Pro_details.class.getName(), pick(main, R.id.nav_gopro).getComponent().getClassName());

        // The disclaimer intent is launched, so the page itself is checked and not only its
        // target.
        disclaimer page = Host.launch(disclaimer.class, pick(main, R.id.nav_disclaimer));
        assertEquals("Disclaimer", page.getSupportActionBar().getTitle().toString());
        // The toolbar's up arrow finishes the page.
        shadowOf(page).clickMenuItem(android.R.id.home);
        assertTrue(page.isFinishing());
    }

    @Test
    public void backClosesAnOpenDrawerBeforeItLeaves() {
        Host.bindStore();
        MainActivity main = Host.start();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        settle(drawer);
        // The first back only closes the drawer.
        main.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(main.isFinishing());
        // The second back, with the drawer shut, leaves the main screen.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void offlineTheNoInternetScreenStaysUntilAConnectionComes() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both network types report disconnected, so the app finds no connection at start.
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        Host.bindStore();
        // The main screen, opened offline, goes on to no_internet.
        no_internet offline = Host.next(Host.start(), no_internet.class);
        offline.findViewById(R.id.try_again).performClick();
        // Still offline, so try again keeps the screen open.
        assertFalse(offline.isFinishing());
        // Wi-Fi alone being connected is enough.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        offline.findViewById(R.id.try_again).performClick();
        // Now try again closes the screen.
        assertTrue(offline.isFinishing());
    }
}
