/*
 * Shows the launch screen while it loads the remote app config and plays the intro animations.
 * When both are done and no update dialog is pending, it opens MainActivity once and finishes
 * itself. onCreate starts the animations, an optional purchase-token upload and the config task.
 * The config result can clear caches on a version change, show a maintenance or update dialog,
 * renew the timed cache expiry and register the device. The fields animationDone, configLoaded,
 * updateRequired and launched are shared by these callbacks, and launchMainActivity reads them so
 * that whichever caller comes last performs the launch.
 */
package in.garritra.Activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.garritra.Helpers.CacheManager;
import in.garritra.Helpers.PreferenceHelper;
import in.garritra.R;
import in.garritra.Services.GarritraClient;
import in.garritra.models.AppConfig;
import in.garritra.models.UserProfile;
import in.garritra.utils.Settings2;
import in.garritra.utils.Utils;

import java.text.ParseException;
import java.util.concurrent.ExecutionException;

public class SplashActivity extends AppCompatActivity {

    private final String tag = "SplashActivity";
    Handler handler;
    /**
     * updateRequired stays true while an update dialog from handleUpdateCode is open, and it
     * blocks the launch. adsEnabled copies the config's pop-up flag and is written to prefs by
     * checkVersionCode and checkDateExpiry, so it must be set before they run.
     */
    private boolean updateRequired = false, adsEnabled = false;
    private String updateUrl;
    private PreferenceHelper prefs;
    TextView midText;
    /**
     * Set on the first successful launch so that later calls to launchMainActivity do nothing; the
     * method has four call sites.
     */
    boolean launched;
    /**
     * Each flag is set once by its own event, the animation end and the config result. The launch
     * needs both, so their order does not matter.
     */
    private boolean animationDone = false, configLoaded = false;
    CacheManager storageManager;
    private ProgressBar progressBar;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utils.log(tag, "Result received");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        prefs = new PreferenceHelper();
        progressBar = findViewById(R.id.progressBar);
        storageManager = CacheManager.getInstance();

        handler = new Handler();
        startAnimations();
        // A stored purchase token is uploaded on each launch until PushTokenTask gets a non-null
        // reply and clears it.
        if (prefs.getPurchaseToken() != null) {
            PushTokenTask task = new PushTokenTask();
            // executeOnExecutor with the thread pool lets this upload run beside ConfigTask, which
            // execute() puts on the default serial executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{prefs.getPurchaseToken()});
        }
        // The config request runs in the background, and its result drives onConfigLoaded, which
        // decides whether the launch can go ahead.
        new ConfigTask().execute(new String[0]);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Raw AsyncTask whose doInBackground and onPostExecute forward to loadConfig and
     * onConfigLoaded with casts. The result string is always null; the config travels in
     * configResponse instead.
     */
    class ConfigTask extends AsyncTask {
        private AppConfig configResponse;
        GarritraClient apiService;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressBar.setVisibility(View.VISIBLE);

            // These static settings are filled on the UI thread before the request, so
            // onConfigLoaded can build the registration profile from the device id and country.
            Settings2.appVersion = Utils.getAppVersion();
            Settings2.deviceId = Utils.getAndroidId();
            Utils.log(tag, "Device Id " + Settings2.deviceId);
            Settings2.countryName = Utils.getCountryName();

            apiService = new GarritraClient();
        }

