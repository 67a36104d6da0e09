/*
 * Checks that an unknown route makes the feed helper throw an exception naming that route. It also
 * checks that Route A's timetable, stored before the failure, still renders as HTML with the
 * skipped stop marked "--".
 */
package com.solsavel.rutgerstransit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class RutgersTransitFeedUtilitiesTest extends RutgersTransitTestSupport {

	@Test
	public void anErrorAnswerRaisesAndKeepsWhatWasStored() throws Exception {
		RutgersTransitFeedUtilities feed = new RutgersTransitFeedUtilities(new RutgersTransitDbUtilities(app()), new RutgersTransitGlobalVariables());
		// Route A is stored first, so there is data the failing call could disturb.
		feed.RoutesScheduleWrapper("a", null, null, null);
		try {
			feed.RoutesScheduleWrapper("nosuchroute", null, null, null);
			fail("an unknown route was accepted");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("nosuchroute"));
		}
		// Route A's timetable stays, its skipped stop shown as such
		String html = feed.Preparehtmlschedule("Route A", "a", "Loop", "wkd", "fall");
		assertTrue(html, html.contains("<tr><td>07:30:00</td><td>--</td><td>07:50:00</td></tr>"));
		// Splitting on "<tr>" yields one more piece than there are rows, so this asserts four rows
		// in all.
		assertEquals(4, html.split("<tr>").length - 1);
	}
}
