/*
 * Lets the signed-in user view and edit their name, email, phone and address. The fields are
 * filled from the cached User. When no user is cached, a progress dialog is shown and User.fetch
 * calls back onUserFetched, which dismisses the dialog and fills the fields. Saving runs the
 * required-field check and passes the four texts to User.update. Its onUserUpdated callback shows
 * a toast and closes the screen.
 */
package eu.lanvolia.ict4g.btf.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import eu.lanvolia.ict4g.btf.R;
import eu.lanvolia.ict4g.btf.adapters.PlacesAutoCompleteAdapter;
import eu.lanvolia.ict4g.btf.models.User;
import eu.lanvolia.ict4g.btf.utils.Utils;

public class ProfileActivity extends BaseActivity implements User.ManageUserListener, User.FetchUserListener {

    private EditText mNameTxt;
    private EditText mEmailTxt;
    private EditText mPhoneTxt;
    private AutoCompleteTextView mAddressTxt;
    private TextView mAddressNotEditable;
    /**
     * Created only on the fetch path in onCreate, so it stays null when the user was already
     * cached.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile);

        mNameTxt = (EditText) findViewById(R.id.name);
        mEmailTxt = (EditText) findViewById(R.id.email);
        mPhoneTxt = (EditText) findViewById(R.id.phone);
        mAddressTxt = (AutoCompleteTextView) findViewById(R.id.address);
        mAddressNotEditable = (TextView) findViewById(R.id.address_not_editable);

        // Address suggestions come from a places adapter that uses the platform's one-line list
        // item layout.
        mAddressTxt.setAdapter(new PlacesAutoCompleteAdapter(this, android.R.layout.simple_list_item_1));

        if(User.getUser() != null) {
            fillFields();
        } else {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setTitle(getString(R.string.please_wait_data_loading));
            mProgressDialog.show();
            User.fetch(this);
        }

        Button saveBtn = (Button) findViewById(R.id.save);

        saveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if(Utils.validateRequiredFields(findViewById(R.id.required_fields_container))) {
                    User.update(mNameTxt.getText().toString(), mEmailTxt.getText().toString(),
                            mPhoneTxt.getText().toString(),  mAddressTxt.getText().toString(), ProfileActivity.this);
                }
            }
        });
    }

    /**
     * Left empty, because this screen only calls User.update and never creates a user.
     */
    @Override
    public void onUserCreated() {

    }

    @Override
    public void onUserUpdated() {
        Utils.shortToast(this, R.string.user_updated_success);
        finish();
    }

    @Override
    public void onUserFetched() {
        // Relies on mProgressDialog having been created in onCreate, which happens only when the
        // fetch path ran.
        mProgressDialog.dismiss();
        fillFields();
    }

    private void fillFields() {
        User user = User.getUser();
        mNameTxt.setText(user.getName());
        mEmailTxt.setText(user.getEmail());
        mPhoneTxt.setText(user.getPhone());
        // getAddress() must return a non-null value here, because getLabel() is called on it
        // directly.
        mAddressTxt.setText(user.getAddress().getLabel());

        // While the user has a live donation, the address is made read-only and the notice is
        // shown. Otherwise only the notice is hidden.
        if(user.hasLiveDonation()) {
            mAddressTxt.setEnabled(false);
            // Setting TYPE_NULL as well as disabling the view stops the soft keyboard from editing
            // the address.
            mAddressTxt.setInputType(InputType.TYPE_NULL);
            mAddressNotEditable.setVisibility(View.VISIBLE);
        } else {
            mAddressNotEditable.setVisibility(View.GONE);
        }
    }
}
