/*
 * Names the SQLite table and columns for stored analytics events; BaseColumns supplies the _ID
 * column.
 */
package com.torvono.earlylearningacademy.analytics;

import android.provider.BaseColumns;

public final class AnalyticsContract
{
	/**
	 * Holds constants only, so it is never instantiated.
	 */
	private AnalyticsContract()
	{
	}

	public static abstract class EventTable implements BaseColumns
	{
		public static final String NAME = "event";
		public static final String COLUMN_DESCRIPTOR = "descriptor";
		public static final String COLUMN_CONTEXT_DATA = "context_data";
		public static final String COLUMN_TIME = "time";
		public static final String COLUMN_STATE = "state";
	}

}
