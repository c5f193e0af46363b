/*
 * Stand-in for Google's old analytics library, which no registry here serves. It keeps the page
 * views and events that it is given and, on dispatch, hands them on to the log under the tag
 * "GoogleAnalyticsTracker"; nothing is sent anywhere.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {
	private static final String TAG = "GoogleAnalyticsTracker";
	private static GoogleAnalyticsTracker instance;

	private final List<String> hits = new ArrayList<String>();
	private String accountId;

	public static synchronized GoogleAnalyticsTracker getInstance() {
		if (instance == null) instance = new GoogleAnalyticsTracker();
		return instance;
	}

	/**
	 * The context is ignored here. The real tracker uses it to keep hits in a local database,
	 * while this stub holds them only in memory until dispatch.
	 */
	public synchronized void start(String accountId, Context context) {
		this.accountId = accountId;
	}

	public synchronized void trackPageView(String page) {
		hits.add(accountId + " page " + page);
	}

	public synchronized void trackEvent(String category, String action, String label, int value) {
		hits.add(accountId + " event " + category + "/" + action + "/" + label + "/" + value);
	}

	public synchronized void dispatch() {
		for (String hit : hits) Log.i(TAG, hit);
		hits.clear();
	}

	public synchronized void stop() {
		accountId = null;
	}
}
