/*
 * Base fragment for a ticket counter animation that counts from the player's pre-game total up to
 * the new total. setGameInfo loads a GameTrackerDTO and resets the counter. A subclass's
 * startAnimation then steps the counter with incrementTicketCounter, or skips ahead with
 * jumpToEnd. Each step pushes the running total to SessionController. setGameInfo also derives the
 * more-activities key from the game's group and the user's level, and trackEvent reports the
 * reward to legacy analytics.
 */
package com.torvono.earlylearningacademy.ticketMachine;

import android.view.View;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.generic.CalleRelApplication;
import com.torvono.earlylearningacademy.generic.GenericFragment;
import com.torvono.earlylearningacademy.generic.GenericShellActivity;
import com.torvono.earlylearningacademy.utils.DisplayHelper;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.web.WebFragment;

import java.util.EnumSet;

public abstract class BaseTicketMachine extends GenericFragment {
    private static final String TAG = BaseTicketMachine.class.getSimpleName();

    public static final String ACTION_TICKETS_UPDATED = "actionTicketsUpdated";
    public static final String KEY_TICKET_TOTAL = "keyTicketTotal";
    protected int rewardTickets;
    protected int totalTickets;
    protected int ticketCounter; // increments from 0 to tickets earned
    protected int cId;
    /**
     * Stays GROUP_ID_GAMES until setGameInfo overwrites it from the DTO's meta type.
     */
    protected int mGroupId = GameTrackerDTO.GROUP_ID_GAMES; // default
    protected String mMoreBtnKey;
    protected String goTo;
    protected boolean isAnimationPlayed;

    /**
     * Called by setGameInfo so that a new game's data never inherits a previous count or played
     * flag.
     */
    protected void reset() {
        ticketCounter = 0;
        isAnimationPlayed = false;
    }

    /**
     * Make the counter be at the End view
     */
    public void jumpToEnd(){
        // Setting the counter equal to the reward makes the notified value equal to totalTickets.
        ticketCounter = rewardTickets;
        notifyTicketCountUpdate();
    }

    public abstract void startAnimation();

    protected void incrementTicketCounter() {
        // Caps the counter at rewardTickets; further calls neither increment nor notify.
        if (ticketCounter < rewardTickets) {
            ticketCounter++;
            notifyTicketCountUpdate();
        }
    }

    public void notifyTicketCountUpdate() {
        // totalTickets is treated as already including this reward. With a total of 50 and a
        // reward of 5, the counter's values 0, 2 and 5 publish 45, 47 and 50.
        int tickets = totalTickets - rewardTickets + ticketCounter;
        Logger.d(TAG, "notifyTicketCountUpdate() tickets: " + tickets);
        SessionController.getInstance().updateTicketTotal(tickets);
    }

    public void updateTicketCountWithTotal() {
        // A total of zero or less leaves the session value unchanged.
        if (totalTickets > 0) {
            SessionController.getInstance().updateTicketTotal(totalTickets);
        }
    }

    public void setGameInfo(GameTrackerDTO gameTrackerDTO) {
        Logger.d(TAG, "setGameInfo() rewardTickets: " + gameTrackerDTO.rewardTickets);
        // Resets before copying fields, so the counter restarts at zero for each new game.
        reset();

        cId = gameTrackerDTO.cId;
        goTo = gameTrackerDTO.goTo;
        totalTickets = gameTrackerDTO.totalTickets;
        rewardTickets = gameTrackerDTO.rewardTickets;
        mGroupId = gameTrackerDTO.getGroupId();
        // Level defaults to 0 when the user has no learning path info, which selects the TK table
        // in getMoreActivitiesUrl.
        int level = 0;
        if (SessionController.getInstance().getCurrentUser().learningPathInfo != null) {
            level = SessionController.getInstance().getCurrentUser().learningPathInfo.level;
        }

        mMoreBtnKey = gameTrackerDTO.getMoreActivitiesUrl(level);
        if (mGroupId == GameTrackerDTO.GROUP_ID_BASICS) {
            // Only the Basics group turns the key into a full in-app link, by prefixing the scheme
            // and the domain string resource; other groups keep the bare key.
            mMoreBtnKey = "aofl://" + CalleRelApplication.getInstance().getApplicationContext().getString(R.string.domain_url) + mMoreBtnKey;
        }

    }

    protected void trackEvent() {
        // Reports the content id and the reward for this game, not the running total, and sends
        // only to the legacy analytics type.
        Event event = new Event(AnalyticsController.ACTION_TICKET_MACHINE_SHOW);
        event.setLearningMode(AnalyticsController.areaToLearningMode(AnalyticsController.getPageArea()));
        event.addContextData(Event.FIELD_CID, String.valueOf(cId));
        event.addContextData(Event.FIELD_TICKETS_EARNED, String.valueOf(rewardTickets));
        AnalyticsController.trackEvent(event, EnumSet.of(AnalyticsController.AnalyticsType.LEGACY));
    }

    @Override
    protected void adjustSafeArea(View safeArea) {
        // The view is stored even when it is null, and the null case then returns before any
        // padding is applied.
        mSafeArea = safeArea;
        if (mSafeArea == null) {
            return;
        }

        // for Ticket machine, only adjust the safe area when a WebFragment is prevalent
        DisplayHelper displayHelper = DisplayHelper.getInstance();
        // Assumes a GenericShellActivity host. Top and bottom padding equal the horizontal bar
        // size, and the padding is cleared to zero otherwise.
        if (((GenericShellActivity)getActivity()).getCurrentFragment() instanceof WebFragment) {
            mSafeArea.setPadding(0, displayHelper.getHorizontalBarSize(), 0, displayHelper.getHorizontalBarSize());
        } else {
            mSafeArea.setPadding(0, 0, 0,0);
        }

    }
}
