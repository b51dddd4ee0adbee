/*
 * Fills the inherited field set with the five audio property fields that EditSongsConfig files
 * under MENU_AUDIO, one of the three tabs that also has a help label.
 */
package com.bravaza.songkong.analyse.editsongs;

import com.bravaza.songkong.text.SongFieldName;

public class EditSongsAudioFields extends EditSongsFields
{

    public EditSongsAudioFields()
    {
        fields.add(SongFieldName.AUDIO_FORMAT);
        fields.add(SongFieldName.AUDIO_ENCODER);
        fields.add(SongFieldName.AUDIO_BITS_PER_SAMPLE);
        fields.add(SongFieldName.AUDIO_SAMPLE_RATE);
        fields.add(SongFieldName.AUDIO_BIT_RATE);
    }


}
