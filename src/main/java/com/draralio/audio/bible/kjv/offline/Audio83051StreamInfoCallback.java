/*
 * Turns loaded stream metadata into the Audio83051 track-info fields and opens the track-info
 * dialog. It first removes the "getting track info" dialog and drops loadTask. Stream data
 * supplies the title and a multi-line status text, the item supplies the description, and artist,
 * album and year are always blanked on this path.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83051StreamInfoCallback
    implements MetadataListener2
{
    final Audio83051 audio;
    final AudioItem item;

    Audio83051StreamInfoCallback(Audio83051 audio, AudioItem audioitem)
    {
        this.audio = audio;
        item = audioitem;
    }

    public final void onStreamMetadataLoaded(StreamMetadata streammetadata)
    {
        audio.removeDialog(Audio83051.DIALOG_GETTING_TRACK_INFO);
        audio.loadTask = null;
        // Both null and the shared empty() instance (compared by reference) fall back to the bare
        // item title with empty status text.
        if(streammetadata != null && streammetadata != StreamMetadata.empty())
        {
            String s = System.getProperty("line.separator");
            // A non-empty song title is put under the item title after a blank line. For example,
            // "Psalms" and "Psalm 23" become "Psalms", an empty line, then "Psalm 23".
            if(streammetadata.getSongTitle().length() > 0)
                audio.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(s).append(s).append(streammetadata.getSongTitle()).toString();
            else
                audio.trackInfoTitle = item.getTitle();
            String status;
            // Any non-zero status is shown as online.
            if(streammetadata.getStatus() != 0)
                status = audio.getString(R.string.metadata_status_online);
            else
                status = audio.getString(R.string.metadata_status_offline);
            // The status text has five lines joined by the system line separator: online state,
            // current and unique listeners, peak, maximum and bitrate. Each line is formatted from
            // a string resource.
            audio.trackInfoShoutcast = (new StringBuilder()).append(status).append(s).append(audio.getString(R.string.metadata_current_listeners, new Object[] {
                new Integer(streammetadata.getCurrentListeners()), new Integer(streammetadata.getUniqueListeners())
            })).append(s).append(audio.getString(R.string.metadata_peak_listeners, new Object[] {
                new Integer(streammetadata.getPeakListeners())
            })).append(s).append(audio.getString(R.string.metadata_max_listeners, new Object[] {
                new Integer(streammetadata.getMaxListeners())
            })).append(s).append(audio.getString(R.string.metadata_bitrate, new Object[] {
                new Integer(streammetadata.getBitrate())
            })).toString();
        } else
        {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        }
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();
        // The scroll offset is zeroed, showingTrackInfo is set and trackInfoItem is cleared before
        // showDialog, which runs last.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.trackInfoItem = null;
        audio.showDialog(Audio83051.DIALOG_TRACK_INFO);
    }
}
