/*
 * Holds a booking as parsed by Gson from the server's JSON, and loads the two kinds of bookings
 * the app shows, attaching each one to a donation in the shared Donation lists.
 * fetchAllOnMyDonations links bookings made on the user's own donations to donation objects
 * already cached, so those lists must be filled first. fetchAllMine instead takes the donation
 * embedded in each booking and inserts it into the list that its type selects. Both report
 * completion through the first BookingsListener passed, if any.
 */
package eu.lanvolia.ict4g.btf.models;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;

import eu.lanvolia.ict4g.btf.server.BTFJsonObjectRequest;
import eu.lanvolia.ict4g.btf.server.VolleyUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Booking domain model
 */
public class Booking {

    private int id;
    /**
     * Number of parcels booked; Donation.book always requests 1.
     */
    private int parcels;
    private boolean open;
    private String description;
    /**
     * Donation embedded in the booking's JSON; the fetch methods read its type and id to place the
     * booking.
     */
    private Donation donation;
    private User collector;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getParcels() {
        return parcels;
    }

    public void setParcels(int parcels) {
        this.parcels = parcels;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Donation getDonation() {
        return donation;
    }

    public void setDonation(Donation donation) {
        this.donation = donation;
    }

    public User getCollector() {
        return collector;
    }

    public void setCollector(User collector) {
        this.collector = collector;
    }

    @Override
    public String toString() {
        return "Booking{" +
                "id=" + id +
                ", parcels=" + parcels +
                ", open=" + open +
                ", description='" + description + '\'' +
                ", donation=" + donation +
                ", collector=" + collector +
                '}';
    }

    /**
     * Callbacks fired after the matching fetch has finished updating the donation lists; each
     * fetch calls only its own method.
     */
    public static interface BookingsListener {
        void onBookingsOnMyDonationsFetched();

        void onMyBookingsFetched();
    }

    /**
     * Fetch bookings on my donations from server
     */
    public static void fetchAllOnMyDonations(final BookingsListener ...listeners) {
        // The callback runs only on a successful response, and the bookings are read from its
        // result array.
        BTFJsonObjectRequest.send(Request.Method.GET, "/bookings", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                final JSONArray bookingsJson = jsonObject.optJSONArray("result");
                List<Booking> bookings = VolleyUtils.parseList(bookingsJson, new TypeToken<List<Booking>>(){});
                // attach bookings on their donation cards
                for (Booking booking : bookings) {
                    // look the donation up in the list matching its type
                    Donation donation = Donation.find(booking.getDonation().getType(), booking.getDonation().getId());
                    // find scans only the cached list for the embedded donation's type. A booking
                    // whose donation is not cached there yet, for example because
                    // Donation.fetchMyDonations has not finished, is skipped without error.
                    if(donation != null){
                        donation.setBooking(booking);
                    }
                }
                // Only the first listener in the varargs is notified; calling with none skips the
                // callback.
                if(listeners.length > 0) {
                    listeners[0].onBookingsOnMyDonationsFetched();
                }
            }
        });
    }

    /**
     * Fetch my bookings from server and attach bookings to their donations cards
     */
    public static void fetchAllMine(final BookingsListener ...listeners) {
        BTFJsonObjectRequest.send(Request.Method.GET, "/my_bookings", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                final JSONArray bookingsJson = jsonObject.optJSONArray("result");
                List<Booking> bookings = VolleyUtils.parseList(bookingsJson, new TypeToken<List<Booking>>(){});
                // Batched updates are opened on the booked-by-me and collected lists and each is
                // closed after the loop, so these inserts are grouped.
                Donation.getBookedByMe().beginBatchedUpdates();
                Donation.getCollected().beginBatchedUpdates();

                // attach bookings on their donation cards
                for (Booking booking : bookings) {
                    // Unlike fetchAllOnMyDonations, the parsed donation is used as is and not
                    // looked up. It gets its booking before insertion, so its card can reach the
                    // booking id that Donation.unbook and Donation.collect put in their request
                    // paths.
                    final Donation donation = booking.getDonation();
                    donation.setBooking(booking);
                    // getType picks the list from the donation's own flags. For example, another
                    // user's donation with one open booking gives BOOKED_BY_ME, while live false,
                    // no open bookings and bookingsCount 1 gives COLLECTED.
                    Donation.getList(donation.getType()).insert(donation);
                }
                Donation.getBookedByMe().endBatchedUpdates();
                Donation.getCollected().endBatchedUpdates();
                if(listeners.length > 0) {
                    listeners[0].onMyBookingsFetched();
                }

            }
        });
    }

}
