/*
 * Three constants, unredacted_notifications, trust_agents and fingerprint, with ordinals 0, 1 and
 * 2.
 */
package policy;

public enum KeyguardFeature {
    unredacted_notifications, trust_agents, fingerprint;
}
