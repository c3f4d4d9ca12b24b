package policy;

/**
 * valueOf needs these exact lowercase names, for example trust_agents.
 */
public enum KeyguardFeature2 {
    secure_camera,
    secure_notifications,
    unredacted_notifications,
    trust_agents,
    fingerprint
}
