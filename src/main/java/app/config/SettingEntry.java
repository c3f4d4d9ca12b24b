/*
 * Converts setting key and value pairs to and from database rows with key, type and value columns.
 * Values are stored as text next to the name of their type, so getValue can rebuild a typed
 * object. toContentValues builds a row for writing, and fromCursor plus getValue turn a row back
 * into a value.
 */
package app.config;

import android.content.ContentValues;
import android.database.Cursor;

public class SettingEntry {

    private String key;
    private String value;
    private ValueType valueType;

    public enum ValueType {
        UNKNOWN,
        STRING,
        BOOLEAN,
        INT,
        LONG,
        FLOAT
    }

    private SettingEntry(String key2, ValueType type, String value2) {
        this.key = key2;
        this.valueType = type;
        this.value = value2;
    }

    /**
     * The type comes from the value's runtime class: 5L is stored as type "LONG" with value "5".
     * Other classes, and null, become UNKNOWN, and null is written as the text "null".
     */
    public static ContentValues toContentValues(String key2, Object value2) {
        ContentValues values = new ContentValues();
        values.put("key", key2);
        values.put("type", typeOf(value2).toString());
        values.put("value", String.valueOf(value2));
        return values;
    }

    private static ValueType typeOf(Object value2) {
        if (value2 instanceof String) {
            return ValueType.STRING;
        }
        if (value2 instanceof Boolean) {
            return ValueType.BOOLEAN;
        }
        if (value2 instanceof Integer) {
            return ValueType.INT;
        }
        if (value2 instanceof Long) {
            return ValueType.LONG;
        }
        if (value2 instanceof Float) {
            return ValueType.FLOAT;
        }
        return ValueType.UNKNOWN;
    }

    /**
     * Reads the current cursor row, so the caller must have moved the cursor to a valid position.
     */
    public static SettingEntry fromCursor(Cursor cursor) {
        String key2 = cursor.getString(cursor.getColumnIndex("key"));
        String value2 = cursor.getString(cursor.getColumnIndex("value"));
        return new SettingEntry(key2, parseValueType(cursor.getString(cursor.getColumnIndex("type"))), value2);
    }

    /**
     * Matches the enum names exactly and case-sensitively, and any other text gives UNKNOWN.
     */
    private static ValueType parseValueType(String typeStr) {
        if (typeStr.equals(ValueType.STRING.toString())) {
            return ValueType.STRING;
        }
        if (typeStr.equals(ValueType.BOOLEAN.toString())) {
            return ValueType.BOOLEAN;
        }
        if (typeStr.equals(ValueType.INT.toString())) {
            return ValueType.INT;
        }
        if (typeStr.equals(ValueType.LONG.toString())) {
            return ValueType.LONG;
        }
        if (typeStr.equals(ValueType.FLOAT.toString())) {
            return ValueType.FLOAT;
        }
        return ValueType.UNKNOWN;
    }

    /**
     * defaultValue is returned only for UNKNOWN rows. Numeric text that does not parse throws
     * NumberFormatException, and BOOLEAN gives true only for "true" ignoring case.
     */
    public Object getValue(Object defaultValue) {
        if (this.valueType.equals(ValueType.STRING)) {
            return this.value;
        }
        if (this.valueType.equals(ValueType.BOOLEAN)) {
            return Boolean.valueOf(this.value);
        }
        if (this.valueType.equals(ValueType.INT)) {
            return Integer.valueOf(this.value);
        }
        if (this.valueType.equals(ValueType.LONG)) {
            return Long.valueOf(this.value);
        }
        if (this.valueType.equals(ValueType.FLOAT)) {
            return Float.valueOf(this.value);
        }
        return defaultValue;
    }
}
