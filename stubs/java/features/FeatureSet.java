/*
 * Stand-in for ML Kit's optional-module features (not served by the registry): the feature an
 * install request for the image labeling module names.
 */
package features;

import api.ApiFeature;

public final class FeatureSet {
    public static final ApiFeature LABELING = new ApiFeature("image_labeling", 1L);

    private FeatureSet() {
    }
}
