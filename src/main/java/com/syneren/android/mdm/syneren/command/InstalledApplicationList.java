package com.syneren.android.mdm.syneren.command;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.syneren.android.mdm.control.ControlServiceClient;

import com.syneren.android.mdm.SynerenApplication;
import com.syneren.android.mdm.syneren.addplug.ICommand;
import com.syneren.android.mdm.syneren.addplug.Query;
import com.syneren.android.mdm.syneren.addplug.Result;
import com.syneren.android.mdm.control.BindServiceException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.util.AppUtil;
import app.util.DeviceOwnerUtil;
import app.util.DeviceCapabilities;
import app.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

import storage.usage.AppSizeCalculator;

/**
 * Reports installed apps as a JSON array. The work-profile apps, fetched through the remote
 * service, are appended when a work profile exists.
 */
public class InstalledApplicationList extends BaseCommand {
    public InstalledApplicationList(Context context) {
        super(context);
    }

    /**
     * インストールされているランチャアプリのリストを返します。管理対象の場合、非表示のアプリもリストに含まれます。
     * Returns a list of installed launcher apps. If the device is managed, hidden apps are also included in the list.
     *
     * @param context Context
     * @return インストールされているアプリのリストを返します。
     *          Returns a list of installed apps
     */
    private static List<ResolveInfo> getInstallLauncherApplications(Context context, PackageManager pm) {
        //　Intentをコンストラクトします
        // Constract Intent
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // ランチャーアプリのリストを取得します。管理対象の場合は非表示アプリもリストに表示されます。
        // Get the list of launcher apps; if managed, hidden apps are included in the list.
        final List<ResolveInfo> apps;
        // On managed devices, hidden apps are included so they can be listed with Visible set to
        // false. The difference from getDisplayLauncherApplications is what marks them as hidden.
        if (DeviceOwnerUtil.isDeviceManaged(context)) {
            // アンインストール済み(非表示)のパッケージも含めて取得します。
            // Include uninstalled (hidden) packages.
            apps = pm.queryIntentActivities(mainIntent, PackageManager.MATCH_UNINSTALLED_PACKAGES);
        } else {
            // 現在ランチャーアプリとして表示されるアプリのみ取得します。
            // Only apps that are currently displayed as launcher apps
            apps = pm.queryIntentActivities(mainIntent, 0);
        }

        return apps;
    }

    /**
     * ランチャアプリに表示されるアプリのリストを返します。
     * Returns a list of apps that appear in launcher app
     * @param context Context
     * @return インストールされているアプリのリストを返します。
     *          Returns a list of installed apps
     */
    private static List<String> getDisplayLauncherApplications(Context context, PackageManager pm) {
        List<String> packages = new ArrayList<>();
        // For unmanaged devices this list stays empty. That is harmless because addJsonStringer
        // checks it only when the device is managed.
        if(!DeviceOwnerUtil.isDeviceManaged(context)) return packages;

        //　Intentをコンストラクトします
        // Constract Intent
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // ランチャーアプリに表示されているアプリのリストを取得します。そのリストはパッケージ名がindentifierとなります。
        // Get a list of programs displayed in a launcher application.
        // The list will be of the name of the package identifier.
        List<ResolveInfo> apps;
        apps = pm.queryIntentActivities(mainIntent, 0);

        for (ResolveInfo info : apps) {
            // A package with several launcher activities is added only once.
            if (!packages.contains(info.activityInfo.packageName))
                packages.add(info.activityInfo.packageName);
        }
        return packages;
    }

