/*
 * Shows a list of donations as cards in a RecyclerView, one card per list entry.
 * onCreateViewHolder inflates a blank card, and onBindViewHolder fills in the title, product image
 * and date line. It then uses the donation's type to pick, through the setFor… helpers, which
 * buttons and which user line the card shows. Book, collect, unbook and delete clicks come from
 * DonationButtonsListener, which gets the context as a DonationListener when the context
 * implements it, or null otherwise. The list is kept by reference, so the owner changes it and
 * then calls a notify method to redraw.
 */
package eu.lanvolia.ict4g.btf.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import eu.lanvolia.ict4g.btf.BTF;
import eu.lanvolia.ict4g.btf.R;
import eu.lanvolia.ict4g.btf.activities.CreateUpdateDonation;
import eu.lanvolia.ict4g.btf.activities.DonationDetailsActivity;
import eu.lanvolia.ict4g.btf.listeners.DonationButtonsListener;
import eu.lanvolia.ict4g.btf.models.Donation;
import eu.lanvolia.ict4g.btf.utils.Utils;

import java.text.DateFormat;
import java.util.List;

public class DonationAdapter extends RecyclerView.Adapter<DonationAdapter.ViewHolder> {
    protected Context mContext;
    protected List<Donation> mDonations;
    protected DateFormat expirationSdf = DateFormat.getDateInstance(DateFormat.LONG);
    /**
     * Stays null unless the constructor finds the context implements DonationListener; it is
     * handed on as is to every DonationButtonsListener factory.
     */
    private Donation.DonationListener listener = null;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public CardView mCardView;

