// Stand-in for Google's User Messaging Platform consent state, which is not served here: the update
// succeeds at once with no form required.
package com.google.android.ump;

import android.app.Activity;

public class ConsentInformation {
	public interface OnConsentInfoUpdateSuccessListener {
		void onConsentInfoUpdateSuccess();
	}

	public interface OnConsentInfoUpdateFailureListener {
		void onConsentInfoUpdateFailure(FormError formError);
	}

	ConsentInformation() {
	}

	public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
			OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
		onSuccess.onConsentInfoUpdateSuccess();
	}

	public boolean canRequestAds() {
		return true;
	}
}
