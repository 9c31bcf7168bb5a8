package com.torvono.earlylearningacademy.analytics;

import android.os.Build;

import com.torvono.earlylearningacademy.broadcastReceiver.NetworkStatusBroadcastReceiver;
import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.controller.APIRequest;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.generic.CalleRelApplication;
import com.torvono.earlylearningacademy.utils.Config;
import com.torvono.earlylearningacademy.utils.SharedPref;
import com.torvono.earlylearningacademy.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class sends JSON messages to the analytics server.
 *
 */
class LegacyAnalytics extends ABCAnalytics implements AnalyticsController.StorableAnalytics
{
	//singleton implementation

	private static class SingletonHelper
	{
		/**
		 * In this holder class, the instance is created on the first getInstance call. JVM class
		 * initialisation makes that creation happen only once across threads.
		 */
		private static final LegacyAnalytics instance = new LegacyAnalytics();

	}

	public static LegacyAnalytics getInstance()
	{
		return LegacyAnalytics.SingletonHelper.instance;
	}

	private LegacyAnalytics()
	{
		// set up the DB helper
		mDbHelper = new AnalyticsDbHelper(CalleRelApplication.getInstance().getApplicationContext());
	}

	// our class descriptor
	private static final String TAG = LegacyAnalytics.class.getSimpleName();

	// our DB helper pointer
	private final AnalyticsDbHelper mDbHelper;

	@Override
	public void process(Event event)
	{
		//make sure its something we'll accept
		if (isValid(event))
		{
			//configure the event
			configure(event);

			// In batch mode the event is persisted first. Everything is flushed once the stored
			// count reaches getStorageLimit, which is 10.
			if (isBatchMode())
			{
				// store for later transmission
				store(event);

				// if we've hit our limit then send all stored events
				if (isBatchReady())
				{
					// send all we've stored
					sendStored();
				}
			}
			else
			{
				// send this straight away
				send(event);
			}
		}
	}

	/**
	 * setPageInfo must run before getPageInfo, so that FIELD_PAGE_INFO reflects this event's
	 * descriptor. Without a valid session the three user fields are never added, and getJsonObject
	 * sends "" for them.
	 */
	@Override
	protected void configure(Event event)
	{
		if (SessionController.isSessionValid())
		{
			//add master account type
			event.addContextData(Event.FIELD_MASTER_ACCOUNT_TYPE, SessionController.getInstance().getMasterAccountType());

			//add master account userId
			event.addContextData(Event.FIELD_MASTER_ACCOUNT_USERID, SessionController.getInstance().getMasterAccountUser().userId);

			//add userId
			event.addContextData(Event.FIELD_USERID, SessionController.getInstance().getCurrentUser().userId);
		}

		//add pageArea
		event.addContextData(Event.FIELD_PAGE_AREA, AnalyticsController.getPageArea());

		//set the page info
		AnalyticsController.setPageInfo(event.getDescriptor());

		//add page info
		event.addContextData(Event.FIELD_PAGE_INFO, AnalyticsController.getPageInfo());
	}

	@Override
	protected void send(Event event)
	{
		// one event ... h'okay then
		List<Event> list = new ArrayList<>();
		list.add(event);
		send(list);
	}

	@Override
	protected void send(List<Event> events)
	{
		// build API request
		if (APIController.getInstance().isAPIset() && events != null && !events.isEmpty())
		{
			// When the API is not set or the list is null or empty, nothing is sent and the events
			// are not kept anywhere.
			APIRequest request = new APIRequest(APIController.getInstance().getEndpoints().logEventUrl,
					getJsonArray(events));
			APIController.getInstance().makeRequest(request);
		}
	}

	@Override
	protected boolean isValid(Event event)
	{
		if (event != null)
		{
			// Null events and empty descriptors are dropped, so an Event built with the default
			// constructor is never processed.
			return !Utils.isEmpty(event.getDescriptor());
		}
		return false;
	}

	@Override
	public boolean isBatchMode()
	{
		return AnalyticsController.LEGACY_BATCH_MODE;
	}

	@Override
	public void store(Event event)
	{
		//update the delta timestamp
		SharedPref pref = new SharedPref(CalleRelApplication.getInstance().getApplicationContext(),
				SharedPref.DEFAULT_FILE);
		// Only the batch path stamps the time: now plus the stored trackerTimestampDelta, which is
		// 0 when absent. For example, now 1,000,000 ms with a delta of -500 gives 999,500. Events
		// sent directly keep whatever time they already had, which is 0 by default.
		event.setTime(System.currentTimeMillis() + pref.getLongPref(Config.TRACKER_TIMESTAMP_DELTA, 0L));

		// save the event
		mDbHelper.addEvent(event);
	}

	@Override
	public List<Event> load()
	{
		// load the events from storage
		return mDbHelper.getEvents();
	}

