/*
 * Immutable set of options for setting up the working environment; instances come only from
 * WorkingEnvironmentOptionsBuilder, since the constructor is private.
 */
package com.google.android.apps.work.dpcsupport;

public class ProvisioningConfig {

    public final int playStoreVersion;
    public final boolean allowSkip;
    public final int gmsVersion;
    public final boolean showProgress;
    public final boolean forceAccountSetup;

    /**
     * Builder for creating {@link ProvisioningConfig} instances.
     */
    public static class WorkingEnvironmentOptionsBuilder {

        /**
         * Defaults: progress shown, skipping allowed, account setup not forced, and fixed
         * playStoreVersion and gmsVersion codes.
         */
        private int playStoreVersion = 83301700;
        private boolean allowSkip = true;
        private int gmsVersion = 12800000;
        private boolean showProgress = true;
        /**
         * Left at the Java default of false.
         */
        private boolean forceAccountSetup;

        /**
         * Build the desired working environment options.
         */
        public ProvisioningConfig build() {
            // Each call creates a new config from the builder's current values.
            return new ProvisioningConfig(playStoreVersion, allowSkip, gmsVersion, showProgress,
                forceAccountSetup);
        }
    }

    private ProvisioningConfig(int playStoreVersion,
        boolean allowSkip,
        int gmsVersion,
        boolean showProgress,
        boolean forceAccountSetup) {
        this.playStoreVersion = playStoreVersion;
        this.allowSkip = allowSkip;
        this.gmsVersion = gmsVersion;
        this.showProgress = showProgress;
        this.forceAccountSetup = forceAccountSetup;
    }
}
