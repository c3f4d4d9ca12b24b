/*
 * Two constants, encryption and do_nothing; valueOf matches these lowercase names exactly.
 */
package policy;

public enum EncryptionAction {
    encryption, do_nothing;
}
