/*
 * Feeds three tabs to a pager from three fragments made by the caller, with titles taken from
 * string resources. getCount fixes the tab count at three, and getItem and getPageTitle map
 * positions 0, 1 and 2 to the same tabs. getItemPosition reports every page as unchanged, so
 * notifyDataSetChanged does not replace the pages already in place.
 */
package eu.lanvolia.ict4g.btf.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import eu.lanvolia.ict4g.btf.BTF;
import eu.lanvolia.ict4g.btf.R;
import eu.lanvolia.ict4g.btf.activities.TabsPanelActivity;

public class TabsFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private Fragment mDonationsFrag;
    private Fragment mBookingsFrag;
    private Fragment mMyDonationsFrag;
    private TabsPanelActivity mTabsPanelActivity;

    /**
     * The pager shows these same fragment instances rather than building new ones.
     */
    public TabsFragmentPagerAdapter(TabsPanelActivity tabsPanelActivity, FragmentManager fm, Fragment donationsFrag, Fragment bookingsFrag, Fragment myDonationsFrag) {
        super(fm);

        this.mDonationsFrag = donationsFrag;
        this.mBookingsFrag = bookingsFrag;
        this.mMyDonationsFrag = myDonationsFrag;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title;

        switch (position) {
            case 0: {
                title = BTF.getContext().getString(R.string.donations);
                break;
            }
            case 1: {
                title = BTF.getContext().getString(R.string.bookings);
                break;
            }
            case 2: {
                title = BTF.getContext().getString(R.string.my_donations);
                break;
            }
            // Positions outside 0–2 get an empty title.
            default: title = ""; break;
        }

        return title;
    }

    @Override
    public int getItemPosition(Object object) {

        // With POSITION_UNCHANGED, a data-set change never makes the pager destroy and recreate a
        // tab's fragment.
        return POSITION_UNCHANGED;
    }

    @Override
    public Fragment getItem(int index) {

        Fragment fragment;

        switch (index) {
            case 0: {
                fragment = mDonationsFrag;
                break;
            }
            case 1: {
                fragment = mBookingsFrag;
                break;
            }
            case 2: {
                fragment = mMyDonationsFrag;
                break;
            }
            // getCount keeps the pager within 0–2, so this null branch is not reached through
            // normal paging.
            default: fragment = null; break;
        }

        return fragment;
    }
}
