package com.syneren.android.mdm;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Process;
import android.os.UserManager;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.shadows.ShadowDevicePolicyManager;
import org.robolectric.util.ReflectionHelpers;

import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * The host's DevicePolicyManager: Robolectric's shadow plus the calls that it leaves to a system
 * service it does not have (CA certificates, key pairs and their grants, screen capture,
 * cross-profile packages, always-on VPN, location on/off, the required password complexity, keyguard and status bar, the managed-profile check), kept the way the
 * device keeps them; the device owner giving up ownership (clearDeviceOwnerApp), a wipe with a
 * reason, and a reboot request, which runs the test's observer (the test's process does not go
 * down). Use with {@code @Config(shadows = HostDevicePolicyManager.class)}.
 */
@Implements(DevicePolicyManager.class)
public class HostDevicePolicyManager extends ShadowDevicePolicyManager {

    /** The device's state; the DevicePolicyManager of every context of one test's app shares it. */
    private static final class State {
        final List<byte[]> caCerts = new ArrayList<>();
        final Map<String, Certificate[]> keyPairs = new HashMap<>();
        final Map<String, Set<String>> keyPairGrants = new HashMap<>();
        final Set<String> crossProfilePackages = new HashSet<>();
        boolean screenCaptureDisabled;
        boolean keyguardDisabled;
        boolean statusBarDisabled;
        String alwaysOnVpnPackage;
        boolean alwaysOnVpnLockdown;
        int requiredPasswordComplexity;
        String profileName;
        boolean profileEnabled;
        DevicePolicyManager parent;
    }

    @RealObject
    private DevicePolicyManager real;

    @ForType(DevicePolicyManager.class)
    interface DevicePolicyManagerReflector {
        @Direct
        DevicePolicyManager getParentProfileInstance(ComponentName admin);
    }

    private static final Map<Application, State> STATES = new WeakHashMap<>();

    private static State state() {
        synchronized (STATES) {
            return STATES.computeIfAbsent(RuntimeEnvironment.getApplication(), a -> new State());
        }
    }

    @Implementation
    protected boolean installCaCert(ComponentName admin, byte[] certBuffer) {
        if (!hasCaCertInstalled(admin, certBuffer)) {
            state().caCerts.add(certBuffer.clone());
        }
        return true;
    }

    @Implementation
    protected void uninstallCaCert(ComponentName admin, byte[] certBuffer) {
        state().caCerts.removeIf(cert -> Arrays.equals(cert, certBuffer));
    }

    @Implementation
    protected boolean hasCaCertInstalled(ComponentName admin, byte[] certBuffer) {
        for (byte[] cert : state().caCerts) {
            if (Arrays.equals(cert, certBuffer)) {
                return true;
            }
        }
        return false;
    }

    @Implementation
    protected List<byte[]> getInstalledCaCerts(ComponentName admin) {
        return new ArrayList<>(state().caCerts);
    }

    @Implementation
    protected boolean installKeyPair(ComponentName admin, PrivateKey privKey, Certificate[] certs,
            String alias, boolean requestAccess) {
        state().keyPairs.put(alias, certs);
        return true;
    }

    @Implementation
    protected boolean removeKeyPair(ComponentName admin, String alias) {
        state().keyPairGrants.remove(alias);
        return state().keyPairs.remove(alias) != null;
    }

    @Implementation
    protected boolean grantKeyPairToApp(ComponentName admin, String alias, String packageName) {
        if (!state().keyPairs.containsKey(alias)) {
            return false;
        }
        state().keyPairGrants.computeIfAbsent(alias, a -> new HashSet<>()).add(packageName);
        return true;
    }

    @Implementation
    protected boolean revokeKeyPairFromApp(ComponentName admin, String alias, String packageName) {
        Set<String> grants = state().keyPairGrants.get(alias);
        return grants != null && grants.remove(packageName);
    }

    /** The aliases of the installed key pairs. */
    public Set<String> getKeyPairAliases() {
        return new HashSet<>(state().keyPairs.keySet());
    }

    /** The packages granted the key pair under this alias. */
    public Set<String> getKeyPairGrantees(String alias) {
        Set<String> grants = state().keyPairGrants.get(alias);
        return grants == null ? new HashSet<>() : new HashSet<>(grants);
    }

    @Implementation
    protected void setScreenCaptureDisabled(ComponentName admin, boolean disabled) {
        state().screenCaptureDisabled = disabled;
    }

    @Implementation
    protected boolean getScreenCaptureDisabled(ComponentName admin) {
        return state().screenCaptureDisabled;
    }

    @Implementation
    protected void setCrossProfilePackages(ComponentName admin, Set<String> packageNames) {
        state().crossProfilePackages.clear();
        state().crossProfilePackages.addAll(packageNames);
    }

    @Implementation
    protected Set<String> getCrossProfilePackages(ComponentName admin) {
        return new HashSet<>(state().crossProfilePackages);
    }

    /** True for the profile owner of a managed profile. */
    @Implementation
    protected boolean isManagedProfile(ComponentName admin) {
        UserManager userManager = RuntimeEnvironment.getApplication().getSystemService(UserManager.class);
        return isProfileOwnerApp(admin.getPackageName()) && userManager.isManagedProfile();
    }

