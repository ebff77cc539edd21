/*
 * An abstract contract with no state or code of its own: subclasses supply input filtering, a
 * transformation method, password visibility and single-line mode.
 */
package app.util;

import android.text.InputFilter;
import android.text.method.TransformationMethod;

public abstract class TextFieldHelper {
    public abstract InputFilter[] filterInputs(InputFilter[] inputs);
    public abstract TransformationMethod applyTransformation(TransformationMethod textTransformer);
    public abstract boolean isPasswordVisible();
    public abstract void setPasswordVisible(boolean visible);
    public abstract void setSingleLine(boolean singleLine);
}
