package com.syneren.android.mdm;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** InstallCertificateForAnyConnect and IssueCertificateForAnyConnect through the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AnyConnectCommandsTest {

    private Pipeline pipeline;
    private Application app;

    @Before
    public void setUp() throws Exception {
        pipeline = Pipeline.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        pipeline.stop();
    }

    /** The passphrase goes to the clipboard and AnyConnect is asked to import the certificate. */
    @Test
    public void installCertificateHandsTheUrlToAnyConnect() throws Exception {
        JSONObject result = pipeline.runCommand("InstallCertificateForAnyConnect",
                "{\"url\":\"https://certs.example/device.p12\",\"passphrase\":\"s3cret\"}");

        assertEquals("true", result.getString("Status"));
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        assertEquals("s3cret", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("anyconnect:import?type=pkcs12&uri=https://certs.example/device.p12",
                started.getData().toString());

        JSONObject noUrl = pipeline.runCommand("InstallCertificateForAnyConnect", "{\"passphrase\":\"s3cret\"}");
        assertEquals("false", noUrl.getString("Status"));
        assertEquals("required parameter is empty:url", noUrl.getString("Error"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void installCertificateFailsWithoutAnyConnect() throws Exception {
        shadowOf(app).checkActivities(true);

        JSONObject result = pipeline.runCommand("InstallCertificateForAnyConnect",
                "{\"url\":\"https://certs.example/device.p12\",\"passphrase\":\"s3cret\"}");

        assertEquals("false", result.getString("Status"));
    }

    @Test
    public void issueCertificateNeedsAnyConnectInstalled() throws Exception {
        JSONObject missing = pipeline.runCommand("IssueCertificateForAnyConnect", "");

        assertEquals("false", missing.getString("Status"));
        assertEquals("AnyConnect not installed", missing.getString("Error"));

        PackageInfo anyConnect = new PackageInfo();
        anyConnect.packageName = "com.cisco.anyconnect.vpn.android";
        shadowOf(app.getPackageManager()).installPackage(anyConnect);
        JSONObject installed = pipeline.runCommand("IssueCertificateForAnyConnect", "");

        assertEquals("true", installed.getString("Status"));
    }
}
