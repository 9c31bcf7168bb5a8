/*
 * Shows the tickets from the last activity with a counter that a Handler steps every 150 ms, from
 * the inherited ticketCounter up to rewardTickets, while the displayed total rises to totalTickets
 * alongside it. startAnimation fills in the texts and starts the count only on the first showing.
 * onClick hides the machine or moves on, depending on the button. The counting state, the
 * more-button key and the goTo target all come from BaseTicketMachine.
 */
package com.torvono.earlylearningacademy.ticketMachine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.generic.GenericShellActivity;
import com.torvono.earlylearningacademy.navigation.NavigationHelper;
import com.torvono.earlylearningacademy.popups.PopupAddedToFavorites;
import com.torvono.earlylearningacademy.shopping.ShoppingFragment;
import com.torvono.earlylearningacademy.unity.UnityFragment;
import com.torvono.earlylearningacademy.utils.Utils;
import com.torvono.earlylearningacademy.web.WebFragment;

import java.util.ArrayList;

/**
 * The ticket machine in the shell's drawer: counts the tickets of the last activity up, shows the
 * new total and offers where to go next.
 */
public class TicketMachineFragment extends BaseTicketMachine implements View.OnClickListener {
    private static final long COUNT_STEP_MILLIS = 150;

    /**
     * Bound to the looper of the thread that creates the fragment, which is where the count steps
     * and view updates then run.
     */
    private final Handler mHandler = new Handler();
    private View mRoot;
    private TextView mEarnedText;
    private TextView mCounterText;
    private TextView mTicketsText;
    private TextView mTotalText;
    private View mMoreBtn;

    /**
     * Each step increments, redraws and reposts until the counter reaches the reward, so the last
     * repaint shows the full count.
     */
    private final Runnable mCountStep = new Runnable() {
        @Override
        public void run() {
            incrementTicketCounter();
            showCounts();
            if (ticketCounter < rewardTickets) {
                mHandler.postDelayed(this, COUNT_STEP_MILLIS);
            }
        }
    };

    public static TicketMachineFragment newInstance() {
        return new TicketMachineFragment();
    }

    @Override
    protected void configureAnalytics() {
        // Keeps the page area of the screen below, which trackEvent reads.
        mEventList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.ticket_machine_fragment, container, false);
        mEarnedText = (TextView) mRoot.findViewById(R.id.ticketsEarnedText1);
        mCounterText = (TextView) mRoot.findViewById(R.id.ticketCounterText);
        mTicketsText = (TextView) mRoot.findViewById(R.id.ticketsEarnedText2);
        mTotalText = (TextView) mRoot.findViewById(R.id.totalTicketsText);
        mMoreBtn = mRoot.findViewById(R.id.moreBtn);
        // All six buttons share onClick, which switches on the view id.
        for (int id : new int[]{R.id.continueBtn, R.id.playAgainBtn, R.id.favoriteBtn, R.id.moreBtn,
                R.id.shoppingBtn, R.id.pathBtn}) {
            mRoot.findViewById(id).setOnClickListener(this);
        }
        return mRoot;
    }

    @Override
    public void startAnimation() {
        adjustSafeArea(mRoot);
        // The more button is shown only when a key is set.
        mMoreBtn.setVisibility(Utils.isEmpty(mMoreBtnKey) ? View.GONE : View.VISIBLE);
        boolean earned = rewardTickets > 0;
        // With no reward, the zero-tickets text replaces the counter and plural lines.
        mEarnedText.setText(earned ? R.string.ticket_machine_earned : R.string.you_just_earned_0_tickets);
        mCounterText.setVisibility(earned ? View.VISIBLE : View.GONE);
        mTicketsText.setVisibility(earned ? View.VISIBLE : View.GONE);
        showCounts();
        // Reopening from the tab shows the end state; a new game (reset) counts again.
        if (!isAnimationPlayed) {
            isAnimationPlayed = true;
            trackEvent();
            // Removing first keeps a single step chain running even if a step is already pending.
            mHandler.removeCallbacks(mCountStep);
            mHandler.postDelayed(mCountStep, COUNT_STEP_MILLIS);
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the count so no step touches the views after they are destroyed.
        mHandler.removeCallbacks(mCountStep);
        super.onDestroyView();
    }

    private void showCounts() {
        mCounterText.setText(Utils.format(ticketCounter));
        mTicketsText.setText(getResources().getQuantityString(R.plurals.ntt_tickets, ticketCounter));
        // totalTickets already includes the reward, so the total climbs with the counter: with a
        // total of 50 and a reward of 10, counter 3 shows 43, and counter 10 shows 50.
        mTotalText.setText(Utils.format(totalTickets - rewardTickets + ticketCounter));
    }

    @Override
    public void onClick(View v) {
        // The host must be a GenericShellActivity, or this cast fails.
        GenericShellActivity activity = (GenericShellActivity) getActivity();
        switch (v.getId()) {
            case R.id.continueBtn:
                AnalyticsController.trackLinkClick(getString(R.string.anl_ticket_machine_continue));
                activity.hideTicketMachine();
                // The machine is hidden first, then NavigationHelper opens the inherited goTo URI.
                NavigationHelper.handleUri(activity, goTo);
                break;
            case R.id.playAgainBtn:
                AnalyticsController.trackLinkClick(getString(R.string.anl_ticket_machine_play_again));
                activity.hideTicketMachine();
                activity.reloadFragment();
                break;
            case R.id.favoriteBtn:
                AnalyticsController.trackLinkClick(getString(R.string.anl_ticket_machine_favorite));
                PopupAddedToFavorites.newInstance().show(activity.getSupportFragmentManager());
                break;
            case R.id.pathBtn:
                AnalyticsController.trackLinkClick(getString(R.string.anl_ticket_machine_learning_path));
                NavigationHelper.gotoLearningPath(activity);
                break;
            case R.id.shoppingBtn:
                AnalyticsController.trackLinkClick(getString(R.string.anl_ticket_machine_shopping));
                // Unlike continue and play again, this replaces the content without hiding the
                // machine first.
                activity.replaceContentFragment(new ShoppingFragment());
                break;
            case R.id.moreBtn:
                AnalyticsController.trackLinkClick(getString(R.string.anl_ticket_machine_more));
                // The key's form picks the target: the custom scheme opens through an ACTION_VIEW
                // intent, a leading slash opens a web page at that path, and anything else opens a
                // subject page.
                if (mMoreBtnKey.startsWith("aofl://")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mMoreBtnKey)));
                } else if (mMoreBtnKey.startsWith("/")) {
                    activity.replaceContentFragment(WebFragment.builder().initUrl(mMoreBtnKey).build());
                } else {
                    activity.replaceContentFragment(UnityFragment.newSubjectPageFragment(mMoreBtnKey));
                }
                break;
        }
    }
}
