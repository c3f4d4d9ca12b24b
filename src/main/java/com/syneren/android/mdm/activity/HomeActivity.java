/*
 * Acts as the home screen: it shows a grid of permitted apps and, in kiosk mode, keeps starting
 * the configured kiosk app again. The broadcast receiver and onCreate start LoadPackagesTask,
 * which fills allowedPackages off the main thread. When it finishes, it either rebuilds the grid
 * through populateAppGrid or restarts the app's tasks. startDefaultApp and onActivityResult form a
 * loop: the kiosk app is started for result with request code 1, and each time it returns it is
 * started again. defaultLaunchIntent and allowedPackages are shared state that several of these
 * paths write.
 */
package com.syneren.android.mdm.activity;

import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.syneren.android.mdm.SynerenApplication;
import com.syneren.android.mdm.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kiosk.KioskController;

import app.util.ActivityTaskUtil;
import app.util.DeviceCapabilities;
import app.util.AppUtil;
import app.util.HomeModeManager;
import app.util.Logger;

public class HomeActivity extends BaseActivity {
    /**
     * Only assigned in onCreate, so it keeps pointing at the last created instance even after that
     * instance is destroyed.
     */
    private static HomeActivity activityInstance = null;
    /**
     * Intent used to reopen the kiosk app. loadDefaultLaunchIntent and both launch methods set it
     * when kiosk mode is active; otherwise it is left as it was.
     */
    private Intent defaultLaunchIntent;
    /**
     * Package names allowed on the grid. LoadPackagesTask replaces the whole list rather than
     * editing it, and onConfigurationChanged checks its size to decide whether a reload is needed.
     */
    private ArrayList allowedPackages = new ArrayList();
    /**
     * Icon sizes in dp. The small one works out to 64 / 4 * 3 = 48 and is used when a grid cell is
     * narrower than 90dp.
     */
    private static int smallIconSize = 64 / 4 * 3;
    private static int largeIconSize = 64;

