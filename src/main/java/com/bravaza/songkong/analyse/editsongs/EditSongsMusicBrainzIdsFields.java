/*
 * Fills the inherited field set with MusicBrainz identifier fields plus release type and status.
 * EditSongsConfig files the set under MENU_MUSICBRAINZ_IDS, labelled by EDITSONG_MENU_MUSICBRAINZ.
 */
package com.bravaza.songkong.analyse.editsongs;

import com.bravaza.songkong.text.SongFieldName;

public class EditSongsMusicBrainzIdsFields  extends EditSongsFields
{
    public EditSongsMusicBrainzIdsFields()
    {
        fields.add(SongFieldName.MUSICBRAINZ_RECORDING_ID);
        fields.add(SongFieldName.MUSICBRAINZ_ARTIST_ID);
        fields.add(SongFieldName.MUSICBRAINZ_TRACK_ID);
        fields.add(SongFieldName.MUSICBRAINZ_RELEASE_ID);
        // Release type and status sit between the release and release artist identifiers, and
        // iteration keeps this exact position.
        fields.add(SongFieldName.MUSICBRAINZ_RELEASE_TYPE);
        fields.add(SongFieldName.MUSICBRAINZ_RELEASE_STATUS);
        fields.add(SongFieldName.MUSICBRAINZ_RELEASEARTIST_ID);
        fields.add(SongFieldName.MUSICBRAINZ_RELEASE_GROUP_ID);
        fields.add(SongFieldName.MUSICBRAINZ_WORK_ID);
        fields.add(SongFieldName.MUSICBRAINZ_DISC_ID);
    }
}
