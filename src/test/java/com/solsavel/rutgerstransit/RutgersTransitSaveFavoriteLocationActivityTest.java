/*
 * Checks the save-favorite screen. A first save confirms in a dialog, and then a duplicate name,
 * an empty name and a 0,0 position each give a toast and leave one stored favorite.
 */
package com.solsavel.rutgerstransit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RutgersTransitSaveFavoriteLocationActivityTest extends RutgersTransitTestSupport {

	@Test
	public void savesANamedFavoriteOnceAndRefusesEmptyNameDuplicateAndZeroZero() {
		saveFavorite("Library", 40.5f, -74.45f);
		assertEquals("Favorite Location saved successfully.", shadowOf(awaitDialog()).getMessage().toString());
		assertEquals(1, favoriteCount());

		// Different coordinates don't help, because a duplicate is judged by name.
		saveFavorite("Library", 40.6f, -74.4f);
		assertEquals("Stopname already exists.Please enter a new name", ShadowToast.getTextOfLatestToast());
		saveFavorite("", 40.6f, -74.4f);
		assertEquals("Please enter a name for the favorite location", ShadowToast.getTextOfLatestToast());
		// A 0,0 position is refused even with a valid name.
		saveFavorite("Nowhere", 0, 0);
		assertEquals("Not a valid location.Cannot save with latitude: 0.0 and longitude: 0.0", ShadowToast.getTextOfLatestToast());
		assertEquals(1, favoriteCount());
	}
}
