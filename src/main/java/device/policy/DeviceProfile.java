/*
 * Parses a device policy JSON object into per-mode settings, writes some of them to shared
 * preferences, and applies system-app and delegation changes as it goes. The constructor does all
 * of this at once, so building a DeviceProfile changes device state as well as filling the object.
 * Each setting holder starts with Java defaults (false, null). A holder is overwritten only when
 * its JSON section is present and its capability check passes, and the getters then report those
 * values.
 */
package device.policy;

import android.content.Context;
import android.content.SharedPreferences;

import app.delegation.DelegationManager;
import app.prefs.SharedPreferences2;
import app.util.DeviceCapabilities;
import app.util.DeviceOwnerUtil;
import app.util.PrefsHelper;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceProfile implements Serializable {
    private SystemAppSetting systemApp = new SystemAppSetting();
    private AttestationSetting attestation = new AttestationSetting();
    private DedicatedSetting dedicated = new DedicatedSetting();
    private AreaDivisionSetting areaDivision = new AreaDivisionSetting();
    private ByodSetting byod = new ByodSetting();
    private CopeSetting cope = new CopeSetting();
    private String personIdentifier;

    private class SystemAppSetting implements Serializable {
        private boolean enabled;
    }
    private class AttestationSetting implements Serializable {
        private boolean enabled;
        private String attestationLevel;
    }
    private class DedicatedSetting implements Serializable { private boolean enabled; }
    private class AreaDivisionSetting implements Serializable {
        private boolean enabled;
        private boolean workSystemApplication;
        private boolean managePersonalApps;
    }
    private class ByodSetting implements Serializable { private boolean enabled; }
    private class CopeSetting implements Serializable { private boolean enabled; }

    public DeviceProfile(Context context, JSONObject json) {
        applyProfile(context, json);
    }

    /**
     * Both top-level keys are optional. optJSONObject and optJSONArray yield null when a key holds
     * another type, so a malformed section is treated like a missing one.
     */
    private void applyProfile(Context context, JSONObject json) {
        JSONObject toBeApplied = null;
        JSONArray delegationProfile = null;
        
        if (json.has("initial_setting_profile")) {
            toBeApplied = json.optJSONObject("initial_setting_profile");
        }
        if (json.has("privilege_delegation")) {
            delegationProfile = json.optJSONArray("privilege_delegation");
        }

        if (toBeApplied != null) {
            SharedPreferences prefs = PrefsHelper.getPrefs(context);
            SharedPreferences.Editor e = prefs.edit();

            JSONObject attestationData = toBeApplied.optJSONObject("DeviceAttestation");
            // Attestation and dedicated mode are ignored where supportsDeviceModes is false, which
            // leaves enabled false and attestationLevel null. When they are applied, a missing
            // attestation_level becomes an empty string from optString.
            if (DeviceCapabilities.supportsDeviceModes() && attestationData != null) {
                attestation.enabled = attestationData.optBoolean("enabled");
                attestation.attestationLevel = attestationData.optString("attestation_level");
            }

            JSONObject systemAppData = toBeApplied.optJSONObject("SystemApplication");
            if (systemAppData != null) {
                systemApp.enabled = systemAppData.optBoolean("enabled");
            }

            JSONObject dedicatedData = toBeApplied.optJSONObject("DedicatedMode");
            if (DeviceCapabilities.supportsDeviceModes() && dedicatedData != null) {
                dedicated.enabled = dedicatedData.optBoolean("enabled");
                // The dedicated flag is persisted through SharedPreferences2 rather than the
                // editor opened above, so it is written independently of the apply call below.
                SharedPreferences2.putPreference(context, "is_dedicated_device", dedicated.enabled);
            }

            JSONObject areaData = toBeApplied.optJSONObject("AreaDivision");
            // Area division needs platform support, an AreaDivision section and an afw
            // provisioning account together. If any of them is missing, all three area flags stay
            // false.
            if (DeviceCapabilities.supportsAreaDivision() && areaData != null && DeviceOwnerUtil.hasAfwProvisioningAccount(context)) {
                areaDivision.enabled = areaData.optBoolean("enabled");
                SharedPreferences2.putPreference(context, "PROVISION_MANAGED_PROFILE", areaDivision.enabled);
                areaDivision.workSystemApplication = areaData.optBoolean("work_system_application");
                // Only this value goes through the local editor, so it is not stored until
                // e.apply() runs after the remaining sections.
                e.putBoolean("WORK_SYSTEM_APPLICATION_VISIBLE", areaDivision.workSystemApplication);
                areaDivision.managePersonalApps = areaData.optBoolean("manage_personal_apps");
                SharedPreferences2.putPreference(context, "Personal_Apps_Managed", areaDivision.managePersonalApps);
            }

            JSONObject byodData = toBeApplied.optJSONObject("ByodMode");
            if (byodData != null) {
                byod.enabled = byodData.optBoolean("enabled");
            }

            JSONObject copeData = toBeApplied.optJSONObject("CopeMode");
            if (copeData != null) {
                cope.enabled = copeData.optBoolean("enabled");
            }

            e.apply();

            // System apps are handled on every call that has initial_setting_profile. With no
            // SystemApplication section, systemApp.enabled stays false, so false is either stored
            // under the work-profile key or passed to enableSystemApps.
            if (DeviceOwnerUtil.isPersonalProfileOnly(context)
                    || DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
                PrefsHelper.putBoolean(context, "workprofile_enable_systemapps_value", systemApp.enabled);
            } else {
                DeviceOwnerUtil.enableSystemApps(context, systemApp.enabled);
            }
        }

        // Delegation runs even without initial_setting_profile. When privilege_delegation is
        // absent, an empty array is saved instead and applyAllDelegations is skipped.
        DelegationManager delegationManager = DelegationManager.create(context);
        if (delegationProfile != null) {
            delegationManager.savePrivileges(delegationProfile);
            delegationManager.applyAllDelegations();
        } else {
            delegationManager.savePrivileges(new JSONArray());
        }
        JSONObject personData = null;
        if(json.has("person")){
            personData = json.optJSONObject("person");
        }
        // The identifier is set only when person exists and its syneren_identifier is not JSON
        // null; otherwise personIdentifier stays null.
        if(personData != null && !personData.isNull("syneren_identifier")){
            personIdentifier = personData.optString("syneren_identifier");
        }
    }

    /**
     * Personal apps count as managed unless area division is on. With enabled false the result is
     * true, while enabled true with manage_personal_apps false gives false.
     */
    public boolean shouldManagePersonalApps() {
        return areaDivision.enabled ? areaDivision.managePersonalApps : true;
    }

    public String getAttestationLevel() {
        return attestation.attestationLevel;
    }

    public String getPersonIdentifier() {
        return personIdentifier;
    }

    public boolean isAreaDivisionEnabled() {
        return areaDivision.enabled;
    }

    public boolean isDedicatedEnabled() {
        return dedicated.enabled;
    }

    /**
     * Byod and cope flags do not affect this result, so a profile with only CopeMode enabled still
     * counts as standard.
     */
    public boolean isStandardMode() {
        return !areaDivision.enabled && !dedicated.enabled;
    }

    public boolean isCopeEnabled() {
        return cope.enabled;
    }

    public boolean isAttestationEnabled() {
        return attestation.enabled;
    }

    public boolean isByodEnabled() {
        return byod.enabled;
    }
}
