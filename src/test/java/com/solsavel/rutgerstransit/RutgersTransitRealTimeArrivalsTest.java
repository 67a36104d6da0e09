/*
 * An end-to-end test of real-time arrivals with the feed stub's clock fixed. It covers choosing a
 * route and direction, filtering the stop list, the predicted arrival, the jump to a proximity
 * alert, and the Back chain that keeps the filter. Moving the clock to late evening then checks
 * the no-arrivals message.
 */
package com.solsavel.rutgerstransit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import feedstub.FeedStub;
import java.time.LocalDateTime;
import java.util.Arrays;
import org.junit.Test;

public class RutgersTransitRealTimeArrivalsTest extends RutgersTransitTestSupport {

	@Test
	public void aStopShowsItsComingArrivalsAndOffersAnAlertWhoseBackKeepsTheFilter() {
		// The stub's clock sets "now" for predictions, here 07:03 on a weekday.
		FeedStub.Clock = LocalDateTime.of(2026, 12, 16, 7, 3); // a Wednesday
		RutgersTransitMainActivity main = launchMain();
		menuEntry(main, R.id.realtimearrivaltextView);
		Activity routes = start(awaitStarted(main));
		// Row 1 is the second route. Its directions appear in a dialog, where the second item is
		// To College Ave.
		tapRow(routes, 1);
		AlertDialog directions = awaitDialog();
		assertEquals("To College Ave", directions.getListView().getAdapter().getItem(1));
		shadowOf(directions).clickOnItem(1);
		Intent stopsIntent = shadowOf(routes).getNextStartedActivity();
		assertEquals("com.solsavel.RutgersTransitLoadStopsActivity", stopsIntent.getAction());
		Activity stops = start(stopsIntent);
		assertEquals(Arrays.asList("Hill Center", "Werblin Rec Center", "Student Center"), rows(stops));
		((EditText) stops.findViewById(R.id.filteredittext)).setText("stu");
		assertEquals(Arrays.asList("Student Center"), rows(stops));

		// Student Center at 07:03 on a weekday, To College Ave: only its 07:40 trip, not To Busch's nor Saturday's
		tapRow(stops, 0);
		AlertDialog arrivals = awaitDialog();
		// The 07:40 trip minus 07:03 gives 37 minutes. The message ends with a newline.
		assertEquals("Arriving in 37 minutes\n", shadowOf(arrivals).getMessage().toString());
		click(arrivals.getButton(DialogInterface.BUTTON_POSITIVE));
		Intent alertIntent = shadowOf(stops).getNextStartedActivity();
		assertEquals("Student Center", alertIntent.getStringExtra("StopName"));
		assertEquals(40.5023f, alertIntent.getFloatExtra("Latitude", 0), 0);
		assertEquals(-74.4513f, alertIntent.getFloatExtra("Longitude", 0), 0);
		assertEquals("To College Ave", alertIntent.getStringExtra("RouteDirection"));
		// This path sends ActivityFlag 1, while the favorites path sends 0.
		assertEquals(1, alertIntent.getIntExtra("ActivityFlag", 0));

		Activity alert = start(alertIntent);
		back(alert);
		Activity stopsAgain = start(shadowOf(alert).getNextStartedActivity());
		assertEquals("stu", ((EditText) stopsAgain.findViewById(R.id.filteredittext)).getText().toString());
		assertEquals(Arrays.asList("Student Center"), rows(stopsAgain));

		// At 23:00 the feed predicts no arrival at this stop, so the dialog says so.
		FeedStub.Clock = LocalDateTime.of(2026, 12, 16, 23, 0);
		tapRow(stopsAgain, 0);
		assertEquals("No arrivals predicted at this stop now.", shadowOf(awaitDialog()).getMessage().toString());
		back(stopsAgain);
		// Back from the stop list leads to real-time route selection.
		assertEquals("com.solsavel.RutgersTransitRealTimeRouteSelectionActivity", shadowOf(stopsAgain).getNextStartedActivity().getAction());
	}
}
