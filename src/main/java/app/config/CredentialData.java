/*
 * Serializable record of one stored credential: the Base64 text of its data plus password, salt,
 * hash, label, path, mode and status. Only getDecodedData does any work; every other getter
 * returns its field as set by the constructor.
 */
package app.config;

import android.content.Context;
import android.util.Base64;

import java.io.Serializable;

public class CredentialData implements Serializable {
    private String encodedData;
    private int mode;
    private String name;
    private String password;
    private String filePath;
    private String label;
    private int status;
    private String hash;
    private String salt;

    public CredentialData(String name, String encodedData, int mode, int status, String salt, String hash, String password, String filePath, String label) {
        this.name = name;
        this.encodedData = encodedData;
        this.mode = mode;
        this.status = status;
        this.salt = salt;
        this.hash = hash;
        this.password = password;
        this.filePath = filePath;
        this.label = label;
    }


    public String getFilePath(Context context) {
        return this.filePath;
    }

    /**
     * Decodes with flag 0, which is Base64.DEFAULT and accepts line breaks and padding. Malformed
     * input makes Base64.decode throw IllegalArgumentException.
     */
    public byte[] getDecodedData() {
        return Base64.decode(getEncodedData(), 0);
    }

    public String getEncodedData() {
        return this.encodedData;
    }

    public String getHash() {
        return this.hash;
    }

    public String getSalt() {
        return this.salt;
    }

    public String getPassword() {
        return this.password;
    }

    public String getLabel(Context context) {
        return this.label;
    }

    public int getStatus() {
        return this.status;
    }

    public int getMode() {
        return this.mode;
    }

    public String getName() {
        return this.name;
    }
}
