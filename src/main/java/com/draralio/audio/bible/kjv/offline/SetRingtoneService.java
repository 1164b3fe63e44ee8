package com.draralio.audio.bible.kjv.offline;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

/**
 * Makes a track the default ringtone, notification sound or alarm sound. The screens start it
 * with the track (AUDIO_ITEM), the playlist's asset folder (AUDIO_FOLDER) and a RingtoneManager
 * type (RINGTONE_TYPE). The track is copied to the shared folder for that kind of sound, entered
 * in MediaStore with its IS_RINGTONE, IS_NOTIFICATION or IS_ALARM flag and set as the default for
 * the type. The outcome is broadcast as RINGTONE_SET or ERROR.
 */
public class SetRingtoneService extends IntentService {
    public static final String AUDIO_ITEM = "com.draralio.audio.bible.kjv.offline.SetRingtoneService.AUDIO_ITEM";
    public static final String AUDIO_FOLDER = "com.draralio.audio.bible.kjv.offline.SetRingtoneService.AUDIO_FOLDER";
    public static final String RINGTONE_TYPE = "com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_TYPE";
    public static final String RINGTONE_SET = "com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_SET";
    public static final String ERROR = "com.draralio.audio.bible.kjv.offline.SetRingtoneService.ERROR";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(AUDIO_ITEM);
        String folder = intent.getStringExtra(AUDIO_FOLDER);
        int type = intent.getIntExtra(RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        String result = ERROR;
        try {
            RingtoneManager.setActualDefaultRingtoneUri(this, type, copyTrack(item, folder, type));
            result = RINGTONE_SET;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            // The user has not allowed the app to change system settings.
            e.printStackTrace();
        }
        Intent broadcast = new Intent(result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(broadcast);
    }

    /**
     * Copies the track (an asset under folder, or a file) into the shared Ringtones,
     * Notifications or Alarms folder and returns its MediaStore URI.
     */
    private Uri copyTrack(AudioItem item, String folder, int type) throws IOException {
        String directory;
        String flagColumn;
        switch (type) {
            case RingtoneManager.TYPE_ALARM:
                directory = Environment.DIRECTORY_ALARMS;
                flagColumn = MediaStore.Audio.AudioColumns.IS_ALARM;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                directory = Environment.DIRECTORY_NOTIFICATIONS;
                flagColumn = MediaStore.Audio.AudioColumns.IS_NOTIFICATION;
                break;
            case RingtoneManager.TYPE_RINGTONE:
                directory = Environment.DIRECTORY_RINGTONES;
                flagColumn = MediaStore.Audio.AudioColumns.IS_RINGTONE;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        String path = item.getUri();
        InputStream in;
        if (item.isAsset()) {
            in = getAssets().open((folder != null && !"".equals(folder)) ? folder + "/" + path : path);
        } else {
            in = new FileInputStream(path);
        }
        String name = new File(path).getName();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
        values.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(name));
        values.put(flagColumn, true);
        ContentResolver resolver = getContentResolver();
        Uri uri = null;
        File file = null;
        OutputStream out = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Scoped storage: MediaStore makes the file and hands out a stream to fill it.
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
                uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null) {
                    throw new IOException("MediaStore refused " + name);
                }
                out = resolver.openOutputStream(uri);
            } else {
                File dir = Environment.getExternalStoragePublicDirectory(directory);
                dir.mkdirs();
                file = new File(dir, name);
                out = new FileOutputStream(file);
            }
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
            if (out != null) {
                out.close();
            }
        }
        if (file != null) {
            // An earlier copy of the same file is replaced, so MediaStore holds one entry for it.
            String data = file.getAbsolutePath();
            Uri table = MediaStore.Audio.Media.getContentUriForPath(data);
            values.put(MediaStore.MediaColumns.DATA, data);
            resolver.delete(table, MediaStore.MediaColumns.DATA + "=?", new String[] { data });
            uri = resolver.insert(table, values);
            if (uri == null) {
                throw new IOException("MediaStore refused " + data);
            }
        }
        return uri;
    }
}
