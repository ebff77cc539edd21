/*
 * Chooses a typeface for a TextView from the default locale and applies it. Two reflective calls
 * to static methods of a utility class loaded by name, each given the locale string, decide first
 * whether the serif family applies and, if not, whether the named family applies. When a method is
 * missing or any step throws, the language lists in FontLocales decide instead. If neither family
 * applies, Typeface.DEFAULT is used; applyTo only forwards to applyLocaleFont.
 */
package app.protobuf;

import android.graphics.Typeface;
import android.util.Log;
import android.widget.TextView;
import app.protobuf.FontLocales;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;
import app.protobuf.ClassLoaders;
import app.protobuf.ReflectionUtils;
import app.protobuf.Preconditions;

public abstract class FontSelector {
    static public void applyLocaleFont(TextView textView) {
        // Locale.toString joins language, country and variant with underscores, for example en_US,
        // and appends a script as a suffix such as _#Cyrl, which the Serbian checks below look
        // for.
        String locale = Locale.getDefault().toString();
        Preconditions.checkParameter(locale, "language");
        ArrayList nTypeLanguages = FontLocales.nTypeLanguages;
        // Starts true: only the list fallback can clear it, and a successful reflective call
        // overwrites it.
        boolean isNtype = true;
        boolean isNotoSerif;
        // The system utility is asked first; the bundled language lists are the fallback.
        notoSerifCheck: {
            try {
                // A null from findMethod drops to the list fallback; a failure to load the class
                // or invoke the method is caught below, logged, and also ends in the fallback,
                // because the rethrown RuntimeException is itself an Exception.
                Method m = ReflectionUtils.findMethod(ClassLoaders.loadClass("com.taltato.utils.Utils"), "isNotoSerif", String.class);
                if (m != null) {
                    Object[] args = {locale};
                    Object result;
                    try {
                        result = m.invoke(null, args);
                    } catch (ReflectiveOperationException e) {
                        throw new RuntimeException(e.getMessage());
                    }
                    // A null or non-Boolean result throws here, still inside the try, which
                    // likewise sends control to the list fallback.
                    isNotoSerif = (Boolean) result;
                    // Leaves the labeled block so the list fallback cannot override the reflective
                    // answer.
                    break notoSerifCheck;
                }
            } catch (Exception ex) {
                Log.e("NothingUtils", ex.getMessage());
            }
            // A locale containing both sr and Cyrl always gets serif; any other locale is cut to
            // the part before the first underscore and looked up, so de_DE is checked as de.
            if (!locale.contains("sr") || !Locale.getDefault().toString().contains("Cyrl")) {
                String language = locale.contains("_") ? locale.split("_")[0] : locale;
                // new Locale(language).getLanguage() lower-cases the code before the list lookup.
                isNotoSerif = FontLocales.notoSerifLanguages.contains(new Locale(language).getLanguage());
            } else {
                isNotoSerif = true;
            }
        }

        Typeface typeface;
        if (isNotoSerif) {
            typeface = Typeface.create("serif", 0);
            Preconditions.checkNotNull(typeface);
        } else {
            nTypeCheck: {
                try {
                    Method m = ReflectionUtils.findMethod(ClassLoaders.loadClass("com.taltato.utils.Utils"), "isSupportNType", String.class);
                    if (m != null) {
                        Object[] args = {locale};
                        Object result;
                        try {
                            result = m.invoke(null, args);
                        } catch (ReflectiveOperationException e) {
                            throw new RuntimeException(e.getMessage());
                        }
                        isNtype = (Boolean) result;
                        break nTypeCheck;
                    }
                } catch (Exception ex) {
                    Log.e("NothingUtils", ex.getMessage());
                }
                // A locale containing both sr and Latn skips the list and keeps isNtype true; any
                // other locale clears it when its language is not listed.
                if (!locale.contains("sr") || !Locale.getDefault().toString().contains("Latn")) {
                    String language = locale.contains("_") ? locale.split("_")[0] : locale;
                    if (!nTypeLanguages.contains(new Locale(language).getLanguage())) {
                        isNtype = false;
                    }
                }
            }

            if (isNtype) {
                // Style 0 is Typeface.NORMAL; the family is requested by name and the result must
                // not be null.
                typeface = Typeface.create("NType82-Regular", 0);
                Preconditions.checkNotNull(typeface);

            } else {
                typeface = Typeface.DEFAULT;
                Preconditions.checkNotNull(typeface);
            }
        }
        // setTypeface is a View call, so this method belongs on the thread that owns the view.
        textView.setTypeface(typeface);
    }

    /** Same as {@link #applyLocaleFont(TextView)}. */
    static public void applyTo(TextView textView) {
        applyLocaleFont(textView);
    }
}
