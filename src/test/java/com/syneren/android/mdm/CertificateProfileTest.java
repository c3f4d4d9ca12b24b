package com.syneren.android.mdm;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.util.Base64;

import com.syneren.android.mdm.activity.DeviceAdminEventReceiver;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.io.InputStream;
import java.security.Provider;
import java.security.Security;
import java.util.Arrays;

import app.prefs.CertificateDao;
import app.util.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * CertInstall of a CA certificate and a PKCS#12 client credential through a profile, the
 * commands GrantAppAccessToCertificate / RevokeAppAccessFromCertificate on that credential, and
 * the removal of the profile.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostDevicePolicyManager.class)
public class CertificateProfileTest {

    private Pipeline pipeline;
    private Application app;
    private DevicePolicyManager dpm;
    private HostDevicePolicyManager host;
    private ComponentName admin;
    private Provider bouncyCastle;
    private int bouncyCastlePosition;

    @Before
    public void setUp() throws Exception {
        pipeline = Pipeline.start();
        app = RuntimeEnvironment.getApplication();
        dpm = app.getSystemService(DevicePolicyManager.class);
        host = Shadow.extract(dpm);
        admin = DeviceAdminEventReceiver.getComponentName(app);
        shadowOf(dpm).setActiveAdmin(admin);
        // Android reads PKCS#12 through its BouncyCastle provider, so the host puts that first.
        bouncyCastle = Security.getProvider(BouncyCastleProvider.PROVIDER_NAME);
        bouncyCastlePosition = Arrays.asList(Security.getProviders()).indexOf(bouncyCastle) + 1;
        Security.removeProvider(BouncyCastleProvider.PROVIDER_NAME);
        Security.insertProviderAt(bouncyCastle != null ? bouncyCastle : new BouncyCastleProvider(), 1);
    }

    @After
    public void tearDown() throws Exception {
        Security.removeProvider(BouncyCastleProvider.PROVIDER_NAME);
        if (bouncyCastle != null) {
            Security.insertProviderAt(bouncyCastle, bouncyCastlePosition);
        }
        pipeline.stop();
    }

    private static byte[] fixture(String name) throws Exception {
        try (InputStream in = CertificateProfileTest.class.getResourceAsStream("/certs/" + name)) {
            return in.readAllBytes();
        }
    }

    private JSONObject access(String requestType, String profileUuid) throws Exception {
        return pipeline.runCommand(requestType, new JSONObject()
                .put("profile_uuid", profileUuid).put("app_identifier", "com.example.vpn").toString());
    }

    @Test
    public void certificatesInstallGrantRevokeAndGoWithTheProfile() throws Exception {
        byte[] ca = fixture("ca.der");
        JSONObject result = pipeline.runCommand("InstallProfile", Profiles.profile("p-cert", 1,
                "CertInstall", new JSONObject().put("data", Base64.encodeToString(ca, Base64.NO_WRAP))
                        .put("data_type", "certificate").put("friendly_name", "Test CA"),
                "CertInstall", new JSONObject().put("data", Base64.encodeToString(fixture("client.p12"), Base64.NO_WRAP))
                        .put("data_type", "pkcs12").put("pincode", "1234").put("friendly_name", "Device client")
                        .put("not_after_at", "2035-01-01T00:00:00Z")));

        assertEquals(result.toString(), "true", result.getString("Status"));
        assertTrue(dpm.hasCaCertInstalled(admin, ca));
        assertTrue(host.getKeyPairAliases().contains("h7-client"));
        assertEquals(2, CertificateDao.getByProfile(app, "p-cert").size());
        assertEquals("Device client", PrefsHelper.getString(app, "cert_name", ""));
        assertTrue(Profiles.updateBroadcasts("UpdateDeviceCertificate") > 0);

        assertEquals("true", access("GrantAppAccessToCertificate", "p-cert").getString("Status"));
        assertTrue(host.getKeyPairGrantees("h7-client").contains("com.example.vpn"));
        assertEquals("true", access("RevokeAppAccessFromCertificate", "p-cert").getString("Status"));
        assertFalse(host.getKeyPairGrantees("h7-client").contains("com.example.vpn"));

        assertEquals("true", Profiles.remove(pipeline, "p-cert", 1).getString("Status"));

        assertFalse(dpm.hasCaCertInstalled(admin, ca));
        assertFalse(host.getKeyPairAliases().contains("h7-client"));
        assertTrue(CertificateDao.getByProfile(app, "p-cert").isEmpty());
        JSONObject grant = access("GrantAppAccessToCertificate", "p-cert");
        assertEquals("false", grant.getString("Status"));
        assertEquals("The target certificate profile is not installed.", grant.getString("Error"));
    }
}
