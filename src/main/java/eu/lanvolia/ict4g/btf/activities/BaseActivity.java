package eu.lanvolia.ict4g.btf.activities;

import android.support.v7.app.AppCompatActivity;

/**
 * The AppCompatActivity that the app's screens share.
 */
public class BaseActivity extends AppCompatActivity {
}
