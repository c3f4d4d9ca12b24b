/*
 * Holds a client certificate chain and its private key, taken from a PKCS#12 blob. load finds
 * stored credential data by hash through CertificateDao and passes its Base64-decoded bytes and
 * password to parsePkcs12. parsePkcs12 then picks the first alias that has both a key and a chain.
 */
package app.config;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.prefs.CertificateDao;
import app.util.Logger;

public class ClientCredential {
    public String alias;

    public Certificate[] certificateChain;

    public PrivateKey privateKey;

    public ClientCredential(String alias, Certificate[] certificateChain, PrivateKey privateKey) {
        this.alias = alias;
        this.certificateChain = certificateChain;
        this.privateKey = privateKey;
    }

    /**
     * Loads the bytes as a PKCS12 KeyStore with the given password and walks the aliases in the
     * order the store lists them. Aliases without a private key or without a chain are skipped,
     * and the first alias with both wins. Returns null when no alias qualifies or when any of the
     * caught exceptions occurs, including ClassCastException when an entry's key is not a
     * PrivateKey.
     */
    public static ClientCredential parsePkcs12(byte[] bytes, String password) {
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(new ByteArrayInputStream(bytes), password.toCharArray());
            List<String> aliases = Collections.list(ks.aliases());
            Iterator iterator = aliases.iterator();
            while (iterator.hasNext()) {
                String alias = (String) iterator.next();
                PrivateKey key = (PrivateKey) ks.getKey(alias, "".toCharArray());
                if (key == null) {
                    continue;
                }
                Certificate[] certArray = ks.getCertificateChain(alias);
                if (certArray == null) {
                    continue;
                }
                Logger.debug("parsePKCS12Certificate: " + alias + " is selected");
                return new ClientCredential(alias, certArray, key);
            }
        } catch (IOException | NoSuchAlgorithmException | CertificateException | KeyStoreException | UnrecoverableKeyException | ClassCastException e) {
            Logger.error("parseX509Certificate: " + e);
        }
        return null;
    }

    /**
     * Returns null both when no stored credential matches the hash and when its data cannot be
     * parsed.
     */
    public static ClientCredential load(Context context, String hash) {
        CredentialData credential = CertificateDao.findMatchingCertificate(context, hash);
        if (credential == null) {
            return null;
        }
        return parsePkcs12(credential.getDecodedData(), credential.getPassword());
    }
}
