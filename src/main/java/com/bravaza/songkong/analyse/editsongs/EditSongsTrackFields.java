/*
 * Fills the inherited field set with disc, track, title and artist fields for MENU_TRACKS, the
 * first tab put into EditSongsConfig.tabs and so the first in its iteration.
 */
package com.bravaza.songkong.analyse.editsongs;

import com.bravaza.songkong.text.SongFieldName;

public class EditSongsTrackFields  extends EditSongsFields
{
    public EditSongsTrackFields()
    {
        fields.add(SongFieldName.DISC_NO);
        fields.add(SongFieldName.DISC_TOTAL);
        fields.add(SongFieldName.DISC_SUBTITLE);
        fields.add(SongFieldName.TRACK);
        fields.add(SongFieldName.TRACK_TOTAL);
        fields.add(SongFieldName.TITLE);
        fields.add(SongFieldName.ARTIST);
        fields.add(SongFieldName.ARTIST_SORT);
        fields.add(SongFieldName.ARTISTS);
        fields.add(SongFieldName.ARTISTS_SORT);
    }
}
