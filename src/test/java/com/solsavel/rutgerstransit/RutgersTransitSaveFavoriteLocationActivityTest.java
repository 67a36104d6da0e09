package com.solsavel.rutgerstransit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RutgersTransitSaveFavoriteLocationActivityTest extends RutgersTransitTestSupport {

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
		android.database.Cursor cur = db.getFavoriteLocations(null);
		int count = cur.getCount();
		cur.close();
		db.close();
		return count;
	}

	@Test
	public void savesANamedFavoriteOnceAndRefusesEmptyNameDuplicateAndZeroZero() {
		saveFavorite("Library", 40.5f, -74.45f);
		assertEquals("Favorite Location saved successfully.", shadowOf(awaitDialog()).getMessage().toString());
		assertEquals(1, favoriteCount());

		saveFavorite("Library", 40.6f, -74.4f);
		assertEquals("Stopname already exists.Please enter a new name", ShadowToast.getTextOfLatestToast());
		saveFavorite("", 40.6f, -74.4f);
		assertEquals("Please enter a name for the favorite location", ShadowToast.getTextOfLatestToast());
		saveFavorite("Nowhere", 0, 0);
		assertEquals("Not a valid location.Cannot save with latitude: 0.0 and longitude: 0.0", ShadowToast.getTextOfLatestToast());
		assertEquals(1, favoriteCount());
	}
}
