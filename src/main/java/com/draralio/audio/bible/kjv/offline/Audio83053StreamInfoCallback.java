/*
 * Builds the Audio83053 track-info fields from loaded stream metadata and shows the track-info
 * dialog. It first removes the "getting track info" dialog and clears trackInfoTask. The metadata
 * decides the title and a multi-line status text, and the item gives the description. Artist,
 * album and year are always blanked here, and the scroll offset is reset to the top.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83053StreamInfoCallback
    implements MetadataListener2
{

    Audio83053StreamInfoCallback(Audio83053 activity1, AudioItem item1)
    {
        activity = activity1;
        item = item1;
    }

    @Override
    public final void onStreamMetadataLoaded(StreamMetadata status)
    {
        activity.removeDialog(Audio83053.GETTING_TRACK_INFO_DIALOG);
        activity.trackInfoTask = null;
        // empty() is compared by reference and gets the same fallback as null: the bare title and
        // empty status text.
        if(status != null && status != StreamMetadata.empty())
        {
            String nl = System.getProperty("line.separator");
            // When a song title is present, the heading is the item title, a blank line, then the
            // song. For example, "Psalms" and "Psalm 23" give three lines with the middle one
            // empty.
            if(status.getSongTitle().length() > 0)
                activity.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(nl).append(nl).append(status.getSongTitle()).toString();
            else
                activity.trackInfoTitle = item.getTitle();
            String statusStr;
            // Any non-zero status counts as online.
            if(status.getStatus() != 0)
                statusStr = activity.getString(com.draralio.audio.bible.kjv.offline.R.string.metadata_status_online);
            else
                statusStr = activity.getString(com.draralio.audio.bible.kjv.offline.R.string.metadata_status_offline);
            // The status text has five lines joined by the system line separator: online state,
            // current with unique listeners, peak, maximum, and bitrate. Each line comes from a
            // formatted string resource.
            activity.trackInfoShoutcast = (new StringBuilder()).append(statusStr).append(nl).append(activity.getString(com.draralio.audio.bible.kjv.offline.R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(status.getCurrentListeners()), Integer.valueOf(status.getUniqueListeners())
            })).append(nl).append(activity.getString(com.draralio.audio.bible.kjv.offline.R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(status.getPeakListeners())
            })).append(nl).append(activity.getString(com.draralio.audio.bible.kjv.offline.R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(status.getMaxListeners())
            })).append(nl).append(activity.getString(com.draralio.audio.bible.kjv.offline.R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(status.getBitrate())
            })).toString();
        } else
        {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        // These fields are set the same way on both branches. showDialog runs last, after every
        // field is in place.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.trackInfoItem = null;
        activity.showDialog(Audio83053.TRACK_INFO_DIALOG);
    }

    final Audio83053 activity;
    final AudioItem item;
}
