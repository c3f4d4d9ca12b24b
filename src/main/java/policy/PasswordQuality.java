/*
 * Password character-kind options, each constant's name() being its identifier.
 */
package policy;

/**
* 
* 応用禁止:パスワード文字種
* 
*/
public enum PasswordQuality {
	alphabetic,
	alphanumeric,
	biometric_weak,
	complex,
	numeric,
	numeric_complex,
	something,
	unspecified
}
