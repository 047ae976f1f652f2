/*
 * Edits the user's settings: four switches named after donation states and a distance range in km.
 * Values come from the cached Settings. When none is cached, Settings.fetch runs behind a progress
 * dialog and onSettingsFetched fills the views. The seek bar holds the range minus 5, so
 * setRangeValueText, fillFields and the save handler each convert by 5. Saving builds a new
 * Settings for Settings.update, and onSettingsUpdated shows a toast and closes the screen.
 */
package eu.lanvolia.ict4g.btf.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import eu.lanvolia.ict4g.btf.R;
import eu.lanvolia.ict4g.btf.models.Settings;
import eu.lanvolia.ict4g.btf.utils.Utils;

public class SettingsActivity extends BaseActivity implements Settings.SettingsListener {

    private SeekBar mRangeBar;
    private TextView mRangeValueTxt;
    private Switch mPublishedSw;
    private Switch mBookedSw;
    private Switch mRetractedSw;
    private Switch mCollectedSw;
    /**
     * Set only on the fetch path, and dismissed in onSettingsFetched.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        mRangeBar = (SeekBar) findViewById(R.id.range);
        mRangeValueTxt = (TextView) findViewById(R.id.range_value);
        mPublishedSw = (Switch) findViewById(R.id.published);
        mBookedSw = (Switch) findViewById(R.id.booked);
        mRetractedSw = (Switch) findViewById(R.id.retracted);
        mCollectedSw = (Switch) findViewById(R.id.collected);

        if(Settings.getSettings() != null) {
            fillFields();
        } else {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setTitle(getString(R.string.please_wait_data_loading));
            mProgressDialog.show();
            Settings.fetch(this);
        }

        mRangeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Also fires for the programmatic setProgress in fillFields, so the label follows
                // both drags and loaded values.
                setRangeValueText(progress);
            }
        });

        Button save = (Button) findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding 5 undoes the bar's offset: progress 0 saves a range of 5 km and progress
                // 20 saves 25 km.
                Settings newSettings = new Settings(
                        mPublishedSw.isChecked(), mBookedSw.isChecked(), mRetractedSw.isChecked(),
                        mCollectedSw.isChecked(), mRangeBar.getProgress() + 5
                );

                Settings.update(newSettings, SettingsActivity.this);
            }
        });
    }

    private void setRangeValueText(int range) {
        // For example, progress 10 shows a bold "15" followed by "km" and the lowercased resource
        // text.
        mRangeValueTxt.setText(Html.fromHtml("<b>" + (range + 5) + "</b> km " + getString(R.string.from_donations_shown).toLowerCase()));
    }

    @Override
    public void onSettingsFetched() {
        mProgressDialog.dismiss();
        fillFields();
    }

    @Override
    public void onSettingsUpdated() {
        Utils.shortToast(this, R.string.settings_updated_success);
        finish();
    }

    private void fillFields() {
        Settings settings = Settings.getSettings();

        // A stored range of 30 sets progress 25. ProgressBar clamps values outside 0..max, so a
        // range below 5 would show as progress 0.
        mRangeBar.setProgress(settings.getRange() - 5);
        // The label is set explicitly because setProgress fires no change event when the value is
        // unchanged. For example, a stored range of 5 gives progress 0, which is already the bar's
        // value.
        setRangeValueText(mRangeBar.getProgress());
        mPublishedSw.setChecked(settings.isPublished());
        mBookedSw.setChecked(settings.isBooked());
        mRetractedSw.setChecked(settings.isRetracted());
        mCollectedSw.setChecked(settings.isCollected());
    }
}
