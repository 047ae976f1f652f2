/*
 * Opens the profile and settings screens from the panel's menu as a fresh logged-in user. It
 * checks that they load from the test server and write edits back to it. Each screen shows a
 * progress dialog while loading, so the tests wait until the latest dialog is no longer showing
 * before reading fields. A save counts as done when the screen finishes, shows its success toast
 * and the server's own user record has changed. The address notice test reopens the profile after
 * a donation is published, clearing the cached user in between.
 */
package eu.lanvolia.ict4g.btf;

import static eu.lanvolia.ict4g.btf.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Switch;

import btfserver.BtfServer;
import eu.lanvolia.ict4g.btf.activities.ProfileActivity;
import eu.lanvolia.ict4g.btf.activities.SettingsActivity;
import eu.lanvolia.ict4g.btf.activities.TabsPanelActivity;
import eu.lanvolia.ict4g.btf.models.User;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsTest {

    /**
     * The server's record of this user, read directly to see what a save changed.
     */
    private BtfServer.User user;

    @Before
    public void setUp() throws Exception {
        TestServer.resetApp();
        user = TestServer.newUser("Laura");
        TestServer.logIn(user);
    }

    /** Opens the screen from the panel's menu. */
    private <T extends Activity> T openFromMenu(int itemId, Class<T> screen) {
        TabsPanelActivity panel = Robolectric.buildActivity(TabsPanelActivity.class).setup().get();
        shadowOf(panel).clickMenuItem(itemId);
        Intent started = shadowOf(panel).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    @Test
    public void profileLoadsTheUserAndSavesTheEditedFields() throws Exception {
        final ProfileActivity profile = openFromMenu(R.id.action_profile, ProfileActivity.class);
        // Building the screen starts loading at once, so the latest dialog right after setup is
        // the loading dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(user.name, text(profile, R.id.name));
        assertEquals(user.email, text(profile, R.id.email));
        // Name, email and address come from TestServer.newUser, which gives every user the same
        // address.
        assertEquals("Via Verdi 26, Trento", text(profile, R.id.address));
        ((EditText) profile.findViewById(R.id.name)).setText("Laura Rossi");
        ((EditText) profile.findViewById(R.id.phone)).setText("0461 999999");
        profile.findViewById(R.id.save).performClick();

        // The screen finishes only once the server accepts the save, so this waits for the answer.
        TestServer.waitFor(profile::isFinishing);
        assertEquals(profile.getString(R.string.user_updated_success), ShadowToast.getTextOfLatestToast());
        assertEquals("Laura Rossi", user.name);
        assertEquals("0461 999999", user.phone);
    }

    @Test
    public void anEmptiedRequiredFieldSendsNothing() throws Exception {
        final ProfileActivity profile = openFromMenu(R.id.action_profile, ProfileActivity.class);
        TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        ((EditText) profile.findViewById(R.id.name)).setText("");

        profile.findViewById(R.id.save).performClick();
        // A blank field is refused before any request is sent, so there is nothing to wait on. A
        // short sleep and a looper run give a stray request the chance to show.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(profile.getString(R.string.cant_be_blank), ((EditText) profile.findViewById(R.id.name)).getError().toString());
        assertFalse(profile.isFinishing());
        // newUser registered the name as plain "Laura", and it stays that way.
        assertEquals("Laura", user.name);
    }

    @Test
    public void theAddressNoticeFollowsTheLiveDonation() throws Exception {
        // while a donation of the user is live, the address can't be edited
        ProfileActivity profile = openFromMenu(R.id.action_profile, ProfileActivity.class);
        TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // A fresh user has no live donation, so the notice is hidden and the field is editable.
        assertEquals(View.GONE, profile.findViewById(R.id.address_not_editable).getVisibility());
        assertTrue(profile.findViewById(R.id.address).isEnabled());

        TestServer.publish(user, "bread", "dried", LocalDate.now().plusDays(5));
        // Drops the cached user so the reopened profile loads it again and sees the new live
        // donation.
        User.destroy();
        profile = openFromMenu(R.id.action_profile, ProfileActivity.class);
        TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.address_not_editable).getVisibility());
        assertFalse(profile.findViewById(R.id.address).isEnabled());
    }

    @Test
    public void settingsLoadAndSaveTheRangeAndSwitches() throws Exception {
        final SettingsActivity settings = openFromMenu(R.id.action_settings, SettingsActivity.class);
        TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The seek bar runs 5 below the range in km. The server's starting range of 10 shows as
        // progress 5, and progress 25 reads and saves as 30.
        assertEquals(5, ((SeekBar) settings.findViewById(R.id.range)).getProgress());
        assertTrue(text(settings, R.id.range_value).startsWith("10 km"));
        // All notification switches start on; only booked and retracted are turned off, and the
        // last checks show the other two kept.
        assertTrue(((Switch) settings.findViewById(R.id.booked)).isChecked());

        ((SeekBar) settings.findViewById(R.id.range)).setProgress(25);
        assertTrue(text(settings, R.id.range_value).startsWith("30 km"));
        ((Switch) settings.findViewById(R.id.booked)).setChecked(false);
        ((Switch) settings.findViewById(R.id.retracted)).setChecked(false);
        settings.findViewById(R.id.save).performClick();

        TestServer.waitFor(settings::isFinishing);
        assertEquals(settings.getString(R.string.settings_updated_success), ShadowToast.getTextOfLatestToast());
        assertEquals(30, user.range);
        assertFalse(user.notifications.get("booked"));
        assertFalse(user.notifications.get("retracted"));
        assertTrue(user.notifications.get("published"));
        assertTrue(user.notifications.get("collected"));
    }
}