    private static final List<String> systemAppPackages;
    static {
        // These OEM configuration packages have no launcher entry, so they are added separately
        // when they are installed.
        final List<String> array =  Arrays.asList(
                "com.zebra.oemconfig.common", //ZebraテクノロジーズAndroidデバイスOEM情報
                "com.zebra.enrollmentmgr",    //ZebraテクノロジーズAndroidデバイスエンロールメントマネージャー
                "com.lenovo.oemconfig.dev",   //Lenovo Device OEM Information
                "com.lenovo.oemconfig.rel",   //Lenovo Device OEM Information
                "com.huawei.mdm.dpc",         //Android for Work Agent for Huawei
                "com.honeywell.oemconfig ",   //OEM Config for Honeywell Android devices
                "com.honeywell.oemconfig.scanpal",  //OEM Config for Honeywell scanpal Android devices
                "com.honeywell.oemconfig.dev",      // OEM Config for Honeywell Android dev devices
                "com.honeywell.oemconfig.qa",       // OEM Config for Honeywell Android qa devices
                "jp.kyocera.enterprisedeviceconfig", //Kyocera Enterprise Device Configuration
                "jp.kyocera.corp.manager",          //Kyocera Enterprise Service Agent 1.x
                "com.samsung.android.knox.kpu ",        //Samsung KPUデバイスOEM設定
                "com.samsung.android.knox.kpu.demo ",   //Samsung KPUデバイスOEMデモ設定
                "com.samsung.android.knox.kpu.poc ",    //Samsung KPUデバイスOEMPoC設定
                "com.samsung.android.knox.kpu.beta",    //Samsung KPU OEM情報ベータ
                "com.datalogic.settings.oemconfig",     //Datalogic OEM Profile Configuration
                "com.datalogic.oemconfig.beta",         //Datalogic OEM Profile Configuration Beta
                "com.datalogic.settings.oemconfig.beta",//Datalogic OEM Profile Setting Tool Beta
                "com.lge.oemconfig",                     //LG OEM Config
                "com.hmdglobal.app.oemconfig.n4_2",      //NOKIA4.2 OEM Profile Configuration
                "com.hmdglobal.app.oemconfig.n7_2",      //NOKIA7.2 OEM Profile Configuration
                "com.hmdglobal.app.oemconfig.n1_3",      //NOKIA1 Plus OEM Profile Configuration
                "com.hmdglobal.app.oemconfig.n2_3",      //Nokia2.3 OEM Profile Configuration
                "com.hmdglobal.app.oemconfig.n5_3",      //Nokia5.3 OEM Profile Settings
                "jp.co.sharp.android.shoemconfig",       //SHOEMConfig GroundTelecom
                "jp.co.sharp.android.shoemconfig2",      //SHOEMConfig
                "com.spectralink.slnkdevicesettings",     //Spectralink Device Setting
                "com.spectralink.barcode.service ",       //Spectralink Barcode Service
                "com.spectralink.slnklogger ",            //Spectralink slnklogger
                "com.spectralink.buttons",                //Spectralink Buttons
                "com.spectralink.slnkvqo",                //Spectralink VQO Service
                "com.spectralink.slnkdevicesettingstest",          //Devices settings test app
                "com.ecom.enterprise.oemconfig",                  //ECOM Enterprise Device OEM Configuration
                "com.ecom.ecommanager",                           //ECOM Enterprise Endpoint Manager
                "com.panasonic.mobile.demo_oemconfig",            //Panasonic demo OEMコンフィグレーションcom.panasonic.mobile.demo_oemconfig
                "com.panasonic.mobile.oemconfig",                 //Panasonic OEM構成
                "com.panasonic.mobile.oemconfig.internal",        //Panasonic OEM構成内部
                "com.cipherlab.oemconfig.common",                 //OEM Configuration
                "com.seuic.seuicoemconfig",                        //SEUIC OEM Configuration
                "com.unitech.oemconfig",                          //OEM Config for Unitech Android devices
                "com.fcnt.fun.oemconftestx",                      //FCNT OemConfig Android Enterprise
                "com.fcnt.mobile_phone.swupconfig",               //FCNTCE SW-UPDATE Configuration
                "com.fcnt.mobile_phone.swupsetting",              //FCNT SW-UPDATE Setting
                "com.rhinomobility.oemconfig",                    //OEM Configuration Rhino
                "com.rhinomobility.oemc",                         //OEMC Configuration Rhino
                "com.bluebird.android.oemconfig",                 //Bluebird Device OEM Config
                "com.archos.oemconfig",                           //Archos OEM Configuration
                "com.getac.app.getacoemconfig",         //GETAC ANDROID OEM Configuration
                "com.getac.app.oemconfigprivate"        //GETAC ANDROID OEM Configuration Private
        );

        systemAppPackages = Collections.unmodifiableList(array);
    }


