package com.solsavel.rutgerstransit;

import java.util.ArrayList;

/**
 * State shared between a screen and RutgersTransitFeedUtilities. The message board's worker thread
 * and the main thread both touch these fields, hence volatile.
 */
public class RutgersTransitGlobalVariables {
	/** Message board state: 0 loading the route list, 1 cycling through the routes, 2 stopped. */
	public volatile int InitializeMessage=0;
	/** Text of the last route's messages; empty when that route has none. */
	public volatile String MessageText;
	/** Titles of the stops that the last route's messages name. */
	public volatile ArrayList<String> messagestopslist=new ArrayList<String>();
	public volatile int MessagesStopsListCount=0;
}
