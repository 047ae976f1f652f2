/*
 * Shows a credits screen with web and email links, three logo images that each open a URL taken
 * from string resources, and one inflated card per team member. TeamMember holds a display name
 * plus string and drawable resource IDs. all() builds a fresh fixed list, whose order is the order
 * the cards appear in. onCreate does all of the work once and keeps no state afterwards.
 */
package eu.lanvolia.ict4g.btf.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.lanvolia.ict4g.btf.R;
import eu.lanvolia.ict4g.btf.utils.Utils;

import java.util.ArrayList;

/**
 * The cards are inflated without a parent and added to the container afterwards, which is the case
 * this lint suppression covers.
 */
@SuppressLint("InflateParams")
public class CreditsActivity extends BaseActivity {

	/**
	 * roleId and avatarId are resource IDs, not text or images, and are resolved only when a card
	 * is filled.
	 */
	public static class TeamMember{
		
		private String fullName;
		private int roleId;
		private int avatarId;
		
		public TeamMember(String fullName, int roleId, int avatarId){
			this.fullName = fullName;
			this.roleId = roleId;
			this.avatarId = avatarId;
		}

		public String getFullName() {
			return fullName;
		}

		public void setFullName(String fullName) {
			this.fullName = fullName;
		}

		public int getRoleId() {
			return roleId;
		}

		public void setRoleId(int roleId) {
			this.roleId = roleId;
		}

		public int getAvatarId() {
			return avatarId;
		}

		public void setAvatarId(int avatarId) {
			this.avatarId = avatarId;
		}

		@Override
		public String toString() {
			return "TeamMember [fullName=" + fullName + ", roleId=" + roleId
					+ ", avatarId=" + avatarId + "]";
		}
		
		/**
		 * Builds a new list of seven entries on every call.
		 */
		public static ArrayList<TeamMember> all(){
			ArrayList<TeamMember> teamMembers = new ArrayList<TeamMember>();
			
			teamMembers.add(new TeamMember("Marco Verdi", R.string.rails_developer, R.drawable.pietro));
			teamMembers.add(new TeamMember("Luca Neri", R.string.rails_developer, R.drawable.aaron));
			teamMembers.add(new TeamMember("Sara Conti", R.string.android_developer, R.drawable.lorenzo));
			teamMembers.add(new TeamMember("Elena Ferri", R.string.rails_developer, R.drawable.roberto));
			teamMembers.add(new TeamMember("Davide Greco", R.string.rails_developer, R.drawable.andrea));
			teamMembers.add(new TeamMember("Franco Lodi", R.string.designer, R.drawable.giulio));
			teamMembers.add(new TeamMember("Nina Valli", R.string.product_development, R.drawable.adolfo));
			
			return teamMembers;
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.credits);
		
		TextView webSiteTxt = (TextView) findViewById(R.id.btf_url);
		// The href holds the full URL while the visible text drops its first seven characters, so
		// the URL string resource must be longer than seven characters or substring throws.
		webSiteTxt.setText(Html.fromHtml("<a href=\"" + getString(R.string.btf_web_url) + "\">" + getString(R.string.btf_web_url).substring(7) + "</a>"));
		// Without LinkMovementMethod the anchor is drawn but tapping it does nothing.
		webSiteTxt.setMovementMethod(LinkMovementMethod.getInstance());

		TextView emailTxt = (TextView) findViewById(R.id.email);
		// Uses a mailto: href, so a tap hands the address to an email app.
		emailTxt.setText(Html.fromHtml("<a href=\"mailto:" + getString(R.string.btf_email) + "\">" + getString(R.string.btf_email) + "</a>"));
		emailTxt.setMovementMethod(LinkMovementMethod.getInstance());
		
		ImageView ict4gImage = (ImageView) findViewById(R.id.ict4g);
		ict4gImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utils.goToWebSite(CreditsActivity.this, getString(R.string.ict4g_url));
			}
		});
		ImageView fbkImage = (ImageView) findViewById(R.id.fbk);
		fbkImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utils.goToWebSite(CreditsActivity.this, getString(R.string.fbk_url));
			}
		});
		ImageView bancoAlimentareImage = (ImageView) findViewById(R.id.banco_alimentare);
		bancoAlimentareImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utils.goToWebSite(CreditsActivity.this, getString(R.string.banco_alimentare_url));
			}
		});

		LinearLayout container = (LinearLayout) findViewById(R.id.credits_container);
		LayoutInflater li = LayoutInflater.from(this);
		
		for(TeamMember teamMember: TeamMember.all()){
			// With a null parent, the layout attributes on the card's root are not applied, and
			// addView gives the card the container's default parameters instead.
			CardView teamMemberCard = (CardView) li.inflate(R.layout.team_member, null);
			
			ImageView avatarImage = (ImageView) teamMemberCard.findViewById(R.id.avatar);
			TextView fullNameTxt = (TextView) teamMemberCard.findViewById(R.id.fullname);
			TextView roleTxt = (TextView) teamMemberCard.findViewById(R.id.role);
			
			avatarImage.setImageResource(teamMember.getAvatarId());
			fullNameTxt.setText(teamMember.getFullName());
			// The int overload of setText resolves roleId as a string resource.
			roleTxt.setText(teamMember.getRoleId());
			
			// Cards are appended in list order.
			container.addView(teamMemberCard);
		}
	}
	
}
