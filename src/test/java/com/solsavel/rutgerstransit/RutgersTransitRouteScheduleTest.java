/*
 * Tests the route schedule flow from the menu to the route list and then to a route's detail
 * screen with direction, service-class and schedule-class spinners. The generated HTML timetable
 * then opens in a web view, and Back walks step by step to the main screen. A second test checks
 * that a route the feed cannot supply gives a toast and opens no page.
 */
package com.solsavel.rutgerstransit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Spinner;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RutgersTransitRouteScheduleTest extends RutgersTransitTestSupport {

	/**
	 * Reads a spinner's adapter items as strings. With no adapter set, the loop stops at once and
	 * returns an empty list.
	 */
	static List<String> choices(Activity detail, int spinner) {
		Spinner s = detail.findViewById(spinner);
		ArrayList<String> items = new ArrayList<>();
		for (int i = 0; s.getAdapter() != null && i < s.getAdapter().getCount(); i++) items.add((String) s.getAdapter().getItem(i));
		return items;
	}

	@Test
	public void menuRouteSchedulesShowsTheChosenTimetableAndBackWalksToMain() {
		RutgersTransitMainActivity main = launchMain();
		menuEntry(main, R.id.routescheduletextView);
		Intent selection = awaitStarted(main);
		assertEquals("com.solsavel.RutgersTransitRouteSelectionActivity", selection.getAction());
		Activity routes = start(selection);
		assertEquals(Arrays.asList("Route A", "Route B", "Route C"), rows(routes));

		tapRow(routes, 1);
		Intent chosen = awaitStarted(routes);
		assertEquals("Route B", chosen.getStringExtra("RouteName"));
		assertEquals("b", chosen.getStringExtra("RouteTag"));
		Activity detail = start(chosen);
		// Route B offers two directions and two service classes, but only one schedule class.
		assertEquals(Arrays.asList("To Busch", "To College Ave"), choices(detail, R.id.Routedirectionspinner));
		assertEquals(Arrays.asList("sat", "wkd"), choices(detail, R.id.Routeserviceclassspinner));
		assertEquals(Arrays.asList("fall"), choices(detail, R.id.Routescheduleclassspinner));
		((Spinner) detail.findViewById(R.id.Routeserviceclassspinner)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		click(detail.findViewById(R.id.buttonroutedetailscalendar));

		Intent page = awaitStarted(detail);
		String html = page.getStringExtra("HTMLCalendar");
		// The HTMLCalendar extra holds a header row of stop names, then one row per trip with
		// times as hh:mm:ss.
		assertTrue(html, html.contains("<tr><th>Student Center</th><th>Werblin Rec Center</th><th>Hill Center</th></tr>"
				+ "<tr><td>07:05:00</td><td>07:15:00</td><td>07:20:00</td></tr><tr><td>07:35:00</td><td>07:45:00</td><td>07:50:00</td></tr></table>"));
		Activity web = start(page);
		// The web view loads exactly the HTML from the extra.
		assertEquals(html, shadowOf((WebView) web.findViewById(R.id.ScheduleWebView)).getLastLoadDataWithBaseURL().data);

		// Back from the page restarts the detail screen for Route B, with its spinners filled
		// again.
		back(web);
		Activity again = start(shadowOf(web).getNextStartedActivity());
		assertEquals("Route Name : Route B", ((android.widget.TextView) again.findViewById(R.id.RouteNametextView)).getText().toString());
		assertEquals(Arrays.asList("sat", "wkd"), choices(again, R.id.Routeserviceclassspinner));
		back(again);
		Activity routesAgain = start(shadowOf(again).getNextStartedActivity());
		assertEquals(3, rows(routesAgain).size());
		// Back from the route list leads to the main screen.
		back(routesAgain);
		assertEquals(RutgersTransitMainActivity.class.getName(), shadowOf(routesAgain).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aScheduleTheFeedCannotGiveToastsAndOpensNoPage() {
		Activity detail = start(new Intent("com.solsavel.RutgersTransitRouteDetailSelectionActivity").putExtra("RouteName", "Route Z").putExtra("RouteTag", "z"));
		click(detail.findViewById(R.id.buttonroutedetailscalendar));
		// The schedule loads in the background, so the test waits up to 15 seconds for the failure
		// toast. The detail screen stays open.
		await(() -> "Failed to load schedule".equals(ShadowToast.getTextOfLatestToast()), 15);
		assertNull(shadowOf(detail).getNextStartedActivity());
		assertFalse(detail.isFinishing());
	}
}
