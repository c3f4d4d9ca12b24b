package app.restriction;

import java.util.ArrayList;
import java.util.List;

/**
 * Outcome of applying the app-restriction profile: success, and the packages whose hidden or
 * suspended state could not be set.
 */
public class AppRestrictionResult {
    private final List<String> failedPackages = new ArrayList<>();

    /**
     * Successful until a failed package is added.
     */
    public AppRestrictionResult() {
    }

    public boolean isSuccess() {
        return failedPackages.isEmpty();
    }

    public List<String> getFailedPackages() {
        return failedPackages;
    }

    public void addFailedPackage(String packageName) {
        if (!failedPackages.contains(packageName)) {
            failedPackages.add(packageName);
        }
    }
}
