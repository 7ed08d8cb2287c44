// Stand-in for Google User Messaging Platform: ConsentStore, the consent status kept in the app's SharedPreferences.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

final class ConsentStore implements ConsentInformation {
    private static final String PREFS = "ump_stand_in";
    private static final String KEY_STATUS = "status";

    private final Context context;

    ConsentStore(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public int getConsentStatus() {
        return prefs().getInt(KEY_STATUS, ConsentStatus.UNKNOWN);
    }

    @Override
    public boolean canRequestAds() {
        int status = getConsentStatus();
        return status == ConsentStatus.NOT_REQUIRED || status == ConsentStatus.OBTAINED;
    }

    @Override
    public void reset() {
        setStatus(ConsentStatus.UNKNOWN);
    }

    @Override
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            final OnConsentInfoUpdateSuccessListener onSuccess,
            final OnConsentInfoUpdateFailureListener onFailure) {
        // The status is decided on the device, whereas the UMP SDK asks its server. An under-age
        // tag gives NOT_REQUIRED; otherwise UNKNOWN becomes REQUIRED and a status already stored
        // stays.
        if (!isOnline()) {
            post(new Runnable() {
                @Override
                public void run() {
                    onFailure.onConsentInfoUpdateFailure(new FormError(2, "No network"));
                }
            });
            return;
        }
        if (params != null && params.isTagForUnderAgeOfConsent()) {
            setStatus(ConsentStatus.NOT_REQUIRED);
        } else if (getConsentStatus() == ConsentStatus.UNKNOWN) {
            setStatus(ConsentStatus.REQUIRED);
        }
        post(new Runnable() {
            @Override
            public void run() {
                onSuccess.onConsentInfoUpdateSuccess();
            }
        });
    }

    ConsentForm newForm() {
        // This form displays nothing and records OBTAINED at once, unlike the UMP SDK's form,
        // which waits for the user's choice.
        return new ConsentForm() {
            @Override
            public void show(Activity activity, final OnConsentFormDismissedListener listener) {
                setStatus(ConsentStatus.OBTAINED);
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsentFormDismissed(null);
                    }
                });
            }
        };
    }

    boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private void setStatus(int status) {
        prefs().edit().putInt(KEY_STATUS, status).apply();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
