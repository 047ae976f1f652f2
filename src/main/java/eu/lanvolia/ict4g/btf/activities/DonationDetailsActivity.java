/*
 * Shows one donation in detail and offers the actions that fit its state. onCreate reads the
 * donation_id and type extras, loads the donation through Donation.find and passes it to
 * refreshDonationInformation. That method sets the header and date, then uses the donation's type
 * to set up both buttons and choose which user and map location to show. The same refresh runs
 * again when a button callback returns an updated donation or when the edit screen reports
 * RESULT_OK. A scroll listener fades the header image and makes the action bar opaque once the
 * image has scrolled beneath it.
 */
package eu.lanvolia.ict4g.btf.activities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import eu.lanvolia.ict4g.btf.R;
import eu.lanvolia.ict4g.btf.listeners.DonationButtonsListener;
import eu.lanvolia.ict4g.btf.models.Address;
import eu.lanvolia.ict4g.btf.models.Donation;
import eu.lanvolia.ict4g.btf.models.User;
import eu.lanvolia.ict4g.btf.utils.Utils;

public class DonationDetailsActivity extends BaseActivity implements Donation.DonationListener{
	
	/**
	 * Request code for the edit screen; onActivityResult matches it to reload after an update.
	 */
	private final int DONATION_UPDATED = 1;
	private final int DEFAULT_ZOOM_LEVEL = 14;
	
    /**
     * donationId and type are kept so the donation can be fetched again after editing.
     */
    private int donationId;
    private int type;
    private Donation mDonation;
    private ImageView mProductTypeImg;
    private TextView mTitleTxt;
    private TextView mExpirationTxt;
    private TextView mExpirationLabelTxt;
    private Button mActionBtn;
    private Button mSubActionBtn;
    
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final ActionBar actionBar = getSupportActionBar();
		// getColorByScroll(0) gives a fully transparent primary colour, so the header image shows
		// through the action bar at first.
		actionBar.setBackgroundDrawable(getColorByScroll(0));
		setTitle(null);
		
		setContentView(R.layout.donation_details);
		mTitleTxt = (TextView) findViewById(R.id.title);
		mProductTypeImg = (ImageView) findViewById(R.id.product_type_image);
		final View overlay = findViewById(R.id.overlay);
		
