/*
 * Decides whether a phone number is an emergency number, using a single shared instance. On first
 * use it loads the list from the asset env_emergency_number.txt, taking the first line that splits
 * into at least one comma-separated entry, and caches it. A number counts as emergency only when
 * it equals one entry in full, ignoring case.
 */
package app.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 緊急電話判定クラス
 *
 */
public class EmergencyNumberChecker {
    /**
     * Raw list cache. Empty means not loaded yet, so if the asset gives no numbers, the asset is
     * read again on every check.
     */
    private List emergencyNumbers = new ArrayList();
    /**
     * Created eagerly when the class loads. Every caller shares this cache through getInstance.
     */
    private static EmergencyNumberChecker instance = new EmergencyNumberChecker();

    private EmergencyNumberChecker() {
    }

    private String[] readEmergencyNumbers(Context context) {
        // Stays an empty array when the asset is missing or unreadable, or when no usable line is
        // found.
        String[] emergencyNumbers = {};

        AssetManager assets = context.getResources().getAssets();
        try {
            String line;
            try (InputStream inputStream = assets.open("env_emergency_number.txt");
                 InputStreamReader streamReader = new InputStreamReader(inputStream);
                 BufferedReader bufferedReader = new BufferedReader(streamReader)
            ) {
                if (inputStream != null) {
                    while ((line = bufferedReader.readLine()) != null) {
                        // Reading stops at the first empty line, so a blank first line yields no
                        // numbers.
                        if (TextUtils.isEmpty(line)) {
                            break;
                        }

                        // For example, "110,119" gives ["110","119"]. Entries are not trimmed, so
                        // spaces stay part of each number. A line of only commas splits to length
                        // 0, and the next line is tried.
                        String[] numbers = line.split(",");
                        if (numbers != null && numbers.length > 0) {
                            // 最初に読み込めた行の番号一覧を採用する
                            emergencyNumbers = numbers;
                            break;
                        }
                    }
                }
            }
        } catch (IOException e) {
            // 読み込めない場合はそれまでの結果を返す
        }
        return emergencyNumbers;
    }

    /**
     * 電話番号が緊急通報用か否かを判定する.
     *
     * @param address 電話番号
     * @return true: 緊急通報用電話番号 / false: 上記以外
     */
    public boolean isEmergencyNumber(Context context, String address) {
        // The load is lazy and happens on the first call with an empty cache. The context is only
        // used for that load.
        if (emergencyNumbers.isEmpty()) {
            emergencyNumbers = Arrays.asList(readEmergencyNumbers(context));
        }

        // A null or empty address is never an emergency number.
        if (!TextUtils.isEmpty(address)) {
            for (Object emergencyNumber: emergencyNumbers) {
                // This is a whole-string match, so "1100" does not match the entry "110".
                if (((String) emergencyNumber).equalsIgnoreCase(address)) {
                    Logger.verbose("Emergency Phone Number :" + address);
                    return true;
                }
            }
        }
        return false;
    }

    public static EmergencyNumberChecker getInstance() {
        return instance;
    }
}
