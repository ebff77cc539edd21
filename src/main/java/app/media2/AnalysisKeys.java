/*
 * Holds two boolean property keys, "HasPendingAnalysis" and "IsAnalyzing", both owned by
 * AnalysisStateHolder and defaulting to false. The static initializer builds them once, so every
 * reader shares the same key objects.
 */
package app.media2;

import app.property.PropertyKey;

public final class AnalysisKeys {

    /**
     * The keys are static, so this singleton carries no state of its own.
     */
    public static final AnalysisKeys instance = new AnalysisKeys();

    public static final PropertyKey hasPendingAnalysisKey;
    public static final PropertyKey isAnalyzingKey;

    static {
        hasPendingAnalysisKey = new PropertyKey(
                AnalysisStateHolder.class,
                "HasPendingAnalysis",
                Boolean.FALSE,
                48);

        isAnalyzingKey = new PropertyKey(
                AnalysisStateHolder.class,
                "IsAnalyzing",
                Boolean.FALSE,
                48);
    }
}
