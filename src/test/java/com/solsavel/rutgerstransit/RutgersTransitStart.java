package com.solsavel.rutgerstransit;

import android.widget.TextView;
import org.junit.Test;

/** The start (README): runs the app in Robolectric against the feed stub and prints the main screen. */
public class RutgersTransitStart extends RutgersTransitTestSupport {

	@Test
	public void start() {
		RutgersTransitMainActivity main = launchMain();
		TextView board = main.findViewById(R.id.textViewfiller2);
		await(() -> board.getText().length() > 0, 60);
		System.out.println("== " + main.getTitle() + " ==\n" + main.getString(R.string.rate_app) + " | " + main.getString(R.string.save_location)
				+ "\n\n" + ((TextView) main.findViewById(R.id.textViewfiller1)).getText() + "\n" + board.getText());
	}
}
