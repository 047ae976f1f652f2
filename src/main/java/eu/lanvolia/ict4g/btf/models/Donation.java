/*
 * Models a food donation and keeps the app's cache of donations in five static sorted lists, one
 * for each type that getType derives from the live flag, the booking counts and the supplier.
 * Fetch methods fill those lists from the server. create, update, delete, book, unbook and collect
 * each send one request; when the response arrives they insert the server's copy into the list for
 * its new state, remove this instance from the old one and pass the removed position to a
 * listener. Equality and hash use only the id, and ordering uses the product date.
 */
package eu.lanvolia.ict4g.btf.models;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;

import eu.lanvolia.ict4g.btf.BTF;
import eu.lanvolia.ict4g.btf.R;
import eu.lanvolia.ict4g.btf.server.BTFJsonObjectRequest;
import eu.lanvolia.ict4g.btf.server.SortedList;
import eu.lanvolia.ict4g.btf.server.Unserialize;
import eu.lanvolia.ict4g.btf.server.VolleyUtils;
import eu.lanvolia.ict4g.btf.utils.Preferences;
import eu.lanvolia.ict4g.btf.utils.StringMapped;
import eu.lanvolia.ict4g.btf.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Donation implements Comparable<Donation> {

    /**
     * Type codes returned by getType; each selects one of the static lists through getList.
     */
    public static final int AVAILABLE_MADE_BY_OTHERS = 0; // available for booking but not mine
    public static final int BOOKED_BY_ME = 1;
    public static final int MY_LIVE = 2;
    public static final int EXPIRED = 3;
    public static final int COLLECTED = 4;

    @Unserialize
    private int id;
    private String description;
    /**
     * Quantity in unit; may be fractional, and the plural resource lookups truncate it to an int.
     */
    private float parcelSize;
    /**
     * getPluralized maps only "kg", "liters" and "portions", the keys listed in getUnits, and
     * returns an empty string for anything else.
     */
    private String unit;
    private Date productDate;
    private String productType;
    @Unserialize
    private String shareUrl;
    // indicates whether a donation is published or not
    @Unserialize
    private boolean live;
    // indicates the number of bookings on this donation
    @Unserialize
    private int bookingsCount;
    // tell if the current donation has open bookings
    @Unserialize
    private boolean hasOpenBookings;

    @Unserialize
    private User supplier;
    /**
     * Booking attached locally by the Booking fetches, book and collect; unbook and collect read
     * its id to build their request paths.
     */
    private Booking booking;


    public Donation() {

    }

    /**
     * Besides id and description, this sets a random product date, so instances built this way
     * sort in random order under compareTo.
     */
    public Donation(int id, String description) {
        this.id = id;
        this.description = description;
        this.productDate = randomDate();
    }

    /**
     * Picks a year from 1900 to 2010, then a day from 1 to that year's length (365 or 366); the
     * time of day stays the current one.
     */
    public Date randomDate() {
        GregorianCalendar gc = new GregorianCalendar();
        int year = randBetween(1900, 2010);
        gc.set(GregorianCalendar.YEAR, year);
        int dayOfYear = randBetween(1, gc.getActualMaximum(GregorianCalendar.DAY_OF_YEAR));
        gc.set(GregorianCalendar.DAY_OF_YEAR, dayOfYear);
        return gc.getTime();
    }

    /**
     * Math.random lies in [0, 1), so rounding gives every value from start to end inclusive, with
     * the two ends half as likely. For example, randBetween(1900, 2010) returns 1900 plus 0 to
     * 110.
     */
    public static int randBetween(int start, int end) {
        return start + (int) Math.round(Math.random() * (end - start));
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Joins the size, the lowercased plural unit, the "of" resource and the description. For
     * example, parcelSize 2 with unit "portions" gives "2 ", then the portions plural for 2, then
     * " ", the of string, " " and the description.
     */
    public String getTitle() {
        StringBuilder title = new StringBuilder();
        title.append(getFormattedParcelSize());
        title.append(" ").append(getPluralized(unit).toLowerCase()).append(" ");
        title.append(BTF.getContext().getString(R.string.of)).append(" ").append(description);
        return title.toString();
    }

    /**
     * A switch on a String throws NullPointerException for a null key; any unknown key leaves the
     * result empty, and getTitle then shows two spaces in a row.
     */
    public String getPluralized(String key) {
        String content = "";
        switch (key) {
            case "kg":
                content = Utils.getString(R.string.kg);
                break;

            case "portions":
                // getQuantityString chooses the plural form by locale rules from the truncated
                // size, so 1.5 portions uses the form for 1.
                content = BTF.getContext().getResources().getQuantityString(R.plurals.portionsPlural, (int) parcelSize);
                break;

            case "liters":
                content = BTF.getContext().getResources().getQuantityString(R.plurals.litersPlural, (int) parcelSize);
                break;

        }
        return content;
    }

    public String getFormattedParcelSize() {
        // When Utils.isInteger accepts the size, the decimal is dropped, so 3.0 prints as "3";
        // otherwise the float's own string is used, e.g. "2.5".
        return Utils.isInteger(getParcelSize()) ? "" + (int) getParcelSize() : "" + getParcelSize();
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public float getParcelSize() {
        return parcelSize;
    }

    public void setParcelSize(float parcelSize) {
        this.parcelSize = parcelSize;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public Date getProductDate() {
        return productDate;
    }

    public String getProductDateFormatted() {
        return sdf.format(productDate);
    }

    public void setProductDate(Date productDate) {
        this.productDate = productDate;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public int getBookingsCount() {
        return bookingsCount;
    }

    public void setBookingsCount(int bookingsCount) {
        this.bookingsCount = bookingsCount;
    }

    public boolean getHasOpenBookings() {
        return hasOpenBookings;
    }

    public void setHasOpenBookings(boolean hasOpenBookings) {
        this.hasOpenBookings = hasOpenBookings;
    }

    public User getSupplier() {
        return supplier;
    }

    public void setSupplier(User supplier) {
        this.supplier = supplier;
    }

    public Booking getBooking() {
        return booking;
    }

    public void setBooking(Booking booking) {
        this.booking = booking;
    }

    /**
     * Compares the supplier's id with the user id stored in Preferences; supplier must not be
     * null.
     */
    public boolean isMine() {
        return getSupplier().getId() == Preferences.getUserId();
    }

    /**
     * Available means published with no bookings at all, open or closed.
     */
    public boolean isAvailable() {
        return this.live && !this.hasOpenBookings && this.bookingsCount == 0;
    }

    /**
     * Booked means exactly one booking and that it is still open; the live flag is not checked.
     */
    public boolean isBooked() {
        return hasOpenBookings && bookingsCount == 1;
    }

    /**
     * Collected means unpublished with exactly one booking, none open; expired means unpublished
     * and never booked.
     */
    public boolean isCollected() {
        return !live && !hasOpenBookings && bookingsCount == 1;
    }

    public boolean isExpired() {
        return !live && !hasOpenBookings && bookingsCount == 0;
    }

    @Override
    public String toString() {
        return "Donation{" +
                "id=" + id +
                ", description='" + description + '\'' +
                ", parcelSize=" + parcelSize +
                ", unit='" + unit + '\'' +
                ", productDate=" + productDate +
                ", productType='" + productType + '\'' +
                ", shareUrl='" + shareUrl + '\'' +
                ", live=" + live +
                ", bookingsCount=" + bookingsCount +
                ", hasOpenBookings=" + hasOpenBookings +
                ", supplier=" + supplier +
                '}';
    }

    /**
     * Ascending by product date; productDate must be set on both donations.
     */
    @Override
    public int compareTo(Donation another) {
        // sort ascending by product date
        return productDate.compareTo(another.getProductDate());
    }

    /**
     * Hash and equality use only the id, so a copy freshly parsed from a response equals the
     * cached object with the same id, whatever its other fields hold.
     */
    @Override
    public int hashCode() {
        return getId();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Donation && getId() == ((Donation) o).getId();
    }

    /**
     * Serializes this donation with the shared Gson instance and wraps it under a "donation" key,
     * the body create and update send. If the JSON conversion throws, the stack trace is printed
     * and an object without that key is returned.
     */
    private JSONObject toJson(){
        JSONObject request = new JSONObject();
        try {
            request.put("donation", new JSONObject(VolleyUtils.getGson().toJson(this)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  request;
    }

    public interface DonationsListener {
        void onDonationsMadeByOthersFetched();

        void onMyDonationsFetched();
    }

    public interface CreateUpdateDonationListener {
        void onDonationCreated(Donation donation);

        void onDonationUpdated(Donation donation);
    }

    /**
     * removedPosition is the value returned by delete on the donation's old list.
     */
    public interface DonationListener {
        void onDonationBooked(Donation donation, int removedPosition);

        void onDonationUnbooked(Donation donation, int removedPosition);

        void onDonationCollected(Donation donation, int removedPosition);

        void onDonationDeleted(Donation donation, int removedPosition);
    }


    /*
    * GLOBAL DONATIONS LISTS
    * */

    private static List<StringMapped> units = new ArrayList<>();
    /**
     * Filled on first use by getUnits and getProductTypes.
     */
    private static List<StringMapped> productTypes = new ArrayList<>();
    /**
     * Shared formatter used by getProductDateFormatted and exposed through getSdf.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALIAN);

    // my expired donations
    private static SortedList<Donation> myExpiredDonations = new SortedList<>();
    /**
     * Donations that getType marks COLLECTED, whether the user supplied them or booked them.
     */
    private static SortedList<Donation> collectedDonations = new SortedList<>();

    // my total live donations, no matter if are available for booking or not, no matter if are booked or not
    private static SortedList<Donation> myLiveDonations = new SortedList<>();

    // available donations made by other users
    private static SortedList<Donation> availableDonationsMadeByOthers = new SortedList<>();

    // donations booked by me
    private static SortedList<Donation> donationsBookedByMe = new SortedList<>();

    public static SimpleDateFormat getSdf() {
        return sdf;
    }

    public static SortedList<Donation> getMyLive() {
        return myLiveDonations;
    }

    public static SortedList<Donation> getCollected() {
        return collectedDonations;
    }

    public static SortedList<Donation> getExpired() {
        return myExpiredDonations;
    }

    public static SortedList<Donation> getBookedByMe() {
        return donationsBookedByMe;
    }

    public static SortedList<Donation> getAvailableMadeByOthers() {
        return availableDonationsMadeByOthers;
    }

    /**
     * Maps a type code to its list; any other value returns null.
     */
    public static SortedList<Donation> getList(int type) {
        switch (type) {
            case AVAILABLE_MADE_BY_OTHERS:
                return getAvailableMadeByOthers();
            case BOOKED_BY_ME:
                return getBookedByMe();
            case MY_LIVE:
                return getMyLive();
            case EXPIRED:
                return getExpired();
            case COLLECTED:
                return getCollected();
        }
        return null;
    }

    /**
     * Sends each donation to the list its own getType picks, so one response can fill several
     * lists.
     */
    private static void addAll(List<Donation> donations) {
        for (Donation donation : donations) {
            Donation.getList(donation.getType()).insert(donation);
        }
    }

    /**
     * Find a donation in vector by its type and id
     *
     * @param type       of donation that determine what list to look for a donation
     * @param donationId of donation that id to find
     */
    public static Donation find(int type, int donationId) {
        // Linear scan of one list, returning the first donation with that id, or null when none
        // matches.
        for (Donation donation : Donation.getList(type)) {
            if (donation.getId() == donationId) {
                return donation;
            }
        }
        return null;
    }

    public int getType() {
        // Checks run in order. Collected comes first, whoever the supplier is; then ownership
        // splits live (MY_LIVE) from not live (EXPIRED); other users' donations are BOOKED_BY_ME
        // when booked, else AVAILABLE_MADE_BY_OTHERS. For example, live false, no open bookings
        // and bookingsCount 0 gives EXPIRED when mine, and AVAILABLE_MADE_BY_OTHERS for the same
        // donation from another user.
        return isCollected() ? COLLECTED : isMine() ? isLive() ? MY_LIVE : EXPIRED : isBooked() ? BOOKED_BY_ME : AVAILABLE_MADE_BY_OTHERS;
    }

    /**
     * Empties all five cached lists. The fetch methods only insert, so cached donations missing
     * from a new response stay until cleared here.
     */
    public static void clearAll() {
        Donation.getAvailableMadeByOthers().clear();
        Donation.getBookedByMe().clear();
        Donation.getMyLive().clear();
        Donation.getCollected().clear();
        Donation.getExpired().clear();
    }

    /**
     * Fetch my donations from server
     */
    public static void fetchMyDonations(final DonationsListener... listeners) {
        // The three lists batched here are the ones getType gives for the user's own donations:
        // MY_LIVE, EXPIRED and COLLECTED. Each begin is closed by an end after addAll.
        BTFJsonObjectRequest.send(Request.Method.GET, "/my_donations", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                final JSONArray myDonationsJson = jsonObject.optJSONArray("result");
                getMyLive().beginBatchedUpdates();
                getCollected().beginBatchedUpdates();
                getExpired().beginBatchedUpdates();
                addAll(VolleyUtils.<Donation>parseList(myDonationsJson, new TypeToken<List<Donation>>() {
                }));
                getMyLive().endBatchedUpdates();
                getCollected().endBatchedUpdates();
                getExpired().endBatchedUpdates();
                // Only the first listener is notified, after the batches are closed.
                if (listeners.length > 0) {
                    listeners[0].onMyDonationsFetched();
                }

            }
        });
    }

    public static void fetchDonationsMadeByOthers(final DonationsListener... listeners) {
        BTFJsonObjectRequest.send(Request.Method.GET, "/donations", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                final JSONArray donationsMadeByOthersJson = jsonObject.optJSONArray("result");
                // Only the available list is batched, even though addAll places each donation by
                // its own getType.
                getAvailableMadeByOthers().beginBatchedUpdates();
                addAll(VolleyUtils.<Donation>parseList(donationsMadeByOthersJson, new TypeToken<List<Donation>>() {
                }));
                getAvailableMadeByOthers().endBatchedUpdates();
                if (listeners.length > 0) {
                    listeners[0].onDonationsMadeByOthersFetched();
                }
            }
        });
    }

    public void create(final CreateUpdateDonationListener ...listeners) {
        // POSTs the toJson body. The donation returned by the server, not this instance, is
        // inserted into the live list and passed to the listener.
        BTFJsonObjectRequest.send(Request.Method.POST, "/donations", toJson(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                final JSONObject donationJson = jsonObject.optJSONObject("result");
                final Donation donation = VolleyUtils.getGson().fromJson(donationJson.toString(), Donation.class);
                getMyLive().insert(donation);
                if(listeners.length > 0) {
                    listeners[0].onDonationCreated(donation);
                }
            }
        });
    }

    public void update(final CreateUpdateDonationListener ...listeners) {
        // PUTs to this donation's id path; the parsed copy from the response is inserted into the
        // live list and handed to onDonationUpdated.
        BTFJsonObjectRequest.send(Request.Method.PUT, "/donations/" + getId(), toJson(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                final JSONObject donationJson = jsonObject.optJSONObject("result");
                final Donation donation = VolleyUtils.getGson().fromJson(donationJson.toString(), Donation.class);
                getMyLive().insert(donation);
                if(listeners.length > 0) {
                    listeners[0].onDonationUpdated(donation);
                }
            }
        });
    }

    public void delete(final Donation.DonationListener listener) {
        BTFJsonObjectRequest.send(Request.Method.DELETE, "/donations/" + getId(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // remove donation from global live list
                final int removedPosition = getMyLive().delete(Donation.this);
                if (listener != null) {
                    listener.onDonationDeleted(Donation.this, removedPosition);
                }
            }
        });
    }

    public void book(final DonationListener listener) {
        // The request body is {"booking":{"parcels":1}}; on JSONException the trace is printed and
        // whatever was built is still sent.
        JSONObject request = new JSONObject();
        try {
            JSONObject bookingJson = new JSONObject();
            bookingJson.put("parcels", 1);
            request.put("booking", bookingJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        BTFJsonObjectRequest.send(Request.Method.POST, "/donations/" + getId() + "//bookings", request, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                final JSONObject resultJson = jsonObject.optJSONObject("result");
                final Booking booking = VolleyUtils.getGson().fromJson(resultJson.toString(), Booking.class);
                // The booked donation is the server's copy embedded in the booking, so that copy
                // is inserted and reported, while this instance is what gets removed from the
                // available list.
                final Donation donation = booking.getDonation();
                donation.setBooking(booking);
                getBookedByMe().insert(donation);
                final int removedPosition = getAvailableMadeByOthers().delete(Donation.this);
                if (listener != null) {
                    listener.onDonationBooked(donation, removedPosition);
                }
            }
        });
    }

    public void unbook(final Donation.DonationListener listener) {
        // A booking must be attached, as set by Booking.fetchAllMine or by book on the copy it
        // inserts; its id forms the request path.
        final Booking booking = getBooking();
        BTFJsonObjectRequest.send(Request.Method.DELETE, "/bookings/" + booking.getId(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // The released donation arrives under result.donation; that copy goes back into
                // the available list, and this instance leaves the booked list.
                final JSONObject donationJSON = jsonObject.optJSONObject("result").optJSONObject("donation");
                final Donation donation = VolleyUtils.getGson().fromJson(donationJSON.toString(), Donation.class);
                getAvailableMadeByOthers().insert(donation);
                final int removedPosition = getBookedByMe().delete(Donation.this);
                if (listener != null) {
                    listener.onDonationUnbooked(donation, removedPosition);
                }
            }
        });
    }

    public void collect(final DonationListener listener) {
        // Like unbook, this needs an attached booking, whose id goes into the collect path.
        final Booking booking = getBooking();
        BTFJsonObjectRequest.send(Request.Method.POST, "/bookings/" + booking.getId() + "/collect", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // The collected booking arrives under result.booking with its donation embedded;
                // that donation gets the booking and joins the collected list.
                final JSONObject bookingJSON = jsonObject.optJSONObject("result").optJSONObject("booking");
                final Booking booking = VolleyUtils.getGson().fromJson(bookingJSON.toString(), Booking.class);
                // set booking related to the donation
                final Donation donation = booking.getDonation();
                donation.setBooking(booking);
                getCollected().insert(donation);
                // remove donation from my live list or from the booked list
                final int removedPosition;
                // isMine is checked on this instance: the supplier's own donation leaves the live
                // list, and a donation the user booked leaves the booked-by-me list.
                if (isMine()) {
                    removedPosition = getMyLive().delete(Donation.this);
                } else {
                    removedPosition = getBookedByMe().delete(Donation.this);
                }
                if (listener != null) {
                    listener.onDonationCollected(donation, removedPosition);
                }
            }
        });
    }

    public static List<StringMapped> getUnits() {
        // Built on the first call and reused; the returned list is the shared static one, so any
        // change a caller makes persists for every later caller.
        if (units.isEmpty()) {
            units.add(new StringMapped(R.string.kg, "kg"));
            units.add(new StringMapped(R.string.liters, "liters"));
            units.add(new StringMapped(R.string.portions, "portions"));
        }
        return units;
    }

    public static List<StringMapped> getProductTypes() {
        // Same lazy fill as getUnits. Each entry pairs a label resource and a key with an active
        // and a disabled drawable.
        if (productTypes.isEmpty()) {
            productTypes.add(new StringMapped(R.string.cooked, "cooked", R.drawable.cooked_active, R.drawable.cooked_disabled));
            productTypes.add(new StringMapped(R.string.dried, "dried", R.drawable.dried_active, R.drawable.dried_disabled));
            productTypes.add(new StringMapped(R.string.fresh, "fresh", R.drawable.fresh_active, R.drawable.fresh_disabled));
            productTypes.add(new StringMapped(R.string.frozen, "frozen", R.drawable.frozen_active, R.drawable.frozen_disabled));
        }
        return productTypes;
    }

}
