/*
 * Three constants, auto_grant, auto_deny and prompt; RuntimePermissionMode uses the same names as
 * a distinct type.
 */
package policy;

public enum PermissionGrantMode {
    auto_grant, auto_deny, prompt;
}
