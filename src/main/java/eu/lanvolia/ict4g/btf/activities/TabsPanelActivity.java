/*
 * Main panel shown after login: three tabbed donation lists (available from others, booked by me,
 * my live) in a ViewPager, plus a menu for profile, settings, collected or expired lists, credits
 * and logout. The three fragments are kept in fields so donation callbacks can update the right
 * list. A removal is passed on as notifyItemRemoved with its position, and where a donation moves
 * between tabs the receiving list is refreshed. All three lists reload on every resume and
 * whenever a fragment calls onRefreshListsRequested.
 */
package eu.lanvolia.ict4g.btf.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import eu.lanvolia.ict4g.btf.BTF;
import eu.lanvolia.ict4g.btf.R;
import eu.lanvolia.ict4g.btf.adapters.TabsFragmentPagerAdapter;
import eu.lanvolia.ict4g.btf.fragments.DonationsListFragment;
import eu.lanvolia.ict4g.btf.models.Donation;
import eu.lanvolia.ict4g.btf.models.Settings;
import eu.lanvolia.ict4g.btf.models.User;
import eu.lanvolia.ict4g.btf.utils.Preferences;
import eu.lanvolia.ict4g.btf.utils.Utils;

/**
 * Extends AppCompatActivity directly rather than BaseActivity, unlike the other screens.
 */
public class TabsPanelActivity extends AppCompatActivity implements Donation.DonationListener, DonationsListFragment.DonationListFragmentListener {

    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private TabsFragmentPagerAdapter mTabsFragmentAdapter;

    private DonationsListFragment mAvailableMadeByOthersFrag;
    private DonationsListFragment mBookedByMeFrag;
    private DonationsListFragment mMyLiveFrag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.panel);

        // Zero elevation removes the action bar's shadow.
        getSupportActionBar().setElevation(0f);

        mAvailableMadeByOthersFrag = new DonationsListFragment();
        Bundle b1 = new Bundle();
        b1.putInt("type", Donation.AVAILABLE_MADE_BY_OTHERS);
        mAvailableMadeByOthersFrag.setArguments(b1);

        mBookedByMeFrag = new DonationsListFragment();
        Bundle b2 = new Bundle();
        b2.putInt("type", Donation.BOOKED_BY_ME);
        mBookedByMeFrag.setArguments(b2);

        mMyLiveFrag = new DonationsListFragment();
        Bundle b3 = new Bundle();
        b3.putInt("type", Donation.MY_LIVE);
        mMyLiveFrag.setArguments(b3);

        // The fragments are passed in list-type order.
        mTabsFragmentAdapter = new TabsFragmentPagerAdapter(this, getSupportFragmentManager(),
                mAvailableMadeByOthersFrag, mBookedByMeFrag, mMyLiveFrag);

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        // With three pages, a limit of 2 keeps every page's fragment alive from any position, so
        // none is destroyed while swiping.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(mTabsFragmentAdapter);

        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        mTabLayout.setTabTextColors(getResources().getColorStateList(R.color.tabs_text_colors));
        // setupWithViewPager builds the tabs from the adapter and keeps tab selection and swiping
        // in step.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Shared by the two list cases, each of which builds a fresh Bundle carrying the list
        // type.
        Bundle args;

        switch (item.getItemId()) {

            case R.id.action_profile:
                Utils.startActivity(this, ProfileActivity.class);
                break;
            case R.id.action_settings:
                Utils.startActivity(this, SettingsActivity.class);
                break;
            case R.id.action_collected_donations:
                args = new Bundle();
                args.putInt("type", Donation.COLLECTED);
                Utils.startActivity(this, DonationListActivity.class, args);
                break;
            case R.id.action_expired_donations:
                args = new Bundle();
                args.putInt("type", Donation.EXPIRED);
                Utils.startActivity(this, DonationListActivity.class, args);
                break;
            case R.id.action_credits:
                Utils.startActivity(this, CreditsActivity.class);
                break;
            case R.id.action_logout:
                // Stored preferences and the cached user and settings are cleared before the login
                // screen opens. finish() then removes this panel from the back stack.
                Preferences.destroyAllInformation();
                User.destroy();
                Settings.destroy();
                // The toast uses the application context, which stays valid after this activity
                // finishes.
                Utils.shortToast(BTF.getContext(), getString(R.string.goodbye));
                Utils.startActivity(this, LoginActivity.class);
                finish();
                break;
        }

        // Handled items still fall through to the superclass and return its result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation first. Only "yes" runs the inherited back handling; "no" has
        // a null listener and just dismisses the dialog.
        new AlertDialog.Builder(this)
                .setTitle(R.string.are_you_sure)
                .setMessage(R.string.the_application_will_be_closed)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // The qualified super call reaches the inherited onBackPressed from inside
                        // the anonymous listener instead of calling this override again.
                        TabsPanelActivity.super.onBackPressed();
                    }
                })
                .setNegativeButton(R.string.no, null).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here makes changes made on screens opened from the menu show up on return.
        refreshLists();
    }

    private void refreshLists() {
        mAvailableMadeByOthersFrag.refreshList();
        mBookedByMeFrag.refreshList();
        mMyLiveFrag.refreshList();
    }

    @Override
    public void onRefreshListsRequested() {
        refreshLists();
    }

    @Override
    public void onDonationDeleted(Donation donation, int removedPosition) {
        Utils.shortToast(this, R.string.donation_deleted_success);
        // Deletion affects only the my-live list, and removedPosition is the index the caller
        // removed.
        mMyLiveFrag.notifyItemRemoved(removedPosition);
    }

    @Override
    public void onDonationBooked(Donation donation, int removedPosition) {
        Utils.shortToast(this, R.string.donation_booked_success);
        // Booking moves the donation: its row is removed from the available list by position, and
        // the booked list reloads to include it.
        mAvailableMadeByOthersFrag.notifyItemRemoved(removedPosition);
        mBookedByMeFrag.refreshList();
    }

    @Override
    public void onDonationCollected(Donation donation, int removedPosition) {
        Utils.shortToast(this, R.string.donation_collected_success);

        if(donation.isMine()) {
            mMyLiveFrag.notifyItemRemoved(removedPosition);
        } else {
            mBookedByMeFrag.notifyItemRemoved(removedPosition);
        }
    }

    @Override
    public void onDonationUnbooked(Donation donation, int removedPosition) {
        Utils.shortToast(this, R.string.booking_deleted_success);
        // The reverse of booking: the row leaves the booked list and the available list reloads to
        // show the donation again.
        mBookedByMeFrag.notifyItemRemoved(removedPosition);
        mAvailableMadeByOthersFrag.refreshList();
    }
}