	@Override
	public int getStorageLimit()
	{
		// the max number of events we can store before sending them merrily on their way
		// via batch mode
		return 10;
	}

	@Override
	public int getStoredCount()
	{
		return mDbHelper.getEventCount();
	}

	@Override
	public void sendStored()
	{
		// if API available, send 'em
		if (APIController.getInstance().isAPIset() && NetworkStatusBroadcastReceiver.isNetworkConnected())
		{
			// load them up
			List<Event> list = load();

			if (!list.isEmpty())
			{
				// send those bad boys
				send(list);

				// clean up local storage
				mDbHelper.deleteEvents();
			}
		}
	}

	public boolean isBatchReady()
	{
		// This uses >=, so a flush skipped for lack of API or network lets the count pass 10.
		// Every later process call then retries the flush.
		return getStoredCount() >= getStorageLimit();
	}

	/**
	 * Compiles a JSON body out of a single Event
	 * @param event An Event that contains contextual data
	 * @return The JSON object or `null` if there is an error with parsing the JSON
	 */
	private static JSONObject getJsonObject(Event event)
	{
		JSONObject jObj = new JSONObject();
		try
		{
			//add master account userId
			jObj.put("master_account_member_id", event.getContextData(Event.FIELD_MASTER_ACCOUNT_USERID));

			//add userId
			jObj.put("member_id", event.getContextData(Event.FIELD_USERID));

			//add pageArea
			jObj.put("area", event.getContextData(Event.FIELD_PAGE_AREA));

			//add pageinfo
			String pageInfo = event.getContextData(Event.FIELD_PAGE_INFO);
			// Page info goes under exactly one of page_info_value or page_info_key.
			// getAPIJsonObject and getUnityAPIFields split it the same way.
			if (AnalyticsController.isPageInfoValue(pageInfo))
			{
				jObj.put("page_info_value", pageInfo);
			}
			else
			{
				jObj.put("page_info_key", pageInfo);
			}

			if (!Utils.isEmpty(event.getContextData(Event.FIELD_CONTENT_GRADE_LEVEL)))
			{
				//add grade_level
				jObj.put("content_grade_level", event.getContextData(Event.FIELD_CONTENT_GRADE_LEVEL));
			}

			if (!Utils.isEmpty(event.getContextData(Event.FIELD_SUBJECT)))
			{
				//add subject
				jObj.put("subject", event.getContextData(Event.FIELD_SUBJECT));
			}

			//add time
			jObj.put("time", (event.getTime() / 1000.0));

			//add url
			String url = getDescriptor(event);

			// if we have a talend url use that
			String talendUrl = event.getContextData(Event.FIELD_TALEND_URL);
			// "url" carries talendUrl when it is non-empty, and otherwise the prefixed descriptor.
			// The switch below always uses the prefixed descriptor, never talendUrl.
			if (Utils.isEmpty(talendUrl))
			{
				talendUrl = url;
			}
			jObj.put("url", talendUrl);

			//get event specific kvp fields
			Map<String, String> kvpMap = new HashMap<>();

			// add cId  if we have one
			if (!Utils.isEmpty(event.getContextData(Event.FIELD_CID)))
			{
				kvpMap.put("cid", event.getContextData(Event.FIELD_CID));
			}

			// This matches on the prefixed form, so "linkClick" and "@linkClick" select the same
			// case. A descriptor containing "::" is left unprefixed and matches none of them.
			switch (url)
			{
				case AnalyticsController.ACTION_LINK_CLICK:
					kvpMap.put(Event.FIELD_LINK_NAME, event.getContextData(Event.FIELD_LINK_NAME));
					break;
				case AnalyticsController.ACTION_APP_EVENT:
					kvpMap.put(Event.FIELD_APP_EVENT_NAME, event.getContextData(Event.FIELD_APP_EVENT_NAME));
					break;
				case AnalyticsController.ACTION_ERROR:
					kvpMap.put(Event.FIELD_API_URL, event.getContextData(Event.FIELD_API_URL));
					kvpMap.put(Event.FIELD_API_ERROR, event.getContextData(Event.FIELD_API_ERROR));
					break;
				case AnalyticsController.ACTION_TICKET_MACHINE_SHOW:
					// The output key is all lower case, unlike the context key
					// FIELD_TICKETS_EARNED.
					kvpMap.put("ticketsearned", event.getContextData(Event.FIELD_TICKETS_EARNED));
					break;
				case AnalyticsController.ACTION_USERNAME_AUDIO_READY:
					kvpMap.put(Event.FIELD_USER_NAME_AUDIO_AVAILABLE, event.getContextData(Event.FIELD_USER_NAME_AUDIO_AVAILABLE));
					// falls through to also add the user name
				case AnalyticsController.ACTION_USERNAME_AUDIO_START:
				case AnalyticsController.ACTION_USERNAME_AUDIO_DIDNOT_START:
					kvpMap.put(Event.FIELD_USER_NAME, event.getContextData(Event.FIELD_USER_NAME));
					break;
				default:
					break;
			}

			//convert map to JSONObject
			jObj.put("kvp", new JSONObject(kvpMap));

			//add code_base
			jObj.put("code_base", event.getContextData(Event.FIELD_CODEBASE));


			//add track_cookie
			jObj.put("track_cookie", APIController.getInstance().getTrackerCookie().value);

			jObj.put("user_agent", Config.getUserAgent());

			jObj.put("standard_user_agent", Config.getStandardUserAgent());

			jObj.put("device", Build.MODEL);

		}
		catch (JSONException e)
		{
			//set to null on error
			jObj = null;
		}
		// Any JSONException discards the whole event, and getJsonArray then skips the null.
		return jObj;
	}

