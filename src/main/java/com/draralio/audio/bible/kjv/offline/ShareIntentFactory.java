/*
 * Fills a plain-text send intent whose subject and body are string resources formatted with the
 * app's name.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.Context;
import android.content.Intent;

/**
 * The ACTION_SEND intent that shares the app (the dashboard's share item).
 */
final class ShareIntentFactory {

    private ShareIntentFactory() {
    }

    static Intent createShareIntent(Context context) {
        // Read once and passed as the format argument of both the subject and the text strings.
        String appName = context.getString(R.string.app_name);
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The MIME type lets apps that accept plain text offer to handle the send.
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_subject, appName));
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_text, appName));
        return intent;
    }
}
