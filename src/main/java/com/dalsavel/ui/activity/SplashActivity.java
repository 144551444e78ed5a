/*
 * Decides where a starting app goes. Once the database is ready and a remote config fetch has been
 * requested or waited for, resolveStartDestination authorizes, loads the user and configs, and
 * returns a code that runInitialization maps to registration, blocked, main or error screens.
 * onCreate hands setupAndStart to the shared executor; setupAndStart logs the start, may go
 * straight to the main screen, and otherwise starts initialization from two sources: the theme
 * loader callback and a 2-second fallback. initStarted lets only the first of these proceed.
 * openMainScreen forwards notification extras to the home intent.
 */
package com.dalsavel.ui.activity;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import com.activeandroid.sebbia.app.Application;
import com.activeandroid.sebbia.query.Delete;
import com.video18.dating.R;
import com.dalsavel.app.ChocoApplication;
import com.dalsavel.data.user.User;
import com.dalsavel.ui.activity.createmaster.CreateUserMasterLogin;

import androidx.core.content.ContextCompat;

import app.core.AppPreferences;
import app.core.PersistentCookieManager;
import app.core.RemoteConfigManager;

import theme.ThemeLoader;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;

import api.ApiResult;

import photo.BaseActivity;

import locale.LocaleUtils;

public class SplashActivity extends BaseActivity {

	/**
	 * Set by the first runInitialization call; any later call returns immediately.
	 */
	private boolean initStarted = false;

	private int resolveStartDestination(String deepLink) {

		// With no stored deep user id or secret it authorizes once; otherwise it clears the
		// session first and, on success, deletes local User rows and resets
		// ChocoApplication.initialized.
		if (AppPreferences.getDeepUserId() == null || AppPreferences.getDeepSecret() == null) {

			ChocoApplication.getInstance().getDataManager().authorize(null, null, deepLink);

		} else {

			PersistentCookieManager.getInstance().clearSession();
			ApiResult autoLoginResult = ChocoApplication.getInstance().getDataManager().authorize(null, null, deepLink);

			if (autoLoginResult.success) {

				new Delete().from(User.class).execute();
				ChocoApplication.initialized = false;

			}

		}

		ChocoApplication.sendUserInfo(false);

		PersistentCookieManager.getInstance().loadCookies();

		ApiResult userResult = ChocoApplication.getInstance().getDataManager().loadCurrentUser(true);

		// On a first launch before any login, a loaded user whose sexId is not "U" is marked
		// logged in, and 103 falls through to the main screen.
		if (!AppPreferences.isLoggedIn() && AppPreferences.isFirstLaunch()) {

			if (userResult.success && !"U".equals(ChocoApplication.getInstance().getDataManager().getCurrentUser().sexId)) {

				AppPreferences.setFirstLaunch(false);
				AppPreferences.setLoggedIn(true);

				return 103;

			}

		}

		// A returning logged-in user whose sexId is not "U" skips the config loads below and
		// returns init2's result.
		if (userResult.success && AppPreferences.isLoggedIn() && !AppPreferences.isFirstLaunch()) {  //registered user

			if (!"U".equals(ChocoApplication.getInstance().getDataManager().getCurrentUser().sexId)) {

				// normal login
				return ChocoApplication.getInstance().init2();

			}

		}

		ChocoApplication.getInstance().getDataManager().loadAppConfig();
		ChocoApplication.getInstance().getDataManager().loadProfileConfig();
		ChocoApplication.getInstance().getDataManager().loadGifts();

		// Example: a user load failing with code 15 reaches here and returns 100, which shows the
		// deleted-account toast and the registration screen. Code 100 itself, or being offline,
		// returns 102.
		if (userResult.code == 15) {  //user deleted

			return 100;

		} else if (userResult.code == 11) {  //user banned

			return 101;

		} else if (userResult.code != 100) {

			// When online with any other code, the session and local users are dropped and
			// authorization is retried. A success after the first launch, or code 19, reloads the
			// user, and a user whose sexId is not "U" is logged in through init2. Every other
			// outcome logs a new registration, sets status 1 and returns 1.
			if (ChocoApplication.getInstance().getDataManager().getApiClient().isOnline()) {

				PersistentCookieManager.getInstance().clearSession();
				new Delete().from(User.class).execute();

				ApiResult loginResult = ChocoApplication.getInstance().getDataManager().authorize(null, null, deepLink);

				if ((!AppPreferences.isFirstLaunch() && loginResult.success) || loginResult.code == 19) {

					userResult = ChocoApplication.getInstance().getDataManager().loadCurrentUser(true);

					if (userResult.success && !"U".equals(ChocoApplication.getInstance().getDataManager().getCurrentUser().sexId)) {

						AppPreferences.setFirstLaunch(false);
						AppPreferences.setLoggedIn(true);

						return ChocoApplication.getInstance().init2();

					}

				} else {

					ChocoApplication.getInstance().getDataManager().loadCurrentUser(true);

				}

				AnalyticsTracker.logEvent(AnalyticsEvent.NEW_REGISTRATION);
				ChocoApplication.getInstance().setApplicationStatus(1);

				return 1;

			} else {

				return 102;

			}

		} else {

			return 102;

		}
	}

