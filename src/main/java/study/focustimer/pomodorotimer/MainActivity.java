/*
 * Startup is a chain of callbacks: onCreate raises the loading overlay and starts the consent
 * update, whose success loads the consent form and whose failure goes to checkConsentAndLoadAds.
 * That check drops the overlay and either reveals mainContent or hands over to loadAds. There,
 * premium stops; otherwise the first loaded interstitial becomes the home ad, and each later one
 * waits in interstitialAd for a show. Listener classes reach the private consent state and actions
 * through the static helpers. Settings are floats in one private preferences file, where -1 means
 * never saved.
 */
package study.focustimer.pomodorotimer;

import android.Manifest;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Scanner;

import model.AppItem;
import ui.adapter.MenuAdapter;

/**
 * Hosts MenuFragment behind a loading overlay, runs the consent flow and the ads, keeps the
 * preferences and arms the daily reminder.
 */
public class MainActivity extends AppCompatActivity {
    private static final String AD_UNIT_ID = "interstitial";

    /**
     * Assigned in onCreate before any request; canRequestAds on it gates every ad load.
     */
    private ConsentInformation consentInformation;
    private ConsentForm consentForm;
    /**
     * The ad kept for the next show; null while none is loaded or after one has been shown.
     */
    private InterstitialAd interstitialAd;
    private InterstitialAd homeInterstitialAd;
    /**
     * False until the first ad arrives, so only that one ad becomes the home ad.
     */
    private boolean homeAdLoaded;
    private boolean showOnLoad;
    private MenuItem privacyItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        findViewById(R.id.loadingOverlay).setVisibility(View.VISIBLE);
        // Channels exist only from API 26; creating an existing id again changes nothing, so each
        // create still leaves one channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    "study.focustimer.pomodorotimer", getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 0);
        }
        // Runs on every create; the matching PendingIntent replaces the earlier alarm, so only one
        // stays scheduled.
        armDailyReminder();
        // On recreation the fragment manager restores MenuFragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.mainContent, new MenuFragment()).commit();
        }
        findViewById(R.id.closeApps).setOnClickListener(v -> findViewById(R.id.appsPanel).setVisibility(View.GONE));
        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        requestConsent();
    }

    // The same PendingIntent as Broadcast's (request code 0, explicit intent), so its re-arming
    // replaces this alarm.
    private void armDailyReminder() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 9);
        calendar.set(Calendar.MINUTE, 35);
        calendar.set(Calendar.SECOND, 0);
        // At 10:00 today's 09:35 has passed, so the first trigger moves to tomorrow; at 08:00 it
        // stays today, 1 h 35 min ahead.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DATE, 1);
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
                new Intent(this, Broadcast.class), PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).setInexactRepeating(
                AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    private void requestConsent() {
        // Success loads the form with the current language and the privacy item as it is now,
        // which is null before the menu exists. A failed update, such as one made offline, goes
        // straight to checkConsentAndLoadAds, so the app still opens.
        consentInformation.requestConsentInfoUpdate(this, new ConsentRequestParameters.Builder().build(),
                () -> UserMessagingPlatform.loadConsentForm(this,
                        new ConsentInfoListener(this, Locale.getDefault().getLanguage(), privacyItem),
                        new ConsentFormFailureListener(this)),
                formError -> checkConsentAndLoadAds());
    }

    /**
     * These static helpers let the listener classes change this activity's private consent state
     * and reach loadAds.
     */
    public static void setConsentInformation(MainActivity activity, ConsentInformation information) {
        activity.consentInformation = information;
    }

    public static ConsentInformation getConsentInformation(MainActivity activity) {
        return activity.consentInformation;
    }

    public static void setConsentForm(MainActivity activity, ConsentForm form) {
        activity.consentForm = form;
    }

    public static void loadAdsFromActivity(MainActivity activity) {
        activity.loadAds();
    }

    public static void showMainContentFromActivity(MainActivity activity) {
        activity.findViewById(R.id.mainContent).setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        findViewById(R.id.loadingOverlay).setVisibility(View.GONE);
    }

    /**
     * Common end of the consent flow: the overlay always goes. Without ad consent the content
     * shows now; otherwise loadAds decides.
     */
    public void checkConsentAndLoadAds() {
        hideLoading();
        if (consentInformation.canRequestAds()) {
            loadAds();
        } else {
            showMainContentFromActivity(this);
        }
    }

    private void loadAds() {
        // Premium skips even SDK initialization, and the content is revealed here because no home
        // ad will come.
        if (isPremium()) {
            showMainContentFromActivity(this);
            return;
        }
        MobileAds.initialize(this);
        loadInterstitial();
    }

    private void loadInterstitial() {
        InterstitialAd.load(this, AD_UNIT_ID, new AdRequest.Builder().build(), new InterstitialLoadCallback(this));
    }

    // The first ad loaded after the start is the home ad; a later one is kept for the next show,
    // or shown at once when a Start press asked for it.
    public void setInterstitialAd(InterstitialAd ad) {
        // Trace: the first load arrives, homeAdLoaded turns true, and showHomeAd shows it, clears
        // this field and starts a second load. That second ad arrives with homeAdLoaded true and
        // stays here unless loadAndShowInterstitial set showOnLoad.
        interstitialAd = ad;
        if (!homeAdLoaded) {
            homeAdLoaded = true;
            setHomeInterstitialAd(ad);
            showHomeAd();
        } else if (showOnLoad) {
            showOnLoad = false;
            showInterstitialAd();
        }
    }

    public void setHomeInterstitialAd(InterstitialAd ad) {
        homeInterstitialAd = ad;
    }

    private void showHomeAd() {
        // Without a home ad nothing else reveals the content, so it is shown now.
        if (homeInterstitialAd == null) {
            showMainContentFromActivity(this);
            return;
        }
        // setInterstitialAd also stored this ad there; clearing it stops showInterstitialAd from
        // showing it again.
        interstitialAd = null;
        homeInterstitialAd.setFullScreenContentCallback(new FullScreenAdCallback(this));
        homeInterstitialAd.show(this);
        loadInterstitial();
    }

    public void loadAndShowInterstitial() {
        // If no home ad has arrived yet, the ad from this load becomes the home ad instead of
        // following showOnLoad.
        if (isPremium() || !consentInformation.canRequestAds()) return;
        showOnLoad = true;
        loadInterstitial();
    }

    // An ad shows once, so the next one is loaded.
    public void showInterstitialAd() {
        // Returns quietly when no ad is stored, as after a failed load.
        if (isPremium() || interstitialAd == null) return;
        InterstitialAd ad = interstitialAd;
        interstitialAd = null;
        ad.show(this);
        loadInterstitial();
    }

    private SharedPreferences preferences() {
        return getSharedPreferences("PREFERENCE_NAME", MODE_PRIVATE);
    }

    public float getFloatPref(String key) {
        // -1 marks a never-saved key; the checks here compare with 1f, so an unset key reads as
        // off.
        return preferences().getFloat(key, -1f);
    }

    public void saveFloatPref(String key, float value) {
        // apply() writes in the background but updates the in-memory value at once, so
        // getFloatPref sees the new value immediately.
        preferences().edit().putFloat(key, value).apply();
        // The privacy item follows "underage" (onCreateOptionsMenu): ConsentInfoListener gets no item
        // when the consent update ends before the menu exists.
        if ("underage".equals(key)) invalidateOptionsMenu();
    }

    // No purchase flow exists in the app, so nothing here sets "premium".
    public boolean isPremium() {
        return getFloatPref("premium") == 1f;
    }

    public String getStringByName(String name) {
        // An unknown name resolves to id 0, for which getString throws
        // Resources.NotFoundException.
        return getString(getResources().getIdentifier(name, "string", getPackageName()));
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showErrorPanel(String message) {
        ((TextView) findViewById(R.id.errorText)).setText(message);
        View panel = findViewById(R.id.errorPanel);
        panel.setVisibility(View.VISIBLE);
        // Each call posts its own hide: two calls 1 s apart show the second message but hide it 3
        // s after the first.
        panel.postDelayed(() -> panel.setVisibility(View.GONE), 3000);
    }

    // Shrinks the view while pressed; the touch is not consumed, so its click still fires.
    public void addAnimToBtn(View view) {
        view.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // 90 % over 100 ms; ACTION_CANCEL restores as well, so a gesture that a parent
                // takes over doesn't leave the view small.
                v.animate().scaleX(0.9f).scaleY(0.9f).setDuration(100).start();
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                v.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
            }
            return false;
        });
    }

    public void loadImageScaled(int resId, ImageView imageView) {
        Glide.with(this).load(resId).centerCrop().into(imageView);
    }

    public boolean isIgnoringBatteryOptimizations(Context context) {
        return ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
                .isIgnoringBatteryOptimizations(context.getPackageName());
    }

    public void onTimerReset() {
        MenuFragment.Companion.getResetAction().invoke();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        privacyItem = menu.findItem(R.id.privacy);
        // Hidden only when underage is exactly 1f; unset keeps the item visible.
        privacyItem.setVisible(getFloatPref("underage") != 1f);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.privacy) {
            // reset drops the stored consent, so the following update asks again.
            consentInformation.reset();
            requestConsent();
            return true;
        }
        if (item.getItemId() == R.id.otherApps) {
            RecyclerView recycler = findViewById(R.id.appsRecycler);
            recycler.setLayoutManager(new LinearLayoutManager(this));
            recycler.setAdapter(new MenuAdapter(this, this, readApps()));
            findViewById(R.id.appsPanel).setVisibility(View.VISIBLE);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private ArrayList<AppItem> readApps() {
        ArrayList<AppItem> apps = new ArrayList<>();
        try (InputStream in = getResources().openRawResource(R.raw.apps)) {
            // \\A matches only at the start of input, so next() returns the whole resource; an
            // empty resource makes next() throw instead.
            JSONArray array = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                apps.add(new AppItem(o.optString("title"), o.optString("iconName"), o.optString("imageUrl"),
                        o.optString("appPackage"), o.optString("appLink")));
            }
        } catch (Exception e) {
            // Entries parsed before a failure are kept: a malformed third entry leaves a list of
            // two.
            showErrorPanel(e.toString());
        }
        return apps;
    }

    public void openApp(String appPackage, String appLink) {
        // Null when the package isn't installed or has no launcher activity; the link opens
        // instead.
        Intent intent = getPackageManager().getLaunchIntentForPackage(appPackage);
        startActivity(intent != null ? intent : new Intent(Intent.ACTION_VIEW, Uri.parse(appLink)));
    }
}
