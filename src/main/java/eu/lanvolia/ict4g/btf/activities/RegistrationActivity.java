/*
 * Collects the details for a new account and submits them through User.create once validate()
 * passes. validate first checks the required fields under the root view. Only if those are filled
 * does it apply the password length, password match, email pattern and terms checks, marking each
 * field that fails. A successful creation arrives through onUserCreated, which shows a toast and
 * closes the screen. The terms link opens a web page, and the two checkbox listeners decide when a
 * tap flips the box.
 */
package eu.lanvolia.ict4g.btf.activities;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import eu.lanvolia.ict4g.btf.R;
import eu.lanvolia.ict4g.btf.adapters.PlacesAutoCompleteAdapter;
import eu.lanvolia.ict4g.btf.models.User;
import eu.lanvolia.ict4g.btf.utils.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegistrationActivity extends BaseActivity implements User.ManageUserListener {

    private final String EMAIL_REGEXP = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

    private EditText mNameTxt;
    private EditText mEmailTxt;
    private EditText mPhoneTxt;
    private AutoCompleteTextView mAddressTxt;
    private EditText mPasswordTxt;
    private EditText mPasswordConfirmationTxt;
    private CheckBox mTermsChk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration);

        mNameTxt = (EditText) findViewById(R.id.name);
        mEmailTxt = (EditText) findViewById(R.id.email);
        mPhoneTxt = (EditText) findViewById(R.id.phone);
        mPasswordTxt = (EditText) findViewById(R.id.password);
        mPasswordConfirmationTxt = (EditText) findViewById(R.id.password_confirmation);
        mAddressTxt = (AutoCompleteTextView) findViewById(R.id.address);

        mAddressTxt.setAdapter(new PlacesAutoCompleteAdapter(this, android.R.layout.simple_list_item_1));

        mTermsChk = (CheckBox) findViewById(R.id.terms_chk);
        // Flips the checked state only when the tap arrives while the box lacks focus. Taps made
        // while it already has focus are left to the box's own handling.
        mTermsChk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!mTermsChk.hasFocus()) {
                    mTermsChk.setChecked(!mTermsChk.isChecked());
                }
            }
        });
        // Gaining focus flips the checked state, so a tap that moves focus onto the box still
        // changes it.
        mTermsChk.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mTermsChk.setChecked(!mTermsChk.isChecked());
                }
            }
        });

        TextView termsLink = (TextView) findViewById(R.id.terms_link);
        // OR-ing in UNDERLINE_TEXT_FLAG keeps the existing paint flags and adds an underline, so
        // the text reads as a link.
        termsLink.setPaintFlags(termsLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        termsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.goToWebSite(RegistrationActivity.this, getString(R.string.terms_url));
            }
        });

        Button signUp = (Button) findViewById(R.id.sign_up);

        signUp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (validate()) {
                    User.create(mNameTxt.getText().toString(), mPasswordTxt.getText().toString(),
                            mEmailTxt.getText().toString(), mPhoneTxt.getText().toString(), mAddressTxt.getText().toString(),
                            RegistrationActivity.this);
                }
            }
        });
    }

    private boolean validate() {
        boolean userFieldsValid = Utils.validateRequiredFields(findViewById(R.id.root_view));

        if(userFieldsValid) {
            // Length is counted in chars: "abc" (3) is rejected and "abcd" (4) passes.
            if (mPasswordTxt.getText().toString().length() < 4) {
                mPasswordTxt.setError(getString(R.string.must_be_composed_by_at_least_4_characters));
                userFieldsValid = false;
            }
            // Each check runs even after an earlier one has failed, so every invalid field shows
            // its error at the same time.
            if(!mPasswordTxt.getText().toString().equals(mPasswordConfirmationTxt.getText().toString())) {
                mPasswordConfirmationTxt.setError(getString(R.string.must_be_equal_to_password));
                userFieldsValid = false;
            }
            Pattern emailPattern = Pattern.compile(EMAIL_REGEXP);
            // matches() requires the whole text to fit the pattern, not just a part of it.
            Matcher matcher = emailPattern.matcher(mEmailTxt.getText().toString());

            if(!matcher.matches()) {
                mEmailTxt.setError(getString(R.string.invalid_email_address));
                userFieldsValid = false;
            }
            // The terms failure is reported with a toast rather than a field error, since the
            // checkbox carries no error text.
            if(!mTermsChk.isChecked()) {
                Utils.shortToast(this, getString(R.string.please_accept_terms_and_policies));
                userFieldsValid = false;
            }
        }

        return userFieldsValid;
    }

    /**
     * Required by ManageUserListener, but registration only creates, so nothing happens here.
     */
    @Override
    public void onUserUpdated() {
    }

    @Override
    public void onUserCreated() {
        Utils.shortToast(this, getString(R.string.registration_executed_with_success));
        finish();
    }
}
