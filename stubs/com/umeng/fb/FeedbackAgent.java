// Stand-in for the Umeng feedback SDK class com.umeng.fb.FeedbackAgent.
// There is no feedback service: startFeedbackActivity only logs the request and counts it.
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class FeedbackAgent {

	/** Number of feedback requests made in this process. */
	public static int requestCount = 0;

	public FeedbackAgent(Context context) {
	}

	public void startFeedbackActivity() {
		requestCount++;
		Log.i("FeedbackAgent", "feedback requested; no feedback service available");
	}
}
