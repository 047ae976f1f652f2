/*
 * Lists donations of one type, given by the "type" argument, in a RecyclerView with
 * pull-to-refresh and an "empty" label. A pull starts a FetchDonationsTask, and when it finishes
 * the fragment either redraws itself or, if the host activity implements
 * DonationListFragmentListener, asks the host to refresh its lists. The floating add button is
 * shown only inside TabsPanelActivity.
 */
package eu.lanvolia.ict4g.btf.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnykov.fab.FloatingActionButton;

import eu.lanvolia.ict4g.btf.R;
import eu.lanvolia.ict4g.btf.activities.CreateUpdateDonation;
import eu.lanvolia.ict4g.btf.activities.TabsPanelActivity;
import eu.lanvolia.ict4g.btf.adapters.DonationAdapter;
import eu.lanvolia.ict4g.btf.models.Donation;
import eu.lanvolia.ict4g.btf.server.FetchDonationsTask;
import eu.lanvolia.ict4g.btf.utils.Utils;

import java.util.List;

import jp.wasabeef.recyclerview.animators.FadeInAnimator;

public class DonationsListFragment extends Fragment implements FetchDonationsTask.FetchDonationsTaskListener {
    private RecyclerView.Adapter mAdapter;
    private List<Donation> mDonations;
    private TextView mEmptyTxt;
    /**
     * The donation type this list shows, read from the fragment arguments in onCreateView.
     */
    int type;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private DonationListFragmentListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the activity is not a listener, this stays null and a finished fetch only redraws
        // this fragment.
        if(activity instanceof DonationListFragmentListener) {
            listener = (DonationListFragmentListener) activity;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recycler_view, container, false);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        mEmptyTxt = (TextView) view.findViewById(R.id.empty);
        // The fragment must be created with an arguments Bundle holding "type", or this line fails
        // before the view exists.
        type = getArguments().getInt("type");
        // The adapter gets this list object. refreshList only notifies the adapter, so new data
        // appears only if it reaches this same list.
        mDonations = Donation.getList(type);

        recyclerView.setItemAnimator(new FadeInAnimator());
        recyclerView.setHasFixedSize(true);


        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        mAdapter = new DonationAdapter(getActivity(), mDonations);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each pull starts a new task, and the spinner is switched on by hand until
                // onFetchDonationsTaskCompleted turns it off.
                new FetchDonationsTask(DonationsListFragment.this).execute();
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });

        recyclerView.setAdapter(mAdapter);

        checkAdapterIsEmpty();

        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);

        if (getActivity() instanceof TabsPanelActivity) {
            fab.attachToRecyclerView(recyclerView);

            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.startActivity(getActivity(), CreateUpdateDonation.class);
                }
            });
        } else {
            fab.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * mAdapter is null until onCreateView has run, so calling this earlier does nothing.
     */
    public void refreshList() {
        if(mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            checkAdapterIsEmpty();
        }
    }

    public RecyclerView.Adapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void onFetchDonationsTaskCompleted() {
        mSwipeRefreshLayout.setRefreshing(false);
        // With a host listener the host decides what to refresh, so the fragment does not redraw
        // itself here.
        if(listener == null) {
            refreshList();
        } else {
            listener.onRefreshListsRequested();
        }
    }

    @Override
    public void onFetchDonationsTaskProgress(int progress) {

    }

    public interface DonationListFragmentListener {
        public void onRefreshListsRequested();
    }

    /**
     * The caller must remove the entry from the shared list before calling this, and onCreateView
     * must have run so mAdapter exists.
     */
    public void notifyItemRemoved(int removedPosition) {
        mAdapter.notifyItemRemoved(removedPosition);
        checkAdapterIsEmpty();
    }

    /**
     * Called after every change so the empty label always matches the current item count.
     */
    private void checkAdapterIsEmpty() {
        if(mAdapter.getItemCount() == 0) {
            mEmptyTxt.setVisibility(View.VISIBLE);
        } else {
            mEmptyTxt.setVisibility(View.GONE);
        }
    }
}
