/*
 * Eight lowercase constants, from alphabetic to unspecified; valueOf needs exact matches.
 */
package policy;

public enum PasswordQualityType {
    alphabetic, alphanumeric, biometric_weak, complex, numeric, numeric_complex, something, unspecified;
}
