/*
 * Asks the user, through a modal dialog, how a WebView should answer a certificate error, and
 * passes the choice to the SslErrorHandler.
 */
package com.obtebex.cuae.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;

import com.obtebex.cuae.R;

public final class SSLErrorUtil {
    /**
     * Tells of the certificate error of the page at error's URL; the buttons proceed or cancel.
     */
    public static void showAlert(Activity activity, SslErrorHandler handler, SslError error) {
        // Not cancelable, so Back or an outside tap can't close it; the handler is answered only
        // by one of the two buttons.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.ssl_error_title)
                .setMessage(activity.getString(R.string.ssl_error_message, error.getUrl()))
                .setPositiveButton(R.string.ssl_error_proceed, (dialog, which) -> handler.proceed())
                .setNegativeButton(R.string.ssl_error_cancel, (dialog, which) -> handler.cancel())
                .setCancelable(false)
                .show();
    }
}
