/*
 * Robolectric tests of the favorite-location screens reached from the main menu: deleting after a
 * confirm, viewing on a map, and choosing a favorite for a proximity alert. Gym and then Library
 * are saved through the save screen before each test. The alert test follows two alerts from
 * saving, through the location listeners and a simulated entering broadcast, to the notification.
 * It then checks that Back restores the filter.
 */
package com.solsavel.rutgerstransit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RutgersTransitFavoriteLocationsTest extends RutgersTransitTestSupport {

	@Before
	public void saveFavorites() {
		saveFavorite("Gym", 40.5f, -74.45f);
		saveFavorite("Library", 40.49f, -74.44f);
	}

	@Test
	public void manageDeletesAFavoriteAfterAConfirm() {
		RutgersTransitMainActivity main = launchMain();
		menuEntry(main, R.id.managefavoritelocationtextView);
		Activity manage = start(shadowOf(main).getNextStartedActivity());
		// Opening manage finishes the main screen. Opening view, below, leaves main open.
		assertTrue(main.isFinishing());
		assertEquals(Arrays.asList("Gym", "Library"), rows(manage));
		tapRow(manage, 0);
		// Deletion happens only after the positive button. The list then reloads and one stored
		// favorite remains.
		click(awaitDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(Arrays.asList("Library"), rows(manage));
		assertEquals(1, favoriteCount());
	}

	@Test
	public void viewHandsAFavoriteToTheMapAndBackReturnsToTheOpenHost() {
		RutgersTransitMainActivity main = launchMain();
		menuEntry(main, R.id.viewfavoritelocationstextView);
		assertFalse(main.isFinishing());
		Activity view = start(shadowOf(main).getNextStartedActivity());
		// View rows put the coordinates on a second line, as latitude then longitude.
		assertEquals(Arrays.asList("Gym\n40.5, -74.45", "Library\n40.49, -74.44"), rows(view));
		tapRow(view, 1);
		Intent map = shadowOf(view).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		assertEquals("geo:40.49,-74.44?q=40.49,-74.44(Library)", map.getDataString());
		// Back only finishes the view screen. Main was never finished, so nothing new is started.
		back(view);
		assertTrue(view.isFinishing());
		assertNull(shadowOf(view).getNextStartedActivity());
	}

	@Test
	public void anAlertSetForAChosenFavoriteNotifiesOnEnteringAndBackKeepsTheFilter() {
		RutgersTransitMainActivity main = launchMain();
		menuEntry(main, R.id.setproximityalerttextView);
		Activity select = start(shadowOf(main).getNextStartedActivity());
		((EditText) select.findViewById(R.id.filteredittext)).setText("lib");
		assertEquals(Arrays.asList("Library"), rows(select));
		tapRow(select, 0);
		Intent alertIntent = shadowOf(select).getNextStartedActivity();
		assertEquals("com.solsavel.RutgersTransitProximityAlertActivity", alertIntent.getAction());
		assertEquals("Library", alertIntent.getStringExtra("StopName"));
		assertEquals(40.49f, alertIntent.getFloatExtra("Latitude", 0), 0);
		// Library was the second favorite saved, so its PKID is 2.
		assertEquals(2, alertIntent.getIntExtra("PKID", 0));
		assertEquals(0, alertIntent.getIntExtra("ActivityFlag", -1));

		Activity alert = start(alertIntent);
		((EditText) alert.findViewById(R.id.paradiusedittext)).setText("150");
		click(alert.findViewById(R.id.pasavebutton));
		assertEquals("Proximity Alert successfully set for Stop : Library", ShadowToast.getTextOfLatestToast());
		// A second alert, for another stop, while the first is pending; leaving its screen ends its location updates.
		Activity gymAlert = start(new Intent("com.solsavel.RutgersTransitProximityAlertActivity").putExtra("StopName", "Gym"));
		((EditText) gymAlert.findViewById(R.id.paradiusedittext)).setText("80");
		click(gymAlert.findViewById(R.id.pasavebutton));
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// Each alert screen that saved an alert holds one location update listener, so there are
		// two while both screens live. Destroying the Gym screen leaves only the first.
		assertEquals(2, shadowOf(lm).getLocationUpdateListeners().size());
		destroy(gymAlert);
		assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
		// The device's part: it enters the first area and fires that alert (request code: its row id).
		try {
			// FLAG_NO_CREATE returns only an already registered broadcast. The extra sent with it
			// is the entering flag that a proximity alert delivers.
			PendingIntent.getBroadcast(app(), 1, new Intent("com.solsavel.RutgersTransitProximityIntentReceiver"), PendingIntent.FLAG_NO_CREATE)
					.send(app(), 0, new Intent().putExtra(LocationManager.KEY_PROXIMITY_ENTERING, true));
		} catch (PendingIntent.CanceledException e) {
			throw new AssertionError(e);
		}
		// Idling the main looper delivers the broadcast, and the receiver then posts notification
		// id 1 naming the stop.
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(notifications).getNotification(1);
		assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("Library"));

		// Back starts the selection screen again and hands it the "lib" filter this alert screen
		// received.
		back(alert);
		Activity selectAgain = start(shadowOf(alert).getNextStartedActivity());
		assertEquals("lib", ((EditText) selectAgain.findViewById(R.id.filteredittext)).getText().toString());
		assertEquals(Arrays.asList("Library"), rows(selectAgain));
	}

	@Test
	public void anEmptyOrNonNumericRadiusSetsNoAlert() {
		// The screen gets only a stop name, with no coordinates. The empty radius is refused with
		// its own message.
		Activity alert = start(new Intent("com.solsavel.RutgersTransitProximityAlertActivity").putExtra("StopName", "Gym"));
		click(alert.findViewById(R.id.pasavebutton));
		assertEquals("Please enter a radius", ShadowToast.getTextOfLatestToast());
		((EditText) alert.findViewById(R.id.paradiusedittext)).setText("far");
		click(alert.findViewById(R.id.pasavebutton));
		// A non-numeric radius fails with a different toast. The null lookup below shows that
		// neither attempt registered an alert.
		assertEquals("Failed to set proximity alert", ShadowToast.getTextOfLatestToast());
		assertNull(PendingIntent.getBroadcast(app(), 1, new Intent("com.solsavel.RutgersTransitProximityIntentReceiver"), PendingIntent.FLAG_NO_CREATE));
	}
}
