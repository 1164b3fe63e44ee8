/*
 * Deletes one file on AsyncTask's background thread and passes the outcome to its listener on the
 * main thread, unless the task was cancelled.
 */
package com.draralio.audio.bible.kjv.offline;

import android.os.AsyncTask;

import java.io.File;

final class FileDeleteTask extends AsyncTask<String, Void, Boolean> implements Cancelable {

    private FileDeleteListener listener;

    public FileDeleteTask(FileDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Only the first path is used, and at least one must be passed.
        final String filepath = params[0];
        final File file = new File(filepath);
        // Stays false if the task is cancelled before deleting or if the delete fails.
        boolean result = false;
        if (!isCancelled()) {
            result = file.delete();
        }
        return new Boolean(result);
    }

    @Override
    protected void onCancelled() {
        // Dropping the listener means a cancelled task never calls back.
        listener = null;
    }


    @Override
    protected void onPostExecute(Boolean result) {
        if (!isCancelled() && listener != null) {
            listener.onResult(result);
        }
    }

}
