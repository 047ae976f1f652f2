/*
 * Drives the donation screens under Robolectric against BtfServer through TestServer. Each test
 * resets the app, creates Anna and Bruno, and seeds donations and bookings directly on the server.
 * It then logs one user in and either loads the lists with FetchDonationsTask or opens the tabs
 * panel. Helpers find a tab's RecyclerView by its fragment's "type" argument, locate cards by
 * description, answer the confirmation dialog and follow started intents into the next screen.
 * Server-side records such as booking fields show that each click reached the server, and the
 * Donation static lists show what the app reloaded.
 */
package eu.lanvolia.ict4g.btf;

import static eu.lanvolia.ict4g.btf.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import btfserver.BtfServer;
import eu.lanvolia.ict4g.btf.activities.CreateUpdateDonation;
import eu.lanvolia.ict4g.btf.activities.DonationDetailsActivity;
import eu.lanvolia.ict4g.btf.activities.DonationListActivity;
import eu.lanvolia.ict4g.btf.activities.TabsPanelActivity;
import eu.lanvolia.ict4g.btf.models.Donation;
import eu.lanvolia.ict4g.btf.server.FetchDonationsTask;

import java.time.LocalDate;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * RobolectricTestRunner runs the activities on the JVM; the main looper is idled by hand where
 * dialogs and the date picker post work.
 */
@RunWith(RobolectricTestRunner.class)
public class DonationsTest {

    /**
     * Two users, so each test can act as both supplier and collector.
     */
    private BtfServer.User anna;
    private BtfServer.User bruno;

    /**
     * Runs before every test, so each one gets a reset app and a newly made Anna and Bruno.
     */
    @Before
    public void setUp() throws Exception {
        TestServer.resetApp();
        anna = TestServer.newUser("Anna");
        bruno = TestServer.newUser("Bruno");
    }

    /**
     * Fixed when the class loads and used as a future date, so donations published with it show as
     * live; the expired list is seeded with yesterday instead.
     */
    private static final LocalDate IN_3_DAYS = LocalDate.now().plusDays(3);

    /** Logs the user in and loads the four lists, as the login screen does. */
    private static void loadAs(BtfServer.User user) throws Exception {
        TestServer.logIn(user);
        // A one-element array because the anonymous listener can only capture effectively final
        // locals; completion flips it.
        final boolean[] done = {false};
        new FetchDonationsTask(new FetchDonationsTask.FetchDonationsTaskListener() {
            public void onFetchDonationsTaskCompleted() {
                done[0] = true;
            }

            public void onFetchDonationsTaskProgress(int progress) {
            }
        }).execute();
        // Waits until the completion callback has set the flag, so the Donation lists are filled
        // before the caller reads them.
        TestServer.waitFor(() -> done[0]);
    }

    private static TabsPanelActivity panel() {
        // setup() drives the activity through create, start and resume, so its fragments and lists
        // exist before the test reads them.
        return Robolectric.buildActivity(TabsPanelActivity.class).setup().get();
    }