        public ViewHolder(CardView v) {
            super(v);
            mCardView = v;
        }
    }

    public DonationAdapter(Context context, List<Donation> myDataset) {
        mContext = context;
        mDonations = myDataset;
        if(mContext instanceof Donation.DonationListener) {
            listener = (Donation.DonationListener) mContext;
        }
    }

    @Override
    public DonationAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.donation_card, parent, false);

        ViewHolder vh = new ViewHolder((CardView) v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The type is read once here because the image click listener below captures it, rather
        // than reading it again at click time.
        final Donation donation = mDonations.get(position);
        final int type = donation.getType();


        final View view = holder.mCardView;

        final TextView titleTxt = (TextView) view.findViewById(R.id.title);
        final TextView expirationTxt = (TextView) view.findViewById(R.id.expiration);
        final ImageView productTypeBg = (ImageView) view.findViewById(R.id.product_type_bg);
        final TextView userTxt = (TextView) view.findViewById(R.id.user);

        final Button actionBtn = (Button) view.findViewById(R.id.action);
        final Button subActionBtn = (Button) view.findViewById(R.id.sub_action);


        titleTxt.setText(donation.getTitle());

        // The drawable is looked up by name from the lower-cased product type, so a product type
        // of "Cooked" loads the drawable resource named "cooked".
        productTypeBg.setImageDrawable(ContextCompat.getDrawable(BTF.getContext(), Utils.getIdentifier(donation.getProductType().toLowerCase(), "drawable")));
        // Tapping the product image opens the details screen with the same "type" and
        // "donation_id" keys that the edit button uses.
        productTypeBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putInt("type", type);
                args.putInt("donation_id", donation.getId());
                Utils.startActivity(mContext, DonationDetailsActivity.class, args);
            }
        });

        String expirationLabel;

        // Case-insensitive, like the drawable lookup above: "Cooked" gets the preparation date label.
        if(donation.getProductType().equalsIgnoreCase("cooked")) {
            expirationLabel = Utils.getString(R.string.preparation_date);
        } else {
            expirationLabel = Utils.getString(R.string.expiration);
        }
        // The whole string is upper-cased, tag included, and Html.fromHtml matches tag names
        // without regard to case, so the date is still bold: for example "EXPIRATION: <B>…</B>".
        String expirationContent = (expirationLabel + ": <b>" + donation.getProductDateFormatted() + "</b>").toUpperCase();
        expirationTxt.setText(Html.fromHtml(expirationContent));

        // An expired card shows no user or buttons; a collected one hides the buttons and shows the
        // other party. A recycled card may come with views hidden by its last donation: each
        // starts visible.
        userTxt.setVisibility(View.VISIBLE);
        actionBtn.setVisibility(View.VISIBLE);
        subActionBtn.setVisibility(View.VISIBLE);
        // A type that matches no case leaves the three views visible, with the text and listeners
        // the card already had.
        switch (type) {
            case Donation.AVAILABLE_MADE_BY_OTHERS: setForAvailableMadeByOthers(actionBtn, subActionBtn, userTxt, donation); break;
            case Donation.BOOKED_BY_ME: setForBookedByMe(actionBtn, subActionBtn, userTxt, donation); break;
            case Donation.MY_LIVE: setForMyLive(actionBtn, subActionBtn, userTxt, donation); break;
            case Donation.EXPIRED: userTxt.setVisibility(View.GONE); hideButtons(actionBtn, subActionBtn); break;
            // On a collected donation the owner sees who collected it and everyone else sees the
            // supplier; neither gets buttons.
            case Donation.COLLECTED: {
                hideButtons(actionBtn, subActionBtn);
                if(donation.isMine()) {
                    showCollector(userTxt, donation);
                } else {
                    showSupplier(userTxt, donation);
                }
                break;
            }
        }
    }

    private void hideButtons(Button actionBtn, Button subActionBtn) {
        actionBtn.setVisibility(View.GONE);
        subActionBtn.setVisibility(View.GONE);
    }

    private void showCollector(TextView userTxt, Donation donation) {
        // A donation without a booking shows a fixed placeholder instead of a name.
        if(donation.getBooking() != null) {
            showUser(userTxt, mContext.getString(R.string.collector), donation.getBooking().getCollector().getName());
        } else {
            userTxt.setText("COLLECTOR: NULL");
        }
    }

    private void hideUser(TextView userTxt) {
        userTxt.setVisibility(View.GONE);
    }

    private void showSupplier(TextView userTxt, Donation donation) {
        showUser(userTxt, mContext.getString(R.string.supplier), donation.getSupplier().getName());
    }

    private void showUser(TextView userTxt, String role, String userName) {
        // Same upper-case and bold format as the date line, e.g. role "Supplier" and name "Anna"
        // give "SUPPLIER: <B>ANNA</B>".
        userTxt.setText(Html.fromHtml((role + ": <b>" + userName + "</b>").toUpperCase()));
    }

    /**
     * Shared by the booked branch of setForMyLive and by setForBookedByMe, so both show the same
     * collect label and handler.
     */
    private void prepareCollectBtn(Button actionBtn, final Donation donation) {
        actionBtn.setText(mContext.getString(R.string.collect));
        actionBtn.setOnClickListener(DonationButtonsListener.getCollectListener(mContext, listener, donation));
    }

    private void setForMyLive(Button actionBtn, Button subActionBtn, TextView userTxt, final Donation donation) {
        // If the user's own donation is booked, the card offers only collect and names the
        // collector. If it is not booked, it offers edit and delete and hides the user line.
        if(donation.isBooked()) {
            prepareCollectBtn(actionBtn, donation);
            subActionBtn.setVisibility(View.GONE);
            showCollector(userTxt, donation);
        } else {
            actionBtn.setText(mContext.getString(R.string.edit));
            // Edit opens CreateUpdateDonation with the donation's type and id, reading the type at
            // click time.
            actionBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle args = new Bundle();
                    args.putInt("type", donation.getType());
                    args.putInt("donation_id", donation.getId());
                    Utils.startActivity(mContext, CreateUpdateDonation.class, args);
                }
            });
            subActionBtn.setText(mContext.getString(R.string.delete));
            subActionBtn.setOnClickListener(DonationButtonsListener.getDeleteListener(mContext, listener, donation));
            hideUser(userTxt);
        }
    }

    /**
     * Someone else's available donation can only be booked; the card shows its supplier.
     */
    private void setForAvailableMadeByOthers(Button actionBtn, Button subActionBtn, TextView userTxt, Donation donation) {
        actionBtn.setText(mContext.getString(R.string.book));
        actionBtn.setOnClickListener(DonationButtonsListener.getBookListener(mContext, listener, donation));

        subActionBtn.setVisibility(View.GONE);
        showSupplier(userTxt, donation);
    }

    /**
     * A donation this user booked can be collected or unbooked; the supplier is shown so the user
     * knows whom to meet.
     */
    private void setForBookedByMe(Button actionBtn, Button subActionBtn, TextView userTxt, Donation donation) {
        prepareCollectBtn(actionBtn, donation);

        subActionBtn.setText(mContext.getString(R.string.unbook));
        subActionBtn.setOnClickListener(DonationButtonsListener.getUnbookListener(mContext, listener, donation));
        showSupplier(userTxt, donation);
    }

    @Override
    public int getItemCount() {
        // Reads the list size at call time, so changes to the shared list count once the adapter
        // is notified.
        return mDonations.size();
    }
}