    private void startInitAsync(String deepLink) {
        Application.executorService.execute(() -> runInitialization(deepLink));
    }

    /**
     * Extras are copied only when isStartedFromNotification is true; the three strings are copied
     * only if present, while the promo flag and answeredbynotification are read with a default of
     * false.
     */
    private void openMainScreen() {
        Intent author = ChocoApplication.getInstance().getHomeIntent();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.getBoolean("isStartedFromNotification")) {
                author.putExtra("isStartedFromNotification", true)
                  .putExtra("messagetimestamp", extras.getLong("messagetimestamp"))
                  .putExtra("type", extras.getInt("type"));

                if (extras.getString("sender") != null) {
                    author.putExtra("sender", extras.getString("sender"));
                }
                if (extras.getString("msg") != null) {
                    author.putExtra("msg", extras.getString("msg"));
                }
                if (extras.getString("channel") != null) {
                    author.putExtra("channel", extras.getString("channel"));
                }
                if (extras.getBoolean("is_promo_call")){
                    author.putExtra("is_promo_call", true);
                }
                author.putExtra("answeredbynotification", extras.getBoolean("answeredbynotification"));

            }
        }

        startActivity(author);

        AnalyticsTracker.logEventSimple(AnalyticsEvent.SPLASH_SCR_INIT_2_COMPLETED);
        finish();

    }

    /**
     * Runs on the executor. It waits in 200 ms steps, logging each wait, until the database is
     * initialized. It then waits up to 50 × 100 ms, about five seconds, for a remote config fetch
     * request, and continues either way.
     */
    private void runInitialization(String deepLink) {
        if (initStarted) {
            return;
        }

        initStarted = true;
        
		do {
			if (Application.dbIsInitialized) break;
        	
        	AnalyticsTracker.logEventSimple(AnalyticsEvent.SPLASH_SCR_WAIT_FOR_DB_INIT);
			
			try {
				Thread.sleep(200);
			}
            catch (Exception e) { }
		} while (!Application.dbIsInitialized);

        int attemptCount = 50;
        while (!RemoteConfigManager.fetchRequested && attemptCount-- > 0) {
            try {
                Thread.sleep(100);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }


        int destination = resolveStartDestination(deepLink);
        AnalyticsTracker.logEventSimple(AnalyticsEvent.SPLASH_SCR_INIT_COMPLETED);

        // Codes 0 and 102 show an error toast and close; 1 and 100 open registration, 100 with a
        // deleted-account toast first; 101 opens the blocked screen; any other value, including
        // 103, opens the main screen.
        switch (destination) {
            case 0:

                ChocoApplication.getInstance().showResToastWithDuration(R.string.err_internet_failed, Toast.LENGTH_LONG);
                finish();

                break;

            case 102:

                ChocoApplication.getInstance().showResToastWithDuration(R.string.err_no_internet, Toast.LENGTH_LONG);
                finish();

                break;

            case 1:

                //registration
                Intent intent1 = new Intent(this, CreateUserMasterLogin.class);
                startActivity(intent1);

                finish();

                break;

            case 100:

                //user is deleted
                ChocoApplication.getInstance().showResToast(R.string.err_account_is_deleted);

                Intent intent2 = new Intent(this, CreateUserMasterLogin.class);
                startActivity(intent2);

                finish();

                break;

            case 101:

                //user is banned
                Intent intent3 = new Intent(this, BlockedUserActivity.class);
                startActivity(intent3);

                finish();

                break;

            default:

                openMainScreen();

        }

    }

    /**
     * The string delivered by the theme loader is passed on as the deepLink argument.
     */
    private void startInitWith(String theme) {
        startInitAsync(theme);
    }
	
	private void setupAndStart() {
        AppPreferences.setSkipIncomingPush(true);
        // A status of 2 or more, when it is not the first launch, skips all setup and opens the
        // main screen; WorksOnServerStub sets the status to 0 to force the full path.
        boolean splashAlreadyShown = ChocoApplication.getInstance().getApplicationStatus() >= 2;
		if (AppPreferences.isFirstLaunch() || !splashAlreadyShown) {

			int importance = NotificationManager.IMPORTANCE_HIGH;
			NotificationChannel channel = new NotificationChannel(ChocoApplication.packageName, getString(R.string.app_name), importance);
			NotificationManager notificationManager = getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(channel);



			// "from" is "icon" when there are no extras at all, "push_external" for a start from a
			// notification, and absent otherwise.
			Bundle openBundle = new Bundle();
			Bundle openExtras = getIntent().getExtras();
			if (openExtras == null) {
				openBundle.putString("from", "icon");
			} else if (openExtras.getBoolean("isStartedFromNotification", false)) {
				openBundle.putString("from", "push_external");
			}

			AnalyticsTracker.logEventToAll(AnalyticsEvent.APP_START, openBundle);

			AnalyticsTracker.logEvent(AnalyticsEvent.SPLASH_SCR_SHOWN);

            try {
                // When the permission is missing, a toast is shown and finish is called; the later
                // isFinishing check then stops the fallback start.
                if (ContextCompat.checkSelfPermission(ChocoApplication.getInstance(), Manifest.permission.INTERNET)
                  != PackageManager.PERMISSION_GRANTED) {

                    AnalyticsTracker.logEventSimple(AnalyticsEvent.NO_INTERNET);

                    ChocoApplication.getInstance().showToastWithDuration(getString(R.string.err_no_internet), Toast.LENGTH_LONG);
                    finish();
                }

            } catch (Exception e) {

            }

            Bundle extras = getIntent().getExtras();
            // An "init" extra set to true bypasses theme loading and initialization.
            if (extras == null ? false : extras.getBoolean("init")) {
                openMainScreen();
                return;
            }

            ThemeLoader themeLoader = new ThemeLoader();
            themeLoader.load(this, this::startInitWith);

            // The sleep blocks the executor thread, not the UI. If the theme callback has not
            // started initialization within 2 seconds, this starts it with a null deep link, and
            // initStarted turns away whichever call comes second.
            try {

                Thread.sleep(2000);

                if (!isFinishing()) {
                    startInitAsync(null);
                }

            }
            catch (Exception ex) { }
        }
        else {
            openMainScreen();
		}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The locale is applied and splashStarted is set before super.onCreate.
        LocaleUtils.apply(this);

        ChocoApplication.splashStarted = true;

		super.onCreate(savedInstanceState);

        // If inflating the layout throws, the activity closes without running any setup.
        try {
            setContentView(R.layout.activity_splash);
        }
        catch (Exception e) {
            finish();
            return;
        }

		// setupAndStart runs off the main thread because it sleeps for two seconds.
		Application.executorService.execute(this::setupAndStart);
	}
}