    /** The list of the panel's tab, or of a list screen, showing donations of that type. */
    private static RecyclerView list(android.support.v4.app.FragmentActivity activity, int type) {
        // Matches the fragment whose "type" argument equals the requested list type, for example
        // Donation.MY_LIVE; null entries in the fragment list are skipped.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.getArguments().getInt("type") == type) {
                return (RecyclerView) fragment.getView().findViewById(R.id.my_recycler_view);
            }
        }
        // Fails the test, rather than returning null, when no fragment of that type is attached.
        throw new AssertionError("no list of type " + type);
    }

    /**
     * Finds the donation's index in the app's list by description and returns the card bound at
     * that position.
     */
    private static View card(RecyclerView list, List<Donation> donations, String description) {
        return TestServer.card(list, TestServer.position(donations, description));
    }

    /**
     * Shared by confirm and waitForToast: the toast count taken before the dialog is answered, so
     * only a toast shown afterwards ends the wait.
     */
    private static int toastsBefore;

    /** Answers the confirmation dialog. */
    private static void confirm(boolean yes) {
        toastsBefore = ShadowToast.shownToastCount();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Checks that the dialog really is the confirmation before answering, so an earlier,
        // unrelated dialog would fail here.
        assertEquals(BTF.getContext().getString(R.string.are_you_sure), shadowOf(dialog).getTitle().toString());
        dialog.getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling runs what the button click posted to the main looper before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitForToast(int messageId) throws Exception {
        final String message = BTF.getContext().getString(messageId);
        // Waits for a new toast instead of reading the latest one at once, because the server
        // answers asynchronously.
        TestServer.waitFor(() -> ShadowToast.shownToastCount() > toastsBefore);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        // Takes the intent the previous screen started and checks its target class, then builds
        // that screen from it so its extras reach the new activity.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /** Opens the details screen by tapping the card's image. */
    private static DonationDetailsActivity details(TabsPanelActivity panel, int type, List<Donation> donations,
                                                   String description) {
        card(list(panel, type), donations, description).findViewById(R.id.product_type_bg).performClick();
        return open(panel, DonationDetailsActivity.class);
    }

    @Test
    public void panelTabsListTheDonationsAndPullToRefreshReloadsThem() throws Exception {
        // Seeds one donation per tab as seen by Bruno: Anna's unbooked apples, Anna's milk booked
        // by Bruno, Bruno's unbooked soup prepared today and Bruno's rice booked by Anna.
        TestServer.publish(anna, "apples", "fresh", IN_3_DAYS);
        TestServer.get().book(bruno, TestServer.publish(anna, "milk", "fresh", IN_3_DAYS), 1);
        BtfServer.Donation soupDonation = TestServer.publish(bruno, "soup", "cooked", LocalDate.now());
        TestServer.get().book(anna, TestServer.publish(bruno, "rice", "dried", IN_3_DAYS), 1);
        // Logs in without loading the lists, so the MY_LIVE tab starts empty until pull-to-refresh
        // fills it.
        TestServer.logIn(bruno);
        TabsPanelActivity panel = panel();
        TabLayout tabs = (TabLayout) panel.findViewById(R.id.tabs);
        assertEquals("Donations", tabs.getTabAt(0).getText());
        assertEquals("Bookings", tabs.getTabAt(1).getText());
        assertEquals("My donations", tabs.getTabAt(2).getText());
        assertEquals(0, list(panel, Donation.MY_LIVE).getAdapter().getItemCount());

        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) panel.findViewById(R.id.swipe_refresh_layout);
        // Reads the listener from SwipeRefreshLayout's private mListener field, so the refresh can
        // be triggered without a swipe gesture.
        final SwipeRefreshLayout.OnRefreshListener pullToRefresh = ReflectionHelpers.getField(swipe, "mListener");
        pullToRefresh.onRefresh();
        // The refreshing flag is set at once and cleared when the reload ends, which is what the
        // following wait relies on.
        assertTrue(swipe.isRefreshing());
        TestServer.waitFor(() -> !swipe.isRefreshing());

        View apples = card(list(panel, Donation.AVAILABLE_MADE_BY_OTHERS), Donation.getAvailableMadeByOthers(), "apples");
        // The title joins size, unit and description, so the seeded apples read "3 kg of apples".
        assertEquals("3 kg of apples", text(apples, R.id.title));
        assertEquals("EXPIRATION: " + Donation.getSdf().format(java.sql.Date.valueOf(IN_3_DAYS)), text(apples, R.id.expiration));
        // Cards of donations by others name the supplier in capitals; own unbooked cards hide that
        // line, and own booked cards name the collector.
        assertEquals("SUPPLIER: ANNA", text(apples, R.id.user));
        assertEquals("Book", text(apples, R.id.action));
        View milk = card(list(panel, Donation.BOOKED_BY_ME), Donation.getBookedByMe(), "milk");
        assertEquals("SUPPLIER: ANNA", text(milk, R.id.user));
        assertEquals("Unbook", text(milk, R.id.sub_action));
        View soup = card(list(panel, Donation.MY_LIVE), Donation.getMyLive(), "soup");
        // A cooked donation is labelled with its preparation date instead of an expiration.
        assertTrue(text(soup, R.id.expiration).startsWith("PREPARATION DATE: "));
        assertEquals(View.GONE, soup.findViewById(R.id.user).getVisibility());
        assertEquals("Edit", text(soup, R.id.action));
        View rice = card(list(panel, Donation.MY_LIVE), Donation.getMyLive(), "rice");
        assertEquals("COLLECTOR: ANNA", text(rice, R.id.user));
        assertEquals("Collect", text(rice, R.id.action));
        // The add button shows on the panel, unlike on the expired list screen.
        assertEquals(View.VISIBLE, panel.findViewById(R.id.fab).getVisibility());

        // the cards are bound anew: the one that hid its user line for the unbooked soup shows it now
        TestServer.get().book(anna, soupDonation, 1);
        pullToRefresh.onRefresh();
        TestServer.waitFor(() -> !swipe.isRefreshing());
        for (String booked : new String[] {"soup", "rice"}) {
            View card = card(list(panel, Donation.MY_LIVE), Donation.getMyLive(), booked);
            assertEquals(View.VISIBLE, card.findViewById(R.id.user).getVisibility());
            assertEquals("COLLECTOR: ANNA", text(card, R.id.user));
        }
    }

    /**
     * Opens the form as Anna through the panel's add button, so it comes up in create mode with
     * the "New donation" title.
     */
    private CreateUpdateDonation newDonationForm() {
        TestServer.logIn(anna);
        TabsPanelActivity panel = panel();
        panel.findViewById(R.id.fab).performClick();
        return open(panel, CreateUpdateDonation.class);
    }

    /** Picks the day in the date dialog that the expiration field opens. */
    private static void pickDate(CreateUpdateDonation form, LocalDate day) {
        // The expiration field opens a DatePickerDialog tagged "Datepickerdialog"; idling lets it
        // show before the lookup.
        form.findViewById(R.id.expiration).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) form.getFragmentManager().findFragmentByTag("Datepickerdialog");
        // The picker takes a zero-based month, so for March, getMonthValue() 3 is passed as 2.
        picker.onDayOfMonthSelected(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
        // Idles again so the date chosen with OK is written into the field before the caller reads
        // or submits it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void fill(CreateUpdateDonation form, String description, String parcelSize) {
        ((EditText) form.findViewById(R.id.description)).setText(description);
        ((EditText) form.findViewById(R.id.parcel_size)).setText(parcelSize);
    }

    private static String expirationError(CreateUpdateDonation form) {
        CharSequence error = ((EditText) form.findViewById(R.id.expiration)).getError();
        // Returns null when no error is set, so assertNull can confirm that validation passed.
        return error == null ? null : error.toString();
    }

    @Test
    public void publishSendsTheFormAndTheDonationIsListedForBothUsers() throws Exception {
        final CreateUpdateDonation form = newDonationForm();
        assertEquals("New donation", form.getTitle().toString());
        // Size 0 makes the first submit fail; unit index 2 is the spinner entry that later yields
        // "portions" in the title.
        fill(form, "pears", "0");
        ((Spinner) form.findViewById(R.id.unit)).setSelection(2);
        form.findViewById(R.id.fresh).performClick();
        assertTrue(text(form, R.id.product_type_description).startsWith("FRESH: "));
        pickDate(form, IN_3_DAYS);
        assertEquals(Donation.getSdf().format(java.sql.Date.valueOf(IN_3_DAYS)), text(form, R.id.expiration));

        // The first submit is refused: the size field shows the greater-than-0 error and the form
        // does not finish.
        form.findViewById(R.id.action).performClick();
        assertEquals(form.getString(R.string.must_be_an_greater_than_0),
                ((EditText) form.findViewById(R.id.parcel_size)).getError().toString());
        assertFalse(form.isFinishing());

        ((EditText) form.findViewById(R.id.parcel_size)).setText("4");
        form.findViewById(R.id.action).performClick();
        // The form finishing shows the server accepted the donation; the success toast is read
        // after it.
        TestServer.waitFor(form::isFinishing);
        assertEquals(form.getString(R.string.donation_created_success), ShadowToast.getTextOfLatestToast());
        Donation pears = Donation.getMyLive().get(TestServer.position(Donation.getMyLive(), "pears"));
        assertEquals("4 portions of pears", pears.getTitle());
        assertEquals("fresh", pears.getProductType());

        // Resets and loads as Bruno to show the donation reached the server and is listed for
        // another user; position serves as the assertion.
        TestServer.resetApp();
        loadAs(bruno);
        TestServer.position(Donation.getAvailableMadeByOthers(), "pears");
    }

    @Test
    public void aCookedDonationIsPreparedYesterdayOrToday() throws Exception {
        CreateUpdateDonation form = newDonationForm();
        fill(form, "lasagne", "2");
        String refused = form.getString(R.string.must_be_yesterday_or_today);

        // The date is checked on each submit: tomorrow and the day before yesterday both set the
        // same error.
        pickDate(form, LocalDate.now().plusDays(1));
        form.findViewById(R.id.action).performClick();
        assertEquals(refused, expirationError(form));
        pickDate(form, LocalDate.now().minusDays(2));
        form.findViewById(R.id.action).performClick();
        assertEquals(refused, expirationError(form));

        // Picks today, then clears by hand the error left on the field by the refused tries, so
        // the assertNull below shows that today passes.
        pickDate(form, LocalDate.now());
        ((EditText) form.findViewById(R.id.expiration)).setError(null);
        form.findViewById(R.id.action).performClick();
        assertNull(expirationError(form));
        TestServer.waitFor(form::isFinishing);

        // A second form checks the other accepted day, yesterday.
        form = newDonationForm();
        fill(form, "risotto", "2");
        pickDate(form, LocalDate.now().minusDays(1));
        form.findViewById(R.id.action).performClick();
        assertNull(expirationError(form));
        TestServer.waitFor(form::isFinishing);
    }

    @Test
    public void editFromTheCardAndFromTheDetailsScreen() throws Exception {
        TestServer.publish(anna, "cheese", "fresh", IN_3_DAYS);
        loadAs(anna);
        // The controller is kept so the panel can be paused and resumed later, after which the
        // card shows the edited title.
        ActivityController<TabsPanelActivity> panelController = Robolectric.buildActivity(TabsPanelActivity.class).setup();
        TabsPanelActivity panel = panelController.get();

        card(list(panel, Donation.MY_LIVE), Donation.getMyLive(), "cheese").findViewById(R.id.action).performClick();
        final CreateUpdateDonation form = open(panel, CreateUpdateDonation.class);
        assertEquals("Edit donation", form.getTitle().toString());
        assertEquals("cheese", text(form, R.id.description));
        // The form is prefilled from the card's donation, so the seeded size 3 appears as text.
        assertEquals("3", text(form, R.id.parcel_size));
        fill(form, "goat cheese", "5");
        form.findViewById(R.id.action).performClick();
        TestServer.waitFor(form::isFinishing);
        assertEquals(form.getString(R.string.donation_updated_success), ShadowToast.getTextOfLatestToast());
        panelController.pause().resume();
        assertEquals("5 kg of goat cheese", text(card(list(panel, Donation.MY_LIVE), Donation.getMyLive(), "goat cheese"), R.id.title));

        DonationDetailsActivity details = details(panel, Donation.MY_LIVE, Donation.getMyLive(), "goat cheese");
        details.findViewById(R.id.action).performClick();
        // The details screen starts the form for a result, so that result is handed back by hand
        // with receiveResult below.
        Intent edit = shadowOf(details).getNextStartedActivityForResult().intent;
        final CreateUpdateDonation detailsForm = Robolectric.buildActivity(CreateUpdateDonation.class, edit).setup().get();
        fill(detailsForm, "blue cheese", "5");
        detailsForm.findViewById(R.id.action).performClick();
        TestServer.waitFor(detailsForm::isFinishing);
        // Passes the form's result code and intent back to details, whose title then shows the
        // edit without reopening.
        shadowOf(details).receiveResult(edit, shadowOf(detailsForm).getResultCode(), shadowOf(detailsForm).getResultIntent());
        assertEquals("5 kg of blue cheese", text(details, R.id.title));
    }

    @Test
    public void detailsShowTheDonationItsSupplierOnTheMapAndItsButtons() throws Exception {
        TestServer.publish(anna, "yogurt", "fresh", IN_3_DAYS);
        loadAs(bruno);
        DonationDetailsActivity details = details(panel(), Donation.AVAILABLE_MADE_BY_OTHERS,
                Donation.getAvailableMadeByOthers(), "yogurt");

        assertEquals("3 kg of yogurt", text(details, R.id.title));
        assertEquals("Expiration", text(details, R.id.expiration_label));
        assertEquals(Donation.getSdf().format(java.sql.Date.valueOf(IN_3_DAYS)), text(details, R.id.expiration));
        assertEquals("Supplier", text(details, R.id.role));
        assertEquals("Anna", text(details, R.id.name));
        assertEquals(anna.email, text(details, R.id.email));
        assertEquals("Via Verdi 26, Trento", text(details, R.id.address));
        // Reads the map fragment's GoogleMap to check the camera and the single marker.
        GoogleMap map = ((MapFragment) details.getFragmentManager().findFragmentById(R.id.map)).getMap();
        // The camera target and the marker are compared with the same coordinates, within 1e-9.
        assertEquals(46.0665, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(11.1199, map.getCameraPosition().target.longitude, 1e-9);
        assertEquals(1, map.getMarkers().size());
        assertEquals(11.1199, map.getMarkers().get(0).getPosition().longitude, 1e-9);
        assertEquals("Book", text(details, R.id.action));
        // An unbooked donation by someone else offers only Book; the secondary button is hidden.
        assertEquals(View.GONE, details.findViewById(R.id.sub_action).getVisibility());
    }

    @Test
    public void bookFromTheCardAndFromTheDetailsAfterConfirming() throws Exception {
        BtfServer.Donation bread = TestServer.publish(anna, "bread", "dried", IN_3_DAYS);
        BtfServer.Donation pasta = TestServer.publish(anna, "pasta", "dried", IN_3_DAYS);
        loadAs(bruno);
        TabsPanelActivity panel = panel();

        card(list(panel, Donation.AVAILABLE_MADE_BY_OTHERS), Donation.getAvailableMadeByOthers(), "bread")
                .findViewById(R.id.action).performClick();
        // Answering no first shows that a declined dialog leaves the donation unbooked on the
        // server.
        confirm(false);
        // Nothing signals that no request was sent, so a short sleep gives any request time to
        // land before the check.
        Thread.sleep(200);
        assertNull(bread.booking);
        card(list(panel, Donation.AVAILABLE_MADE_BY_OTHERS), Donation.getAvailableMadeByOthers(), "bread")
                .findViewById(R.id.action).performClick();
        confirm(true);
        waitForToast(R.string.donation_booked_success);
        // bread.booking is the server's record, so this shows the request reached the server.
        assertEquals(bruno, bread.booking.collector);
        // The tab's adapter count equals the reloaded list, so the adapter was refreshed after the
        // booking.
        assertEquals(Donation.getAvailableMadeByOthers().size(), list(panel, Donation.AVAILABLE_MADE_BY_OTHERS).getAdapter().getItemCount());
        // The booked bread now shows on the Bookings tab with its supplier.
        assertEquals("SUPPLIER: ANNA", text(card(list(panel, Donation.BOOKED_BY_ME), Donation.getBookedByMe(), "bread"), R.id.user));

        DonationDetailsActivity details = details(panel, Donation.AVAILABLE_MADE_BY_OTHERS, Donation.getAvailableMadeByOthers(), "pasta");
        details.findViewById(R.id.action).performClick();
        confirm(true);
        waitForToast(R.string.donation_booked_success);
        assertEquals(bruno, pasta.booking.collector);
        // After booking, the details screen rebinds its buttons in place to Collect and Unbook.
        assertEquals("Collect", text(details, R.id.action));
        assertEquals("Unbook", text(details, R.id.sub_action));
        TestServer.position(Donation.getBookedByMe(), "pasta");
    }

    @Test
    public void unbookFromTheCardAndFromTheDetails() throws Exception {
        BtfServer.Donation eggs = TestServer.publish(anna, "eggs", "fresh", IN_3_DAYS);
        BtfServer.Donation flour = TestServer.publish(anna, "flour", "dried", IN_3_DAYS);
        TestServer.get().book(bruno, eggs, 1);
        TestServer.get().book(bruno, flour, 1);
        loadAs(bruno);
        TabsPanelActivity panel = panel();

        // On a booked card the secondary button is Unbook.
        card(list(panel, Donation.BOOKED_BY_ME), Donation.getBookedByMe(), "eggs").findViewById(R.id.sub_action).performClick();
        confirm(false);
        Thread.sleep(200);
        assertEquals(bruno, eggs.booking.collector);
        card(list(panel, Donation.BOOKED_BY_ME), Donation.getBookedByMe(), "eggs").findViewById(R.id.sub_action).performClick();
        confirm(true);
        waitForToast(R.string.booking_deleted_success);
        assertNull(eggs.booking);
        // Reading the title fails if eggs is missing, so this checks that the unbooked donation is
        // back in the available tab.
        text(card(list(panel, Donation.AVAILABLE_MADE_BY_OTHERS), Donation.getAvailableMadeByOthers(), "eggs"), R.id.title);

        DonationDetailsActivity details = details(panel, Donation.BOOKED_BY_ME, Donation.getBookedByMe(), "flour");
        details.findViewById(R.id.sub_action).performClick();
        confirm(true);
        waitForToast(R.string.booking_deleted_success);
        assertNull(flour.booking);
        // The details screen stays open and goes back to offering Book.
        assertEquals("Book", text(details, R.id.action));
    }

    @Test
    public void collectByTheCollectorAndByTheSupplier() throws Exception {
        BtfServer.Donation oranges = TestServer.publish(anna, "oranges", "fresh", IN_3_DAYS);
        BtfServer.Donation beans = TestServer.publish(anna, "beans", "dried", IN_3_DAYS);
        TestServer.get().book(bruno, oranges, 1);
        TestServer.get().book(bruno, beans, 1);
        loadAs(bruno);
        TabsPanelActivity panel = panel();

        card(list(panel, Donation.BOOKED_BY_ME), Donation.getBookedByMe(), "oranges").findViewById(R.id.action).performClick();
        confirm(false);
        Thread.sleep(200);
        // booking.open stays true until collection; the declined dialog must leave it so.
        assertTrue(oranges.booking.open);
        card(list(panel, Donation.BOOKED_BY_ME), Donation.getBookedByMe(), "oranges").findViewById(R.id.action).performClick();
        confirm(true);
        waitForToast(R.string.donation_collected_success);
        assertFalse(oranges.booking.open);
        assertEquals(Donation.getBookedByMe().size(), list(panel, Donation.BOOKED_BY_ME).getAdapter().getItemCount());
        // The collected oranges are now in Donation.getCollected, which position checks.
        TestServer.position(Donation.getCollected(), "oranges");

        // Switches to Anna to collect as supplier; her details screen names Bruno as the
        // collector.
        TestServer.resetApp();
        loadAs(anna);
        panel = panel();
        DonationDetailsActivity details = details(panel, Donation.MY_LIVE, Donation.getMyLive(), "beans");
        assertEquals("Collector", text(details, R.id.role));
        assertEquals("Bruno", text(details, R.id.name));
        details.findViewById(R.id.action).performClick();
        confirm(true);
        waitForToast(R.string.donation_collected_success);
        assertFalse(beans.booking.open);
        // Once collected, no action is left, so the details screen hides its main button.
        assertEquals(View.GONE, details.findViewById(R.id.action).getVisibility());
        TestServer.position(Donation.getCollected(), "beans");
    }

    @Test
    public void deleteFromTheCardAndFromTheDetails() throws Exception {
        TestServer.publish(anna, "jam", "dried", IN_3_DAYS);
        TestServer.publish(anna, "honey", "dried", IN_3_DAYS);
        loadAs(anna);
        TabsPanelActivity panel = panel();

        card(list(panel, Donation.MY_LIVE), Donation.getMyLive(), "jam").findViewById(R.id.sub_action).performClick();
        confirm(false);
        Thread.sleep(200);
        card(list(panel, Donation.MY_LIVE), Donation.getMyLive(), "jam").findViewById(R.id.sub_action).performClick();
        confirm(true);
        waitForToast(R.string.donation_deleted_success);
        // Only honey remains, both in the app's list and in the tab's adapter.
        assertEquals(1, Donation.getMyLive().size());
        assertEquals(1, list(panel, Donation.MY_LIVE).getAdapter().getItemCount());

        DonationDetailsActivity details = details(panel, Donation.MY_LIVE, Donation.getMyLive(), "honey");
        details.findViewById(R.id.sub_action).performClick();
        confirm(true);
        // Deleting from the details screen finishes that screen.
        TestServer.waitFor(details::isFinishing);
        assertEquals(0, Donation.getMyLive().size());
        // Reloading from the server shows the deletion was sent, not just applied to the local
        // list.
        loadAs(anna);
        assertEquals(0, Donation.getMyLive().size());
    }

    @Test
    public void expiredAndCollectedListsFromTheMenu() throws Exception {
        // Yesterday's date puts old milk among the expired donations.
        TestServer.publish(anna, "old milk", "fresh", LocalDate.now().minusDays(1));
        BtfServer.Donation melons = TestServer.publish(anna, "melons", "fresh", IN_3_DAYS);
        // book returns the booking, and closing it marks the melons as collected.
        TestServer.get().book(bruno, melons, 1).open = false;
        loadAs(anna);
        TabsPanelActivity panel = panel();

        shadowOf(panel).clickMenuItem(R.id.action_expired_donations);
        DonationListActivity expired = open(panel, DonationListActivity.class);
        assertEquals("Expired donations", expired.getTitle().toString());
        View oldMilk = card(list(expired, Donation.EXPIRED), Donation.getExpired(), "old milk");
        // Expired cards offer no action, and the list screen has no add button.
        assertEquals(View.GONE, oldMilk.findViewById(R.id.action).getVisibility());
        assertEquals(View.GONE, expired.findViewById(R.id.fab).getVisibility());

        shadowOf(panel).clickMenuItem(R.id.action_collected_donations);
        DonationListActivity collected = open(panel, DonationListActivity.class);
        assertEquals("Collected donations", collected.getTitle().toString());
        assertEquals("COLLECTOR: BRUNO", text(card(list(collected, Donation.COLLECTED), Donation.getCollected(), "melons"), R.id.user));

        // Seen by Bruno, the same collected melons name the supplier instead of the collector.
        TestServer.resetApp();
        loadAs(bruno);
        panel = panel();
        shadowOf(panel).clickMenuItem(R.id.action_collected_donations);
        collected = open(panel, DonationListActivity.class);
        assertEquals("SUPPLIER: ANNA", text(card(list(collected, Donation.COLLECTED), Donation.getCollected(), "melons"), R.id.user));
    }
}
