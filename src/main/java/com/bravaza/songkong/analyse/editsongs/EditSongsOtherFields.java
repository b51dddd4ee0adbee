/*
 * Fills the inherited field set with country, comment, recording date and location fields, then
 * link fields and Roon tag fields. EditSongsConfig files the set under MENU_OTHER.
 */
package com.bravaza.songkong.analyse.editsongs;

import com.bravaza.songkong.text.SongFieldName;

public class EditSongsOtherFields extends EditSongsFields
{
    public EditSongsOtherFields()
    {
        fields.add(SongFieldName.COUNTRY);
        fields.add(SongFieldName.COMMENT);
        fields.add(SongFieldName.RECORDING_START_DATE);
        fields.add(SongFieldName.RECORDING_END_DATE);
        fields.add(SongFieldName.RECORDING_LOCATION);

        // The link fields come in artist and release pairs for each site, artist first, and they
        // iterate in that order after the recording fields.
        fields.add(SongFieldName.URL_DISCOGS_ARTIST);
        fields.add(SongFieldName.URL_DISCOGS_RELEASE);
        fields.add(SongFieldName.URL_BANDCAMP_ARTIST);
        fields.add(SongFieldName.URL_BANDCAMP_RELEASE);
        fields.add(SongFieldName.URL_WIKIPEDIA_ARTIST);
        fields.add(SongFieldName.URL_WIKIPEDIA_RELEASE);
        fields.add(SongFieldName.URL_OFFICIAL_ARTIST);
        fields.add(SongFieldName.URL_OFFICIAL_RELEASE);
        fields.add(SongFieldName.ROON_ALBUM_TAG);
        fields.add(SongFieldName.ROON_TRACK_TAG);
    }
}