    public static String getInstalledApplicationsInfo(Context context,
                                                      UserArea area)
            throws PackageManager.NameNotFoundException, JSONException {
        PackageManager pm = context.getPackageManager();
        // The result has one entry per launcher activity.
        List<ResolveInfo> installLauncherApps = getInstallLauncherApplications(context, pm);
        List<String> displayLauncherApps = getDisplayLauncherApplications(context, pm);

        if (installLauncherApps == null) {
            return null;
        }

        // ResolveInfoをラベル昇順でソートを行います
        // Sort the ResolveInfo in ascending order of labels
        Collections.sort(installLauncherApps, new ResolveInfo.DisplayNameComparator(pm));

        // インストールされているパッケージ名のリストを持ちます
        // Hold a list of installed package names
        List<String> pkgs = new ArrayList<>();

        // すべてのアプリの情報を保持するstringerを作成します
        // Create a stringer that holds information for all apps
        JSONStringer stringer = new JSONStringer();
        stringer.array();

        // すべてのアプリ情報を格納します
        // Stores the information of all applications
        for (ResolveInfo info : installLauncherApps) {

            // A package that vanishes here throws NameNotFoundException. The exception reaches
            // execute and fails the whole command.
            PackageInfo pi = pm.getPackageInfo(info.activityInfo.packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            if (pi == null) continue;

            /* パッケージをリストに追加します
             * Add package to list
             */
            String pkgName = info.activityInfo.packageName;
            pkgs.add(pkgName);

            // ラベルを取得します
            // Get label
            CharSequence label;
            label = AppUtil.getAppLabel(pm, info);

            addJsonStringer(stringer, area, pkgName, label.toString(), pi, context, displayLauncherApps, false);
        }

        // WebViewの情報を別途追加します
        // Add WebView information separately
        addSystemAppInfo(context, pm, area, "com.google.android.webview", stringer);

        // Google Play Serviceの情報を別途追加します
        // Add Google Play Service information separately
        addSystemAppInfo(context, pm, area, "com.google.android.gms", stringer);

        // まだ追加されていないOEM Configアプリの情報を追加します
        // Add OEM config apps that are not yet in the list
        for(String pkgName : systemAppPackages){
            // Packages already listed from the launcher query are skipped, so they keep their
            // launcher-based visibility.
            if(pkgs.contains(pkgName)) continue;
            addSystemAppInfo(context, pm, area, pkgName, stringer);
        }

        stringer.endArray();

        return stringer.toString();
    }

    /**
     * getPkgFullOrNot is true for apps added outside the launcher query. Their visibility comes
     * from the hidden and suspended state. For launcher apps, visibility means being shown in the
     * launcher and not suspended. On unmanaged devices, Visible is always true. AreaType is left
     * out for UserArea.None.
     */
    private static void addJsonStringer(JSONStringer stringer, UserArea area, String pkgName, String label, PackageInfo pi, Context context, List<String> displayLauncherApps, boolean getPkgFullOrNot) throws JSONException {
        AppSizeCalculator calc = new AppSizeCalculator(context);

        stringer.object();
        stringer.key("Identifier").value(pkgName);
        stringer.key("Name").value(label);
        stringer.key("Version").value(pi.versionName);
        stringer.key("Size").value(calc.getPackageSize(pkgName));
        if (area == UserArea.Personal) {
            stringer.key("AreaType").value("personal");
        } else if (area == UserArea.Work) {
            stringer.key("AreaType").value("work");
        }

        stringer.key("SystemApp").value((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);

        boolean visible = true;
        // フルチェックなら非表示かどうかを考慮します
        // If it is a full check, consider if it is hidden
        if(getPkgFullOrNot) {
            if(DeviceOwnerUtil.isDeviceManaged(context)) {
                visible = !DeviceOwnerUtil.isApplicationHidden2(context, pkgName);

                // 端末がSuspendに対応していれば、さらに中断状態を判定します
                // If the terminal supports Suspend, it further determines suspension state
                if (DeviceCapabilities.supportsPackageSuspend() && visible) {
                    visible = !DeviceOwnerUtil.isPackageSuspended(context, pkgName);
                }

            }
            stringer.key("Visible").value(visible);
        }
        else{
            if(DeviceOwnerUtil.isDeviceManaged(context)) {
                visible = displayLauncherApps != null && displayLauncherApps.contains(pkgName);
                if (visible) {
                    // ランチャーに表示されているアプリのうち一時停止状態のものは"visible: false"とします
                    // Launcher apps that are suspended are set to "visible: false"
                    visible = !DeviceOwnerUtil.isPackageSuspended(context, pkgName);
                }
            }

            stringer.key("Visible").value(visible);
        }

        stringer.endObject();
    }

    private static void addSystemAppInfo(Context context, PackageManager pm, UserArea area, String pkg, JSONStringer stringer){
        try {
            // A package that is not installed is skipped; the failure is only logged, so the rest
            // of the list is still built.
            PackageInfo pi = pm.getPackageInfo(pkg, PackageManager.GET_UNINSTALLED_PACKAGES);
            if (pi != null) {
                CharSequence label = pi.applicationInfo.loadLabel(pm);
                InstalledApplicationList.addJsonStringer(stringer, area, pkg, label.toString(), pi, context, null, true);
            }
        } catch (PackageManager.NameNotFoundException | JSONException e) {
            Logger.error(e.getMessage());
        }
    }

    @Override
    public void execute(Query query, ICommand.CallBackListener listener) {
        // ダイレクトブート中は実行しません。
        // Do not execute during direct boot.
        if (SynerenApplication.AppStatus.isUserLocked()) {
            // Direct boot is checked because package and storage details may not be readable
            // before the user unlocks.
            listener.onResult(Result.Builder.makeFailedResult(query, "can't be executed during direct boot"));
            return;
        }

        try {
            // command to handle the Personal area
            UserArea area = ControlServiceClient.hasWorkProfile(context)
                    ? UserArea.Personal
                    : UserArea.None; // 特に処理を行う領域がない

            String ret = getInstalledApplicationsInfo(context, area);
            // return处理结果
            if (ret != null) {
                JSONArray resultVal = new JSONArray(ret);

                // Work領域のアプリケーション情報を取得します
                // Gets Work area application information
                if(ControlServiceClient.hasWorkProfile(context)){

                    String workApps;
                    try {
                        // Both a bind failure and a parse failure end in a failed result. The
                        // personal list is never returned alone when a work profile exists.
                        workApps = ControlServiceClient.getInstance().getWorkApplicationsInfo();

                        try {

                            // 個人アプリケーションとWorkアプリケーションを組み合わせます
                            // Combine personal applications and work applications
                            JSONArray personalApps = new JSONArray(ret);
                            JSONArray workAppsArr=new JSONArray(workApps);
                            for(int i=0;i<workAppsArr.length();i++){
                                // Each work entry must be a JSON object for this cast.
                                personalApps.put((JSONObject)workAppsArr.get(i));
                            }

                            listener.onResult(Result.Builder.makeSuccessResult(query, personalApps));

                            return;
                        }catch(JSONException jsonException) {
                            Logger.error(jsonException.getMessage());
                        }
                    }catch (BindServiceException e){
                        Logger.error(e.getMessage());
                    }

                    listener.onResult(Result.Builder.makeFailedResult(query, "Failed get install apps."));
                }
                else {
                    Logger.debug("ResultVal=" + resultVal);
                    listener.onResult(Result.Builder.makeSuccessResult(query, resultVal));

                }
            } else {
                listener.onResult(Result.Builder.makeFailedResult(query, "Failed get install apps."));
            }
        } catch (PackageManager.NameNotFoundException ex) {
            listener.onResult(Result.Builder.makeFailedResult(query, "NameNotFoundException:" + ex.getMessage()));
            return;
        } catch (JSONException ex) {
            listener.onResult(Result.Builder.makeFailedResult(query, "JSONException:" + ex.getMessage()));
            return;
        }
    }

    /**
     * This selects the AreaType value: None omits it, Personal writes "personal", and Work writes
     * "work".
     */
    public enum UserArea {
        None,
        Personal,
        Work
    }
}
