/*
 * Opens the file behind a tapped row of the host fragment's document list in another app. It turns
 * the row's stored path into a FileProvider content URI, picks a MIME type from the path text, and
 * starts an app chooser with a view intent.
 */
package app.fragments;

import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

import app.callbacks.DocumentActionListener;
import app.logging.AppLogger;

/**
 * Implements document open listener to open file.
 */
public final class DocumentOpenListener implements DocumentActionListener {

    /**
     * Fragment whose docRows and columnKeys supply the tapped row's path and whose context starts
     * the chooser.
     */
    public final MediaDocsListFragment host;

    public DocumentOpenListener(MediaDocsListFragment host) {
        this.host = host;
    }

    @Override
    public void onItemClick(int position) {
        MediaDocsListFragment host = this.host;

        try {
            String path = host.docRows.get(position).get(host.columnKeys[1]);
            File fileWithinMyDir = new File(path);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Grants the chosen app read access to the content URI.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri apkUri = FileProvider.getUriForFile(host.getContext(), host.getContext().getPackageName() + ".provider", fileWithinMyDir);
            // Each test uses contains on the whole path, so a ".docx" path already matches ".doc"
            // and ".xlsx" matches ".xls"; a path matching none of them gets no data or type set.
            if (fileWithinMyDir.toString().contains(".doc") || fileWithinMyDir.toString().contains(".docx")) {
                intent.setDataAndType(apkUri, "application/msword");
            } else if (fileWithinMyDir.toString().contains(".pdf")) {
                intent.setDataAndType(apkUri, "application/pdf");
            } else if (fileWithinMyDir.toString().contains(".xls") || fileWithinMyDir.toString().contains(".xlsx")) {
                intent.setDataAndType(apkUri, "application/vnd.ms-excel");
            } else if (fileWithinMyDir.toString().contains(".txt")) {
                intent.setDataAndType(apkUri, "text/plain");
            }
            host.startActivity(Intent.createChooser(intent, "Choose an application to open with:"));
        } catch (Exception e) {
            AppLogger.logException("setEventHandler", e, DocumentOpenListener.class.getSimpleName(), true);
        }
    }

    /**
     * Selection needs no handling here. Only onItemClick acts.
     */
    @Override
    public void onItemLongClick(int position) {
    }
}
