/*
 * Drives the login screen against the test server and checks where each path leads. Each test
 * starts from TestServer.resetApp, so no stored login or cached model carries over from an earlier
 * test. The server itself persists, along with the users and donations other tests made on it.
 * Four paths are checked: a good login, a wrong password, a login already held in Preferences, and
 * the panel's logout. Each is judged by what the app stores, which screen it starts and what it
 * shows.
 */
package eu.lanvolia.ict4g.btf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import btfserver.BtfServer;
import eu.lanvolia.ict4g.btf.activities.LoginActivity;
import eu.lanvolia.ict4g.btf.activities.TabsPanelActivity;
import eu.lanvolia.ict4g.btf.models.Donation;
import eu.lanvolia.ict4g.btf.models.Settings;
import eu.lanvolia.ict4g.btf.models.User;
import eu.lanvolia.ict4g.btf.server.BTFJsonObjectRequest;
import eu.lanvolia.ict4g.btf.utils.Preferences;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        TestServer.resetApp();
    }

    /**
     * Asserts that the intent targets the panel, then builds the panel from that same intent so it
     * starts as the app asked.
     */
    private static TabsPanelActivity openPanel(Intent started) {
        assertEquals(TabsPanelActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(TabsPanelActivity.class, started).setup().get();
    }

    @Test
    public void logInLoadsTheDonationsAndOpensThePanel() throws Exception {
        BtfServer.User supplier = TestServer.newUser("Anna");
        BtfServer.User collector = TestServer.newUser("Bruno");
        // Anna publishes and Bruno logs in, so the apples count as a donation made by others,
        // which is the list the panel's first tab shows.
        TestServer.publish(supplier, "apples", "fresh", LocalDate.now().plusDays(3));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        ((EditText) login.findViewById(R.id.email)).setText(collector.email);
        ((EditText) login.findViewById(R.id.password)).setText(TestServer.PASSWORD);
        login.findViewById(R.id.login).performClick();

        // The click only sends the request; waitForStarted runs the main looper until the answer
        // is handled and the panel has been started.
        TabsPanelActivity panel = openPanel(TestServer.waitForStarted(login));
        assertTrue(login.isFinishing());
        assertEquals(collector.id, Preferences.getUserId());
        Fragment available = panel.getSupportFragmentManager().getFragments().get(0);
        RecyclerView list = (RecyclerView) available.getView().findViewById(R.id.my_recycler_view);
        // The server is shared by all tests, so the list may hold other tests' donations; the
        // apples are found by description rather than assumed to be first.
        int apples = TestServer.position(Donation.getAvailableMadeByOthers(), "apples");
        assertEquals(Donation.getAvailableMadeByOthers().size(), list.getAdapter().getItemCount());
        // TestServer.publish always offers 3 kg, so the card title reads "3 kg of apples".
        assertEquals("3 kg of apples", TestServer.text(TestServer.card(list, apples), R.id.title));
    }

    @Test
    public void aWrongPasswordKeepsTheLoginScreen() throws Exception {
        BtfServer.User user = TestServer.newUser("Carla");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        ((EditText) login.findViewById(R.id.email)).setText(user.email);
        ((EditText) login.findViewById(R.id.password)).setText("wrong");
        login.findViewById(R.id.login).performClick();

        // Waiting for the toast shows that the failed answer has come back; only after that does
        // the absence of a started activity mean anything.
        TestServer.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(login.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(Preferences.isLogged());
        // getNextStartedActivity returns null when nothing was started, so the app is still on the
        // login screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aStoredLoginGoesOnToThePanel() throws Exception {
        BtfServer.User user = TestServer.newUser("Dario");
        TestServer.publish(user, "soup", "cooked", LocalDate.now());
        // Storing the id and token directly stands for an earlier login, so the login screen
        // should move on without any typing.
        TestServer.logIn(user);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        openPanel(TestServer.waitForStarted(login));
        // Dario published the soup himself, so it appears in his own live list and not among
        // donations by others.
        assertEquals("soup", Donation.getMyLive().get(0).getDescription());
    }

    @Test
    public void logOutForgetsTheUserAndShowsTheLogin() throws Exception {
        BtfServer.User user = TestServer.newUser("Elisa");
        TestServer.logIn(user);
        // Both caches are filled and waited for first, so the null checks after logout prove they
        // were cleared and not merely never loaded.
        Settings.fetch();
        User.fetch();
        TestServer.waitFor(() -> Settings.getSettings() != null && User.getUser() != null);
        TabsPanelActivity panel = Robolectric.buildActivity(TabsPanelActivity.class).setup().get();

        shadowOf(panel).clickMenuItem(R.id.action_logout);

        assertFalse(Preferences.isLogged());
        assertNull(User.getUser());
        assertNull(Settings.getSettings());
        assertTrue(panel.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(panel).getNextStartedActivity().getComponent().getClassName());
        // A freshly built request shows whether stored credentials still go into the URL; after
        // logout the user_credentials marker must be gone.
        String url = new BTFJsonObjectRequest(0, "/settings", null, null, null).getUrl();
        assertFalse(url, url.contains("user_credentials"));
    }
}
