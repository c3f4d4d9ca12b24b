/*
 * Installs, removes and reads certificates through the device policy manager and admin component
 * inherited from AdminBase. installCertificate and uninstallCertificate route by mode: mode 1
 * means a password-protected PKCS#12 bundle, handled by the client-cert helpers, and any other
 * mode means raw CA certificate bytes. A client bundle is parsed by ClientCredential.parsePkcs12,
 * its key pair is installed as a key pair, and each further chain element goes through the CA
 * helper. The getters build X509Certificate arrays from stored CredentialData, from the device's
 * installed CA list and from Base64 update strings, and getAllCaCerts concatenates the three. The
 * helpers report failure by returning false or null and logging, rather than throwing.
 */
package app.policy;

import android.content.Context;
import android.os.RemoteException;
import android.util.Base64;

import com.syneren.android.mdm.control.BindServiceException;
import com.syneren.android.mdm.service.IDeviceOwnerService;
import com.syneren.android.mdm.service.IDeviceOwnerServiceCallback;

import app.config.ClientCredential;
import app.config.CredentialData;

import app.prefs.CertificateDao;
import app.util.DeviceCapabilities;
import app.util.Logger;

import com.syneren.android.mdm.control.ServiceConnector;

import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

public class CertificatePolicy extends AdminBase {
    /**
     * Returns true only when installCaCert reports success; a false return, a SecurityException or
     * a NullPointerException all yield false, and only the exceptions are logged.
     */
    private boolean silentInstallCaCert(byte[] cert) {
        boolean err = false;
        try {
            if (!devicePolicyManager.installCaCert(adminComponent, cert)) {
                err = true;
            }
        } catch (SecurityException | NullPointerException e) {
            err = true;
            Logger.error("silentInstallCaCertificate: " + e);
        }
        return !err;
    }

    /**
     * Returns false without logging when the bundle does not parse. On Nougat and later the whole
     * chain is passed with the final flag true; from Lollipop up to Nougat only chain element 0 is
     * passed; below Lollipop nothing is installed and the result is false.
     */
    private boolean silentInstallClientCert(byte[] pkcs12, String password) {
        boolean err = false;
        try {
            final ClientCredential credential = ClientCredential.parsePkcs12(pkcs12, password);
            if (credential == null) {
                return false;
            }
            boolean result = false;
            if (DeviceCapabilities.isNougatOrLater()) {
                result = devicePolicyManager.installKeyPair(adminComponent, credential.privateKey, credential.certificateChain, credential.alias, true);
            } else if (DeviceCapabilities.isLollipopOrLater()) {
                result = devicePolicyManager.installKeyPair(adminComponent, credential.privateKey, credential.certificateChain[0], credential.alias);
            }

            if (!result) {
                err = true;
            }

            // The rest of the chain is installed as CA certificates
            if (result && credential.certificateChain != null && credential.certificateChain.length > 1) {
                for (int i = 1; i < credential.certificateChain.length; i++) {
                    final Certificate cert = credential.certificateChain[i];
                    try {
                        if (!silentInstallCaCert(cert.getEncoded())) {
                            err = true;
                        }
                    } catch (CertificateEncodingException e) {
                        Logger.error("can't encode certificate: " + e);
                        err = true;
                    }
                }
            }
        } catch (SecurityException | NullPointerException e) {
            Logger.error("silentInstallClientCertificate: " + e);
            err = true;
        }
        return !err;
    }

    /**
     * Counts as success unless a SecurityException is thrown, because uninstallCaCert returns
     * nothing to check.
     */
    private boolean silentUninstallCaCert(byte[] cert) {
        try {
            devicePolicyManager.uninstallCaCert(adminComponent, cert);
            return true;
        } catch (SecurityException e) {
            Logger.error("silentUninstallCertificates: " + e);
            return false;
        }
    }

