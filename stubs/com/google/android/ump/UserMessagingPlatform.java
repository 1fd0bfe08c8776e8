// Stand-in for Google's User Messaging Platform, which is not served here: no consent form exists,
// so none is ever required or shown.
package com.google.android.ump;

import android.app.Activity;

public class UserMessagingPlatform {
	private static final ConsentInformation consentInformation = new ConsentInformation();

	public interface OnConsentFormDismissedListener {
		void onConsentFormDismissed(FormError formError);
	}

	public static ConsentInformation getConsentInformation(Activity activity) {
		return consentInformation;
	}

	public static void loadAndShowConsentFormIfRequired(Activity activity, OnConsentFormDismissedListener listener) {
		listener.onConsentFormDismissed(null);
	}
}
