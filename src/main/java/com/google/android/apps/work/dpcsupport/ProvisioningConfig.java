package com.google.android.apps.work.dpcsupport;

/**
 * Immutable provisioning options; instances come only from the builder because the constructor is
 * private.
 */
public class ProvisioningConfig {

    public final int gmsVersion;
    public final boolean allowSkip;
    public final int playStoreVersion;
    public final boolean showProgress;
    public final boolean forceAccountSetup;

    /**
     * Builder for creating {@link ProvisioningConfig} instances.
     */
    public static class WorkingEnvironmentOptionsBuilder {

        /**
         * build() copies these defaults into the config; forceAccountSetup stays false.
         */
        private int gmsVersion = 83301700;
        private boolean allowSkip = true;
        private int playStoreVersion = 12800000;
        private boolean showProgress = true;
        private boolean forceAccountSetup;

        /**
         * Build the desired working environment options.
         */
        public ProvisioningConfig build() {
            return new ProvisioningConfig(gmsVersion, allowSkip, playStoreVersion, showProgress,
                forceAccountSetup);
        }
    }

    private ProvisioningConfig(int gmsVersion,
        boolean allowSkip,
        int playStoreVersion,
        boolean showProgress,
        boolean forceAccountSetup) {
        this.gmsVersion = gmsVersion;
        this.allowSkip = allowSkip;
        this.playStoreVersion = playStoreVersion;
        this.showProgress = showProgress;
        this.forceAccountSetup = forceAccountSetup;
    }
}