    private boolean silentUninstallClientCert(byte[] pkcs12, String password) {
        boolean err = false;
        try {
            final ClientCredential credential = ClientCredential.parsePkcs12(pkcs12, password);
            if (credential == null) {
                return false;
            }
            // Starts true so that below Nougat, where no key pair is removed, the chain's CA
            // elements are still uninstalled and the method can return true.
            boolean result = true;
            if (DeviceCapabilities.isNougatOrLater()) {
                result = devicePolicyManager.removeKeyPair(adminComponent, credential.alias);
            }
            if (!result) {
                err = true;
            }

            // Mirrors the install side: elements from index 1 on are removed as CA certificates,
            // and each failure is recorded without stopping the loop.
            if (result && credential.certificateChain != null && credential.certificateChain.length > 1) {
                for (int i = 1; i < credential.certificateChain.length; i++) {
                    final Certificate cert = credential.certificateChain[i];
                    try {
                        if (!silentUninstallCaCert(cert.getEncoded())) {
                            err = true;
                        }
                    } catch (CertificateEncodingException e) {
                        Logger.error("can't encode certificate: " + e);
                        err = true;
                    }
                }
            }
        } catch (SecurityException | NullPointerException e) {
            Logger.error("silentInstallClientCertificate: " + e);
            err = true;
        }
        return !err;
    }

    /**
     * Re-parses each certificate's encoding through an X.509 factory. Returns null for null or
     * empty input. A certificate whose encoding fails is skipped, while a parse failure ends the
     * loop and returns what was converted so far, which is an empty array if the factory itself is
     * unavailable.
     */
    public X509Certificate[] convertCertificates(Certificate[] certificates) {
        if (certificates == null || certificates.length < 1) {
            return null;
        }

        List<X509Certificate> x509Certificates = new ArrayList<>();
        CertificateFactory certificateFactory;
        try {
            certificateFactory = CertificateFactory.getInstance("X.509");
            for (Certificate certificate : certificates) {
                try {
                    final X509Certificate x509Certificate = (X509Certificate) certificateFactory.generateCertificate(new ByteArrayInputStream(certificate.getEncoded()));
                    if (x509Certificate != null) {
                        x509Certificates.add(x509Certificate);
                    }
                } catch (CertificateEncodingException e) {
                    Logger.error("convertCertificate: " + e);
                }
            }
        } catch (CertificateException e) {
            Logger.error("convertCertificate: " + e);
        }
        return x509Certificates.toArray(new X509Certificate[0]);
    }

    /**
     * Returns the alias of the first mode-1 stored credential whose PKCS#12 data parses with its
     * password, or null if none does.
     */
    public String findClientCertAlias(String profile) {
        List<CredentialData> list = CertificateDao.getByProfile(context, profile);
        for (CredentialData credential : list) {
            if (1 == credential.getMode()) {
                ClientCredential cc = ClientCredential.parsePkcs12(credential.getDecodedData(), credential.getPassword());
                if (cc != null) {
                    return cc.alias;
                }
            }
        }
        return null;
    }

    /**
     * Returns null when the bytes do not parse as an X.509 certificate.
     */
    public X509Certificate getCaCert(byte[] data) {
        X509Certificate cert = null;
        try {
            CertificateFactory fact = CertificateFactory.getInstance("X.509");
            cert = (X509Certificate) fact.generateCertificate(new ByteArrayInputStream(data));
        } catch (CertificateException e) {
            Logger.error("getCaCert: " + e);
        }
        return cert;
    }

    /**
     * Returns null when nothing is stored. The array is sized to the stored count, so unreadable
     * entries leave null slots at the end: for 3 entries with the second unreadable, the result is
     * [first, third, null].
     */
    public X509Certificate[] getStoredCaCerts() {
        List<CredentialData> list = CertificateDao.getCaCertificates(context);
        if (list == null || list.size() < 1) {
            return null;
        }
        X509Certificate[] certs = new X509Certificate[list.size()];
        int i = 0;
        for (CredentialData credential : list) {
            X509Certificate cert = getCaCert(credential.getDecodedData());
            if (cert != null) {
                certs[i] = cert;
                i++;
            }
        }
        return certs;

    }

