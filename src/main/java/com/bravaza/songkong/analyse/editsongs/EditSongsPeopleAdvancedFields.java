/*
 * Fills the inherited field set with production and engineering credit fields, each immediately
 * followed by its sort variant, then PERFORMER and INVOLVED_PEOPLE, which have no sort variant.
 * EditSongsConfig files the set under MENU_PEOPLE_ADVANCED.
 */
package com.bravaza.songkong.analyse.editsongs;

import com.bravaza.songkong.text.SongFieldName;

public class EditSongsPeopleAdvancedFields   extends EditSongsFields
{
    public EditSongsPeopleAdvancedFields()
    {
        fields.add(SongFieldName.PRODUCER);
        fields.add(SongFieldName.PRODUCER_SORT);
        fields.add(SongFieldName.DJMIXER);
        fields.add(SongFieldName.DJMIXER_SORT);
        fields.add(SongFieldName.ENGINEER);
        fields.add(SongFieldName.ENGINEER_SORT);
        fields.add(SongFieldName.AUDIO_ENGINEER);
        fields.add(SongFieldName.AUDIO_ENGINEER_SORT);
        fields.add(SongFieldName.BALANCE_ENGINEER);
        fields.add(SongFieldName.BALANCE_ENGINEER_SORT);
        fields.add(SongFieldName.MASTERING);
        fields.add(SongFieldName.MASTERING_SORT);
        fields.add(SongFieldName.RECORDING_ENGINEER);
        fields.add(SongFieldName.RECORDING_ENGINEER_SORT);
        fields.add(SongFieldName.SOUND_ENGINEER);
        fields.add(SongFieldName.SOUND_ENGINEER_SORT);
        fields.add(SongFieldName.MIXER);
        fields.add(SongFieldName.MIXER_SORT);
        // PERFORMER is listed here while PERFORMER_NAME and its sort field are in the MENU_PEOPLE
        // set, so the two performer entries appear on different tabs.
        fields.add(SongFieldName.PERFORMER);
        fields.add(SongFieldName.INVOLVED_PEOPLE);
    }
}
