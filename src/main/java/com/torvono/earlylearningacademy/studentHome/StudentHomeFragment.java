/*
 * Builds the student home screen from a bundled JSON layout plus a things-to-do pager fetched from
 * the homepage endpoint. onCreate reads json/student_home.json, takes one entry of its studentHome
 * array, and uses a shared preference flag to decide whether this is the first showing. On first
 * showing only, populateMap plays the intro audio and, after actionDelay, animates a pointing
 * finger. It also requests the homepage data unless an adapter survived a config change. A
 * successful response becomes an adapter through HomepageHelper and is shown as a pager framed by
 * border and overlay items, with a page indicator. onPause stops any pending or running finger
 * animation.
 */
package com.torvono.earlylearningacademy.studentHome;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.controller.ABCSoundPlayer;
import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.controller.APIRequest;
import com.torvono.earlylearningacademy.controller.MediaController;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.generic.CalleRelApplication;
import com.torvono.earlylearningacademy.generic.FragmentFlags;
import com.torvono.earlylearningacademy.generic.GenericFailureDTO;
import com.torvono.earlylearningacademy.generic.GenericMapDTO;
import com.torvono.earlylearningacademy.generic.GenericMapFragment;
import com.torvono.earlylearningacademy.generic.LaunchOptions;
import com.torvono.earlylearningacademy.gui.ABCImageView;
import com.torvono.earlylearningacademy.gui.NetworkImageViewViewPagerAdapter;
import com.torvono.earlylearningacademy.gui.viewPagerIndicator.CirclePageIndicator;
import com.torvono.earlylearningacademy.utils.DisplayHelper;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.utils.SharedPref;
import com.torvono.earlylearningacademy.utils.Utils;
import com.android.volley.TimeoutError;
import com.crashlytics.android.Crashlytics;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentHomeFragment extends GenericMapFragment implements LaunchOptions {
	private final static String TAG = StudentHomeFragment.class.getName();
	private StudentHomeDTO studentHomeDTO;
	private Handler mAnimationHandler;
	private boolean isFirstLoad;
	private NetworkImageViewViewPagerAdapter thingsToDoAdapter;
	private ViewPager thingsToDoViewPager;
	/**
	 * Requests sent since the last success; onError uses it to limit timeout retries.
	 */
	private int mAPIRequestCount;
    private AnimatorSet mAnimatorSet;

    private final APIController.Listener apiListener = new APIController.Listener() {
        @Override
        public void onSuccess(String response) {
            // A success resets the retry budget for any later request sequence.
            mAPIRequestCount = 0;
            try {
                thingsToDoAdapter = HomepageHelper.generateThingsToDoAdapter(getActivity(), response);
                // The response can arrive after the view is gone; the adapter is still kept, so
                // the next populateMap shows it without a new request.
                if (getView() != null) {
                    setThingsToDoView();
                }
            } catch (ClassCastException e) {
                Logger.e(TAG, "Featured Activity parsing error: ", e);
                // Split up the response sent to Crashlytics into parts of 1024 chars
                List<String> responseParts = Utils.splitBySize(response, 1024);
                for (int i = 0; i < responseParts.size(); i++) {
                    Crashlytics.getInstance().core.setString("homepageUrlResponse" + i,
                            responseParts.get(i));
                }
                Crashlytics.getInstance().core.logException(e);
            }
        }

        @Override
        public void onError(Exception error) {
            // Only timeouts retry. The first request makes the count 1, so one timeout sends a
            // second; if that also times out the count is 2 and retries stop.
            if (error instanceof TimeoutError && mAPIRequestCount < 2) {
                getFeaturedActivitiesAndWhatsNew();
            }
        }

        @Override
        public void onFailure(GenericFailureDTO failure) {
            // Failures are only logged, with no retry.
            Logger.e(TAG, "An error occurred fetching FeaturedActivities: " + failure);
        }
    };

	@Override
	public int getOptions() {
		return FragmentFlags.ROOT;
	}
	
	/**
	 * Both factories return a StudentHomeFragmentUnity instance rather than this class.
	 */
	public static Fragment newInstance() {
        return StudentHomeFragmentUnity.newInstance();
	}

    public static Fragment newInstance(boolean showWelcome) {
        return StudentHomeFragmentUnity.newInstance(showWelcome);
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String jsonFilePath = "json/student_home.json";
	    JSONObject object = Utils.getJSONFromAsset(jsonFilePath);
	    try {
	    	JSONArray studentHomeJson = (JSONArray)object.get("studentHome");
	    	int studentHomepageRotation = 0;
	    	SessionController.getInstance().getRotationInfo("cnHomepageEFLDoors");
	    	SharedPref sharedPref = new SharedPref(CalleRelApplication.getInstance().getApplicationContext());
            // The key is homepage_animation_shown_0 here. It is set right away, so the intro audio
            // and finger animation play only while that preference is unset or false.
            isFirstLoad = !sharedPref.getBooleanPref("homepage_animation_shown_" + studentHomepageRotation, false);
			withBackgroundAudio = isFirstLoad;
            if (isFirstLoad) {
                sharedPref.setPref("homepage_animation_shown_" + studentHomepageRotation, true);
            }
	    	// The rotation index picks which studentHome entry becomes the layout.
	    	setData(studentHomeJson.get(studentHomepageRotation).toString(), StudentHomeDTO.class);
	    } catch (JSONException e) {}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Clearing the handler drops a finger animation still waiting for actionDelay.
		if (mAnimationHandler != null) {
			mAnimationHandler.removeCallbacksAndMessages(null);
        }
        if (mAnimatorSet != null && mAnimatorSet.isRunning()) {
            // AnimatorSet.cancel also delivers onAnimationEnd, so the listener below removes the
            // finger view.
            mAnimatorSet.cancel();
        }
	}
	
	@Override
	protected void configureAnalytics() {
		super.configureAnalytics("native student home");
		mAnalyticsPrefix = getString(R.string.anl_homepage_prefix);
		Event nativeStudentHome = new Event("native member::native student home::native student home::native student home");
		mEventList.add(nativeStudentHome.copyFor(AnalyticsController.AnalyticsType.LEGACY));
	}
	
	@Override
	protected void setData(String jsonData, Class childClass){
		super.setData(jsonData, childClass);
		// The cast holds because onCreate passes StudentHomeDTO.class; item uris are then
		// rewritten in place by formatAoflUrl.
		studentHomeDTO = (StudentHomeDTO)mMapDTO;

		// Format the AOFL URLs
		if (studentHomeDTO.thingsToDo != null && studentHomeDTO.thingsToDo.items != null) {
			for (int i = 0; i < studentHomeDTO.thingsToDo.items.length; i++) {
				studentHomeDTO.thingsToDo.items[i].uri = Utils.formatAoflUrl(
						studentHomeDTO.thingsToDo.items[i].uri);
			}
		}

	}
	
	@Override
	protected void populateMap(){
        if (isFirstLoad) {
            addContentAudio();
        }
        // If the adapter is non-null, then a config change occurred. So we don't want
        // to make another API call.
        if (thingsToDoAdapter != null) {
            setThingsToDoView();
		} else {
			getFeaturedActivitiesAndWhatsNew();
		}
		
		super.populateMap();
	}

    /**
     * First we add the audio sound to the Sound Store. Then we add the pointer animation after the
     * audio has started.
     */
	private void addContentAudio() {
		// The delay for the finger starts only once the audio is prepared and resumed, so the
		// pointer follows the spoken intro.
		MediaController.getInstance()
				.addSound(getTag(), studentHomeDTO.contentAudioUrl, ABCSoundPlayer.SoundType.CONTENT,
						new ABCSoundPlayer.OnABCPreparedListener() {
                @Override
                public void onPrepared(final ABCSoundPlayer mp) {
                    MediaController.getInstance().resume(getTag(), studentHomeDTO.contentAudioUrl);
                    schedulePointerAnimation();
                }
			});
	}

	private void schedulePointerAnimation() {
		// The handler is kept in a field so onPause can remove the delayed post.
		mAnimationHandler = new Handler();
		mAnimationHandler.postDelayed(new Runnable() {
		    @Override
		    public void run() {
				addPointerAnimation();
		    }
		}, studentHomeDTO.actionDelay);
	}

	private void addPointerAnimation() {
		final ABCImageView imageView = new ABCImageView(getActivity());
		int imageResId = Utils.getDrawableResourceId("homepage_finger");
		setViewStates(imageView, imageResId, 0);
		adjustView(imageView, 0, 0, 138, 148);
		// The finger stays hidden until the set has started, so it is never drawn at its 0,0
		// layout spot.
		imageView.setVisibility(View.INVISIBLE);
		mContainerView.addView(imageView);

        ValueAnimator translationXAnimator =
                ObjectAnimator.ofFloat(imageView, View.X, new float[] {
                        DisplayHelper.getInstance().getScaledSize(95),
                        DisplayHelper.getInstance().getScaledSize(123) })
                        .setDuration(1200);
        ValueAnimator translationYAnimator =
                ObjectAnimator.ofFloat(imageView, View.Y, new float[] {
                        DisplayHelper.getInstance().getScaledSize(165),
                        DisplayHelper.getInstance().getScaledSize(110) })
                        .setDuration(1200);
        ValueAnimator scaleInXAnimator =
                ObjectAnimator.ofFloat(imageView, View.SCALE_X, new float[] { 1.0f, .85f })
                        .setDuration(500);
        ValueAnimator scaleInYAnimator =
                ObjectAnimator.ofFloat(imageView, View.SCALE_Y, new float[] { 1.0f, .85f })
                        .setDuration(500);
        ValueAnimator scaleOutXAnimator =
                ObjectAnimator.ofFloat(imageView, View.SCALE_X, new float[] { .85f, 1.0f })
                        .setDuration(500);
        ValueAnimator scaleOutYAnimator =
                ObjectAnimator.ofFloat(imageView, View.SCALE_Y, new float[] { .85f, 1.0f })
                        .setDuration(500);
        ValueAnimator fadeOutAnimator =
                ObjectAnimator.ofFloat(imageView, View.ALPHA, new float[] { 1.0f, 0.0f })
                        .setDuration(500);

        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Check that these views aren't null before removing the animation view
                if (mContainerView != null && imageView != null) {
                    mContainerView.removeView(imageView);
                }
            }
        });
        // Timeline: the move from scaled (95,165) to (123,110) runs 0-1200 ms, the shrink to 0.85
        // runs 1200-1700, the regrow 1700-2200 and the fade 2200-2700, after which the end
        // listener removes the view.
        mAnimatorSet.play(translationXAnimator)
                .with(translationYAnimator);
        mAnimatorSet.play(scaleInXAnimator)
                .with(scaleInYAnimator)
                .after(translationXAnimator);
        mAnimatorSet.play(scaleOutXAnimator)
                .with(scaleOutYAnimator)
                .after(scaleInXAnimator);
        mAnimatorSet.play(fadeOutAnimator)
                .after(scaleOutXAnimator);

        mAnimatorSet.start();
        imageView.setVisibility(View.VISIBLE);
	}
	
	private void getFeaturedActivitiesAndWhatsNew() {
	    // No request once the fragment has left its activity or while the activity is finishing,
	    // and the count only grows when a request is sent.
	    if (getActivity() != null && !getActivity().isFinishing()) {
    	    // The count only grows when a request is actually sent.
    	    mAPIRequestCount++;
    	    APIController.getInstance().makeRequest(
    	    		new APIRequest(APIController.getInstance().getEndpoints().homepageUrl,
    	    				new String[] {}, apiListener));
	    }
	}
	
	private void setThingsToDoView() {
		if (getActivity() != null) {
			// A new pager is built on each call, since populateMap can rebuild the screen with an
			// existing adapter.
			thingsToDoViewPager = new ViewPager(getActivity());
			thingsToDoViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
			thingsToDoViewPager.setAdapter(thingsToDoAdapter);
            final String voUrl = getString(R.string.studentHomepageThingsToDo);
            // The rollover voice-over is registered once per build, and a long press on any page
            // replays it.
            MediaController.getInstance().addSound(getTag(), voUrl, ABCSoundPlayer.SoundType.ROLLOVER, null);
            thingsToDoAdapter.setOnItemLongClickListener(new NetworkImageViewViewPagerAdapter.ItemLongClickListener() {
				public void onItemLongClickListener(View v, int position) {
                    MediaController.getInstance().resume(getTag(), voUrl);
				}
			});
            thingsToDoViewPager.setPadding(0, 0, 0, 0);
            int x = studentHomeDTO.thingsToDo.x;
            int y = studentHomeDTO.thingsToDo.y;
            // Bounds come from thingsToDo, e.g. x 100, y 50, xEnd 400, yEnd 250 give a 300 by 200
            // pager at (100,50).
            adjustView(thingsToDoViewPager, x, y,
                    studentHomeDTO.thingsToDo.xEnd - x,
                    studentHomeDTO.thingsToDo.yEnd - y);

            // The views are added in this order: border item, pager, indicator, then overlay item,
            // so the pager sits between border and overlay.
            addItemViewByTag("THINGS_TO_DO_BORDER");
            mContainerView.addView(thingsToDoViewPager);
            addCirclePageIndicator(thingsToDoViewPager);
            addItemViewByTag("THINGS_TO_DO_OVERLAY");
		}
	}
	
	private void addCirclePageIndicator(ViewPager thingsToDoViewPager) {
		// Without a THINGS_TO_DO_BORDER item no indicator is added, since its position comes from
		// that item.
		GenericMapDTO.MapItem mapItem = getItemByTag("THINGS_TO_DO_BORDER");
		if (mapItem != null) {
			CirclePageIndicator circlePageIndicator = new CirclePageIndicator(getActivity());
			circlePageIndicator.setViewPager(thingsToDoViewPager);
			circlePageIndicator.setScaledRadius(7);
			circlePageIndicator.setPageColor(-2964354);
			circlePageIndicator.setFillColor(-1169309);
			circlePageIndicator.setSnap(true);
			// The strip is 20 high, starts 5 below the border's bottom and is as wide as the
			// border; e.g. x 100, xEnd 400, yEnd 300 give 300 by 20 at (100,305).
			adjustView(circlePageIndicator, mapItem.x, mapItem.yEnd + 5, 
					mapItem.xEnd - mapItem.x, 20);
			mContainerView.addView(circlePageIndicator);
		}
	}
}
