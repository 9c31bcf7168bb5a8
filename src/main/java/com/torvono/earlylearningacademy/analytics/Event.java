package com.torvono.earlylearningacademy.analytics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A simple model containing the required JSON object fields for the logEvent API.
 */
public class Event
{
	// the different types of events we can track
	public enum EventType
	{
		STATE,		// a user state event (i.e. a time stamp)
		ACTION,		// a user action event (i.e. a button click)
		UPDATE		// an asynchronous update event
	}

	// field data keys
	public static final String FIELD_LEARNING_MODE	            = "learningMode";
	public static final String FIELD_CODEBASE	                = "codeBase";
	public static final String FIELD_USER_NAME	                = "userName";
	public static final String FIELD_USER_NAME_AUDIO_AVAILABLE	= "userNameAudioAvailable";
	public static final String FIELD_TICKETS_EARNED	            = "ticketsEarned";
	public static final String FIELD_API_ERROR                  = "apiError";
	public static final String FIELD_API_URL                    = "apiUrl";
	public static final String FIELD_PAGE_INFO                  = "pageInfo";
	public static final String FIELD_PAGE_AREA                  = "pageArea";
	public static final String FIELD_LINK_NAME                  = "linkName";
	public static final String FIELD_APP_EVENT_NAME             = "mobileAppEventName";
	public static final String FIELD_MASTER_ACCOUNT_USERID      = "masterAccountUserId";
	public static final String FIELD_MASTER_ACCOUNT_TYPE        = "masterAccountType";
	public static final String FIELD_USERID                     = "userId";
	public static final String FIELD_TALEND_URL                 = "talendUrl";
	public static final String FIELD_CID                        = "cId";
	public static final String FIELD_CONTENT_GRADE_LEVEL        = "content_grade_level";
	public static final String FIELD_SUBJECT                    = "subject";

	// the analytics destination for this event
	private AnalyticsController.AnalyticsType mAnalyticsType;

	// the type of event
	private EventType mEventType;

	// an event always has a non-null descriptor
	private String mDescriptor;

	// only place the custom fields here
	private Map<String, Object> mContextData;

	// time the event took place
	private long mTime;

	/**
	 * The default constructor.
	 */
	public Event()
	{
		// An empty descriptor makes LegacyAnalytics.isValid reject this event until setDescriptor
		// gives it a non-empty one.
		this("");
	}

	/**
	 * Constructs an event with the given descriptor.
	 * @param descriptor The descriptor for the event
	 */
	public Event(String descriptor)
	{
		this(descriptor, AnalyticsController.AnalyticsType.UNKNOWN, EventType.STATE);
	}

	/**
	 * Initializes the fields
	 * @param descriptor The event descriptor
	 * @param analyticsType The analytics destination
	 * @param eventType The type of event
	 */
	public Event(String descriptor, AnalyticsController.AnalyticsType analyticsType, EventType eventType)
	{
		// Null becomes "", so mDescriptor is never null.
		setDescriptor(descriptor);
		mAnalyticsType = analyticsType;
		// The context map is created just below, and it must exist before setLearningMode and
		// addContextData write into it.
		mEventType = eventType;

		// create the context data map
		mContextData = new HashMap<>();

		//make sure there is some value assigned for learningmode
		setLearningMode(AnalyticsController.LearningMode.EMPTY);

		//always add this, since it will be needed in every event and
		//it will save us from having to add it to each event separately.
		addContextData(FIELD_CODEBASE, AnalyticsController.CODEBASE_NATIVE);
	}

	/**
	 * A copy constructor.
	 * @param event The event to copy
	 */
	public Event( Event event )
	{
		this(event.getDescriptor(), event.getAnalyticsType(), event.getEventType());
		// This replaces the map the delegated constructor just filled, so the source's entries
		// win. Its learningMode and codeBase are kept, or left absent, exactly as in the source.
		// The map is new, but its values are the same object references.
		mContextData = new HashMap<>(event.getContextData());
		this.mTime = event.getTime();
	}

