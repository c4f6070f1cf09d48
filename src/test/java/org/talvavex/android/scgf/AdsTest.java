/*
 * Robolectric tests for how online parameters and the closead/openad keywords control ads.
 * Parameters are written to the umeng_online_params preferences before the activity under test is
 * created. After MainActivity starts, the main looper is drained so its posted work has run. A
 * poem page's banner box is checked by child count: 0 when no banner was made, 1 when AdRotation
 * filled it.
 */
package org.talvavex.android.scgf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import org.talvavex.android.scgf.lib.OnlineParams;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	/**
	 * The application Robolectric builds for the test, whose preferences and flags the activities
	 * read.
	 */
	private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

	/** Stores an online parameter where the analytics stand-in reads it. */
	private void setOnlineParam(String key, String value) {
		// commit writes synchronously, so the activity opened next already sees the value.
		app.getSharedPreferences("umeng_online_params", 0).edit().putString(key, value).commit();
	}

	private MainActivity openMain() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs the tasks MainActivity posted while starting, so their effects are visible to the
		// assertions.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static void search(MainActivity main, String word) {
		((EditText) main.findViewById(R.id.txtInput)).setText(word);
		main.findViewById(R.id.btnSearch).performClick();
	}

	private ViewGroup bannerBoxOfAPoemPage() throws Exception {
		// The poem database is copied first so the page opens normally and only the banner
		// differs.
		TestSupport.copyDatabase();
		Intent intent = new Intent(app, DisplayActivity.class).putExtra("keyword", "春晓");
		return TestSupport.open(DisplayActivity.class, intent).findViewById(R.id.display_ad);
	}

	@Test
	public void closeadClosesTheAdsAndOpenadOpensThem() throws Exception {
		// A rotation setting is stored so that, once ads are on again, the banner has data to
		// load.
		setOnlineParam("adrotation_tip", "{\"umeng\":\"100-100\",\"self\":\"0-99\"}");
		MainActivity main = openMain();
		// closead typed as a search sets the closed flag and opens RequestAppListActivity instead
		// of a result list.
		search(main, "closead");
		assertTrue(app.getAdClosed());
		RequestAppListActivity closed = TestSupport.open(RequestAppListActivity.class, shadowOf(main).getNextStartedActivity());
		assertEquals(app.getString(R.string.close_ad_success),
				((TextView) closed.findViewById(R.id.request_applist_summary)).getText().toString());
		assertEquals(View.VISIBLE, closed.findViewById(R.id.close_ad_openlink).getVisibility());
		// A positive width shows the link was really laid out, not just marked visible.
		assertTrue(closed.findViewById(R.id.close_ad_openlink).getWidth() > 0);
		// With ads closed, showAd returns early, so the banner box stays empty.
		assertEquals(0, bannerBoxOfAPoemPage().getChildCount());

		// Mixed case still turns ads back on, and a new poem page then gets its banner.
		search(main, "OpenAd");
		assertFalse(app.getAdClosed());
		assertEquals(1, bannerBoxOfAPoemPage().getChildCount());
	}

	@Test
	public void withAdsClosedTheEleventhOpeningAsksForSupport() {
		app.setAdClosed(true);
		// Each openMain counts as one opening; ten pass without the support dialog.
		for (int i = 0; i < 10; i++)
			openMain();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		MainActivity main = openMain();
		assertEquals(app.getString(R.string.support_author_tip),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The dialog's positive button leads to RequestAppListActivity showing the request tip.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		RequestAppListActivity request = TestSupport.open(RequestAppListActivity.class, shadowOf(main).getNextStartedActivity());
		assertEquals(app.getString(R.string.request_applist_tip),
				((TextView) request.findViewById(R.id.request_applist_summary)).getText().toString());
	}

	@Test
	public void theIndexTopHtmlDropsInstalledAppsAndUsedUpLinks() throws Exception {
		// OnlineParams keeps the value it read first for the process; start from none.
		for (String name : new String[] { "addHtml", "indexTopHtml", "indexBottomHtml" }) {
			// Setting each cached static to null makes OnlineParams read its parameter again.
			Field field = OnlineParams.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
		// The installed package at version 3 makes link A, which names that package and version,
		// drop out.
		PackageInfo installed = new PackageInfo();
		installed.packageName = "org.example.installed";
		installed.versionCode = 3;
		shadowOf(app.getPackageManager()).installPackage(installed);
		// A stored click count of 2 for urlid u1 reaches that link's clicklimit of 2, so link B
		// drops out.
		app.getPreferences().edit().putInt("urlClickTimesu1", 2).commit();
		setOnlineParam("index_top_html", "<a href=\"market://details?id=org.example.installed&amp;version=3\">A</a>"
				+ "<a href=\"http://example.org/?urlid=u1&amp;clicklimit=2\">B</a>"
				+ "<a href=\"market://details?id=org.example.newer&amp;version=1\">C</a>");

		MainActivity main = openMain();
		WebView webView = main.findViewById(R.id.main_webview);
		// The index page loads asynchronously, so the test waits for it.
		TestSupport.waitFor(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
		String page = TestSupport.pageOf(webView);
		// Only C survives, and its &amp; comes out as a plain &.
		assertTrue(page.contains("<div id=\"divTop\"><a href=\"market://details?id=org.example.newer&version=1\">C</a></div>"));
	}

	@Test
	public void onlineParametersShowTheRecommendationAndTheAppLinkImage() {
		// One app entry; its desc is what the recommendation text should show.
		setOnlineParam("recommend2", "[{\"type\":\"app\",\"details\":\"\",\"packageName\":\"org.example.reader\","
				+ "\"version\":1,\"url\":\"\",\"desc\":\"试试这个阅读器\"}]");
		// With the list-ad setting on, the app link image becomes visible.
		setOnlineParam("umeng_list_ad", "true");
		MainActivity main = openMain();
		TextView recommendation = main.findViewById(R.id.simple_ad_txt);
		assertEquals("试试这个阅读器", recommendation.getText().toString());
		// The text's parent box must be visible too, not just the text itself.
		assertEquals(View.VISIBLE, ((View) recommendation.getParent()).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_app_link_image).getVisibility());
	}

	@Test
	public void noAdAndNoListAdNamingThisChannelHideTheBannerAndTheTipAds() throws Exception {
		// The no_ad list names this build's channel among others, so no banner is made.
		setOnlineParam("no_ad", "other,TALVAVEX");
		assertEquals(0, bannerBoxOfAPoemPage().getChildCount());
		setOnlineParam("no_list_ad", "other,TALVAVEX");
		// The closead page, with no_list_ad naming the channel, hides its open link.
		Intent intent = new Intent(app, RequestAppListActivity.class).putExtra("type", "closead");
		assertEquals(View.GONE, TestSupport.open(RequestAppListActivity.class, intent)
				.findViewById(R.id.close_ad_openlink).getVisibility());
	}
}
