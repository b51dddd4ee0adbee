/*
 * Configures the shared jaudiotagger option singleton before tags are read or written. It resets
 * every option to defaults, then applies fixed settings for padding, artwork descriptions and WAV
 * tag handling. It also applies two settings from preferences: whether MP3 genres are written as
 * text, and which Vorbis album artist fields are saved. Because the singleton is reset first,
 * calling this again gives the same result from the current preferences.
 */
package com.bravaza.songkong.analyse.toplevelanalyzer;

import com.bravaza.songkong.analyse.multiselectoption.VorbisAlbumArtistSaveOptions;
import com.bravaza.songkong.preferences.BooleanUserPreference;
import com.bravaza.songkong.preferences.GeneralPreferences;
import com.bravaza.songkong.preferences.UserPreferences;

import org.jaudiotagger.audio.wav.WavOptions;
import org.jaudiotagger.audio.wav.WavSaveOptions;
import org.jaudiotagger.audio.wav.WavSaveOrder;
import org.jaudiotagger.tag.TagOptionSingleton;

/**
 * Class to hold jaudiotagger options
 */
public class TagOptions
{
    /**
     * Set the required options on jaudiotagger
     */
    public static void setTagOptions()
    {
        TagOptionSingleton tagOptions = TagOptionSingleton.getInstance();

        // Resetting first means no option set by an earlier call survives; every option is either
        // restored to its default or set again below.
        tagOptions.setToDefault();

        tagOptions.setOverrideCharset(null);

        tagOptions.setPadNumbers(false);

        tagOptions.setAPICDescriptionITunesCompatible(true);

        // The genre setting is applied only once user preferences exist; before that, the option
        // keeps its default value from setToDefault.
        if(UserPreferences.getInstance()!=null)
        {
            if (BooleanUserPreference.IS_SAVE_GENRES_AS_TEXT.getValue())
            {
                tagOptions.setWriteMp3GenresAsText(true);
            }
            else
            {
                tagOptions.setWriteMp3GenresAsText(false);
            }
        }

        //Use id3 over info tag if both exist
        tagOptions.setWavOptions(WavOptions.READ_ID3_ONLY_AND_SYNC);

        //Sync the tags
        tagOptions.setWavSaveOptions(WavSaveOptions.SAVE_BOTH_AND_SYNC);

        //Always save to ID3 first
        tagOptions.setWavSaveOrder(WavSaveOrder.ID3_THEN_INFO);

        tagOptions.setWriteWavForTwonky(true);

        //Vorbis album artist field(s) to save, from preferences
        if (GeneralPreferences.getInstance().getVorbisAlbumArtistSave() ==  VorbisAlbumArtistSaveOptions.ALBUMARTIST.ordinal())
        {
             tagOptions.setVorbisAlbumArtistSaveOptions(org.jaudiotagger.tag.vorbiscomment.VorbisAlbumArtistSaveOptions.WRITE_ALBUMARTIST_AND_DELETE_JRIVER_ALBUMARTIST);
        }
        else if(GeneralPreferences.getInstance().getVorbisAlbumArtistSave() ==  VorbisAlbumArtistSaveOptions.JRIVER_ALBUMARTIST.ordinal())
        {
            tagOptions.setVorbisAlbumArtistSaveOptions(org.jaudiotagger.tag.vorbiscomment.VorbisAlbumArtistSaveOptions.WRITE_JRIVER_ALBUMARTIST_AND_DELETE_ALBUMARTIST);
        }
        else if(GeneralPreferences.getInstance().getVorbisAlbumArtistSave() ==  VorbisAlbumArtistSaveOptions.BOTH.ordinal())
        {
            tagOptions.setVorbisAlbumArtistSaveOptions(org.jaudiotagger.tag.vorbiscomment.VorbisAlbumArtistSaveOptions.WRITE_BOTH);
        }
    }

}
