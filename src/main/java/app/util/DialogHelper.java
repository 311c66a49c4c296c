/*
 * Shows modal dialogs from static helpers: a progress spinner tracked in one static field and
 * closed later by dismissProgressDialog, and alert dialogs with optional positive and negative
 * buttons. showLoadingDialog and showErrorDialog fill in strings from resources, and
 * showConfirmDialog delegates to showConfirmDialogCancelable with cancelable set to true.
 */
package app.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.garrilor.cheerapplife.R;

public class DialogHelper {
    /**
     * Only the most recently shown progress dialog is held here; dismissProgressDialog closes that
     * one.
     */
    private static ProgressDialog progressDialog;

    /**
     * Show a dialog with progress bar.
     */
    public static void showProgressDialog(final Context context, final String message) {

        // The final true makes the progress indeterminate, so no progress value is ever set.
        progressDialog = ProgressDialog.show(context, null, message, true);
        // With both flags false neither the back key nor a touch outside closes it; only
        // dismissProgressDialog does.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Show a dialog with progress bar.
     */
    public static void showLoadingDialog(final Context context) {

        showProgressDialog(context, context.getString(R.string.dialog_loading));
    }

    /**
     * Dismiss previous showed progress dialog.
     */
    public static void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.cancel();
            // Cleared so the field does not keep the dialog and its activity alive.
            progressDialog = null;
        }
    }

    /**
     * Show a confirmation dialog.
     * The dialog is cancelable.
     */
    public static void showConfirmDialog(final Context context, final String title, final String message,
                                         final String positiveLabel, final String negativeLabel,
                                         final DialogInterface.OnClickListener positiveListener,
                                         final DialogInterface.OnClickListener negativeListener) {

        showConfirmDialogCancelable(context, title, message, positiveLabel, negativeLabel, 
                                    positiveListener, negativeListener, true);
    }

    /**
     * Show a confirmation dialog.
     */
    public static void showConfirmDialogCancelable(final Context context, final String title, final String message,
                                                   final String positiveLabel, final String negativeLabel,
                                                   final DialogInterface.OnClickListener positiveListener,
                                                   final DialogInterface.OnClickListener negativeListener,
                                                   final boolean cancelable) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);

        // A null label leaves the button out entirely; a null listener is replaced by an empty one
        // so the button still shows and, as AlertDialog buttons do, closes the dialog when tapped.
        if (positiveLabel != null) {
            dialog.setPositiveButton(positiveLabel, positiveListener != null ? positiveListener :
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
        }

        if (negativeLabel != null) {
            dialog.setNegativeButton(negativeLabel, negativeListener != null ? negativeListener :
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
        }

        dialog.create();
        dialog.show();
    }

    /**
     * Show an error dialog.
     */
    public static void showErrorDialog(final Context context, final String message) {

        // Passing null for the negative label gives a single OK button with no action beyond
        // closing, and the dialog can be cancelled.
        showConfirmDialog(context, context.getString(R.string.dialog_error), message, context.getString(android.R.string.ok),
                null, null, null);
    }
}
