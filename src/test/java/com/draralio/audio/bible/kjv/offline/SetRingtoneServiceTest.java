/*
 * Tests SetRingtoneService by calling onHandleIntent directly, on the test thread, on a service
 * built with the request intent, and takes the action of the last broadcast it sent as the
 * outcome. The content resolver shadow records each MediaStore insert and hands the service a test
 * buffer for the URI it writes its copy to.
 */
package com.draralio.audio.bible.kjv.offline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private String run(AudioItem item, int type) {
        Intent intent = new Intent(app, SetRingtoneService.class)
                .putExtra(SetRingtoneService.AUDIO_ITEM, item)
                .putExtra(SetRingtoneService.AUDIO_FOLDER, "audio")
                .putExtra(SetRingtoneService.RINGTONE_TYPE, type);
        Robolectric.buildService(SetRingtoneService.class, intent).create().get().onHandleIntent(intent);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Broadcasts accumulate over a test, so only the last one belongs to this run.
        return sent.get(sent.size() - 1).getAction();
    }

    /** Ringtone, notification and alarm sound each become a MediaStore copy of the asset, flagged as that kind. */
    @Test
    public void eachTypeDefaultsToACopyOfTheTrack() throws Exception {
        ShadowContentResolver resolver = shadowOf(app.getContentResolver());
        InputStream asset = app.getAssets().open("audio/tone.wav");
        byte[] tone = new byte[asset.available()];
        asset.read(tone);
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        String[] flags = {MediaStore.Audio.AudioColumns.IS_RINGTONE, MediaStore.Audio.AudioColumns.IS_NOTIFICATION,
                MediaStore.Audio.AudioColumns.IS_ALARM};
        for (int i = 0; i < types.length; i++) {
            // The shadow numbers inserts from 1, so the i-th type's copy is expected at the
            // external audio URI plus /(i+1): /1 for the ringtone, /3 for the alarm.
            Uri copy = Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + (i + 1));
            ByteArrayOutputStream written = new ByteArrayOutputStream();
            // Registered before the run, so the service's write to that URI lands in this buffer
            // for the byte comparison below.
            resolver.registerOutputStream(copy, written);
            assertEquals(SetRingtoneService.RINGTONE_SET, run(new AudioItem("tone.wav", "Chapter 1", "", Source.ASSET), types[i]));
            assertEquals(copy, RingtoneManager.getActualDefaultRingtoneUri(app, types[i]));
            assertArrayEquals(tone, written.toByteArray());
            // Insert statements also accumulate, so index i is this type's insert, whose values
            // must set the matching flag.
            assertTrue(resolver.getInsertStatements().get(i).getContentValues().getAsBoolean(flags[i]));
        }
    }

    @Test
    public void missingAssetGivesError() {
        assertEquals(SetRingtoneService.ERROR, run(new AudioItem("missing.mp3", "Chapter 9", "", Source.ASSET), RingtoneManager.TYPE_ALARM));
        // A failed copy leaves the alarm default unset.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
    }
}
