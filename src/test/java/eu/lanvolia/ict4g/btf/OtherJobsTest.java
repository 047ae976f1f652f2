/*
 * Covers the panel's smaller duties, with a fresh user logged in before each test. It checks the
 * credits screen and its links, the confirm dialog on back, the date dialog's callback to its
 * context, and how a settings update reports no network or a server error. Screens are built with
 * Robolectric and driven by clicks. Results are read from views, started intents, toasts and the
 * user record held by the test server. Where the app works asynchronously, the tests run the main
 * looper before asserting.
 */
package eu.lanvolia.ict4g.btf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.CardView;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import btfserver.BtfServer;
import eu.lanvolia.ict4g.btf.activities.CreditsActivity;
import eu.lanvolia.ict4g.btf.activities.TabsPanelActivity;
import eu.lanvolia.ict4g.btf.dialogs.DatePickerDialog;
import eu.lanvolia.ict4g.btf.models.Settings;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OtherJobsTest {

    /**
     * The server-side record of this user, read directly to check what an update changed there.
     */
    private BtfServer.User user;

    @Before
    public void setUp() throws Exception {
        TestServer.resetApp();
        user = TestServer.newUser("Olga");
        TestServer.logIn(user);
    }

    /**
     * Returns the target of the first URLSpan in the view's text; the text must be Spanned and
     * carry at least one span, or the cast or the index fails.
     */
    private static String link(TextView text) {
        return ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class)[0].getURL();
    }

    @Test
    public void creditsShowTheTeamAndTheirLinks() {
        TabsPanelActivity panel = Robolectric.buildActivity(TabsPanelActivity.class).setup().get();
        shadowOf(panel).clickMenuItem(R.id.action_credits);
        Intent started = shadowOf(panel).getNextStartedActivity();
        assertEquals(CreditsActivity.class.getName(), started.getComponent().getClassName());
        CreditsActivity credits = Robolectric.buildActivity(CreditsActivity.class, started).setup().get();

        LinearLayout container = (LinearLayout) credits.findViewById(R.id.credits_container);
        List<CreditsActivity.TeamMember> team = CreditsActivity.TeamMember.all();
        // The team cards are the container's last children, after the fixed layout. With 9
        // children and 7 members, the cards start at index 2.
        int first = container.getChildCount() - team.size();
        assertEquals(7, team.size());
        for (int i = 0; i < team.size(); i++) {
            CardView card = (CardView) container.getChildAt(first + i);
            assertEquals(team.get(i).getFullName(), TestServer.text(card, R.id.fullname));
            assertEquals(credits.getString(team.get(i).getRoleId()), TestServer.text(card, R.id.role));
            // Robolectric records which resource a drawable was created from, so the avatar is
            // matched by resource id.
            assertEquals(team.get(i).getAvatarId(),
                    shadowOf(((ImageView) card.findViewById(R.id.avatar)).getDrawable()).getCreatedFromResId());
        }
        TextView site = (TextView) credits.findViewById(R.id.btf_url);
        assertEquals("www.btf.example.org", site.getText().toString());
        assertEquals(credits.getString(R.string.btf_web_url), link(site));
        assertEquals("mailto:" + credits.getString(R.string.btf_email), link((TextView) credits.findViewById(R.id.email)));

        int[] logos = {R.id.ict4g, R.id.fbk, R.id.banco_alimentare};
        int[] sites = {R.string.ict4g_url, R.string.fbk_url, R.string.banco_alimentare_url};
        // Each logo click must start a view intent for its own site; getNextStartedActivity
        // consumes one intent per call, so the loop checks them in order.
        for (int i = 0; i < logos.length; i++) {
            credits.findViewById(logos[i]).performClick();
            Intent browser = shadowOf(credits).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(credits.getString(sites[i]), browser.getDataString());
        }
    }

    @Test
    public void backOnThePanelAsksBeforeClosing() {
        TabsPanelActivity panel = Robolectric.buildActivity(TabsPanelActivity.class).setup().get();

        panel.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(panel.getString(R.string.are_you_sure), shadowOf(dialog).getTitle().toString());
        assertEquals(panel.getString(R.string.the_application_will_be_closed), shadowOf(dialog).getMessage().toString());
        // The negative button only dismisses the dialog; idling lets any posted work run before
        // the activity is checked.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(panel.isFinishing());

        panel.onBackPressed();
        // The positive button closes the panel, which shows as isFinishing once the looper has
        // run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(panel.isFinishing());
    }

    /** A context that takes the picked day. */
    private static class PickingContext extends ContextWrapper implements DatePickerDialog.DatePickerDialogListener {
        Date picked;

        PickingContext(Context base) {
            super(base);
        }

        public void OnDateSelected(Date date) {
            picked = date;
        }
    }

    @Test
    public void theDateDialogHandsThePickedDayToItsContext() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PickingContext context = new PickingContext(activity);
        DatePickerDialog dialog = new DatePickerDialog(context);
        dialog.show();

        ((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(2026, Calendar.MARCH, 9);
        // Pressing OK should hand the picker's date to the context and close the dialog.
        dialog.findViewById(R.id.ok).performClick();

        Calendar picked = Calendar.getInstance();
        picked.setTime(context.picked);
        assertEquals(2026, picked.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, picked.get(Calendar.MONTH));
        assertEquals(9, picked.get(Calendar.DAY_OF_MONTH));
        assertFalse(dialog.isShowing());

        try {
            // A bare activity lacks the listener, and the dialog's constructor refuses it with a
            // RuntimeException whose message is checked word for word.
            new DatePickerDialog(activity);
            fail("a context without the listener was taken");
        } catch (RuntimeException expected) {
            assertEquals("The context must be implements the DatePickerDialogListener interface", expected.getMessage());
        }
    }

    /**
     * Both callbacks set the same flag, so any success callback, whether fetch or update, fails
     * the tests below.
     */
    private static class SettingsListener implements Settings.SettingsListener {
        boolean called;

        public void onSettingsFetched() {
            called = true;
        }

        public void onSettingsUpdated() {
            called = true;
        }
    }

    @Test
    public void offlineNothingIsSentAndAToastSaysSo() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) BTF.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, code that asks ConnectivityManager sees the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SettingsListener listener = new SettingsListener();

        Settings.update(new Settings(false, false, false, false, 40), listener);
        // There is no answer to wait for, so the test sleeps a fixed time and then runs the main
        // looper, letting posted work show its toast.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(BTF.getContext().getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        assertFalse(listener.called);
        // The update sent a range of 40, but the server's record keeps its starting 10, so nothing
        // reached the server.
        assertEquals(10, user.range);
    }

    @Test
    public void anErrorAnswerShowsSomethingWentWrongAndNoSuccessCallback() throws Exception {
        SettingsListener listener = new SettingsListener();

        // This update is expected to come back as an error answer, as the assertions below
        // require.
        Settings.update(new Settings(true, true, true, true, 70), listener);

        TestServer.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(BTF.getContext().getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
        assertFalse(listener.called);
        // The failed answer touches neither the success callback nor the local settings cache, and
        // the server keeps range 10.
        assertNull(Settings.getSettings());
        assertEquals(10, user.range);
    }
}
