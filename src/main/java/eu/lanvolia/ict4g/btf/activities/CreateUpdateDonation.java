/*
 * Lets the user fill in a donation form, then creates a new donation or updates an existing one,
 * depending on whether the launching intent carries both a donation_id and a type. onCreate finds
 * the views and builds a map from each product type to its clickable image. It then fills the form
 * from the stored donation in edit mode, or starts on the cooked type in create mode. The chosen
 * product type and picked date live in fields, not views, and selectProductType and onDateSet keep
 * them in step with the screen. On submit, validateForm runs, buildDonation copies the form into
 * mDonation, and the create or update result arrives through the listener callbacks, which close
 * the screen.
 */
package eu.lanvolia.ict4g.btf.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import eu.lanvolia.ict4g.btf.R;
import eu.lanvolia.ict4g.btf.models.Donation;
import eu.lanvolia.ict4g.btf.utils.StringMapped;
import eu.lanvolia.ict4g.btf.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class CreateUpdateDonation extends BaseActivity implements DatePickerDialog.OnDateSetListener, Donation.CreateUpdateDonationListener{

	/**
	 * Keyed by product type entry and filled once in onCreate; selectProductType then walks it to
	 * give each image its active or disabled icon.
	 */
	private HashMap<StringMapped, ImageView> productTypesMap;
	
	private Donation mDonation;
	/**
	 * Validation and saving use this date; the expiration text box only displays it.
	 */
	private Date mSelectedExpiration;
	private String mSelectedProductType;
	
	private EditText mDescriptionTxt;
    private EditText mParcelSizeTxt;
    private EditText mExpirationTxt;
    private Spinner mUnitSpinner;
    private TextView mProductTypeDescription;
	private TextView mExpirationLabelTxt;
	
	public CreateUpdateDonation(){
		this.mSelectedProductType = null;
		this.productTypesMap = new HashMap<StringMapped, ImageView>();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.donation);
				
		mDescriptionTxt = (EditText) findViewById(R.id.description);
		mParcelSizeTxt = (EditText) findViewById(R.id.parcel_size);
		mExpirationTxt = (EditText) findViewById(R.id.expiration);
		mExpirationLabelTxt = (TextView) findViewById(R.id.expiration_label);
		mUnitSpinner = (Spinner) findViewById(R.id.unit);
	    mProductTypeDescription = (TextView) findViewById(R.id.product_type_description);
		Button action = (Button) findViewById(R.id.action);
			
		// The spinner lists unit labels in the order of Donation.getUnits(), so a spinner position
		// indexes that same list both when editing and when saving.
		Utils.initSpinner(this, mUnitSpinner, StringMapped.getLabels((ArrayList<StringMapped>)Donation.getUnits()));
		
		View.OnClickListener productTypeListener = new View.OnClickListener(){
			public void onClick(View v) {
				// A view's resource name has the form package:id/entry, so splitting on the slash
				// yields the id entry, e.g. cooked, which must equal a product type value.
				String productType = v.getResources().getResourceName(v.getId()).split("/")[1];				
				selectProductType(productType);
			}
		};
		
		// findImageViewById returns null for any value other than its four handled names, so each
		// product type value needs a matching case there.
		for(StringMapped productType: Donation.getProductTypes()){
			ImageView imageView = findImageViewById(productType.getValue());
			imageView.setOnClickListener(productTypeListener);
			productTypesMap.put(productType, imageView);
		}
		
		Bundle args = getIntent().getExtras();
		// Edit mode needs both extras; with either one missing, the screen creates a new donation.
		if(args != null && args.containsKey("donation_id")
				&& args.containsKey("type")){
			setTitle(R.string.edit_donation);
			
			// Edit donation
			int donationId = args.getInt("donation_id");
			int type = args.getInt("type");
			mDonation = Donation.find(type, donationId);
			
			mDescriptionTxt.setText(mDonation.getDescription());
			mParcelSizeTxt.setText(mDonation.getFormattedParcelSize());
			int unitIndex = StringMapped.getIndexByValue(Donation.getUnits(), mDonation.getUnit());
			mUnitSpinner.setSelection(unitIndex);
			mExpirationTxt.setText(mDonation.getProductDateFormatted());
			// Seeds the date field so validation has a value even if the user never opens the
			// picker.
			mSelectedExpiration = mDonation.getProductDate();
			
			selectProductType(mDonation.getProductType());
						
			action.setText(getString(R.string.update));
			action.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {				
					if(validateForm()){
						Utils.shortToast(CreateUpdateDonation.this, R.string.updating_donation);
						buildDonation();
						mDonation.update(CreateUpdateDonation.this);
					}
				}				
			});
		} else {
			setTitle(R.string.new_donation);
			
			// New donation
			mDonation = new Donation();
			// Runs after productTypesMap is filled, so the cooked image starts active and the
			// others disabled.
			selectProductType("cooked");
			// The date defaults to now while the text box stays empty until a date is picked.
			mSelectedExpiration = new Date();
			action.setText(getString(R.string.create));
			action.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {				
					if(validateForm()){
						Utils.shortToast(CreateUpdateDonation.this, R.string.publishing_new_donation);
						buildDonation();
						mDonation.create(CreateUpdateDonation.this);
					}				
				}				
			});
		}
		
		mExpirationTxt.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {				
				showDatePicker(mSelectedExpiration);
			}				
		});

		// Focus also opens the picker, so reaching the field without a click still shows the
		// dialog.
		mExpirationTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					showDatePicker(mSelectedExpiration);
				}
			}
		});
	}		
	
	private void showDatePicker(Date date){
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);			
		// Calendar.MONTH is zero-based, the same form the dialog takes here and returns in
		// onDateSet.
		DatePickerDialog dpd = DatePickerDialog.newInstance(
			CreateUpdateDonation.this,
			cal.get(Calendar.YEAR),
			cal.get(Calendar.MONTH),
			cal.get(Calendar.DAY_OF_MONTH)
		);
		dpd.show(getFragmentManager(), "Datepickerdialog");
	}
	
	private ImageView findImageViewById(String name){
		ImageView view = null;
		switch(name){
			case "cooked":
				view = (ImageView) findViewById(R.id.cooked);
				break;
			case "dried":
				view = (ImageView) findViewById(R.id.dried);
				break;
			case "fresh":
				view = (ImageView) findViewById(R.id.fresh);
				break;
			case "frozen":
				view = (ImageView) findViewById(R.id.frozen);
				break;
		}
		return view;
	}
	
	private void selectProductType(String productType){
		for(StringMapped stringMapped: productTypesMap.keySet()){

			ImageView imageView = productTypesMap.get(stringMapped);

			// Only the matching type gets its active icon and description; for cooked, the
			// uppercased type label is shown in bold, followed by the string resource
			// cooked_description.
			if(productType.equals(stringMapped.getValue())){
				mSelectedProductType = productType;
				imageView.setImageResource(stringMapped.getActiveIconId());
				String description = "<b>" + getString(stringMapped.getStringId()).toUpperCase() + "</b>: " + 
						getString(Utils.getIdentifier(stringMapped.getValue() + "_description", "string"));
				mProductTypeDescription.setText(Html.fromHtml(description));
			} else {
				imageView.setImageResource(stringMapped.getDisabledIconId());
			}
		}
		mExpirationTxt.setHint(getExpirationLabel(productType));
		// The label above the field is refreshed only once a date is present; until then the hint
		// carries the wording.
		if(!mExpirationTxt.getText().toString().isEmpty()){
			mExpirationLabelTxt.setText(getExpirationLabel(productType));
		}
	}
	
	private String getExpirationLabel(String productType){
		return (productType.equals("cooked")) ? getString(R.string.preparation_date) : getString(R.string.expiration);
	}

	public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {		
		Calendar calendar = Calendar.getInstance();
		// Only year, month and day are set, so the date keeps the time of day from getInstance,
		// and validation compares against that time.
		calendar.set(year, monthOfYear, dayOfMonth);
		mSelectedExpiration = calendar.getTime();
		mExpirationTxt.setText(Donation.getSdf().format(calendar.getTime()));
		mExpirationLabelTxt.setText(getExpirationLabel(mSelectedProductType));
	}
	
	private boolean validateForm(){
		boolean valid = true;

		// Returns at once if required fields fail; otherwise the parcel and date checks both run,
		// so both errors can show together.
		if(!Utils.validateRequiredFields(findViewById(R.id.root_view))){
			return false;
		}
		
		// Parcel size
		if(Utils.isInteger(mParcelSizeTxt.getText().toString())){
			int parcelSize = Integer.parseInt(mParcelSizeTxt.getText().toString());
			
			if(parcelSize <= 0){
				mParcelSizeTxt.setError(getString(R.string.must_be_an_greater_than_0));
				valid = false;
			}
		} else {
			mParcelSizeTxt.setError(getString(R.string.must_be_an_integer_number));
			valid = false;
		}
		
		// Expiration
		if(mSelectedProductType.equals("cooked")){
			Calendar c = Calendar.getInstance();
		    c.setTime(new Date());
		    c.add(Calendar.DATE, -2);
		    
		    Date twoDaysAgo = c.getTime();
		    if(!(mSelectedExpiration.after(twoDaysAgo)) || mSelectedExpiration.after(new Date())){
		    	mExpirationTxt.setError(getString(R.string.must_be_yesterday_or_today));
		    	valid = false;
		    }
		} else {				
			// Other types must expire after now; because a picked date keeps the time it was
			// picked, today fails and tomorrow passes.
			if(!mSelectedExpiration.after(new Date())){
		    	mExpirationTxt.setError(getString(R.string.must_be_on_the_future));
		    	valid = false;
		    }
		}		
		
		return valid;
	}

	private void buildDonation(){
		mDonation.setDescription(mDescriptionTxt.getText().toString());
		// validateForm has already accepted this text as a positive integer, so the float parse
		// gets a whole number.
		mDonation.setParcelSize(Float.parseFloat(mParcelSizeTxt.getText().toString()));
		mDonation.setUnit(Donation.getUnits().get(mUnitSpinner.getSelectedItemPosition()).getValue());
		mDonation.setProductDate(mSelectedExpiration);
		mDonation.setProductType(mSelectedProductType);
	}

	/**
	 * Create mode just closes the screen without setting a result.
	 */
	public void onDonationCreated(Donation donation) {
		Utils.shortToast(this, R.string.donation_created_success);
		finish();
	}

	/**
	 * RESULT_OK tells the caller, such as DonationDetailsActivity, to reload the donation it
	 * shows.
	 */
	public void onDonationUpdated(Donation donation) {
		Utils.shortToast(this, R.string.donation_updated_success);
		Intent returnIntent = new Intent();
		setResult(RESULT_OK, returnIntent);
		finish();		
	}
	
}
