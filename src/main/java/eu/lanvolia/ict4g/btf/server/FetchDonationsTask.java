/*
 * Loads donation and booking data through four requests and reports progress and completion to one
 * listener. execute clears the cached donations and starts two donation fetches side by side; each
 * donation callback then starts its matching booking fetch, so every booking request runs after
 * its donation request. Each of the four callbacks counts one step, and completion is checked only
 * in the booking callbacks, one of which is always the last to arrive.
 */
package eu.lanvolia.ict4g.btf.server;

import eu.lanvolia.ict4g.btf.models.Booking;
import eu.lanvolia.ict4g.btf.models.Donation;
import eu.lanvolia.ict4g.btf.utils.DLog;

public class FetchDonationsTask implements Donation.DonationsListener, Booking.BookingsListener {
    /**
     * The counters are never reset, so each execute call needs a fresh task instance.
     */
    int requestsNeeded = 4;
    int requestsDone = 0;

    private FetchDonationsTaskListener listener;

    public FetchDonationsTask(FetchDonationsTaskListener listener) {
        this.listener = listener;
    }

    public void execute() {
        Donation.clearAll();
        Donation.fetchMyDonations(this);
        Donation.fetchDonationsMadeByOthers(this);
    }

    @Override
    public void onMyDonationsFetched() {
        DLog.e("MY LIVE DONATIONS", Donation.getMyLive().toString());
        DLog.e("COLLECTED DONATIONS", Donation.getCollected().toString());
        DLog.e("MY EXPIRED DONATIONS", Donation.getExpired().toString());

        notifyProgress();
        Booking.fetchAllOnMyDonations(this);
    }

    @Override
    public void onDonationsMadeByOthersFetched() {
        DLog.e("AVAILABLE DONATIONS MADE BY OTHERS", Donation.getAvailableMadeByOthers().toString());
        DLog.e("COLLECTED DONATIONS", Donation.getCollected().toString());
        DLog.e("BOOKED DONATIONS MADE BY OTHERS", Donation.getBookedByMe().toString());

        notifyProgress();
        Booking.fetchAllMine(this);
    }

    @Override
    public void onMyBookingsFetched() {
        notifyProgress();
        finishIfCompleted();
    }

    @Override
    public void onBookingsOnMyDonationsFetched() {
        notifyProgress();
        finishIfCompleted();
    }

    private void notifyProgress() {
        // Pre-increments, then multiplies by 100/4 = 25, giving 25, 50, 75 and 100; with integer
        // division a count of 3 would end at 99, not 100.
        int progress = ++requestsDone*(100/requestsNeeded);
        listener.onFetchDonationsTaskProgress(progress);
    }

    private void finishIfCompleted() {
        if (requestsDone == requestsNeeded) {
            listener.onFetchDonationsTaskCompleted();
        }
    }

    public interface FetchDonationsTaskListener {
        void onFetchDonationsTaskCompleted();
        void onFetchDonationsTaskProgress(int progress);
    }
}
