// Stand-in for Google User Messaging Platform: UserMessagingPlatform, entry point for consent info and forms.
package com.google.android.ump;

import android.content.Context;

public final class UserMessagingPlatform {
    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentStore(context);
    }

    public static void loadConsentForm(Context context,
            final OnConsentFormLoadSuccessListener onSuccess,
            final OnConsentFormLoadFailureListener onFailure) {
        // The form loads whenever a network is connected, with nothing fetched as in the UMP SDK.
        final ConsentStore store = new ConsentStore(context);
        final boolean online = store.isOnline();
        ConsentStore.post(new Runnable() {
            @Override
            public void run() {
                if (online) {
                    onSuccess.onConsentFormLoadSuccess(store.newForm());
                } else {
                    onFailure.onConsentFormLoadFailure(new FormError(2, "No network"));
                }
            }
        });
    }

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm form);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError error);
    }
}