		final ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);
		
		mExpirationTxt = (TextView) findViewById(R.id.expiration);
		mExpirationLabelTxt = (TextView) findViewById(R.id.expiration_label);		
		mActionBtn = (Button) findViewById(R.id.action);
		mSubActionBtn = (Button) findViewById(R.id.sub_action);
		
		Bundle args = getIntent().getExtras();
		// The extras must be present and hold both keys; getInt returns 0 for a missing key.
		donationId = args.getInt("donation_id");
		type = args.getInt("type");
		refreshDonationInformation(Donation.find(type, donationId));

		scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener(){
			public void onScrollChanged() {
				// limit is the distance in dp the image can scroll before its bottom meets the
				// action bar, and alpha falls linearly from 1 at the top to 0 at limit. With a 250
				// dp image and a 56 dp bar, limit is 194, so scrollY 97 gives alpha 0.5 and
				// overlay 0.1.
				float scrollY = Utils.px2dp(scrollView.getScrollY());
				float limit = Utils.px2dp(mProductTypeImg.getHeight()) - Utils.px2dp(actionBar.getHeight());
				
				float alpha = Math.min(1, 1 - (scrollY / limit));
				alpha = Math.max(0, alpha);
				mProductTypeImg.setAlpha(alpha);
				
				float alphaOverlay = 0.2f * alpha;
				overlay.setAlpha(alphaOverlay);
				
				// The title stays fully opaque until alpha drops below 0.25, then fades toward 0;
				// in the example above, scrollY 160 gives alpha about 0.18 and a title alpha of
				// about 0.44.
				if(alpha < 0.25){
					mTitleTxt.setAlpha((float) (2.5 * alpha));
				} else {
					mTitleTxt.setAlpha(1);
				}
				
				// Past limit the bar turns solid and shows the donation title, since the in-page
				// title has faded out by then.
				if(scrollY >= limit){
					actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
					setTitle(mDonation.getTitle());
				} else {
					actionBar.setBackgroundDrawable(getColorByScroll(0));
					setTitle(null);
				}
			}
		});
    }
    
    private void refreshDonationInformation(Donation donation){
    	mDonation = donation;
    	
    	// BACKGROUND
		mTitleTxt.setText(mDonation.getTitle());
		// The drawable is looked up by the lowercased product type name, e.g. cooked, so each type
		// needs a drawable of that name.
		mProductTypeImg.setImageDrawable(ContextCompat.getDrawable(this, Utils.getIdentifier(donation.getProductType().toLowerCase(), "drawable")));
		
		// EXPIRATION
		if(mDonation.getProductType().equalsIgnoreCase("cooked")){
			mExpirationLabelTxt.setText(getString(R.string.preparation_date));
		} else{
			mExpirationLabelTxt.setText(getString(R.string.expiration));
		}
		mExpirationTxt.setText(mDonation.getProductDateFormatted());
		
		// Each state handler sets both buttons' visibility itself; an unlisted type leaves the
		// buttons and the user section as the layout or an earlier refresh left them.
		switch(mDonation.getType()){
			case Donation.AVAILABLE_MADE_BY_OTHERS: {
				setForAvailableMadeByOthers();
				break;
			}
			case Donation.BOOKED_BY_ME: {
				setForBookedByMe();
				break;
			}
			case Donation.MY_LIVE: {
				setForMyLive();
				break;
			}
			case Donation.EXPIRED: {
				setForExpired();
				break;
			}
			case Donation.COLLECTED: {
				setForCollected();
				break;
			}
			default: break;
		}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	switch (requestCode) {
    		case DONATION_UPDATED: {
    			if(resultCode == RESULT_OK){
    				// Fetches again by the saved type and id rather than reading the returned
    				// intent, which carries no data.
    				refreshDonationInformation(Donation.find(this.type, this.donationId));
    			}
    			break;
    		}
    	}
    }
    
    /**
     * Fills one shared set of views, so only one user is shown at a time.
     */
    private void showUser(String role, User user){
		TextView roleTxt = (TextView)findViewById(R.id.role);
		TextView nameTxt = (TextView)findViewById(R.id.name);
		TextView emailTxt = (TextView)findViewById(R.id.email);
		TextView addressTxt = (TextView)findViewById(R.id.address);
    	    	
		roleTxt.setText(role);
		nameTxt.setText(user.getName());
		emailTxt.setText(user.getEmail());
		addressTxt.setText(user.getAddress().getLabel());
    }
    
    private void setMap(Address address){
    	MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
    	GoogleMap map = mapFragment.getMap();
    	LatLng position = new LatLng(address.getLatitude(), address.getLongitude());
    	// Zoom 14 with zero tilt and bearing, animated over 1000 ms.
    	CameraPosition cp = new CameraPosition(position, DEFAULT_ZOOM_LEVEL, 0, 0);
    	map.animateCamera(CameraUpdateFactory.newCameraPosition(cp), 1000, null);  	
    	
    	map.addMarker(new MarkerOptions()
	    	.position(position)
	    	.snippet(address.getLabel())
		
    	);
    	
    	map.getUiSettings().setZoomControlsEnabled(true);
    }
    
    private ColorDrawable getColorByScroll(int scrollY){
    	ColorDrawable color = new ColorDrawable(getResources().getColor(R.color.colorPrimary));
		// Alpha rises by one unit per two pixels and caps at 255 from 510 pixels upward; for
		// example, 300 gives 150. onCreate only ever passes 0.
		color.setAlpha(Math.min(scrollY/2, 255));
		return color;
    }
    
    private void showSupplier(){
    	User user = mDonation.getSupplier();
    	showUser(getString(R.string.supplier), user);
    	setMap(user.getAddress());
    }
    
    private void showCollector(){
    	User user = mDonation.getBooking().getCollector();
    	showUser(getString(R.string.collector), user);
    	setMap(user.getAddress());     	
    }
    
    private void prepareCollectBtn(){
    	mActionBtn.setText(getString(R.string.collect));
		mActionBtn.setVisibility(View.VISIBLE);
		// This activity is passed for both parameters; the donation callbacks at the end of this
		// class then refresh or close the screen.
		mActionBtn.setOnClickListener(DonationButtonsListener.getCollectListener(this, DonationDetailsActivity.this, mDonation));
    }
    
    private void setForAvailableMadeByOthers(){
    	mActionBtn.setText(getString(R.string.book));
		mActionBtn.setVisibility(View.VISIBLE);
		mActionBtn.setOnClickListener(DonationButtonsListener.getBookListener(this, DonationDetailsActivity.this, mDonation));
		mSubActionBtn.setVisibility(View.GONE);
		showSupplier();
    }
    
    /**
     * When the owner's live donation is booked, the only action is collect and the collector is
     * shown; when it is unbooked, it can be edited or deleted and the supplier is shown.
     */
    private void setForMyLive(){
    	if(mDonation.isBooked()){
    		prepareCollectBtn();
    		mSubActionBtn.setVisibility(View.GONE);
    		showCollector();
    	} else {
			mActionBtn.setText(getString(R.string.edit));
			mActionBtn.setVisibility(View.VISIBLE);
			mActionBtn.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					Intent i = new Intent(DonationDetailsActivity.this, CreateUpdateDonation.class);
			        // Passing both extras puts CreateUpdateDonation into edit mode, and its
			        // RESULT_OK after an update triggers the reload in onActivityResult.
			        i.putExtra("type", type);
			        i.putExtra("donation_id", donationId);
			    	startActivityForResult(i, DONATION_UPDATED);
				}				
			});
						
			mSubActionBtn.setText(getString(R.string.delete));
			mSubActionBtn.setVisibility(View.VISIBLE);
			mSubActionBtn.setOnClickListener(DonationButtonsListener.getDeleteListener(this, DonationDetailsActivity.this, mDonation));
			showSupplier();
		}
    }
    
    private void setForBookedByMe(){
    	prepareCollectBtn();
		mSubActionBtn.setText(getString(R.string.unbook));
		mSubActionBtn.setVisibility(View.VISIBLE);
		mSubActionBtn.setOnClickListener(DonationButtonsListener.getUnbookListener(this, DonationDetailsActivity.this, mDonation));	
		showSupplier();
    }
    
    private void hideButtons(){
    	mActionBtn.setVisibility(View.GONE);
		mSubActionBtn.setVisibility(View.GONE);
    }
    
    /**
     * The owner of a collected donation sees who collected it; anyone else sees the supplier.
     */
    private void setForCollected(){
    	hideButtons();
    	if(mDonation.isMine()){
    		showCollector();
    	} else {
    		showSupplier();
    	}
    }
    
    private void setForExpired(){
    	hideButtons();
    	showSupplier();
    }

	/**
	 * The donation no longer exists, so the screen closes instead of refreshing; removedPosition
	 * is not used here.
	 */
	public void onDonationDeleted(Donation donation, int removedPosition) {
		Utils.shortToast(this, R.string.donation_deleted_success);
		finish();
	}

	/**
	 * Refreshing with the returned donation switches the buttons and the shown user to match the
	 * donation's new state.
	 */
	public void onDonationBooked(Donation donation, int removedPosition) {
		refreshDonationInformation(donation);
		Utils.shortToast(this, R.string.donation_booked_success);
	}

	public void onDonationCollected(Donation donation, int removedPosition) {
		refreshDonationInformation(donation);
		Utils.shortToast(this, R.string.donation_collected_success);
	}

	public void onDonationUnbooked(Donation donation, int removedPosition) {
		refreshDonationInformation(donation);
		Utils.shortToast(this, R.string.booking_deleted_success);
	}
    
}
