package com.draralio.audio.bible.kjv.offline;

// Anonymous: StreamStatusListener callback for Audio83068
final class StreamMetadataHandlerAlt
        implements StreamStatusListener {

    final Audio83068 audio;
    final AudioItem item;

    StreamMetadataHandlerAlt(
            final Audio83068 activity,
            final AudioItem audioItem) {

        audio = activity;
        item = audioItem;
    }

    /**
     * Runs when the stream status lookup for item finishes. Every info field is filled before
     * dialog 2 is shown, so nothing carries over from an earlier item.
     */
    @Override
    public final void onMetadataReceived(
            final StreamStatus streamStatus) {

        audio.removeDialog(3);  // Dismiss progress dialog
        Audio83068.access$4400(audio);

        // A null status and the instance returned by StreamStatus.empty() are handled alike: only
        // the name is shown and the status text is cleared.
        if ((streamStatus == null) ||
            (streamStatus == StreamStatus.empty())) {

            audio.infoName = item.getName();
            audio.infoStreamStatus = "";

        }  // if
        else {

            final String nl =
                    System.getProperty("line.separator");
            // br equals nl, so a song title follows one blank line. With "\n" as separator, name
            // "A" and title "B" give "A\n\nB".
            final String br = nl;

            // Display stream information
            if (streamStatus.getSongTitle().length() > 0) {

                audio.infoName =
                        item.getName() + nl + br +
                        streamStatus.getSongTitle();

            }  // if
            else {

                audio.infoName =
                        item.getName();

            }  // else

            // Any non-zero status code reads as online. Five lines, one per fact, joined by the
            // platform separator with none trailing.
            audio.infoStreamStatus =
                    ((streamStatus.getStreamStatus() != 0) ?
                            audio.getString(R.string.metadata_status_online) :
                            audio.getString(R.string.metadata_status_offline)) + nl
                    + audio.getString(R.string.metadata_current_listeners, streamStatus.getCurrentListeners(), streamStatus.getUniqueListeners()) + nl
                    + audio.getString(R.string.metadata_peak_listeners, streamStatus.getPeakListeners()) + nl
                    + audio.getString(R.string.metadata_max_listeners, streamStatus.getMaxListeners()) + nl
                    + audio.getString(R.string.metadata_bitrate, streamStatus.getBitrate());

        }  // else

        // No metadata is available in this scenario
        audio.infoTitle = "";
        audio.infoArtist = "";
        audio.infoAlbum = "";
        audio.infoDetails = item.getDetails();

        Audio83068.access$4800(audio);
        // Cleared again by the info dialog's cancel and click listeners.
        audio.infoDialogShown = true;
        Audio83068.access$5100(audio);

        audio.showDialog(2);

    }  // onMetadataReceived

}  // StreamMetadataHandlerAlt
