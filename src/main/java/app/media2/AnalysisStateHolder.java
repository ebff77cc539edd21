/*
 * Component contract that exposes the analysis property keys through its INSTANCE constant.
 */
package app.media2;

import app.core.ComponentContract;

public interface AnalysisStateHolder extends ComponentContract {

    AnalysisKeys INSTANCE = AnalysisKeys.instance;
}
