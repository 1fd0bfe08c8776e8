// Stand-in for Google's User Messaging Platform request parameters, which are not served here.
package com.google.android.ump;

public class ConsentRequestParameters {
	private ConsentRequestParameters() {
	}

	public static class Builder {
		public Builder setTagForUnderAgeOfConsent(boolean underAgeOfConsent) {
			return this;
		}

		public ConsentRequestParameters build() {
			return new ConsentRequestParameters();
		}
	}
}
