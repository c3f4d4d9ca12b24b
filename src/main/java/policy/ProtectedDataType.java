/*
 * Kinds of protected data, with lowercase constant names that valueOf matches exactly.
 */
package policy;

public enum ProtectedDataType {
    call_histories,
    sms_histories,
    wifi_settings,
    physical_external_media,
    device_storage,
    contacts,
    calendar_events
}
