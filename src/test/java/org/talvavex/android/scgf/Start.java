/*
 * Runs the splash screen until it starts MainActivity, opens that activity with the splash's
 * intent, waits for the main WebView to receive its HTML, and prints the title bar and the page as
 * plain text.
 */
package org.talvavex.android.scgf;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as the launcher would and prints what the main screen shows. Run by the README's
 * start command (mvn -q -Pstart test), not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		TestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				shadowOf(splash).getNextStartedActivity()).setup().get();
		WebView webView = main.findViewById(R.id.main_webview);
		TestSupport.waitFor(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);

		// Turns the HTML into lines: the title is dropped, closing li, h4 and span tags become
		// line breaks, other tags and &nbsp; are removed and blank lines merge, so
		// <li>春晓</li><li>静夜思</li> prints as two lines.
		String text = TestSupport.pageOf(webView).replaceAll("<title>.*?</title>", "")
				.replaceAll("</(li|h4|span)>", "\n").replaceAll("<[^>]+>", "")
				.replace("&nbsp;", "").replaceAll("\n\\s*\n", "\n");
		System.out.println("== " + ((TextView) main.findViewById(R.id.title_bar_title)).getText() + " ==");
		System.out.println(text.trim());
	}
}
