/*
 * Handles the stream-metadata result for one item and shows the owner's track-info dialog. It
 * first removes the progress dialog and forgets the task, then fills the owner's track-info
 * fields. Missing metadata gives the item's own title and an empty status text. Otherwise the song
 * title is added below the item title, and a multi-line status block is built from the online
 * flag, listener counts and bitrate. Artist, album and year are always emptied, the description
 * comes from the item, and the dialog's scroll position restarts at the top.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83063StreamMetadataCallback
    implements MetadataListener2
{

    Audio83063StreamMetadataCallback(Audio83063 activity, AudioItem audioItem)
    {
        owner = activity;
        item = audioItem;
    }

    public final void onStreamMetadataLoaded(StreamMetadata metadata)
    {
        owner.removeDialog(Audio83063.DIALOG_PROGRESS);
        owner.trackInfoTask = null;
        if (metadata == null || metadata == StreamMetadata.empty())
        {
            owner.trackInfoTitle = item.getTitle();
            owner.trackInfoShoutcast = "";
        } else
        {
            String separator = System.getProperty("line.separator");
            // Example: item title "Psalms" and song title "Ch 1" give "Psalms", two line
            // separators (a blank line), then "Ch 1"; an empty song title keeps just "Psalms".
            if (metadata.getSongTitle().length() > 0)
                owner.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(separator).append(separator).append(metadata.getSongTitle()).toString();
            else
                owner.trackInfoTitle = item.getTitle();
            StringBuilder builder = new StringBuilder();
            String status;
            // Any nonzero status counts as online; only 0 shows the offline text.
            if (metadata.getStatus() != 0)
                status = owner.getString(R.string.metadata_status_online);
            else
                status = owner.getString(R.string.metadata_status_offline);
            owner.trackInfoShoutcast = builder.append(status).append(separator).append(owner.getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())
            })).append(separator).append(owner.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(metadata.getPeakListeners())
            })).append(separator).append(owner.getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(metadata.getMaxListeners())
            })).append(separator).append(owner.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(metadata.getBitrate())
            })).toString();
        }
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoDescription = item.getDescription();
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.pendingItem = null;
        owner.showDialog(Audio83063.DIALOG_TRACK_INFO);
    }

    final Audio83063 owner;
    final AudioItem item;
}
