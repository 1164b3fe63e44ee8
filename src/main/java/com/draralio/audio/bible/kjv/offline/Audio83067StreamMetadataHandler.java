/*
 * Turns a finished stream metadata lookup for one AudioItem into the Audio83067's track info
 * dialog. It closes the progress dialog and clears the pending item, then builds the name and
 * stream status text from the item and the metadata. It blanks year, artist and album, takes the
 * item's description, starts the dialog at the top, marks it shown and drops the finished task.
 * Only then does it call showDialog, so every field is already set.
 */
package com.draralio.audio.bible.kjv.offline;

// Anonymous: StreamStatusListener callback for Audio83067
final class Audio83067StreamMetadataHandler
        implements MetadataListener2 {

    final Audio83067 audio;
    final AudioItem item;

    Audio83067StreamMetadataHandler(
            final Audio83067 activity,
            final AudioItem audioItem) {

        audio = activity;
        item = audioItem;
    }

    @Override
    public final void onStreamMetadataLoaded(
            final StreamMetadata streamStatus) {

        audio.removeDialog(Audio83067.DIALOG_PREPARE_TRACK_INFO);  // Dismiss progress dialog
        audio.pendingItem = null;

        // A null result, or the object StreamMetadata.empty() returns (compared by reference),
        // leaves only the item title and no stream status.
        if ((streamStatus == null) ||
            (streamStatus == StreamMetadata.empty())) {

            audio.infoName = item.getTitle();
            audio.infoStreamStatus = "";

        }  // if
        else {

            final String nl =
                    System.getProperty("line.separator");
            // br equals nl, so a song title follows after a blank line: title "T" and song "S"
            // give "T", an empty line, then "S".
            final String br = nl;

            // Display stream information
            if (streamStatus.getSongTitle().length() > 0) {

                audio.infoName =
                        item.getTitle() + nl + br +
                        streamStatus.getSongTitle();

            }  // if
            else {

                audio.infoName =
                        item.getTitle();

            }  // else

            // The status has five lines: online when getStatus is nonzero and offline for 0,
            // current with unique listeners, peak, maximum, and bitrate, each built from a format
            // string resource.
            audio.infoStreamStatus =
                    ((streamStatus.getStatus() != 0) ?
                            audio.getString(R.string.metadata_status_online) :
                            audio.getString(R.string.metadata_status_offline)) + nl
                    + audio.getString(R.string.metadata_current_listeners, streamStatus.getCurrentListeners(), streamStatus.getUniqueListeners()) + nl
                    + audio.getString(R.string.metadata_peak_listeners, streamStatus.getPeakListeners()) + nl
                    + audio.getString(R.string.metadata_max_listeners, streamStatus.getMaxListeners()) + nl
                    + audio.getString(R.string.metadata_bitrate, streamStatus.getBitrate());

        }  // else

        // No metadata is available in this scenario
        audio.infoYear = "";
        audio.infoArtist = "";
        audio.infoAlbum = "";
        audio.infoDetails = item.getDescription();

        // The dialog starts at the top and is recorded as shown before showDialog runs.
        audio.infoScrollY = 0;
        audio.infoDialogShown = true;
        // The lookup this field held has finished, so the reference is dropped.
        audio.infoTask = null;

        audio.showDialog(Audio83067.DIALOG_TRACK_INFO);

    }  // onMetadataReceived

}  // Audio83067StreamMetadataHandler
