/*
 * Builds click handlers for the delete, book, unbook and collect buttons on donation cards. Each
 * handler first shows a yes/no confirmation dialog, and only the Yes button runs the matching
 * Donation method. The caller's DonationListener is passed through, so it hears about the result
 * once the server answers. Both showConfirm overloads end in the same AlertDialog builder; the int
 * one resolves its string resource first.
 */
package eu.lanvolia.ict4g.btf.listeners;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;

import eu.lanvolia.ict4g.btf.R;
import eu.lanvolia.ict4g.btf.models.Donation;
import eu.lanvolia.ict4g.btf.utils.Utils;

/**
 * Common donation buttons listeners
 * <p/>
 * Computes actions for buttons common in donation cards
 */
public class DonationButtonsListener {

    /**
     * The returned listener captures context, listener and donation, so the dialog and the later
     * delete act on the donation the card held when the listener was made. listener may be null,
     * because Donation.delete checks it before calling back.
     */
    public static View.OnClickListener getDeleteListener(final Context context, final Donation.DonationListener listener, final Donation donation) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirm(context, R.string.delete_donation_confirmation,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Runs only on Yes; Donation.delete then sends the request and
                                // reports through listener when the response arrives.
                                donation.delete(listener);
                            }
                        });
            }
        };
    }

    public static View.OnClickListener getBookListener(final Context context, final Donation.DonationListener listener, final Donation donation) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The message is built as HTML: the title line in bold, then a blank line and the
                // responsibility notice, i.e. <b>[you_are_booking]
                // [title]</b><br/><br/>[take_off_responsability]. Html.fromHtml turns it into
                // styled text for the dialog.
                final StringBuilder msg = new StringBuilder();
                msg.append("<b>").append(Utils.getString(R.string.you_are_booking)).append(" ").append(donation.getTitle()).append("</b>");
                msg.append("<br/>").append("<br/>").append(Utils.getString(R.string.take_off_responsability));

                // Calls the CharSequence overload directly, since the message is already styled
                // text and not a resource id.
                showConfirm(context, Html.fromHtml(msg.toString()),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                donation.book(listener);
                            }
                        });
            }
        };
    }

    public static View.OnClickListener getUnbookListener(final Context context, final Donation.DonationListener listener, final Donation donation) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirm(context, R.string.unbook_donation_confirmation,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The unbook request path uses the booking attached to this
                                // donation, so the card's donation must carry one.
                                donation.unbook(listener);
                            }
                        });
            }
        };
    }

    public static View.OnClickListener getCollectListener(final Context context, final Donation.DonationListener listener, final Donation donation) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirm(context, R.string.collect_donation_confirmation, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Donation.collect also reads the attached booking's id, and on success
                        // removes the donation from the live or booked list depending on who
                        // supplied it.
                        donation.collect(listener);
                    }
                });
            }
        };
    }

    /**
     * No is given a null handler, so it only dismisses the dialog and no Donation method runs.
     */
    private static void showConfirm(Context context, CharSequence message,
                                    DialogInterface.OnClickListener clickListener) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.are_you_sure)
                .setMessage(message)
                .setPositiveButton(R.string.yes, clickListener)
                .setNegativeButton(R.string.no, null).show();
    }

    /**
     * Resolves the resource id through the given context and delegates, so both variants share the
     * same title and buttons.
     */
    private static void showConfirm(Context context, int messageId,
                                    DialogInterface.OnClickListener clickListener) {
        showConfirm(context, context.getString(messageId), clickListener);
    }

}
