/*
 * Shows nine usage counts for the current child, each as an image tile with a label and as a
 * sentence. onCreateView sets up the tiles from parallel resource arrays and asks APIController
 * for the usage statistics. apiListener parses the JSON reply with Gson, stores it in
 * SessionController, and then fills the count sentences if the view still exists. Index i of every
 * array, and of the counts built in onSuccess, must describe the same statistic.
 */
package com.torvono.earlylearningacademy.aboutMe;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.controller.APIRequest;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.generic.GenericFragment;
import com.torvono.earlylearningacademy.gui.CustomNetworkImageViewWithText;

/**
 * The child's usage statistics (user_get_usage_statistics): one tile and one sentence per count.
 */
public class MyStatsFragment extends GenericFragment {

	/**
	 * onCreateView reads TILE_IDS, IMAGES and LABELS together by index, and onSuccess reads
	 * COUNT_IDS, STARTS and ENDS by index. All six arrays therefore keep the same nine-entry
	 * order: total, books, games, songs, puzzles, art, gold stars, white stars, daily tickets.
	 */
	private static final int[] TILE_IDS = { R.id.totalActivities, R.id.booksRead, R.id.gamesPlayed,
			R.id.songsPlayed, R.id.puzzlesCompleted, R.id.artCompletions, R.id.goldStars, R.id.whiteStars,
			R.id.dailyTickets };
	private static final int[] COUNT_IDS = { R.id.totalActivitiesCount, R.id.booksReadCount,
			R.id.gamesPlayedCount, R.id.songsPlayedCount, R.id.puzzlesCompletedCount, R.id.artCompletionsCount,
			R.id.goldStarsCount, R.id.whiteStarsCount, R.id.dailyTicketsCount };
	private static final int[] IMAGES = { R.drawable.mystats_total, R.drawable.mystats_booksread,
			R.drawable.mystats_games, R.drawable.mystats_songs, R.drawable.mystats_puzzles,
			R.drawable.mystats_artcompletions, R.drawable.mystats_gold, R.drawable.mystats_white,
			R.drawable.mystats_tickets };
	private static final int[] LABELS = { R.string.mystats_total, R.string.mystats_books, R.string.mystats_games,
			R.string.mystats_songs, R.string.mystats_puzzles, R.string.mystats_art, R.string.mystats_stars_gold,
			R.string.mystats_stars_white, R.string.mystats_tickets_today };
	private static final int[] STARTS = { R.string.mystats_total_activities_start, R.string.mystats_books_start,
			R.string.mystats_games_start, R.string.mystats_songs_start, R.string.mystats_puzzles_start,
			R.string.mystats_art_start, R.string.mystats_stars_gold_start, R.string.mystats_stars_white_start,
			R.string.mystats_daily_tickets_start };
	private static final int[] ENDS = { R.string.mystats_total_activites_end, R.string.mystats_books_end,
			R.string.mystats_games_end, R.string.mystats_songs_end, R.string.mystats_puzzles_end,
			R.string.mystats_art_end, R.string.mystats_stars_gold_end, R.string.mystats_stars_white_end,
			R.string.mystats_daily_tickets_end };

	@Override
	protected void configureAnalytics() {
		super.configureAnalytics("native about me");

		Event event = new Event("native member::native about me::native about me::native my stats");
		event.setLearningMode(AnalyticsController.LearningMode.FREE_PLAY);
		mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.LEGACY));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_stats, container, false);
		// Only TILE_IDS bounds this loop, so IMAGES and LABELS need at least as many entries or
		// the index goes out of range.
		for (int i = 0; i < TILE_IDS.length; i++) {
			CustomNetworkImageViewWithText tile = (CustomNetworkImageViewWithText) view.findViewById(TILE_IDS[i]);
			tile.setDefaultImageResId(IMAGES[i]);
			tile.setText(LABELS[i]);
			// Text height and bottom margin come from integer resources, so they can vary by
			// resource qualifier while the code stays the same.
			tile.setTextHeight(getResources().getInteger(R.integer.mystats_text_height));
			tile.setTextMarginBottom(getResources().getInteger(R.integer.mystats_text_margin_bottom));
			tile.setScaledSize(150, 150);
		}

		// The request goes out each time the view is created, with an empty parameter array, and
		// its reply arrives through apiListener.
		APIController.getInstance().makeRequest(new APIRequest(
				APIController.getInstance().getEndpoints().userGetUsageStatistics, new String[] {}, apiListener));
		return view;
	}

	private final APIController.Listener apiListener = new APIController.Listener() {
		@Override
		public void onSuccess(String response) {
			UserUsageStatisticsDTO stats = new Gson().fromJson(response, UserUsageStatisticsDTO.class);
			// The stats reach the session before the view check, so they are kept even when the
			// screen is gone by the time the reply arrives.
			SessionController.getInstance().setCurrentUserUsageStatisticsDTO(stats);
			// getView() is null once the view has been destroyed, and the reply can come after the
			// user has left this screen.
			if (getView() == null) {
				return;
			}

			UserUsageStatisticsDTO.Cumulative.ActivitiesCompletedByType byType = stats.cumulative.activitiesCompletedByType;
			// The order here must match COUNT_IDS, STARTS and ENDS. For example, with 12 books
			// read, index 1 gives the mystats_books_start text, a space, 12, a space and the
			// mystats_books_end text.
			int[] counts = { stats.cumulative.activitiesCompleted, byType.booksRead, byType.gamesPlayed,
					byType.songsPlayed, byType.puzzlesCompleted, byType.artCompletions,
					stats.cumulative.starsEarned.goldStars, stats.cumulative.starsEarned.whiteStars,
					stats.daily.ticketsEarned };
			for (int i = 0; i < COUNT_IDS.length; i++) {
				((TextView) getView().findViewById(COUNT_IDS[i]))
						.setText(getString(STARTS[i]) + " " + counts[i] + " " + getString(ENDS[i]));
			}
		}
	};
}