	/**
	 * Returns copy of this event but for a different analytics type
	 * @param analyticsType The new analytics type
	 * @return The new Event instance
	 */
	public Event copyFor(AnalyticsController.AnalyticsType analyticsType)
	{
		// The copy has its own map, so context added to it does not reach this event.
		Event event = new Event(this);
		event.setAnalyticsType(analyticsType);
		return event;
	}

	public AnalyticsController.AnalyticsType getAnalyticsType()
	{
		return mAnalyticsType;
	}

	public void setAnalyticsType(AnalyticsController.AnalyticsType analyticsType)
	{
		this.mAnalyticsType = analyticsType;
	}

	public EventType getEventType()
	{
		return mEventType;
	}

	public void setEventType(EventType eventType)
	{
		this.mEventType = eventType;
	}

	public String getDescriptor()
	{
		return mDescriptor;
	}

	public void setDescriptor(String descriptor)
	{
		if (descriptor != null)
		{
			mDescriptor = descriptor;
		}
		else
		{
			mDescriptor = "";
		}
	}

	public void setLearningMode(AnalyticsController.LearningMode mode)
	{
		// The mode must be non-null, because getText() is called on it.
		setLearningMode(mode.getText());

	}

	public void setLearningMode(String mode)
	{
		// Unlike addContextData, a null mode is stored as null. getContextData then returns "" for
		// it, and getContextDataStr leaves it out.
		mContextData.put(Event.FIELD_LEARNING_MODE, mode);
	}

	/**
	 * Returns the epoch timestamp of this event.
	 * @return The epoch time stamp in milliseconds
	 */
	public long getTime()
	{
		return mTime;
	}

	public void setTime(long time)
	{
		this.mTime = time;
	}

	/**
	 * Adds a key/value pair to the context data. Null values are stored as empty strings.
	 * @param key The key
	 * @param value The value
	 */
	public void addContextData( String key, String value)
	{
		mContextData.put(key, (value == null ? "" : value));
	}

	/**
	 * Adds a list of key/value pairs to the context data.
	 * @param list The list of key/value pairs
	 */
	public void addContextData( Map<String, String> list)
	{
		// push the data in
		Iterator<String>
			iter = list.keySet().iterator();
		while (iter.hasNext())
		{
			String s = iter.next();
			// Each value goes through addContextData, so null values are stored as "".
			addContextData(s, list.get(s));
		}
	}

	/**
	 * Sets the context data for the request.
	 * @param data The data map
	 */
	public void setContextData( Map<String, Object> data )
	{
		if (data != null)
		{
			// The map is copied, so later changes to the caller's map do not reach this event.
			// Both branches discard the constructor's learningMode and codeBase defaults unless
			// data carries them.
			mContextData = new HashMap<>(data);
		}
		else
		{
			mContextData = new HashMap<>();
		}
	}

	/**
	 * Returns the context data map.
	 * @return The map containing the context data
	 */
	public Map<String, Object> getContextData()
	{
		// This is the live map, not a copy: writes through it change the event.
		return mContextData;
	}

	/**
	 * Returns the data for a given key.
	 * @param key The key
	 * @return The value of the given key. This is an empty string if the key doesn't exist in the context data map.
	 */
	public String getContextData(String key)
	{
		if (mContextData.get(key) != null)
		{
			// Values read here must be Strings. A non-String stored via setContextData or
			// getContextData() throws ClassCastException.
			return (String) mContextData.get(key);
		}
		else
		{
			return "";
		}
	}

	/**
	 * Returns a map of all the non-null values in the context data as strings
	 * @return a map of all the non-null values in the context data as strings
	 */
	public Map<String, String> getContextDataStr()
	{
		Map<String, String> map = new HashMap<>();

		// go through and get all of the strings
		Iterator<String> iter = mContextData.keySet().iterator();
		while (iter.hasNext())
		{
			String key = iter.next();
			Object value = mContextData.get(key);
			if (value != null)
			{
				// Non-String values are turned into text with toString().
				map.put(key, value.toString());
			}
		}

		return map;
	}


}
