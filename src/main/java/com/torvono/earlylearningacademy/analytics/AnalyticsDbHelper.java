package com.torvono.earlylearningacademy.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.torvono.earlylearningacademy.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores events for later sending. Rows with state 0 count as not checked out, and nothing in this
 * class sets any other state.
 */
class AnalyticsDbHelper extends SQLiteOpenHelper
{
	public static final int DB_VERSION_INITIAL = 1;

	/**
	 * Any version above the stored one triggers onUpgrade.
	 */
	public static final int DB_VERSION_MERGED_FIELDS = 30000;

	// current latest db version
	public static final int DATABASE_VERSION = DB_VERSION_MERGED_FIELDS;

	public static final String DATABASE_NAME = "Analytics.db";

	private static final String SQL_CREATE_EVENT_TABLE =
		"CREATE TABLE " + AnalyticsContract.EventTable.NAME + " (" +
			AnalyticsContract.EventTable._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
			AnalyticsContract.EventTable.COLUMN_DESCRIPTOR + " TEXT," +
			AnalyticsContract.EventTable.COLUMN_CONTEXT_DATA + " TEXT," +
			AnalyticsContract.EventTable.COLUMN_TIME + " INTEGER," +
			AnalyticsContract.EventTable.COLUMN_STATE + " INTEGER DEFAULT 0 )";

	private static final String SQL_DELETE_EVENTS =
		"DROP TABLE IF EXISTS " + AnalyticsContract.EventTable.NAME;

	public AnalyticsDbHelper( Context context )
	{
		super( context, DATABASE_NAME, null, DATABASE_VERSION );
	}

	public void onCreate( SQLiteDatabase db )
	{
		db.execSQL( SQL_CREATE_EVENT_TABLE );
	}

	/**
	 * An upgrade from version 1 discards all stored events. Upgrades from any other version keep
	 * the table and its rows as they are, so a schema change needs its own branch here.
	 */
	public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion )
	{
		// the initial version is dropped and recreated; later versions are left as they are
		if( oldVersion == DB_VERSION_INITIAL )
		{
			db.execSQL( SQL_DELETE_EVENTS );
			onCreate( db );
		}
	}

	public void addEvent( Event event )
	{
		ContentValues values = new ContentValues();
		values.put( AnalyticsContract.EventTable.COLUMN_DESCRIPTOR, event.getDescriptor() );
		// Context data is stored as JSON text, and cursorToEvent parses it back into a map.
		values.put( AnalyticsContract.EventTable.COLUMN_CONTEXT_DATA, new JSONObject( event.getContextData() ).toString() );
		values.put( AnalyticsContract.EventTable.COLUMN_TIME, event.getTime() );

		// try-with-resource: closes the db even if the try part fails
		try( SQLiteDatabase db = getWritableDatabase() )
		{
			db.insert( AnalyticsContract.EventTable.NAME, null, values );
		}
		catch( SQLiteException e )
		{
			// ah well, if cannot put event in db, then lost event and try next one (e.g., full storage, corrupted db)
		}
	}

	public int getEventCount()
	{
		int numEvents = 0;

		// No columns are needed, only the row count.
		String[] projection = {};
		String selection = AnalyticsContract.EventTable.COLUMN_STATE + " = 0";

		// try-with-resource: closes the db even if the try part fails
		try( SQLiteDatabase db = getReadableDatabase() )
		{
			// try-with-resource: closes the cursor even if the try part fails
			try( Cursor cursor = db.query( AnalyticsContract.EventTable.NAME, projection, selection, null, null, null, null ) )
			{
				numEvents = cursor.getCount();
			}
		}
		catch( SQLiteException e )
		{
			// if encounter problem getting # of events, then 'do nothing', everything stays as it is
		}

		// On an error this returns 0, the same as an empty table.
		return numEvents;
	}

	// gets all events that are not checked out
	public List<Event> getEvents()
	{
		List<Event> events = new ArrayList<>();

		// all events that are not checked-out
		String selection = AnalyticsContract.EventTable.COLUMN_STATE + " = 0";
		// get all columns

		// try-with-resource: closes the db even if the try part fails
		try( SQLiteDatabase db = getReadableDatabase() )
		{
			// try-with-resource: closes the cursor even if the try part fails
			// don't care about order as will be processed all at once
			try( Cursor cursor = db.query( AnalyticsContract.EventTable.NAME, null, selection, null, null, null, null ) )
			{
				// start at the first row
				cursor.moveToFirst();
				// On an empty cursor moveToFirst leaves it after the last row, so the loop body
				// never runs.
				while( !cursor.isAfterLast() )
				{
					Event event = cursorToEvent( cursor );
					events.add( event );
					cursor.moveToNext();
				}
			}
		}
		catch( SQLiteException e )
		{
			// ah well, what can you do? ...
		}

		// If an error occurs partway through, the events read so far are still returned.
		return events;
	}

	/**
	 * The row holds no type columns, so a loaded event is always LEGACY and STATE, whatever it was
	 * when stored.
	 */
	private Event cursorToEvent( Cursor cursor )
	{
		// stored events always imply 'legacy'
		Event event = new Event();
		event.setAnalyticsType( AnalyticsController.AnalyticsType.LEGACY );
		event.setEventType( Event.EventType.STATE );

		event.setDescriptor( cursor.getString( cursor.getColumnIndex( AnalyticsContract.EventTable.COLUMN_DESCRIPTOR ) ) );
		event.setTime( cursor.getLong( cursor.getColumnIndex( AnalyticsContract.EventTable.COLUMN_TIME ) ) );
		String contextDataString = cursor.getString( cursor.getColumnIndex( AnalyticsContract.EventTable.COLUMN_CONTEXT_DATA ) );
		try
		{
			JSONObject contextData = new JSONObject( contextDataString );
			Map<String, Object> contextMap = Utils.JsonToMap( contextData );
			event.setContextData( contextMap );
		}
		catch( JSONException e )
		{
			// ah well, not much we can do, cannot set context data
		}

		return event;
	}

	public void deleteEvents()
	{
		String selection = null;

		// try-with-resource: closes the db even if the try part fails
		try( SQLiteDatabase db = getWritableDatabase() )
		{
			// A null selection deletes every row, including rows whose state is not 0.
			db.delete( AnalyticsContract.EventTable.NAME, selection, null );
		}
		catch( SQLiteException e )
		{
			// ah well, what can you do? ...
		}
	}
}
