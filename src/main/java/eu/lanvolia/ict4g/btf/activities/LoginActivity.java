/*
 * Runs the start-up flow. The login button sends the typed email and password through User.login,
 * and its callback stores the user id and token in Preferences, then starts FetchDonationsTask
 * behind a progress dialog that cannot be cancelled. The task reports progress into that dialog;
 * on completion the dialog closes, the tabs panel opens and this screen finishes. When Preferences
 * already reports a login, onCreate starts the load at once without waiting for the form. A failed
 * login only shows a toast and leaves the form open for another try.
 */
package eu.lanvolia.ict4g.btf.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import eu.lanvolia.ict4g.btf.R;
import eu.lanvolia.ict4g.btf.models.User;
import eu.lanvolia.ict4g.btf.server.FetchDonationsTask;
import eu.lanvolia.ict4g.btf.utils.Preferences;
import eu.lanvolia.ict4g.btf.utils.Utils;

/**
 * The launcher screen. It logs the user in, stores the login, then loads the donations and opens
 * the panel. With a stored login it goes straight to the load.
 */
public class LoginActivity extends BaseActivity implements User.LoginListener, FetchDonationsTask.FetchDonationsTaskListener {

    private EditText mEmailTxt;
    private EditText mPasswordTxt;
    /**
     * Created anew by each fetchDonations call, and the task callbacks write to it, so they must
     * only run after fetchDonations has shown it.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        mEmailTxt = (EditText) findViewById(R.id.email);
        mPasswordTxt = (EditText) findViewById(R.id.password);

        Button login = (Button) findViewById(R.id.login);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User.login(mEmailTxt.getText().toString(), mPasswordTxt.getText().toString(), LoginActivity.this);
            }
        });

        findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.startActivity(LoginActivity.this, RegistrationActivity.class);
            }
        });

        if (Preferences.isLogged()) {
            fetchDonations();
        }
    }

    private void fetchDonations() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setTitle(getString(R.string.loading_donations));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        new FetchDonationsTask(this).execute();
    }

    @Override
    public void onLoggedIn(int userId, String authenticationToken) {
        Preferences.saveUserInformation(userId, authenticationToken);
        fetchDonations();
    }

    @Override
    public void onLoginFailed() {
        Utils.shortToast(this, R.string.login_failed);
    }

    @Override
    public void onFetchDonationsTaskProgress(int progress) {
        mProgressDialog.setProgress(progress);
    }

    @Override
    public void onFetchDonationsTaskCompleted() {
        mProgressDialog.dismiss();
        Utils.startActivity(this, TabsPanelActivity.class);
        // Finishing takes the login screen off the back stack, so Back from the panel does not
        // return to it.
        finish();
    }
}