	/**
	 * Compiles a JSON body from the current page state
	 * @return The JSON object; fields that fail to be added are skipped
	 */
	public static JSONObject getAPIJsonObject()
	{
		JSONObject jsonObject = new JSONObject();
		// A JSONException stops at the failing put. Fields added before it are returned, and the
		// later ones are missing.
		try
		{
			//add pageArea
			jsonObject.put("area", AnalyticsController.getPageArea());

			//add pageInfo
			if (AnalyticsController.isPageInfoValue(AnalyticsController.getPageInfo()))
			{
				jsonObject.put("page_info_value", AnalyticsController.getPageInfo());
			}
			else
			{
				jsonObject.put("page_info_key", AnalyticsController.getPageInfo());
			}

			//add track_cookie
			jsonObject.put("track_cookie", APIController.getInstance().getTrackerCookie().value);

			// add user agent
			jsonObject.put("user_agent", Config.getUserAgent());

			jsonObject.put("standard_user_agent", Config.getStandardUserAgent());

			// add the code base
			jsonObject.put("code_base", AnalyticsController.CODEBASE_NATIVE);

			//add kvps
			JSONObject kvp = new JSONObject();
			kvp.put("site", "html5");
			jsonObject.put("kvp", kvp);

		}
		catch (JSONException ignored)
		{

		}
		return jsonObject;
	}

	/**
	 * Returns the current page and tracking information a Unity event will want to look up.
	 */
	public static HashMap<String, String> getUnityAPIFields()
	{
		// These are the same area, page info, cookie and user agent fields as getAPIJsonObject,
		// but as a plain map without code_base or kvp.
		HashMap<String, String> unityJSONMap = new HashMap<>();

			//add pageArea
			unityJSONMap.put("area", AnalyticsController.getPageArea());

			//add pageinfo
			if (AnalyticsController.isPageInfoValue(AnalyticsController.getPageInfo()))
			{
				unityJSONMap.put("page_info_value", AnalyticsController.getPageInfo());
			}
			else
			{
				unityJSONMap.put("page_info_key", AnalyticsController.getPageInfo());
			}

			//add track_cookie
			unityJSONMap.put("track_cookie", APIController.getInstance().getTrackerCookie().value);


			unityJSONMap.put("user_agent", Config.getUserAgent());

			unityJSONMap.put("standard_user_agent", Config.getStandardUserAgent());

		return unityJSONMap;
	}

	/*
	 * Returns the descriptor for a given event.
	 */
	private static String getDescriptor(Event event)
	{

		// Prefix '@' unless the descriptor contains "::" or already starts with '@'
		if (!event.getDescriptor().contains("::") && !event.getDescriptor().startsWith("@"))
		{
			// For example, "home" becomes "@home", while "@home" and "a::b" are returned
			// unchanged.
			return "@" + event.getDescriptor();
		}
		//else event is correctly descripted
		else
		{
			return event.getDescriptor();
		}
	}

	/**
	 * Compiles a JSON body out of 0 or more Events
	 * @param events A non-null (but possibly empty) list of Events that contain contextual data
	 * @return A JSON array wrapping the array of event objects; events that fail to convert are skipped
	 */
	private static JSONArray getJsonArray(List<Event> events)
	{
		JSONArray jArray = new JSONArray();

		//iterate through the events and set as jsonarray
		// go through the list
		for (Event event : events)
		{
			//make the json object
			JSONObject jObj = getJsonObject(event);

			//if not null then add to array
			if (jObj != null)
			{
				jArray.put(jObj);
			}
		}
		//put array inside array
		JSONArray jArrayWrapper = new JSONArray();
		// The body is an array holding one array, [[{...},{...}]], and an empty list yields [[]].
		jArrayWrapper.put(jArray);
		return jArrayWrapper;
	}
}
