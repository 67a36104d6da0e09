package com.solsavel.rutgerstransit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import feedstub.FeedStub;
import java.net.URI;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts the feed stub where the feed_url setting points, and drives screens as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class RutgersTransitTestSupport {
	private final ArrayList<ActivityController<?>> Launched = new ArrayList<>();

	@Before
	public void startFeed() throws Exception {
		FeedStub.Clock = null;
		FeedStub.start(URI.create(app().getString(R.string.feed_url)).getPort());
	}

	@After
	public void stopScreens() {
		for (ActivityController<?> controller : Launched) {
			try {
				controller.pause().stop().destroy();
			} catch (RuntimeException ignored) {
				// already gone
			}
		}
	}

	/** Pauses, stops and destroys a started screen, as leaving it for good does. */
	void destroy(Activity activity) {
		for (ActivityController<?> controller : Launched)
			if (controller.get() == activity) controller.pause().stop().destroy();
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The app's launcher screen, started from the manifest's launch intent. */
	RutgersTransitMainActivity launchMain() {
		return (RutgersTransitMainActivity) start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
	}

	/** Starts the screen that the intent (an action string) resolves to through the manifest. */
	Activity start(Intent intent) {
		try {
			String name = app().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
			ActivityController<?> controller = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
			Launched.add(controller);
			return (Activity) controller.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static void await(BooleanSupplier condition, int seconds) {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			assertTrue("condition not met in " + seconds + " s", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the screen to start another one, and returns that intent. */
	static Intent awaitStarted(Activity activity) {
		await(() -> shadowOf(activity).peekNextStartedActivity() != null, 15);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Waits for the screen's background work to show an alert dialog. */
	static AlertDialog awaitDialog() {
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), 15);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the slide-in menu with the action-bar icon and taps one of its entries. */
	static void menuEntry(Activity activity, int entry) {
		shadowOf(activity).clickMenuItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		activity.getFragmentManager().findFragmentByTag("MENU_FRAGMENT").getView().findViewById(entry).performClick();
	}

	static void tapRow(Activity activity, int row) {
		ListView list = activity.findViewById(android.R.id.list);
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
	}

	static ArrayList<String> rows(Activity activity) {
		ListView list = activity.findViewById(android.R.id.list);
		ArrayList<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(String.valueOf(list.getAdapter().getItem(i)));
		return rows;
	}

	/** Saves through the save-favorite screen as the main screen's location fix opens it. */
	Activity saveFavorite(String name, float latitude, float longitude) {
		Activity save = start(new Intent("com.solsavel.RutgersTransitSaveFavoriteLocationActivity")
				.putExtra("FavoriteLatitude", latitude).putExtra("FavoriteLongitude", longitude));
		((TextView) save.findViewById(R.id.FavNameedittext)).setText(name);
		click(save.findViewById(R.id.favsavebutton));
		return save;
	}

	static int favoriteCount() {
		RutgersTransitDbUtilities db = new RutgersTransitDbUtilities(app()).open();
		Cursor cur = db.getFavoriteLocations(null);
		int count = cur.getCount();
		cur.close();
		db.close();
		return count;
	}

	static void click(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
