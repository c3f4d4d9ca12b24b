package app.core;

import java.util.Collections;
import java.util.Set;

/**
 * Device models for which the device admin settings screen is blocked. The decompiled tree does
 * not carry the model list, so the set is empty and no model matches.
 */
public abstract class DeviceModels {
    private static final Set<String> EXCLUDED_MODELS = Collections.emptySet();

    public static boolean isExcludedModel(String model) {
        return model != null && EXCLUDED_MODELS.contains(model);
    }
}
