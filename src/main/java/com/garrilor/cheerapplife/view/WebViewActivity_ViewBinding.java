/*
 * Connects WebViewActivity to its layout. The constructor finds the view with ID webView in source
 * and assigns it to the activity's field, and the lookup fails if that view is missing or is not a
 * WebView.
 */
package com.garrilor.cheerapplife.view;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garrilor.cheerapplife.R;

public class WebViewActivity_ViewBinding implements Unbinder {
    private WebViewActivity target;

    public WebViewActivity_ViewBinding(WebViewActivity target, View source) {
        this.target = target;

        target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
    }

    @Override
    public void unbind() {
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;
    }
}
