package com.torvono.earlylearningacademy.analytics;

import android.os.AsyncTask;

import com.torvono.earlylearningacademy.generic.CalleRelApplication;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AnalyticsController
{
	private static final String TAG = AnalyticsController.class.getSimpleName();

	// turns system on or off (i.e., you cannot log anything when off)
	static boolean ANALYTICS_ON = true;

	static boolean LEGACY_BATCH_MODE = true;

	public static final String CODEBASE_UNITY = "android unity";
	public static final String CODEBASE_NATIVE = "android native";

	// top-level area/name, indicates top-level tab (e.g., 'learning path', 'my lessons')
	private static String sPageArea;
	// informational, used for the actual screen, such as portal name (e.g., 'observers-android.html')
	private static String sPageInfo;

	public static final String ACTION_APP_EVENT = "@mobileAppEvent";
	public static final String ACTION_APP_FEEDBACK_READY = "@appFeedbackReady";
	public static final String ACTION_OFFLINE_MESSAGE = "@mobileApp:systemMessage:noConnection:android";
	public static final String ACTION_ERROR = "@error";
	public static final String ACTION_TICKET_MACHINE_SHOW = "@ticketMachine";
	public static final String ACTION_LINK_CLICK = "@linkClick";
	public static final String ACTION_USERNAME_AUDIO_READY = "@userNameAudioReady";
	public static final String ACTION_USERNAME_AUDIO_START = "@userNameAudioStart";
	public static final String ACTION_USERNAME_AUDIO_DIDNOT_START = "@userNameAudioDidNotStart";

	public static final String ACTION_RATE_APP_READY = "@mobileApp:rateAppReady:android";

	public static final String PAGE_AREA_MY_LESSONS = "my lessons";
	public static final String PAGE_AREA_LEARNING_PATH = "learning path";
	public static final String PAGE_AREA_PREFIX = "native member::";
	public static final String PAGE_AREA_NON_MEMBER = "native non-member";
	public static final String PAGE_AREA_THEATER = "native theater";
	public static final String PAGE_AREA_ABOUT_ME = "native about me";
	public static final String PAGE_AREA_STUDENT_HOME = "native student home";
	public static final String PAGE_AREA_PARENTS = "native parents";
	public static final String PAGE_AREA_MAP = "native map";
	public static final String PAGE_AREA_SHOPPING = "native shopping";
	public static final String PAGE_AREA_FARM = "native farm";
	public static final String PAGE_AREA_ZOO = "native zoo";
	public static final String PAGE_AREA_BASICS = "native basics";
	public static final String PAGE_AREA_TODDLER_TIME = "native toddler time";

	public static final String PAGE_HIERARCHY_DELIMITER = "::";

	public enum LearningMode
	{
		FREE_PLAY( "free play" ),
		LEARNING_PATH( "learning path" ),
		MY_LESSONS( "my lessons" ),
		EMPTY( "" );


		String mText;

		LearningMode( String text )
		{
			this.mText = text;
		}

		public String getText()
		{
			return this.mText;
		}
	}

	public enum AnalyticsType
	{
		UNKNOWN,
		LEGACY,
	}

	/**
	 * Defines which implementations offer storing of events.
	 */
	public interface StorableAnalytics
	{
		void store( Event event );

		// returns list of stored events
		List<Event> load();

		// sends any stored events
		void sendStored();

		// returns true if stored events are reported in some sort of batch mode instead of individually
		boolean isBatchMode();

		int getStoredCount();

		int getStorageLimit();
	}

	private AnalyticsController()
	{
		// so can't instantiate
	}

	/**
	 * The event goes into a one-element list as it is, with its own analytics type and no copy.
	 */
	public static void trackEvent( Event event )
	{
		ArrayList<Event> list = new ArrayList<>();
		list.add( event );
		trackEvent( list );
	}

	/**
	 * Copies are made in enum declaration order, not set order. An UNKNOWN copy is created if
	 * asked for, but trackEventTask never dispatches it.
	 */
	public static void trackEvent( Event event, EnumSet<AnalyticsType> analyticsTypes )
	{
		// make a copy for each implementation, as it may be configured differently for each
		ArrayList<Event> events = new ArrayList<>();
		for( AnalyticsType analyticsType : AnalyticsType.values() )
		{
			if( analyticsTypes.contains( analyticsType ) )
			{
				events.add( event.copyFor( analyticsType ) );
			}
		}

		trackEvent( events );
	}

	/**
	 * Returns at once and processing happens on a background task. While ANALYTICS_ON is false,
	 * events are dropped, not queued for later.
	 */
	public static void trackEvent( Collection<Event> events )
	{
		if( ANALYTICS_ON )
		{
			// execute() uses AsyncTask's default serial executor, so event batches are processed
			// in call order.
			new trackEventTask().execute( events );
		}
	}

	public static void sendStoredEvents()
	{
		if( ANALYTICS_ON )
		{
			new sendStoredEventsTask().execute();
		}
	}

	public static void startSession()
	{
		// post any stored (offline) events
		sendStoredEvents();
	}

	/**
	 * Pausing also freezes setPageArea and setPageInfo, since both check the same flag.
	 */
	public static void pauseAnalytics()
	{
		Logger.d( TAG, "pauseAnalytics()" );
		ANALYTICS_ON = false;
	}

	public static void resumeAnalytics()
	{
		Logger.d( TAG, "resumeAnalytics()" );
		ANALYTICS_ON = true;
	}

	/**
	 * Examples: "my lessons" gives MY_LESSONS, while "native zoo" or an empty area gives
	 * FREE_PLAY.
	 */
	public static LearningMode areaToLearningMode( String area )
	{
		LearningMode mode;
		if( Utils.isEmpty( area ) )
		{
			// so when empty, not defined, will use 'free play', won't stop event from being tracked
			mode = LearningMode.FREE_PLAY;
		}
		else
		{
			// Matches the stored area after setPageArea has stripped the prefix, e.g. "native
			// member::my lessons" is stored as "my lessons".
			switch( area )
			{
				case PAGE_AREA_MY_LESSONS:
					mode = LearningMode.MY_LESSONS;
					break;
				case PAGE_AREA_LEARNING_PATH:
					mode = LearningMode.LEARNING_PATH;
					break;
				default:
					mode = LearningMode.FREE_PLAY;
			}
		}

		return mode;
	}

	public static String getPageArea()
	{
		return sPageArea;
	}

	/**
	 * Empty input is ignored, so the previous area stays in place; nothing here ever clears
	 * sPageArea.
	 */
	public static void setPageArea( String newPageArea )
	{
		if( ANALYTICS_ON && !Utils.isEmpty( newPageArea ) )
		{
			// strip out the native member prefix
			if( newPageArea.startsWith( PAGE_AREA_PREFIX ) )
			{
				newPageArea = newPageArea.substring( PAGE_AREA_PREFIX.length() );
			}

			// only log when area changes
			if( !newPageArea.equals( sPageArea ) )
			{
				sPageArea = newPageArea;
				Logger.d( TAG + "@PA", "setPageArea() sPageArea: " + sPageArea );
			}
		}
	}

	public static String getPageInfo()
	{
		return sPageInfo;
	}

	public static void setPageInfo( String newPageInfo )
	{
		if( ANALYTICS_ON && !Utils.isEmpty( newPageInfo ) )
		{
			if( newPageInfo.startsWith( "@" ) )
			{
				// actions are not kept as page info
				newPageInfo = "";
			}
			else if( newPageInfo.startsWith( "http" ) )
			{
				// is a URL, keep the part from the first 'html' up to the query string
				int indexOfHtml = newPageInfo.indexOf( "html" );
				int indexOfQuestion = newPageInfo.indexOf( "?" );

				// Needs both markers with "html" before "?"; otherwise the value is discarded and
				// the previous info is kept.
				if( indexOfHtml > -1 && indexOfQuestion > -1 && indexOfHtml < indexOfQuestion )
				{
					newPageInfo = newPageInfo.substring( indexOfHtml, indexOfQuestion );
				}
				else
				{
					newPageInfo = "";
				}
			}

			// only update when info changes
			if( !Utils.isEmpty( newPageInfo ) && !newPageInfo.equals( sPageInfo ) )
			{
				sPageInfo = newPageInfo;
				Logger.d( TAG, "setPageInfo() sPageInfo: " + sPageInfo );
			}
		}
	}

	/**
	 * Example: "native::parent::settings::account" gives "settings". Any other segment count gives
	 * "unknown".
	 */
	public static String getPageSection()
	{
		String pageSection = "unknown";

		// expected: native::<active user type>::<section>::<subsection>
		if( !Utils.isEmpty( sPageInfo ) && isPageInfoValue( sPageInfo ) )
		{
			String[] splitPage = sPageInfo.split( PAGE_HIERARCHY_DELIMITER );
			if( splitPage.length == 4 )
			{
				pageSection = splitPage[ 2 ];
			}
		}

		return pageSection;
	}

	/**
	 * page must not be null.
	 */
	public static boolean isPageInfoValue( String page )
	{
		return page.contains( PAGE_HIERARCHY_DELIMITER );
	}

	// for when only key is known and need to 'extract' the value before sending (e.g., particularly in Unity)
	public static String getAnalyticsValue( String key )
	{
		String value = "";

		if( !Utils.isEmpty( key ) )
		{
			int stringResourceId = Utils.getStringResourceId( key );
			if( stringResourceId > 0 )
			{
				value = CalleRelApplication.getInstance().getString( stringResourceId );
			}
		}

		return value;
	}

	/////////////////////////////////////////////////////////////////
	// LEGACY-ONLY
	/////////////////////////////////////////////////////////////////
	public static JSONObject getAPIJsonObject()
	{
		return LegacyAnalytics.getAPIJsonObject();
	}

	public static HashMap<String, String> getUnityAPIFields()
	{
		return LegacyAnalytics.getUnityAPIFields();
	}
	/////////////////////////////////////////////////////////////////

	public static void trackLinkClick( String linkName )
	{
		trackLinkClickData( linkName, null );
	}

	/**
	 * A null contextData is allowed; only linkName is then attached.
	 */
	public static void trackLinkClickData( String linkName, Map<String, String> contextData )
	{
		if( !Utils.isEmpty( linkName ) )
		{
			Event event = new Event( ACTION_LINK_CLICK, AnalyticsType.LEGACY, Event.EventType.ACTION );
			event.addContextData( Event.FIELD_LINK_NAME, linkName );
			if( contextData != null )
			{
				event.addContextData( contextData );
			}
			trackEvent( event );
		}
	}

	// create fully-formed link name from prefix and desired partial last segment
	public static void trackLinkClick( String lastSegment, String prefix )
	{
		if( !Utils.isEmpty( lastSegment ) )
		{
			if( !Utils.isEmpty( prefix ) )
			{
				lastSegment = prefix + ":" + lastSegment;
			}

			trackLinkClick( lastSegment );
		}
	}

	/**
	 * Tracks an app event, i.e. something the app went through (e.g., 'offline message shown')
	 * or something additional about another event.
	 */
	public static void trackAppEvent( String appEventName )
	{
		if( !Utils.isEmpty( appEventName ) )
		{
			Event event = new Event( ACTION_APP_EVENT, AnalyticsType.LEGACY, Event.EventType.ACTION );
			event.addContextData( Event.FIELD_APP_EVENT_NAME, appEventName );

			trackEvent( event );
		}
	}

	/**
	 * Creates new analytics event centrally, enforcing modification/addition
	 * of info across different implementations
	 *
	 * @param descriptor expects fully-qualified descriptor
	 */
	public static void trackEvent( Event.EventType eventType, String descriptor, Map<String, String> contextMap, String codeBase )
	{
		// The UNKNOWN original is never dispatched itself; only its LEGACY copy is tracked.
		if( !Utils.isEmpty( descriptor ) )
		{
			// put in unknown, this way if not handled by each implementation, then will be clear
			Event event = new Event( descriptor, AnalyticsType.UNKNOWN, eventType );

			event.addContextData( contextMap );

			// The learning mode comes from the page area at call time, not when the background
			// task runs.
			event.setLearningMode( areaToLearningMode( getPageArea() ) );

			// codeBase is added after the caller's map.
			event.addContextData( Event.FIELD_CODEBASE, codeBase );

			trackEvent( event, EnumSet.of( AnalyticsType.LEGACY ) );
		}
	}

	private static class trackEventTask extends AsyncTask<Collection<Event>, Void, Void>
	{

		@Override
		protected Void doInBackground( Collection<Event>... eventsParam )
		{
			// Only the first argument is read; trackEvent always passes exactly one collection.
			Collection<Event> events = eventsParam[ 0 ];

			if( events != null )
			{
				for( Event event : events )
				{
					// Only LEGACY events reach an implementation; any other type is skipped
					// silently.
					switch( event.getAnalyticsType() )
					{
						case LEGACY:
							LegacyAnalytics.getInstance().process( event );
							break;
					}
				}
			}

			return null;
		}
	}

	private static class sendStoredEventsTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground( Void... params )
		{
			// Runs in the background because it touches the database.
			LegacyAnalytics.getInstance().sendStored();
			return null;
		}
	}
}
