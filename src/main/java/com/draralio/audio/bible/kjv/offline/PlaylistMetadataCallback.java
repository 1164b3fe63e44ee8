/*
 * Fills the activity's info fields from stream metadata, then swaps dialog 3 for dialog 2. The
 * title gains the current song, and the status text lists online state, listener counts and
 * bitrate. Artist, album and year are always blanked, the description comes from the item, and the
 * scroll position and pending item are reset.
 */
package com.draralio.audio.bible.kjv.offline;

final class PlaylistMetadataCallback
    implements MetadataListener2
{

    PlaylistMetadataCallback(Audio83064 activity, AudioItem audioItem)
    {
        owner = activity;
        item = audioItem;
    }

    public final void onStreamMetadataLoaded(StreamMetadata metadata)
    {
        owner.removeDialog(3);
        // Cleared before anything else, so a new request can be started afterwards.
        owner.syncTask = null;
        // Both null and the shared empty instance leave just the item title and an empty status.
        if (metadata == null || metadata == StreamMetadata.empty())
        {
            owner.infoTitle = item.getTitle();
            owner.infoStatus = "";
        } else
        {
            String separator = System.getProperty("line.separator");
            // With a song title, the result is the item title, a blank line, then the song title,
            // for example "Title" + sep + sep + "Song".
            if (metadata.getSongTitle().length() > 0)
                owner.infoTitle = (new StringBuilder()).append(item.getTitle()).append(separator).append(separator).append(metadata.getSongTitle()).toString();
            else
                owner.infoTitle = item.getTitle();
            StringBuilder builder = new StringBuilder();
            String status;
            // Any nonzero getStatus counts as online.
            if (metadata.getStatus() != 0)
                status = owner.getString(R.string.metadata_status_online);
            else
                status = owner.getString(R.string.metadata_status_offline);
            // Five lines joined by the platform line separator: status, current and unique
            // listeners together, peak, maximum, and bitrate.
            owner.infoStatus = builder.append(status).append(separator).append(owner.getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())
            })).append(separator).append(owner.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(metadata.getPeakListeners())
            })).append(separator).append(owner.getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(metadata.getMaxListeners())
            })).append(separator).append(owner.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(metadata.getBitrate())
            })).toString();
        }
        owner.trackArtist = "";
        owner.trackAlbum = "";
        owner.trackYear = "";
        owner.infoDescription = item.getDescription();
        owner.scrollPosition = 0;
        owner.dialogActive = true;
        owner.pendingTrackItem = null;
        owner.showDialog(2);
    }

    final Audio83064 owner;
    final AudioItem item;
}
