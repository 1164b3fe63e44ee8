/*
 * Receives live-stream metadata, fills the activity's track-info fields from it and shows the
 * track info dialog. The progress dialog and the task reference are cleared first. With metadata,
 * the title gains the stream's song title after a blank line, and the shoutcast text lists status,
 * listeners, peak, maximum and bitrate, one per line. Without metadata only the item's title is
 * used. Artist, album and year are cleared in both cases.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83071StreamMetadataCallback implements MetadataListener2 {
    final Audio83071     activity;
    final AudioItem       item;

    Audio83071StreamMetadataCallback( Audio83071 activity, AudioItem item ) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onStreamMetadataLoaded( StreamMetadata streammetadata ) {
        activity.removeDialog( Audio83071.PROGRESS_DIALOG );
        activity.trackInfoTask = null;
        // Both null and the shared empty instance count as having no metadata.
        if ( streammetadata != null && streammetadata != StreamMetadata.empty() ) {
            String separator = System.getProperty( "line.separator" );
            // Example: item title "Radio" and song "Hymn" give "Radio", two line separators, then
            // "Hymn"; an empty song title leaves just "Radio".
            if ( streammetadata.getSongTitle().length() > 0 )
                activity.trackInfoTitle = (new StringBuilder()).append( item.getTitle() ).append( separator ).append( separator ).append( streammetadata.getSongTitle() ).toString();
            else
                activity.trackInfoTitle = item.getTitle();
            StringBuilder stringbuilder1;
            String status;
            // Any nonzero status counts as online.
            if ( streammetadata.getStatus() != 0 )
                status = activity.getString( R.string.metadata_status_online );
            else
                status = activity.getString( R.string.metadata_status_offline );
            stringbuilder1 = (new StringBuilder()).append( status ).append( separator ).append( activity.getString( R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf( streammetadata.getCurrentListeners() ), Integer.valueOf( streammetadata.getUniqueListeners() )
            } ) ).append( separator ).append( activity.getString( R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf( streammetadata.getPeakListeners() )
            } ) ).append( separator ).append( activity.getString( R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf( streammetadata.getMaxListeners() )
            } ) ).append( separator ).append( activity.getString( R.string.metadata_bitrate, new Object[] {
                Integer.valueOf( streammetadata.getBitrate() )
            } ) );
            activity.trackInfoShoutcast = stringbuilder1.toString();
        } else {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoExtra = item.getDescription();
        // The scroll is reset so the dialog opens at the top, and pendingTrackInfoItem is cleared
        // because the lookup has finished.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.pendingTrackInfoItem = null;
        activity.showDialog( Audio83071.TRACK_INFO_DIALOG );
    }
}
