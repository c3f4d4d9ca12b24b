package app.prefs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.syneren.android.mdm.model.SynerenProvider;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import app.config.ClientCredential;
import app.config.CredentialData;
import app.util.Logger;

/**
 * Certificates installed by CertInstall profiles, kept in table Certificates (provider path
 * certificates): profile_uuid, data (Base64), type (mode: 1 PKCS#12 client credential, 0 CA),
 * status (0 stored, 1 installed), name (friendly name), expiration_date, ca_name, pincode and
 * silently_chosen.
 * <p>
 * Rows come back as CredentialData built in the same argument order as CertInstall builds it, so
 * the getters mean the same everywhere: getName = profile uuid, getSalt = friendly name, getHash =
 * expiration date, getFilePath = CA name, getLabel = silently chosen.
 */
public abstract class CertificateDao {
    public static final Uri contentUri = Uri.withAppendedPath(SynerenProvider.getBaseUri(), "certificates");

    public static Uri insertCertificate(Context context, String profileUuid, String data, int mode, String friendlyName,
            String notAfterAt, String password, String caName, String silentlyChosen) {
        ContentValues values = new ContentValues();
        values.put("profile_uuid", profileUuid);
        values.put("data", data);
        values.put("type", mode);
        values.put("status", 0);
        values.put("name", friendlyName);
        values.put("expiration_date", notAfterAt);
        values.put("ca_name", caName);
        values.put("pincode", password);
        values.put("silently_chosen", silentlyChosen);
        return context.getContentResolver().insert(contentUri, values);
    }

    public static int updateStatus(Context context, String profileUuid, int mode, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        return context.getContentResolver().update(contentUri, values, "profile_uuid=? AND type=?",
                new String[]{String.valueOf(profileUuid), String.valueOf(mode)});
    }

    public static int deleteByProfile(Context context, String profileUuid) {
        return context.getContentResolver().delete(contentUri, "profile_uuid=?", new String[]{String.valueOf(profileUuid)});
    }

    public static List<CredentialData> getByProfile(Context context, String profileUuid) {
        return query(context, "profile_uuid=?", new String[]{String.valueOf(profileUuid)});
    }

    public static List<CredentialData> getAll(Context context) {
        return query(context, null, null);
    }

    /**
     * The stored CA certificates (mode 0).
     */
    public static List<CredentialData> getCaCertificates(Context context) {
        return query(context, "type=?", new String[]{"0"});
    }

    /**
     * The first stored client credential (mode 1) whose CA name is caName, or null.
     */
    public static CredentialData findMatchingCertificate(Context context, String caName) {
        List<CredentialData> list = query(context, "type=? AND ca_name=?", new String[]{"1", String.valueOf(caName)});
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The CA name to store with a certificate: caName when the profile gives one, otherwise the
     * name read from the certificate itself (the issuer of a client credential, the subject of a
     * CA certificate). caName is returned as given when the data cannot be read.
     */
    public static String resolveCaName(Context context, String caName, int mode, String data, String password) {
        if (!TextUtils.isEmpty(caName)) {
            return caName;
        }
        byte[] bytes = Base64.decode(data, Base64.DEFAULT);
        if (mode == 1) {
            ClientCredential credential = ClientCredential.parsePkcs12(bytes, password);
            if (credential != null && credential.certificateChain.length > 0
                    && credential.certificateChain[0] instanceof X509Certificate) {
                return ((X509Certificate) credential.certificateChain[0]).getIssuerX500Principal().getName();
            }
        } else {
            try {
                CertificateFactory factory = CertificateFactory.getInstance("X.509");
                X509Certificate cert = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(bytes));
                return cert.getSubjectX500Principal().getName();
            } catch (CertificateException e) {
                Logger.error("resolveCaName: " + e);
            }
        }
        return caName;
    }

    private static List<CredentialData> query(Context context, String selection, String[] selectionArgs) {
        List<CredentialData> list = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(contentUri, null, selection, selectionArgs, "_id ASC")) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    list.add(new CredentialData(
                            cursor.getString(cursor.getColumnIndexOrThrow("profile_uuid")),
                            cursor.getString(cursor.getColumnIndexOrThrow("data")),
                            cursor.getInt(cursor.getColumnIndexOrThrow("type")),
                            cursor.getInt(cursor.getColumnIndexOrThrow("status")),
                            cursor.getString(cursor.getColumnIndexOrThrow("name")),
                            cursor.getString(cursor.getColumnIndexOrThrow("expiration_date")),
                            cursor.getString(cursor.getColumnIndexOrThrow("pincode")),
                            cursor.getString(cursor.getColumnIndexOrThrow("ca_name")),
                            cursor.getString(cursor.getColumnIndexOrThrow("silently_chosen"))));
                }
            }
        }
        return list;
    }
}
