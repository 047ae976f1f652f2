/*
 * Fills in the registration form, reached from the login screen's register button, and checks both
 * its own rules and what a good sign-up does. Rules such as matching passwords and the terms box
 * are checked before anything is sent, so those tests see an error or toast at once. A valid form
 * is sent to the test server. The new account is then proved by a real login through User.login.
 * The address field suggests places from the server's place list as the user types.
 */
package eu.lanvolia.ict4g.btf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.CheckBox;
import android.widget.EditText;

import eu.lanvolia.ict4g.btf.activities.LoginActivity;
import eu.lanvolia.ict4g.btf.activities.RegistrationActivity;
import eu.lanvolia.ict4g.btf.models.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    private RegistrationActivity form;

    @Before
    public void setUp() {
        TestServer.resetApp();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.register).performClick();
        Intent started = shadowOf(login).getNextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), started.getComponent().getClassName());
        // The form is built with window focus, as it has when shown on a device.
        form = Robolectric.buildActivity(RegistrationActivity.class, started).setup().windowFocusChanged(true).get();
    }

    private void type(int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    @Test
    public void registerChecksTheFormThenCreatesAUserWhoCanLogIn() throws Exception {
        type(R.id.name, "Giulia");
        type(R.id.email, "giulia@btf.test");
        type(R.id.phone, "0461 123456");
        type(R.id.address, "Piazza Duomo 1, Trento");
        type(R.id.password, "secret1");
        type(R.id.password_confirmation, "secret2");
        // A touch sequence rather than performClick, so the box is toggled the way a finger would
        // toggle it.
        TestServer.tap(form.findViewById(R.id.terms_chk));
        assertTrue(((CheckBox) form.findViewById(R.id.terms_chk)).isChecked());

        form.findViewById(R.id.sign_up).performClick();
        Thread.sleep(200);
        assertEquals(form.getString(R.string.must_be_equal_to_password),
                ((EditText) form.findViewById(R.id.password_confirmation)).getError().toString());
        // No toast means the mismatch stopped the sign-up before any request was sent.
        assertNull(ShadowToast.getLatestToast());

        type(R.id.password_confirmation, "secret1");
        form.findViewById(R.id.sign_up).performClick();
        TestServer.waitFor(form::isFinishing);
        assertEquals(form.getString(R.string.registration_executed_with_success), ShadowToast.getTextOfLatestToast());

        // Holds 0 while waiting, -1 on failure and the user id on success; it is an array because
        // the listener can't assign a local variable.
        final int[] loggedUser = {0};
        User.login("giulia@btf.test", "secret1", new User.LoginListener() {
            public void onLoggedIn(int userId, String authenticationToken) {
                loggedUser[0] = userId;
            }

            public void onLoginFailed() {
                loggedUser[0] = -1;
            }
        });
        TestServer.waitFor(() -> loggedUser[0] != 0);
        // A value above 0 is a user id, so the login succeeded.
        assertTrue(loggedUser[0] > 0);
    }

    @Test
    public void theTermsBoxIsRequired() {
        type(R.id.name, "Ivo");
        type(R.id.email, "ivo@btf.test");
        type(R.id.phone, "0461 654321");
        type(R.id.address, "Via Verdi 26, Trento");
        type(R.id.password, "secret1");
        type(R.id.password_confirmation, "secret1");

        form.findViewById(R.id.sign_up).performClick();

        // The terms check runs at once on click, with no request, so no waiting is needed.
        assertEquals(form.getString(R.string.please_accept_terms_and_policies), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    @Test
    public void typingAnAddressSuggestsPlacesAndPickingOneFillsTheField() throws Exception {
        final AutoCompleteTextView address = (AutoCompleteTextView) form.findViewById(R.id.address);
        // the window manager shows the app's window, as on a device (Robolectric leaves it hidden)
        ReflectionHelpers.setField(ReflectionHelpers.getField(address, "mAttachInfo"), "mWindowVisibility", View.VISIBLE);
        address.requestFocus();

        address.setText("tren");

        // The suggestions arrive from the server, so the test waits until the adapter holds both
        // matching places.
        TestServer.waitFor(() -> address.getAdapter().getCount() == 2);
        assertEquals("Piazza Duomo 1, Trento", address.getAdapter().getItem(0));
        assertEquals("Via Verdi 26, Trento", address.getAdapter().getItem(1));
        assertTrue(address.isPopupShowing());
        ((ListPopupWindow) ReflectionHelpers.getField(address, "mPopup")).performItemClick(1);
        assertEquals("Via Verdi 26, Trento", address.getText().toString());
    }
}
