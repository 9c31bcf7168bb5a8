/*
 * Shows the child's ticket total, today's earned tickets and a pager of ticket grids, and speaks
 * counts aloud. onCreate reads the total from SessionController and plays a spoken sentence with
 * it. onCreateView then builds the pager, its page indicator and the count-by buttons from that
 * total, and requests usage statistics, whose reply fills today's count through apiListener. The
 * pager and onClick share ticketsOnPage, so a page shows and counts the same number of tickets.
 */
package com.torvono.earlylearningacademy.aboutMe;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.controller.ABCSoundPlayer;
import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.controller.APIRequest;
import com.torvono.earlylearningacademy.controller.MediaController;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.generic.GenericFragment;
import com.torvono.earlylearningacademy.gui.viewPagerIndicator.CirclePageIndicator;

import java.util.ArrayList;

/**
 * The child's tickets: the total, today's tickets, and pages of MyTicketsGridFragment holding 25
 * tickets each. The count-by buttons count the tickets of the shown page aloud by 1, 2, 5 or 10.
 */
public class MyTicketsFragment extends GenericFragment implements View.OnClickListener {
	/**
	 * Page size for both the pager's page count and ticketsOnPage, so changing it changes both.
	 */
	private static final int TICKETS_PER_PAGE = 25;
	/**
	 * COUNT_BY_IDS and COUNT_BY_STEPS pair by index: the button at index i is tagged with the step
	 * at index i.
	 */
	private static final int[] COUNT_BY_IDS = { R.id.countBy1, R.id.countBy2, R.id.countBy5, R.id.countBy10 };
	private static final int[] COUNT_BY_STEPS = { 1, 2, 5, 10 };

	/**
	 * Read once in onCreate, before onCreateView uses it; the statistics reply does not change it.
	 */
	private int mTotalTickets;
	private TextView mEarnedToday;
	private ViewPager mViewPager;
	/**
	 * Kept so that onClick can mark the pressed button selected and clear the others.
	 */
	private final View[] mCountByButtons = new View[COUNT_BY_IDS.length];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTotalTickets = SessionController.getInstance().getCurrentUser().totalTickets;

		// "You have <total> tickets"
		ArrayList<String> sounds = new ArrayList<>();
		// The sentence is the opening phrase, then the sounds generateNumberSoundArray adds for
		// the total, then the closing phrase. The whole array plays under this fragment's tag
		// before any view exists.
		sounds.add(getString(R.string.mytickets_counting_you_have));
		MediaController.generateNumberSoundArray(getActivity(), mTotalTickets, sounds);
		sounds.add(getString(R.string.mytickets_counting_tickets));
		MediaController.getInstance().addAndPlaySoundArray(getTag(), ABCSoundPlayer.SoundType.CONTENT, null,
				sounds.toArray(new String[sounds.size()]));
	}

	@Override
	protected void configureAnalytics() {
		super.configureAnalytics("native about me");

		Event event = new Event("native member::native about me::native about me::native my tickets");
		event.setLearningMode(AnalyticsController.LearningMode.FREE_PLAY);
		mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.LEGACY));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tickets_fragment, container, false);
		((TextView) view.findViewById(R.id.tv_total_tickets_count)).setText(String.valueOf(mTotalTickets));
		mEarnedToday = (TextView) view.findViewById(R.id.mytickets_earnedToday);

		mViewPager = (ViewPager) view.findViewById(R.id.ticketsViewPager);
		mViewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
			@Override
			public int getCount() {
				// Ceiling division with at least one page: 0 tickets give 1 empty page, 25 give 1
				// page, and 53 give (53 + 24) / 25 = 3 pages.
				return Math.max(1, (mTotalTickets + TICKETS_PER_PAGE - 1) / TICKETS_PER_PAGE);
			}

			@Override
			public Fragment getItem(int position) {
				// A new grid fragment is made for each position, sized by ticketsOnPage; with 53
				// tickets the pages hold 25, 25 and 3.
				return new MyTicketsGridFragment(ticketsOnPage(position), getActivity());
			}
		});

		CirclePageIndicator indicator = new CirclePageIndicator(getActivity());
		indicator.setViewPager(mViewPager);
		indicator.setScaledRadius(7);
		indicator.setPageColor(-2964354);
		indicator.setFillColor(-1169309);
		indicator.setSnap(true);
		((ViewGroup) view.findViewById(R.id.pageIndicatorContainer)).addView(indicator);

		for (int i = 0; i < COUNT_BY_IDS.length; i++) {
			mCountByButtons[i] = view.findViewById(COUNT_BY_IDS[i]);
			// The step is stored as an Integer tag, which onClick casts back and unboxes.
			mCountByButtons[i].setTag(COUNT_BY_STEPS[i]);
			mCountByButtons[i].setOnClickListener(this);
		}

		APIController.getInstance().makeRequest(new APIRequest(
				APIController.getInstance().getEndpoints().userGetUsageStatistics, new String[] {}, apiListener));
		return view;
	}

	private int ticketsOnPage(int page) {
		// Tickets left after the full pages before this one, capped at 25. Page 2 of 53 gives
		// min(25, 53 - 50) = 3, and page 0 with no tickets gives 0.
		return Math.min(TICKETS_PER_PAGE, mTotalTickets - page * TICKETS_PER_PAGE);
	}

	/**
	 * Counts the tickets of the shown page by the button's step, ending on the page's count: by 5
	 * with 23 tickets it says 5, 10, 15, 20, 23.
	 */
	@Override
	public void onClick(View v) {
		int step = (Integer) v.getTag();
		for (View button : mCountByButtons) {
			// Only the clicked button stays selected.
			button.setSelected(button == v);
		}

		// Counts the page the pager shows now, not the whole total.
		int count = ticketsOnPage(mViewPager.getCurrentItem());
		ArrayList<String> sounds = new ArrayList<>();
		// n runs over multiples of step up to the first one at or past count, and Math.min clamps
		// that last one to count. By 10 with 23 tickets this gives 10, 20, 23. With count 0 the
		// loop body never runs and the array is empty.
		for (int n = step; n < count + step; n += step) {
			MediaController.generateNumberSoundArray(getActivity(), Math.min(n, count), sounds);
		}
		MediaController.getInstance().addAndPlaySoundArray(getTag(), ABCSoundPlayer.SoundType.CONTENT, null,
				sounds.toArray(new String[sounds.size()]));
	}

	private final APIController.Listener apiListener = new APIController.Listener() {
		@Override
		public void onSuccess(String response) {
			UserUsageStatisticsDTO stats = new Gson().fromJson(response, UserUsageStatisticsDTO.class);
			// Stored in the session whether or not the view still exists; only the label update
			// needs the view.
			SessionController.getInstance().setCurrentUserUsageStatisticsDTO(stats);
			if (getView() != null) {
				// mEarnedToday belongs to the current view, which the getView() check guards.
				mEarnedToday.setText(getString(R.string.mytickets_tickets_earned_sentence) + " " + stats.daily.ticketsEarned);
			}
		}
	};
}
