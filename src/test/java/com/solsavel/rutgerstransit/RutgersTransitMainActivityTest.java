/*
 * Robolectric tests of the main screen. They cover the rotating message board, the rate-app
 * dialog, saving the current location, the reminder alarm set on first launch, the slide-in menu
 * on each screen, exit, and where Back leads. Screens are started through the shared support base,
 * which resolves action intents through the manifest and waits on the main looper. Route bulletins
 * come from the feed stub.
 */
package com.solsavel.rutgerstransit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class RutgersTransitMainActivityTest extends RutgersTransitTestSupport {

	@Test
	public void messageBoardShowsEachRoutesBulletinAndKeepsItForARouteWithoutMessage() {
		RutgersTransitMainActivity main = launchMain();
		assertEquals("Message Board", ((TextView) main.findViewById(R.id.textViewfiller1)).getText().toString());
		TextView board = main.findViewById(R.id.textViewfiller2);
		ArrayList<String> shown = new ArrayList<>();
		// Polls the board for up to 40 seconds and records each new non-empty text until two
		// bulletins are seen.
		await(() -> {
			String text = board.getText().toString();
			// Comparing against the last recorded text skips repeats. A route without a message
			// leaves the previous bulletin on screen, so it adds no entry.
			if (!text.isEmpty() && (shown.isEmpty() || !shown.get(shown.size() - 1).equals(text))) shown.add(text);
			return shown.size() == 2;
		}, 40);
		// Route B, between A and C, has no message: A's bulletin stays until C's turn.
		assertEquals("Route Name : Route A\n\nDetour on College Avenue.\n\nAffected Stops : \n\nScott Hall\nStudent Center\n", shown.get(0));
		assertEquals("Route Name : Route C\n\nNo service on Route C after 10 pm this week.", shown.get(1));
	}

	@Test
	public void rateAppOpensTheStorePageOnYesAndClosesOnNo() {
		RutgersTransitMainActivity main = launchMain();
		click(main.findViewById(R.id.rateimageView));
		AlertDialog rate = awaitDialog();
		assertEquals("Rate App", shadowOf(rate).getTitle().toString());
		// Yes starts a view intent for the app's store page.
		click(rate.getButton(DialogInterface.BUTTON_POSITIVE));
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.solsavel.rutgerstransit&hl=en", store.getDataString());
		click(main.findViewById(R.id.rateimageView));
		click(awaitDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
		// No closes the dialog and starts nothing.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void saveCurrentLocationHandsAFixToTheSaveScreenAndRefusesZeroZeroOrNoProvider() {
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// With location disabled, the tap gives a toast and opens neither a dialog nor the save
		// screen.
		shadowOf(lm).setLocationEnabled(false);
		RutgersTransitMainActivity off = launchMain();
		click(off.findViewById(R.id.savecurrentlocationView));
		assertEquals("No services active to acquire geo location", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(off).getNextStartedActivity());

		shadowOf(lm).setLocationEnabled(true);
		RutgersTransitMainActivity main = launchMain();
		click(main.findViewById(R.id.savecurrentlocationView));
		// After the confirm, a simulated GPS fix is delivered on the main looper. The screen hands
		// its coordinates, as floats, to the save screen.
		click(awaitDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		shadowOf(lm).simulateLocation(fix(40.5, -74.45));
		shadowOf(Looper.getMainLooper()).idle();
		Intent save = shadowOf(main).getNextStartedActivity();
		assertEquals("com.solsavel.RutgersTransitSaveFavoriteLocationActivity", save.getAction());
		assertEquals(40.5f, save.getFloatExtra("FavoriteLatitude", 0), 0);
		assertEquals(-74.45f, save.getFloatExtra("FavoriteLongitude", 0), 0);

		click(main.findViewById(R.id.savecurrentlocationView));
		click(awaitDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		// A 0,0 fix counts as no position, so the result is a toast and no save screen.
		shadowOf(lm).simulateLocation(fix(0, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Could not acquire geo location.Position cannot be saved.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/**
	 * Builds a GPS-provider location at the given coordinates, stamped with the current time.
	 */
	private static Location fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	@Test
	public void firstLaunchSchedulesTheReminderAndALaterLaunchNone() {
		launchMain();
		AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
		// The first launch sets one repeating alarm with a 30000 ms interval. The second launch
		// below leaves the count at one.
		assertEquals(30000, shadowOf(alarms).peekNextScheduledAlarm().interval);
		launchMain();
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
	}

	@Test
	public void actionBarIconTogglesTheSlideInMenuOnEveryScreen() {
		Intent web = new Intent("com.solsavel.RutgersTransitScheduleWebViewActivity").putExtra("HTMLCalendar", "<p/>");
		// Every listed screen has the menu icon as item 0. One click adds the MENU_FRAGMENT and a
		// second click removes it.
		Activity[] screens = {launchMain(), start(new Intent("com.solsavel.RutgersTransitSaveFavoriteLocationActivity")),
				start(new Intent("com.solsavel.RutgersTransitRouteDetailSelectionActivity").putExtra("RouteTag", "a")), start(web),
				start(new Intent("com.solsavel.RutgersTransitProximityAlertActivity"))};
		for (Activity screen : screens) {
			assertNotNull(shadowOf(screen).getOptionsMenu().findItem(0).getIcon());
			shadowOf(screen).clickMenuItem(0);
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(screen.getFragmentManager().findFragmentByTag("MENU_FRAGMENT").isVisible());
			shadowOf(screen).clickMenuItem(0);
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(screen.getFragmentManager().findFragmentByTag("MENU_FRAGMENT"));
		}
		// Closing the menu (its slide-out ends) while the route list loads still opens the chosen screen.
		ArrayList<Runnable> load = new ArrayList<>();
		// Tasks are queued in a list, so the route list loads only after the menu is closed and a
		// second of main-looper time has passed. The chosen screen must still start.
		ShadowPausedAsyncTask.overrideExecutor(load::add);
		menuEntry(screens[0], R.id.vehicletrackingtextView);
		shadowOf(screens[0]).clickMenuItem(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		load.forEach(Runnable::run);
		assertEquals("com.solsavel.RutgersTransitVehicleTrackActivity", awaitStarted(screens[0]).getAction());
		assertTrue(screens[0].isFinishing());
	}

	@Test
	public void exitGoesHomeAndEndsTheProcess() {
		RutgersTransitMainActivity main = launchMain();
		SecurityManager previous = System.getSecurityManager();
		// Allows everything but turns System.exit into an exception, so the test sees exit status
		// 0 while the JVM keeps running.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			menuEntry(main, R.id.exittextView);
			fail("the process did not end");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Restores the previous manager so later tests can exit normally.
			System.setSecurityManager(previous);
		}
		// Before exiting, the screen started the home launcher and finished itself.
		Intent home = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertTrue(main.isFinishing());
	}

	@Test
	public void backIsIgnoredOnMainAndLeadsWhereEachScreenSays() {
		RutgersTransitMainActivity main = launchMain();
		// Back does nothing on the main screen.
		back(main);
		assertFalse(main.isFinishing());

		Activity save = start(new Intent("com.solsavel.RutgersTransitSaveFavoriteLocationActivity"));
		back(save);
		assertEquals(RutgersTransitMainActivity.class.getName(), shadowOf(save).getNextStartedActivity().getComponent().getClassName());
		assertTrue(save.isFinishing());

		// BrowseFavQuery returns in the selection intent, so the favorites filter survives Back.
		Activity alert = start(new Intent("com.solsavel.RutgersTransitProximityAlertActivity").putExtra("BrowseFavQuery", "Gym"));
		back(alert);
		Intent select = shadowOf(alert).getNextStartedActivity();
		assertEquals("com.solsavel.RutgersTransitSelectAlertLocationActivity", select.getAction());
		assertEquals("Gym", select.getStringExtra("BrowseFavQuery"));
	}
}