        protected String loadConfig(String... params) {
            try {
                // On an interrupted or failed request the exception is only printed and
                // configResponse stays null, which onConfigLoaded treats as no config.
                configResponse = apiService.checkStatus();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onConfigLoaded(String result) {
            super.onPostExecute(result);

            progressBar.setVisibility(View.GONE);

            // A usable config needs a version value and an APK URL. Without them no version check
            // or update dialog runs, but the expiry check, registration and launch still follow.
            if (configResponse != null && configResponse.getValue() != null && configResponse.getApkUrl() != null) {

                adsEnabled = configResponse.isPopUpShow();
                // Maintenance returns before configLoaded is set, so launchMainActivity never
                // passes its check and the exit dialog is the last thing shown. The expiry check
                // and registration are skipped too.
                if (configResponse.isMasterAppMaintenance()) {
                    Utils.showExitDialog(getResources().getString(R.string.Maintenance_title),
                            getResources().getString(R.string.Maintenance_message), SplashActivity.this);
                    return;
                }

                Settings2.token = configResponse.extraParam;

                // A refresh timer of 0 keeps the existing Settings2.retryCount.
                if (configResponse.getRefreshTimer() != 0) {
                    Settings2.retryCount = configResponse.getRefreshTimer();
                    Utils.log(tag, configResponse.getRefreshTimer() + "");
                }
                String versionCode = configResponse.getValue();
                int updateCode = configResponse.getStatus();
                updateUrl = configResponse.getApkUrl();

                // adsEnabled was set just above, so checkVersionCode stores the current pop-up
                // flag.
                checkVersionCode(versionCode);

                handleUpdateCode(updateCode);

            } else {
                updateRequired = false;
            }

            // Runs whether or not the config loaded, so the timed cache expiry is kept even when
            // the request failed.
            checkDateExpiry();

            // Registration is attempted on every launch until a reply containing "true" marks the
            // user registered.
            if (!prefs.isRegisterUser()) {
                UserProfile userProfile = new UserProfile(Settings2.deviceId, Utils.getPackageName(), Settings2.countryName, "", "", "", prefs.getToken());
                registerDevice(userProfile);
            }

            configLoaded = true;

            // While an update dialog is shown, launch waits here and at the animation end; Skip
            // ends the wait.
            if (!updateRequired) {
                launchMainActivity();
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return loadConfig((String[]) objects);

        }

        @Override
        protected void onPostExecute(Object o) {
            onConfigLoaded((String) o);
        }
    }

    /**
     * Runs the registration call on its own thread, so the UI thread never waits for the network;
     * the progress bar and the launch go back to the UI thread.
     */
    void registerDevice(final UserProfile profile) {
        progressBar.setVisibility(View.VISIBLE);
        final GarritraClient client = new GarritraClient();
        new Thread(new Runnable() {
            public void run() {
                // Stays null if the call throws, which falls into the else branch and keeps the
                // user unregistered.
                String registerResponse = null;
                try {
                    registerResponse = client.registerUser(profile);

                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                runOnUiThread(new Runnable() {
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                });

                Utils.log(tag, "Register Response " + registerResponse);

                // The reply is matched case-insensitively by substring, so any text containing
                // "true" counts as success.
                if (registerResponse != null && registerResponse.toLowerCase().contains("true")) {

                    prefs.setUserId(profile.userId);
                    prefs.setUserName(profile.userName);
                    prefs.setProfilePic(profile.profilePic);
                    prefs.setRegisterUser(true);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // The launch must run on the UI thread. It still needs the animation
                            // to have ended and no update dialog open.
                            launchMainActivity();
                        }
                    });

                } else {
                    // A failed reply leaves the flag false, so the next launch registers again.
                    prefs.setRegisterUser(false);
                }
            }
        }).start();
    }

    /**
     * Uploads the stored purchase token on a background thread; doInBackground and onPostExecute
     * forward to fetchData and handleResult.
     */
    private class PushTokenTask extends AsyncTask {

