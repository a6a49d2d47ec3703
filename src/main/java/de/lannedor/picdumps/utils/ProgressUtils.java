/*
 * Shows a single modal progress dialog with one of four titles, and removes it. All callers share
 * the static field, so whichever caller shows first owns the dialog until some caller dismisses
 * it.
 */
package de.lannedor.picdumps.utils;

import android.app.ProgressDialog;
import android.content.Context;

import de.lannedor.picdumps.R;

public class ProgressUtils
{
    /**
     * One dialog shared by all show methods, so at most one progress dialog exists at a time.
     */
    private static ProgressDialog sProgressDialog;

    public static void showIsDownloadingData(Context pContext)
    {
        // While a dialog is already up, this call does nothing and the visible title stays as it
        // was.
        if (sProgressDialog == null)
        {
            // The context becomes the dialog's window owner, so it needs to be an Activity that is
            // still showing.
            sProgressDialog = new ProgressDialog(pContext, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
            sProgressDialog.setTitle(pContext.getString(R.string.isDownloading));
            // Back and outside taps cannot close it, so dismissProgressDialog must be called to
            // remove it.
            sProgressDialog.setCancelable(false);
            sProgressDialog.show();
        }
    }

    /**
     * Same as showIsDownloadingData except for the title; a dialog already up under another title
     * is left as it is.
     */
    public static void showIsProcessing(Context pContext)
    {
        if (sProgressDialog == null)
        {
            sProgressDialog = new ProgressDialog(pContext, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
            sProgressDialog.setTitle(pContext.getString(R.string.isProcessing));
            sProgressDialog.setCancelable(false);
            sProgressDialog.show();
        }
    }

    public static void showIsDeleting(Context pContext)
    {
        if (sProgressDialog == null)
        {
            sProgressDialog = new ProgressDialog(pContext, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
            sProgressDialog.setTitle(pContext.getString(R.string.isDeleting));
            sProgressDialog.setCancelable(false);
            sProgressDialog.show();
        }
    }

    public static void showIsSaving(Context pContext)
    {
        if (sProgressDialog == null)
        {
            sProgressDialog = new ProgressDialog(pContext, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
            sProgressDialog.setTitle(pContext.getString(R.string.isSaving));
            sProgressDialog.setCancelable(false);
            sProgressDialog.show();
        }
    }

    /**
     * Does nothing when no dialog is up, so it can be called repeatedly, as the tests do in setUp
     * and tearDown.
     */
    public static void dismissProgressDialog()
    {
        if (sProgressDialog != null)
        {
            sProgressDialog.dismiss();
            // Clearing the field lets the next show call build a new dialog.
            sProgressDialog = null;
        }
    }
}
