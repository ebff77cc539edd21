/*
 * Shows the about screen: it sets the about layout, titles the toolbar if the layout has one, and
 * loads the bundled English terms-of-service page from the app's assets into a WebView when that
 * view exists.
 */
package com.taltato.gallery.activity;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.taltato.gallery.R;

public final class AboutGalleryActivity extends BaseActivity {
    @Override
    public final void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        this.setContentView(R.layout.activity_about);

        // Toolbar.
        Toolbar toolbar = (com.taltato.gallery.view.Toolbar)this.findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(R.string.about_gallery_activity_title);
        }

        // Terms of service.
        WebView termsOfService = (WebView)this.findViewById(R.id.terms_of_service);
        if (termsOfService != null) {
            termsOfService.loadUrl("file:///android_asset/terms_of_service_en.html");
        }
    }
}