        protected String fetchData(String... urls) {
            GarritraClient task = new GarritraClient();
            String result = null;
            try {
                // Only the first string is sent; exceptions are printed and leave result null.
                result = task.updateTransactionInfo(urls[0]);
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void handleResult(String string) {
            super.onPostExecute(string);
            // Only a non-null reply clears the stored token and sets Settings2.isEnabled. On null
            // both stay as they were, so the upload repeats on the next launch.
            if (string != null) {
                Utils.log(tag, "post " + string);
                prefs.setPurchaseToken(null);

                Settings2.isEnabled = true;
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return fetchData((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResult((String) o);
        }
    }

    /**
     * Compares the server version with the number saved in prefs. On any difference, up or down,
     * both cache areas are cleared and the new number and pop-up flag are stored. Example: saved
     * 5, server " 6" trims to 6, differs, caches are cleared and 6 is saved; the next launch with
     * 6 clears nothing. The value must parse as an int after trimming, or Integer.parseInt throws
     * NumberFormatException.
     */
    void checkVersionCode(String versionCode) {
        int latestVersion = Integer.parseInt(versionCode.trim());
        if (latestVersion != prefs.getCount()) {
            storageManager.deleteAllCacheFiles(this);
            storageManager.deleteAllExternalCacheFiles();
            prefs.setCount(latestVersion);
            prefs.setPopup(adsEnabled);
        }
    }

    public void showUpdateDialog(final String url, String title, String message, int updateType) {
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Type 0 can be skipped; type 1 has a single button; neither is cancelable.
            if (updateType == 0) {
                builder.setTitle(title)
                        .setMessage(message)
                        .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Update opens the URL with ACTION_VIEW and leaves updateRequired
                                // set, so this screen does not launch MainActivity afterwards.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            }
                        })
                        .setNegativeButton("Skip", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                // Clearing the flag before the call lets the launch check pass;
                                // the launch still waits for the animation if it has not ended.
                                updateRequired = false;
                                launchMainActivity();
                            }
                        });
                builder.setCancelable(false);
            } else {
                // Type 1 has no Skip, so updateRequired is never cleared here and the launch stays
                // blocked.
                builder.setTitle(title)
                        .setMessage(message)
                        .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            }
                        });
                builder.setCancelable(false);
            }

            AlertDialog alertDialog = builder.create();
            alertDialog.show();

        }
    }

    /**
     * Code 10 shows the skippable dialog and code 20 the one-button dialog, and both set
     * updateRequired afterwards; any other code clears it and returns early. This runs before
     * onConfigLoaded sets configLoaded, so the flag is in place before its launch check.
     */
    void handleUpdateCode(int updateCode) {
        switch (updateCode) {
            case 10:
                showUpdateDialog(updateUrl, "New update available", "It is recommended to" +
                        " update this application to it's latest version.", 0);
                break;
            case 20:
                showUpdateDialog(updateUrl, "New update available", "Kindly update the" +
                        " app to it's latest version.", 1);
                break;
            default:
                updateRequired = false;
                return;
        }
        updateRequired = true;
    }

    /**
     * Chains three view animations. The app name scales out at once and the bottom line slides up;
     * when that ends, the middle text gets the slide-up animation. midText becomes visible only
     * when its own animation starts, and the end of that animation sets animationDone and attempts
     * the launch.
     */
    void startAnimations() {
        Animation scaleOut = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.scale_fade_out);
        final Animation slideUp = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.slide_up_with_fade_out);
        Animation slideUpBottom = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.bottom_up);

        midText = findViewById(R.id.mid);
        midText.setVisibility(View.GONE);

        ImageView appNameImage = findViewById(R.id.app_name);
        appNameImage.startAnimation(scaleOut);
        RelativeLayout rl = findViewById(R.id.bottomLine);
        rl.setVisibility(View.GONE);
        rl.startAnimation(slideUpBottom);

        slideUpBottom.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                midText.setAnimation(slideUp);
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });

        slideUp.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
                midText.setVisibility(View.VISIBLE);
            }

            public void onAnimationEnd(Animation animation) {
                animationDone = true;
                launchMainActivity();
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    void launchMainActivity() {

        Utils.log(tag, "Launch Main Activity called");

        // Both flags must be set and no update dialog pending; this method is called from the
        // animation end, the config result, Skip and a successful registration, so the first caller
        // alone never launches early.
        if (animationDone && configLoaded && !updateRequired) {
            if (!launched) {
                launched = true;

                Intent intent = new Intent(this, MainActivity.class);
                // NEW_TASK with CLEAR_TASK starts MainActivity as the root of a fresh task, so
                // Back from it does not return to this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();

            }
        }
    }

    /**
     * Keeps a timed expiry for the caches in prefs. With a stored date, the caches are cleared and
     * a new date from Utils.addConfiguredMinutes(now) is stored when
     * Utils.isDateAfter(previousDate, currentDate) holds. With no date, the caches are cleared and
     * the date is stored straight away. A ParseException from the add step leaves an empty string
     * to be stored, which sends the next launch into the no-date branch again.
     */
    void checkDateExpiry() {
        if (prefs.getDate() != null && !prefs.getDate().isEmpty()) {
            String currentDate = Utils.getCurrentDateTime();
            String previousDate = prefs.getDate();
            Log.d("CurrentDate", currentDate);
            Utils.log(tag, "PreviousDate : " + previousDate);

            String addOneHour = "";
            try {
                addOneHour = Utils.addConfiguredMinutes(currentDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Utils.log(tag, "AddOneHour : " + addOneHour);

            try {
                if (Utils.isDateAfter(previousDate, currentDate)) {
                    Utils.log(tag, "Date Expired");
                    clearStorage();
                    prefs.setDate(addOneHour);
                    prefs.setPopup(adsEnabled);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

        } else {
            // No date saved yet: clear the cache and store the next expiry time.
            Utils.log(tag, "NoDate Exist");
            String currentDate = Utils.getCurrentDateTime();
            Utils.log(tag, "CurrentDate : " + currentDate);

            String addOneHour = "";
            try {
                addOneHour = Utils.addConfiguredMinutes(currentDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Utils.log(tag, "AddOneHour: " + addOneHour);

            clearStorage();
            prefs.setDate(addOneHour);
            prefs.setPopup(adsEnabled);
        }
    }

    void clearStorage() {
        storageManager.deleteAllCacheFiles(this);
        storageManager.deleteAllExternalCacheFiles();
    }
}