    /**
     * Returns null when the device reports no installed CA certificates or the call throws
     * SecurityException; unreadable entries leave trailing null slots, as in getStoredCaCerts.
     */
    public X509Certificate[] getInstalledCaCerts() {
        X509Certificate[] certs = null;
        try {
            List<byte[]> certBytes = devicePolicyManager.getInstalledCaCerts(adminComponent);
            if (certBytes.size() > 0) {
                certs = new X509Certificate[certBytes.size()];
                int i = 0;
                for (byte[] data : certBytes) {
                    X509Certificate cert = getCaCert(data);
                    if (cert != null) {
                        certs[i] = cert;
                        i++;
                    }
                }
            }
        } catch (SecurityException e) {
            Logger.error("getInstalledTrustedCaCerts: " + e);
        }
        return certs;
    }

    /**
     * Fills stored, then installed, then update certificates, in that order, into an array sized
     * to the sum of the three counts; for 2 stored, 1 installed and 2 update strings it has 5
     * slots. Null slots from the getters are copied over, an update string that does not parse
     * gives a null slot, and invalid Base64 stops the loop with that slot and later ones left
     * null.
     */
    public X509Certificate[] getAllCaCerts(List<String> updateCerts) {
        X509Certificate[] storedCerts = getStoredCaCerts();
        int storedCertsLength = (storedCerts != null) ? storedCerts.length : 0;
        X509Certificate[] installedCerts = getInstalledCaCerts();
        int installedCertsLength = (installedCerts != null) ? installedCerts.length : 0;
        X509Certificate[] caCerts = new X509Certificate[storedCertsLength + installedCertsLength + updateCerts.size()];
        int i = 0;
        if (storedCerts != null) {
            for (X509Certificate storedCert : storedCerts) {
                caCerts[i] = storedCert;
                i++;
            }
        }
        if (installedCerts != null) {
            for (X509Certificate installedCert : installedCerts) {
                caCerts[i] = installedCert;
                i++;
            }
        }
        try {
            for (String updateCert : updateCerts) {
                caCerts[i] = getCaCert(Base64.decode(updateCert, Base64.DEFAULT));
                i++;
            }
        } catch (IllegalArgumentException e) {
            Logger.error("Base64.decode IllegalArgumentException: " + e);
        }
        return caCerts;
    }

    /**
     * Mode 1 treats data as a PKCS#12 bundle opened with password; any other mode treats data as
     * an encoded CA certificate and ignores password.
     */
    public boolean installCertificate(int mode, byte[] data, String password) {
        if (1 == mode) {
            return silentInstallClientCert(data, password);
        } else {
            return silentInstallCaCert(data);
        }
    }

    /**
     * Uses the same mode rule as installCertificate, so removal needs the same arguments that were
     * used to install.
     */
    public boolean uninstallCertificate(int mode, byte[] data, String password) {
        if (1 == mode) {
            return silentUninstallClientCert(data, password);
        } else {
            return silentUninstallCaCert(data);
        }
    }

    private CertificatePolicy(Context context) {
        super(context);
    }

    /**
     * Creates a fresh instance on every call; nothing is cached.
     */
    public static CertificatePolicy getInstance(Context context) {
        return new CertificatePolicy(context);
    }

    /**
     * Unregisters the given callback from the bound device owner service.
     */
    private static void callService(IDeviceOwnerServiceCallback callback, IDeviceOwnerService service) throws RemoteException {
        service.unregisterCallback(callback);
    }

    /**
     * ServiceConnector runs the call against the device owner service; a failure to bind surfaces
     * as BindServiceException.
     */
    public void executeOnService(IDeviceOwnerServiceCallback callback) throws BindServiceException {
        ServiceConnector.getInstance().runOnDeviceOwnerService(service -> CertificatePolicy.callService(callback, service));
    }
}
