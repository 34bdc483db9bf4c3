package com.prisanex.minimalpix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.RadioButton;
import android.widget.Switch;
import androidx.core.content.ContextCompat;
import com.google.firebase.messaging.FirebaseMessaging;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static settingsActivity settings() {
        return Host.launch(settingsActivity.class, new Intent(RuntimeEnvironment.getApplication(), settingsActivity.class));
    }

    static int primary(Activity screen) {
        TypedValue value = new TypedValue();
        screen.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }

    @Test
    public void aPickedColourIsSavedAndThemesEveryScreenAfterARelaunch() {
        Host.bindStore();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        settingsActivity settings = settings();
        ((Switch) settings.findViewById(R.id.switch1)).setChecked(false);
        settings.findViewById(R.id.relativeLayout2).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((RadioButton) dialog.findViewById(R.id.radio3)).isChecked());
        ((RadioButton) dialog.findViewById(R.id.radio2)).performClick();
        assertEquals("blue", prefs().getString("color", null));
        assertTrue(settings.isFinishing());
        assertFalse(((Switch) Host.next(settings, settingsActivity.class).findViewById(R.id.switch1)).isChecked());

        main.pause().resume();
        assertTrue(main.get().isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());

        int[] colours = {R.color.colorPrimary, R.color.colorPrimaryBlue, R.color.colorPrimaryBlack};
        String[] names = {"grey", "blue", "black"};
        for (int i = 0; i < 3; i++) {
            prefs().edit().putString("color", names[i]).commit();
            int colour = ContextCompat.getColor(settings, colours[i]);
            Intent category = new Intent().putExtra("name", "Nature");
            for (Activity screen : new Activity[] {Host.launch(MainActivity.class, new Intent()), Host.launch(ViewCategory.class, category),
                    Host.launch(search_activity.class, new Intent()), Host.launch(disclaimer.class, new Intent()), settings()}) {
                assertEquals(screen + " " + names[i], colour, screen.getWindow().getNavigationBarColor());
                assertEquals(screen + " " + names[i], colour, primary(screen));
            }
        }
    }

    @Test
    public void theSwitchesFollowTheSavedChoiceAndTheirTopicsWhenSettingsCloses() {
        ActivityController<settingsActivity> controller = Robolectric.buildActivity(settingsActivity.class).setup();
        Switch first = controller.get().findViewById(R.id.switch1);
        Switch second = controller.get().findViewById(R.id.switch2);
        assertTrue(first.isChecked());
        assertTrue(second.isChecked());
        first.setChecked(false);
        controller.pause().stop().destroy();
        assertFalse(prefs().getBoolean("Notification1", true));
        assertFalse(FirebaseMessaging.getInstance().topics.contains("a"));
        assertTrue(FirebaseMessaging.getInstance().topics.contains("b"));

        controller = Robolectric.buildActivity(settingsActivity.class).setup();
        first = controller.get().findViewById(R.id.switch1);
        assertFalse(first.isChecked());
        first.setChecked(true);
        controller.pause().stop().destroy();
        assertTrue(FirebaseMessaging.getInstance().topics.contains("a"));
    }

    @Test
    public void theRowsOpenEmailCreditsShareAndTheTeamPage() {
        settingsActivity settings = settings();
        settings.findViewById(R.id.module4).performClick();
        Intent email = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", email.getScheme());
        assertEquals("support@example.com", email.getData().getSchemeSpecificPart());
        settings.findViewById(R.id.module5).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(android.R.id.content));
        settings.findViewById(R.id.module6).performClick();
        Intent share = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(MainScreenTest.STORE));
        settings.findViewById(R.id.module7).performClick();
        assertEquals("https://studio.example/team/", shadowOf(settings).getNextStartedActivity().getDataString());
    }
}
