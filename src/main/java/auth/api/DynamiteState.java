package auth.api;

/**
 * Cached results of the module version checks done by AuthClientLoader.
 */
public abstract class DynamiteState {
    /**
     * -1 means not yet computed. AuthClientLoader sets both fields together, and they then hold
     * for the life of the process.
     */
    static int loaderType = -1;

    static int dynamiteVersion = -1;
}