    /**
     * Handles the in-app home notification broadcast; its notification_type extra picks the action
     * and defaults to 10 when missing.
     */
    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Events are ignored once the activity is finishing, so no load task or launch starts
            // from a closing screen.
            if (isFinishing()) {
                return;
            }
            // 10 reloads without refreshOnly, which ends in restarting the app's tasks. 11 only
            // rebuilds the grid. 12 rebuilds the grid and also starts the kiosk app unless a
            // launch is already pending. Other values do nothing.
            final int eventType = intent.getIntExtra("notification_type", 10);
            if (eventType == 10) {
                loadApps(false);
            } else if (eventType == 11) {
                loadApps(true);
            } else if (eventType == 12) {
                loadApps(true);
                if (!KioskController.getInstance(context).isLaunchPending()) {
                    startDefaultApp();
                }
            }
        }
    };
    /**
     * Cached in onCreate and used by populateAppGrid to load labels and icons.
     */
    private PackageManager packageManager;
    /**
     * Number of cells placed in the current populateAppGrid pass; reset to 0 at its start and used
     * to tell when a row is full.
     */
    private int itemCount;


    /**
     * Resolves the kiosk package's launcher intent and adds FLAG_ACTIVITY_CLEAR_TOP. It clears
     * defaultLaunchIntent when no kiosk package is set, but keeps the previous value when the
     * package has no launch intent or kiosk mode is inactive.
     */
    private void loadDefaultLaunchIntent() {
        String pkg = KioskController.getInstance(this).getKioskPackage();
        if (TextUtils.isEmpty(pkg)) {
            defaultLaunchIntent = null;
            return;
        }
        Intent i = getPackageManager().getLaunchIntentForPackage(pkg);
        if (i != null) {
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (KioskController.isKioskActive(this)) {
                defaultLaunchIntent = i;
            }
        }
    }

    /**
     * The launched activity's animation grows from the tapped cell's full measured bounds.
     */
    private ActivityOptions createClipRevealOptions(View v) {
        return ActivityOptions.makeClipRevealAnimation(v, 0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
    }

    /**
     * Returns the usable width in pixels. On Android R and later it subtracts the left and right
     * navigation bar and display cutout insets from the window bounds, whether or not those bars
     * are visible. Older versions read the default display size instead.
     */
    private int getScreenWidth() {
        int width = 0;
        if (DeviceCapabilities.isAtLeastR()) {
            Insets inset = getWindowManager().getCurrentWindowMetrics().getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars() | WindowInsets.Type.displayCutout());
            width = getWindowManager().getCurrentWindowMetrics().getBounds().width() - (inset.right + inset.left);
        } else {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        }
        return width;
    }

    private IntentFilter createNotificationFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.syneren.android.mdm.HOME_APP_NOTIFICATION");
        return filter;
    }

    /**
     * A package equal to SynerenApplication.AppStatus.getPackageName2() opens InformationActivity
     * inside that package; every other package opens through its launcher intent.
     */
    private void onAppClicked(ApplicationInfo info, View view) {
        if (info.packageName.equals(SynerenApplication.AppStatus.getPackageName2())) {
            launchInternalApp(view, info);
        } else {
            launchExternalApp(view, info);
        }
    }

   /**
    * Rebuilds the table from scratch. Installed apps are filtered to allowedPackages, sorted by
    * label and laid out in rows of 4, or 6 in landscape or on a tablet. Each cell is screenWidth /
    * itemCountPerRow pixels wide. For example, a 1080px portrait phone at density 3.0 gives 270px
    * cells, which is 90dp, so the 64dp icon is used at 192px.
    */
   private void populateAppGrid() {
        List appInfoList = AppUtil.getInstalledApplications(getPackageManager());
        int screenWidth = getScreenWidth();
        int itemCountPerRow;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE || isTablet()) {
            itemCountPerRow = 6;
        } else {
            itemCountPerRow = 4;
        }

        int cellWidth = screenWidth / itemCountPerRow;
        int cellWidthDp = pxToDp(cellWidth);
        TableRow tableRow = null;

        TableLayout table = (TableLayout) findViewById(R.id.activity_home_table_layout);
        // Clearing the table first stops repeated calls, such as after a configuration change,
        // from stacking duplicate rows.
        table.removeAllViews();
        final LinearLayout.LayoutParams rowLayout = new LinearLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        itemCount = 0;
        Map allowedPackageMap = new HashMap();
        Map allowedPackageLabelMap = new HashMap();
        // Both maps are keyed by package name, so a package that appears twice keeps only its last
        // ApplicationInfo and label.
        for (ApplicationInfo info : (List<ApplicationInfo>)appInfoList) {
            String packageName = info.packageName;
            if (allowedPackages.contains(packageName)) {
                allowedPackageMap.put(packageName, info);
                allowedPackageLabelMap.put(packageName, info.loadLabel(packageManager).toString());
            }
        }

        List<Map.Entry<String, String>> entryList = new ArrayList<Map.Entry<String, String>>(allowedPackageLabelMap.entrySet());

        // Labels are ordered with a Collator for the Japanese locale, so the order follows that
        // locale's rules rather than raw character codes.
        final Collator collator = Collator.getInstance(Locale.JAPANESE);
        Collections.sort(entryList, new Comparator<Map.Entry<String, String>>() {
            public int compare(Map.Entry<String, String> entry1, Map.Entry<String, String> entry2) {
                return collator.compare(entry1.getValue(), entry2.getValue());
            }
        });

        tableRow = new TableRow(this);
        for (Map.Entry entry : entryList) {
            final ApplicationInfo info = (ApplicationInfo)allowedPackageMap.get(entry.getKey());
            if (info == null) {
                continue;
            }
            final View cellView = LayoutInflater.from(this).inflate(R.layout.view_kiosk_mode_item, tableRow, false);

            final ImageView icon = (ImageView) cellView.findViewById(R.id.pkg_icon);
            // The large icon is used only when the cell is at least 90dp wide.
            int iconSize = cellWidthDp >= 90 ? largeIconSize : smallIconSize;
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dpToPx(iconSize), dpToPx(iconSize));
            params.gravity = Gravity.CENTER_HORIZONTAL;
            icon.setLayoutParams(params);
            icon.setImageDrawable(info.loadIcon(packageManager));

            // Dims the icon with a translucent white filter while it is pressed and clears the
            // filter on release or cancel. Returning false leaves the event unconsumed, so the
            // click listener still fires.
            cellView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (icon != null) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                icon.setColorFilter(Color.argb(100, 255, 255, 255));
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                icon.setColorFilter(null);
                                break;
                        }
                    }
                    return false;
                }

            });
            ((TextView) cellView.findViewById(R.id.pkg_name)).setText(info.loadLabel(packageManager));
            cellView.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    onAppClicked(info, view);
                }
            });

            // Every cell gets the same fixed width so the columns line up across rows.
            tableRow.addView(cellView, cellWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

            itemCount = itemCount + 1;
            // After every itemCountPerRow cells the full row is appended and a new one is started.
            if (itemCount % itemCountPerRow == 0) {
                table.addView(tableRow, rowLayout);
                tableRow = new TableRow(this);
            }
        }
        // Appends the last row, which holds the leftover cells and is empty when the count divides
        // evenly.
        table.addView(tableRow, rowLayout);
    }

    /**
     * Does nothing outside kiosk mode or when no kiosk package is set. If the kiosk package is
     * this app, it pins this activity with lock task on Android M and later unless lock task is
     * already on. Otherwise it starts the kiosk app for result with request code 1 and records
     * through setLaunchPending whether a launch is in flight, so a type 12 broadcast doesn't start
     * it twice.
     */
    private void startDefaultApp() {
        if (!KioskController.isKioskActive(this)) {
            return;
        }
        String pkg = KioskController.getInstance(this).getKioskPackage();
        if (TextUtils.isEmpty(pkg)) {
            return;
        }

        if (pkg.equals(getPackageName())) {
            ActivityManager activityManager = SynerenApplication.AppStatus.getActivityManager(this);
            if (DeviceCapabilities.isAtLeastM() && activityManager.getLockTaskModeState() != ActivityManager.LOCK_TASK_MODE_LOCKED) {
                startLockTask();
            }
        } else {
            // The intent is resolved again on every call so the current kiosk package is used.
            loadDefaultLaunchIntent();
            boolean hasPendingLaunch = false;
            try {
                if (defaultLaunchIntent != null) {
                    startActivityForResult(defaultLaunchIntent, 1);
                    hasPendingLaunch = true;
                }
            } catch (ActivityNotFoundException e) {
                // A missing activity is only logged; hasPendingLaunch stays false, so a later
                // broadcast can try again.
                Logger.error("default activity not found exception.");
            }
            KioskController.getInstance(this).setLaunchPending(hasPendingLaunch);
        }
    }

    /**
     * Starts InformationActivity within the given package in a new task, clearing any activities
     * above it. In kiosk mode the intent also becomes defaultLaunchIntent. Any failure shows a
     * toast instead of crashing.
     */
    private void launchInternalApp(View view, ApplicationInfo info) {
        try {
            final String packageName = info.packageName;
            String className = InformationActivity.class.getName();
            final Intent intent = new Intent();
            if (packageName.equals(SynerenApplication.AppStatus.getPackageName2())) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            intent.setComponent(new ComponentName(packageName, className));
            if (KioskController.isKioskActive(this)) {
                defaultLaunchIntent = intent;
            }
            startActivity(intent, createClipRevealOptions(view).toBundle());
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), R.string.home_activity_no_application, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the package's launcher intent. If there is no such intent or the start fails, the
     * exception is caught and a toast is shown.
     */
    private void launchExternalApp(View view, ApplicationInfo info) {
        try {
            final String packageName = info.packageName;
            final Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
            if (KioskController.isKioskActive(this)) {
                defaultLaunchIntent = intent;
            }
            startActivity(intent, createClipRevealOptions(view).toBundle());
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), R.string.home_activity_no_application, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * With refreshOnly true the grid is only rebuilt when loading ends; with false the app's tasks
     * are restarted through DummyActivity.
     */
    private void loadApps(boolean refreshOnly) {
        new LoadPackagesTask(refreshOnly).execute();
    }

    /**
     * Reuses allowedPackages when it is already loaded, since only the layout depends on
     * orientation and screen width; otherwise the list is loaded first.
     */
    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (allowedPackages.size() > 0) {
            populateAppGrid();
        } else {
            new LoadPackagesTask(true).execute();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityInstance = this;
        setContentView(R.layout.activity_home);
        setTheme(android.R.style.Theme_Wallpaper_NoTitleBar);

        // On Android 13 and later a receiver must declare whether it is exported. Registering it
        // as not exported limits it to broadcasts from this app or the system.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(notificationReceiver, createNotificationFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(notificationReceiver, createNotificationFilter());
        }
        // Must be set before loadApps so that populateAppGrid can load labels and icons.
        packageManager = getPackageManager();

        loadApps(true);
        // The grid loads in the background while the kiosk app, if any, is started right away.
        startDefaultApp();
    }
    
    /**
     * Left empty so the back key never leaves the home screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // unregisterReceiver throws if the receiver isn't registered, so the error is logged
        // rather than crashing shutdown.
        try {
            if (notificationReceiver != null) {
                unregisterReceiver(notificationReceiver);
            }
        } catch (Exception e) {
            Logger.errorWithCause("Can't unregister receiver", e);
        }
    }

    /**
     * Adding 0.5 before the cast rounds positive values to the nearest pixel. For example, 48dp at
     * density 1.3 gives 62.4 + 0.5 = 62.9, which truncates to 62.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int)((float)dp * density + 0.5);
    }

    /**
     * Inverse of dpToPx with the same rounding. For example, 270px at density 2.625 is about
     * 102.9, which becomes 103.
     */
    private int pxToDp(int px) {
        float density = getResources().getDisplayMetrics().density;
        return (int)((float)px / density + 0.5);
    }

    /**
     * Uses the 600dp smallest-width threshold, which doesn't change with orientation.
     */
    private boolean isTablet() {
        return (getResources().getConfiguration().smallestScreenWidthDp >= 600);
    }

    /**
     * Request code 1 belongs to the kiosk app launched by startDefaultApp. Whenever that app
     * returns, for any result, it is started again.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            startDefaultApp();
        }
    }

    /**
     * Runs loadPackages on a background thread, then onPackagesLoaded on the main thread, with the
     * progress bar shown while loading.
     */
    private class LoadPackagesTask extends AsyncTask<List, Void, ArrayList> {
        private boolean refreshOnly;

        public LoadPackagesTask(boolean refreshOnly) {
            this.refreshOnly = refreshOnly;
        }

        /**
         * Switches between the progress bar and the grid's scroll view; does nothing if either
         * view is missing from the layout.
         */
        private void setLoadingVisible(boolean loadingVisible) {
            ProgressBar bar = (ProgressBar) findViewById(R.id.activity_home_progress);
            ScrollView scroll = (ScrollView) findViewById(R.id.activity_home_scrollview);
            if (bar == null || scroll == null) {
                return;
            }
            if (loadingVisible) {
                bar.setVisibility(View.VISIBLE);
                scroll.setVisibility(View.GONE);
            } else {
                bar.setVisibility(View.GONE);
                scroll.setVisibility(View.VISIBLE);
            }
        }

        /**
         * In kiosk mode the list is the controller's allowed packages plus this app's own package,
         * so the grid always offers this app. Otherwise the list comes from HomeModeManager, with
         * refreshOnly passed through. The result replaces allowedPackages as a whole.
         */
        protected ArrayList loadPackages(List... profiles) {
            if (KioskController.isKioskActive(HomeActivity.this)) {
                List packages = KioskController.getInstance(HomeActivity.this).getAllowedPackages();
                packages.add(getPackageName());
                allowedPackages = new ArrayList(packages);
            } else {
                allowedPackages = HomeModeManager.getHomeAppList(HomeActivity.this, refreshOnly);
            }
            return allowedPackages;
        }

        /**
         * All UI work is skipped if the activity finished while loading.
         */
        protected void onPackagesLoaded(List packages) {
            if (isFinishing()) {
                return;
            }
            setLoadingVisible(false);
            if (refreshOnly) {
                populateAppGrid();
            } else {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClassName(getPackageName(), DummyActivity.class.getName());
                startActivity(intent);
                ActivityTaskUtil.finishAllAppTasks(HomeActivity.this);
            }
        }

        /**
         * Shows the progress bar before loading starts, unless the activity is finishing.
         */
        protected void onPreExecute() {
            if (isFinishing()) {
                return;
            }
            setLoadingVisible(true);
        }

        @Override
        protected ArrayList doInBackground(List... params) {
            return loadPackages(params);
        }

        @Override
        protected void onPostExecute(ArrayList list) {
            onPackagesLoaded(list);
        }
    }
}