    @Implementation
    protected boolean setKeyguardDisabled(ComponentName admin, boolean disabled) {
        state().keyguardDisabled = disabled;
        return true;
    }

    /** The keyguard is disabled by the device owner. */
    public boolean isKeyguardDisabled() {
        return state().keyguardDisabled;
    }

    @Implementation
    protected boolean setStatusBarDisabled(ComponentName admin, boolean disabled) {
        state().statusBarDisabled = disabled;
        return true;
    }

    /** The status bar is disabled by the device owner. */
    public boolean isStatusBarDisabled() {
        return state().statusBarDisabled;
    }

    /** Android refuses a VPN package that is not installed; null turns always-on VPN off. */
    @Implementation
    protected void setAlwaysOnVpnPackage(ComponentName admin, String vpnPackage, boolean lockdownEnabled)
            throws PackageManager.NameNotFoundException {
        if (vpnPackage != null) {
            RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(vpnPackage, 0);
        }
        state().alwaysOnVpnPackage = vpnPackage;
        state().alwaysOnVpnLockdown = vpnPackage != null && lockdownEnabled;
    }

    @Implementation
    protected String getAlwaysOnVpnPackage(ComponentName admin) {
        return state().alwaysOnVpnPackage;
    }

    @Implementation
    protected boolean isAlwaysOnVpnLockdownEnabled(ComponentName admin) {
        return state().alwaysOnVpnLockdown;
    }

    @Implementation
    protected void setRequiredPasswordComplexity(int passwordComplexity) {
        state().requiredPasswordComplexity = passwordComplexity;
    }

    @Implementation
    protected int getRequiredPasswordComplexity() {
        return state().requiredPasswordComplexity;
    }

    /**
     * The parent profile's DevicePolicyManager, on which the profile owner acts as the same
     * admin (Robolectric keeps an admin list per instance).
     */
    @Implementation
    protected DevicePolicyManager getParentProfileInstance(ComponentName admin) {
        State state = state();
        if (state.parent == null) {
            state.parent = reflector(DevicePolicyManagerReflector.class, real).getParentProfileInstance(admin);
            ShadowDevicePolicyManager parent = Shadow.extract(state.parent);
            // Android's parent instance is made without going through the shadow's constructor.
            ReflectionHelpers.setField(parent, "context", RuntimeEnvironment.getApplication());
            parent.setActiveAdmin(admin);
        }
        return state.parent;
    }

    /** A copy, as Android hands out across the binder (the shadow hands out its own set). */
    @Implementation
    protected Set<String> getAffiliationIds(ComponentName admin) {
        return new HashSet<>(super.getAffiliationIds(admin));
    }

    @Implementation
    protected void setProfileName(ComponentName admin, String profileName) {
        state().profileName = profileName;
    }

    /** The name the owner gave its profile. */
    public String profileName() {
        return state().profileName;
    }

    @Implementation
    protected void setProfileEnabled(ComponentName admin) {
        state().profileEnabled = true;
    }

    /** The profile owner enabled its work profile. */
    public boolean profileEnabled() {
        return state().profileEnabled;
    }

    @Implementation
    protected void setGlobalSetting(ComponentName admin, String setting, String value) {
        Settings.Global.putString(RuntimeEnvironment.getApplication().getContentResolver(), setting, value);
    }

    @Implementation
    protected void setSecureSetting(ComponentName admin, String setting, String value) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), setting, value);
    }

    /** Android switches location for the user, as the device owner asked. */
    @Implementation
    protected void setLocationEnabled(ComponentName admin, boolean locationEnabled) {
        RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)
                .setLocationEnabledForUser(locationEnabled, Process.myUserHandle());
    }

    private Runnable onReboot = () -> { };
    private final List<String> wipeReasons = new ArrayList<>();

    @Implementation
    protected void clearDeviceOwnerApp(String packageName) {
        if (isDeviceOwnerApp(packageName)) {
            ReflectionHelpers.setStaticField(ShadowDevicePolicyManager.class, "deviceOwner", null);
        }
    }

    @Implementation
    protected void wipeData(int flags, CharSequence reason) {
        wipeReasons.add(reason.toString());
        wipeData(flags);
    }

    @Implementation
    protected void reboot(ComponentName admin) {
        onReboot.run();
    }

    @Implementation
    protected void setAlwaysOnVpnPackage(ComponentName admin, String vpnPackage, boolean lockdownEnabled,
            Set<String> lockdownAllowlist) throws PackageManager.NameNotFoundException {
        setAlwaysOnVpnPackage(admin, vpnPackage, lockdownEnabled);
    }

    /**
     * The user is affiliated when the admin has affiliation ids: in the host's one process the
     * device owner and the work profile's owner share them.
     */
    @Implementation
    protected boolean isAffiliatedUser() {
        ComponentName admin = new ComponentName(RuntimeEnvironment.getApplication(),
                "com.syneren.android.mdm.activity.DeviceAdminEventReceiver");
        return !getAffiliationIds(admin).isEmpty();
    }

    /** The reasons given with wipes, in order. */
    public List<String> getWipeReasons() {
        return wipeReasons;
    }

    /** Runs when the app asks for a reboot, to see the state that the reboot would find. */
    public void setOnReboot(Runnable onReboot) {
        this.onReboot = onReboot;
    }
}
