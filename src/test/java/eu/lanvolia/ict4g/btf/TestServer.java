/*
 * The server starts lazily on the first call to get and is then shared by every test class in the
 * run, so data from earlier tests stays on it. Tests call resetApp first, then make users with
 * newUser, store a login with logIn and add donations with publish. waitFor and waitForStarted
 * poll while running the main looper, and the view helpers lay out lists and read text.
 */
package eu.lanvolia.ict4g.btf;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import btfserver.BtfServer;
import eu.lanvolia.ict4g.btf.models.Donation;
import eu.lanvolia.ict4g.btf.models.Settings;
import eu.lanvolia.ict4g.btf.models.User;
import eu.lanvolia.ict4g.btf.utils.Preferences;

import java.io.IOException;
import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Test helper: the replacement server started once on the port the app's settings name, fresh
 * users on it, a clean app state before each test, and waiting for the server's answers.
 */
public class TestServer {

    /**
     * Every user from newUser gets this password, so tests can type it at the login.
     */
    public static final String PASSWORD = "secret1";
    /**
     * Counter that keeps each new user's email and phone unique on the shared server.
     */
    private static final AtomicInteger users = new AtomicInteger();
    private static BtfServer server;

    /**
     * Synchronized so only one server is ever started; a failure to start becomes an unchecked
     * exception that fails the calling test.
     */
    public static synchronized BtfServer get() {
        if (server == null) {
            try {
                server = new BtfServer(BtfServer.APP_TOKEN, "stubs/server/places.tsv").start(8089);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** Logged out, with no cached user, settings or lists. */
    public static void resetApp() {
        get();
        Preferences.destroyAllInformation();
        User.destroy();
        Settings.destroy();
        Donation.clearAll();
    }

    public static BtfServer.User newUser(String name) throws Exception {
        // With name "Anna" and a counter of 4, the email's local part becomes anna4 and the phone
        // ends in 004.
        int n = users.incrementAndGet();
        return get().register(name, name.toLowerCase() + n + "@btf.test", "0461 00" + n, PASSWORD, "Via Verdi 26, Trento");
    }

    public static void logIn(BtfServer.User user) {
        Preferences.saveUserInformation(user.id, user.token);
    }

    public static BtfServer.Donation publish(BtfServer.User supplier, String description, String productType, LocalDate date)
            throws Exception {
        // Every donation is 3 kg, carrying the given description and product type.
        return get().publish(supplier, description, 3, "kg", date, productType);
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        // The condition is checked before each wait, so a condition that is already true returns
        // at once. Otherwise the main looper runs, so answers posted to it are handled, for up to
        // 10 seconds.
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                fail("no answer in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Waits for the activity to start another one, and returns that intent. */
    public static Intent waitForStarted(final Activity activity) throws Exception {
        final Intent[] started = new Intent[1];
        // getNextStartedActivity consumes the intent, so it is kept in an array the lambda may
        // write to.
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** A finger's tap: down and up on the view's centre. */
    public static void tap(View view) {
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 10 ms after the down, both at the centre, and the looper then runs
        // the resulting click.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Where the donation with that description stands in the list; the server is shared by all tests. */
    public static int position(List<Donation> donations, String description) {
        for (int i = 0; i < donations.size(); i++) {
            if (donations.get(i).getDescription().equals(description)) {
                return i;
            }
        }
        // Throws an AssertionError, so a missing donation fails the test.
        throw new AssertionError(description + " not listed");
    }

    /** The list's card at that position, once the list is laid out. */
    public static View card(RecyclerView list, int position) {
        // A RecyclerView creates view holders only after measure and layout. The fixed 480 by 4000
        // size lays out the rows that fit, and a position beyond them finds no holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of the TextView with that id inside the view. */
    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        // Searches the window's whole view tree.
        return text(activity.getWindow().getDecorView(), id);
    }
}
