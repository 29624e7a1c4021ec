/*
 * Opens the user's email app to report a bug. It first logs a Mixpanel analytics event, then
 * builds a mailto URI with a fixed subject and body and starts an activity for ACTION_SENDTO. If
 * no app can handle the intent, it writes an error log instead of crashing.
 */
package com.melmetia.mta.subwaytimeforandroid;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

public class SharedUtils {
	public static void reportIssue(Context ctx) {
		MixpanelAPI mixpanel = MixpanelAPI.getInstance(ctx, ctx.getString(R.string.mixpanel_api_key));
		mixpanel.track("User tried to report bug");

		Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
		// Uri.encode escapes the spaces and the newline in the subject and body, so they survive
		// inside the query part of the mailto URI.
		String mailto = "mailto:feedback@app.example?"
				+ "subject="
				+ Uri.encode("I found a bug!") + "&body="
				+ Uri.encode("This is what I found:\n");
		emailIntent.setData(Uri.parse(mailto));
		// The caller may hand in the application context, which needs a new task to start from.
		emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			// Only ActivityNotFoundException is caught. It is thrown when no installed app handles
			// a mailto intent.
			ctx.startActivity(emailIntent);
		} catch (ActivityNotFoundException e) {
			Log.e(SharedUtils.class.getCanonicalName(),
					"No Email Provider Found when trying to send feedback");
		}
	}
}
