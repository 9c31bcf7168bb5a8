package com.torvono.earlylearningacademy.analytics;

import java.util.List;

/**
 * Base class for analytics system implementations.
 *
 * Implementations have no guarantee that an event will actually be sent
 * immediately when process() is called. For example, a call can be batched
 * or may be stored to be sent at a later time.
 */
public abstract class ABCAnalytics
{

	// add event to implementation storage/system call
	protected abstract void send( Event event );

	// check if event is valid given this implementation
	protected abstract boolean isValid( Event event );

	// any additional configuration of event given this implementation
	protected abstract void configure( Event event );

	/**
	 * Sends each event on its own, in list order. An empty list sends nothing, and subclasses may
	 * override this to batch.
	 */
	protected void send( List<Event> events )
	{
		for( Event event : events )
		{
			send( event );
		}
	}

	/**
	 * This is the public entry point; send, isValid and configure are the hooks it works through.
	 */
	public abstract void process( Event event );

}
