/*
 * Shows a single donation list screen. It reads the list type from the launching intent and sets
 * the title for the expired or collected list. It then hosts a list fragment that receives that
 * same type as its argument.
 */
package eu.lanvolia.ict4g.btf.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import eu.lanvolia.ict4g.btf.R;
import eu.lanvolia.ict4g.btf.fragments.DonationsListFragment;
import eu.lanvolia.ict4g.btf.models.Donation;

public class DonationListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.donation_list);

        // getExtras() must be non-null and carry a "type" int; TabsPanelActivity sends EXPIRED or
        // COLLECTED. Any other value keeps the default title.
        int listType = getIntent().getExtras().getInt("type");

        if(listType == Donation.EXPIRED) {
            this.setTitle(this.getString(R.string.expired_donations));
        } else if(listType == Donation.COLLECTED) {
            this.setTitle(this.getString(R.string.collected_donations));
        }

        // The type is forwarded under the same "type" key, so the fragment reads it the same way
        // this activity did.
        Bundle fragmentBundle = new Bundle();
        fragmentBundle.putInt("type", listType);

        DonationsListFragment frag = new DonationsListFragment();
        frag.setArguments(fragmentBundle);

        FragmentManager fm = getSupportFragmentManager();
        // Using replace() keeps a single list fragment in the frame, even when onCreate runs again
        // after the activity is recreated.
        fm.beginTransaction().replace(R.id.frame, frag).commit();
    }
}
