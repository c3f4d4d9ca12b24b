/*
 * Constants auto_grant, auto_deny and prompt, the same names as PermissionGrantMode but a separate
 * type.
 */
package policy;

public enum RuntimePermissionMode {
    auto_grant, auto_deny, prompt;
}
