package com.prisanex.minimalpix;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;
import com.google.android.material.tabs.TabLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherOpensMainScreenWithFourTabsOnExplore() {
        Host.bindStore();
        MainActivity main = Host.start();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals(4, tabs.getTabCount());
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals("EXPLORE", ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
    }
}
