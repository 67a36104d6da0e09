/*
 * Drives vehicle tracking end to end: the main menu entry opens the route list, and tapping a
 * route shows its vehicles in a dialog. Picking a vehicle starts a geo map intent, a route without
 * vehicles shows a message instead, and going back starts the main activity again.
 */
package com.solsavel.rutgerstransit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import org.junit.Test;

public class RutgersTransitVehicleTrackTest extends RutgersTransitTestSupport {

	@Test
	public void aRouteListsItsVehiclesAndOneOpensOnTheMap() {
		RutgersTransitMainActivity main = launchMain();
		menuEntry(main, R.id.vehicletrackingtextView);
		Activity routes = start(awaitStarted(main));
		tapRow(routes, 0);
		AlertDialog vehicles = awaitDialog();
		assertEquals(2, vehicles.getListView().getAdapter().getCount());
		assertEquals("Vehicle 4102 : 40.4940, -74.4460\nReported 45 seconds ago", vehicles.getListView().getAdapter().getItem(1));
		shadowOf(vehicles).clickOnItem(1);
		// The map is never opened here; its intent is read from the route list's queue of started
		// activities, which is how the coordinates and encoded label can be checked.
		Intent map = shadowOf(routes).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		assertEquals("geo:40.4940,-74.4460?q=40.4940,-74.4460(Vehicle%204102)", map.getDataString());

		tapRow(routes, 1);
		assertEquals("No vehicles on this route now.", shadowOf(awaitDialog()).getMessage().toString());
		back(routes);
		assertEquals(RutgersTransitMainActivity.class.getName(), shadowOf(routes).getNextStartedActivity().getComponent().getClassName());
	}
}
