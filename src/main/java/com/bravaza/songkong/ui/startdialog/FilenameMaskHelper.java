/*
 * Builds a single sample Song whose fields are filled with fixed text values, so that other code
 * has a concrete song to apply a filename mask to when showing what that mask produces. There is
 * no shared state: the one static method creates and fills a fresh Song on every call and hands it
 * to the caller. Only keys set here get sample text from this method.
 */
package com.bravaza.songkong.ui.startdialog;

import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;

/**
 * Holds no fields and no instance methods, so it is used only through its static method.
 */
public class FilenameMaskHelper
{
    /**
     * Provide example for showing what the mask means
     */
    public static Song setupExample()
    {
        // A new Song is built on every call, so changes a caller makes to one example do not carry
        // over to the next example.
        Song exampleSong = new Song();
        // Every value is passed as a String, including numeric-looking ones such as this score, so
        // the example holds text for each key rather than typed numbers.
        exampleSong.setField(SongFieldKey.ACOUSTIC, "55");
        exampleSong.setField(SongFieldKey.ACOUSTID_ID, "8b8e0f01-71f2-47f5-b1a2-88e928f1e08f");
        exampleSong.setField(SongFieldKey.ALBUM, "Boy");
        exampleSong.setField(SongFieldKey.ALBUM_ARTIST, "U2");
        exampleSong.setField(SongFieldKey.ALBUM_ARTIST_SORT, "U2");
        exampleSong.setField(SongFieldKey.ALBUM_SORT, "Boy");
        // ALBUM_YEAR and YEAR are both "1980" while ORIGINAL_YEAR is "1979", so a preview that
        // uses the original-year key shows a different year from one using the album or release
        // year.
        exampleSong.setField(SongFieldKey.ALBUM_YEAR, "1980");
        exampleSong.setField(SongFieldKey.AMAZON_ID, "B0013LPS6Q");
        exampleSong.setField(SongFieldKey.ARRANGER, "Steve Lillywhite");
        exampleSong.setField(SongFieldKey.ARTIST, "U2");
        exampleSong.setField(SongFieldKey.ARTIST, "U2");
        exampleSong.setField(SongFieldKey.ARTISTS, "U2");
        exampleSong.setField(SongFieldKey.ARTIST_SORT, "U2");
        exampleSong.setField(SongFieldKey.ARTIST_SORT, "U2");
        // The audio properties describe one consistent file: encoder text "WAV PCM 24 Bit", format
        // "Wav", suffix "wav" and 24 bits per sample all agree.
        exampleSong.setField(SongFieldKey.AUDIO_ENCODER, "WAV PCM 24 Bit");
        exampleSong.setField(SongFieldKey.AUDIO_FORMAT, "Wav");
        exampleSong.setField(SongFieldKey.AUDIO_SAMPLE_RATE, "44100");
        exampleSong.setField(SongFieldKey.AUDIO_BIT_RATE, "192");
        exampleSong.setField(SongFieldKey.AUDIO_BITS_PER_SAMPLE, "24");
        // Identifier-style keys such as barcode, catalogue number and ISRC get short sample
        // strings, so a mask that uses them still yields readable output.
        exampleSong.setField(SongFieldKey.BARCODE, "1234567890");
        exampleSong.setField(SongFieldKey.BPM, "128");
        exampleSong.setField(SongFieldKey.CATALOG_NO, "ILPS9646");
        exampleSong.setField(SongFieldKey.CHOIR, "Voice Choir");
        exampleSong.setField(SongFieldKey.COMMENT, "First U2 Album");
        exampleSong.setField(SongFieldKey.COMPOSER, "Bono,The Edge");
        exampleSong.setField(SongFieldKey.COMPOSER, "Bono,The Edge");
        exampleSong.setField(SongFieldKey.COMPOSER_SORT, "Bono,Edge The");
        exampleSong.setField(SongFieldKey.CONDUCTOR, "Conductor");
        exampleSong.setField(SongFieldKey.COUNTRY, "United Kingdom");
        // Each custom key gets its own name as its value, so a preview shows directly which custom
        // slot a mask position reads from.
        exampleSong.setField(SongFieldKey.CUSTOM1, "Custom1");
        exampleSong.setField(SongFieldKey.CUSTOM2, "Custom2");
        exampleSong.setField(SongFieldKey.CUSTOM3, "Custom3");
        exampleSong.setField(SongFieldKey.CUSTOM4, "Custom4");
        exampleSong.setField(SongFieldKey.CUSTOM5, "Custom5");
        // Disc number and disc total are both "1", while track is "2" of "11" further down, so a
        // mask combining a number with its total renders as 1 and 1 for the disc and 2 and 11 for
        // the track.
        exampleSong.setField(SongFieldKey.DISC_NO, "1");
        exampleSong.setField(SongFieldKey.DISC_TOTAL, "1");
        exampleSong.setField(SongFieldKey.DJMIXER, "Brian Eno");
        exampleSong.setField(SongFieldKey.DURATION, "180");
        exampleSong.setField(SongFieldKey.ELECTRONIC, "65");
        exampleSong.setField(SongFieldKey.ENGINEER, "Steve Lillywhite");
        exampleSong.setField(SongFieldKey.FILE_SIZE, "4556000");
        exampleSong.setField(SongFieldKey.FILE_SUFFIX, "wav");
        exampleSong.setField(SongFieldKey.GENRE, "Rock");
        exampleSong.setField(SongFieldKey.GROUPING, "Rock");
        exampleSong.setField(SongFieldKey.INSTRUMENTAL, "75");
        // This value keeps a role and a name in one string, separated by a colon, as "guitar:The
        // Edge".
        exampleSong.setField(SongFieldKey.INVOLVED_PEOPLE, "guitar:The Edge");
        exampleSong.setField(SongFieldKey.ISRC, "156737377");
        // Flag-like keys are given different textual forms here: "true" for compilation, and "0"
        // and "1" for the two keys below.
        exampleSong.setField(SongFieldKey.IS_COMPILATION, "true");
        exampleSong.setField(SongFieldKey.IS_GREATEST_HITS, "0");
        exampleSong.setField(SongFieldKey.IS_HD, "1");
        exampleSong.setField(SongFieldKey.KEY, "Am");
        exampleSong.setField(SongFieldKey.LANGUAGE, "English");
        exampleSong.setField(SongFieldKey.LYRICIST, "Bono");
        exampleSong.setField(SongFieldKey.LYRICS, "Oh Twilight");
        exampleSong.setField(SongFieldKey.MEDIA, "Vinyl");
        exampleSong.setField(SongFieldKey.MIXER, "Danile Lanois");
        exampleSong.setField(SongFieldKey.MOOD, "Ambient");
        // Each mood score gets a distinct two-digit value ending in 1, from 21 to 91, so two mood
        // keys in one mask never render the same text.
        exampleSong.setField(SongFieldKey.MOOD_AGGRESSIVE, "21");
        exampleSong.setField(SongFieldKey.MOOD_AROUSAL, "91");
        exampleSong.setField(SongFieldKey.MOOD_DANCEABILITY, "61");
        exampleSong.setField(SongFieldKey.MOOD_HAPPY, "51");
        exampleSong.setField(SongFieldKey.MOOD_PARTY, "71");
        exampleSong.setField(SongFieldKey.MOOD_RELAXED, "31");
        exampleSong.setField(SongFieldKey.MOOD_SAD, "41");
        exampleSong.setField(SongFieldKey.MOOD_VALENCE, "81");
        exampleSong.setField(SongFieldKey.MOVEMENT, "movement");
        // Movement number and total are zero-padded strings, "01" and "02", so a preview shows
        // them with the leading zero exactly as stored.
        exampleSong.setField(SongFieldKey.MOVEMENT_NO, "01");
        exampleSong.setField(SongFieldKey.MOVEMENT_TOTAL, "02");
        // The MusicBrainz identifier keys hold fixed identifier-shaped strings, and some keys
        // share the same string.
        exampleSong.setField(SongFieldKey.MUSICBRAINZ_ARTIST_ID, "00fd6bfa-71f2-47f5-b1a2-88e928f1e08f");
        exampleSong.setField(SongFieldKey.MUSICBRAINZ_DISC_ID, " PTQ8zZlSd9B2Tq_2Dqqa7oqY73k-");
        exampleSong.setField(SongFieldKey.MUSICBRAINZ_ORIGINAL_RELEASE_ID, "b0a29170-7994-4569-9028-3dc6de2cb9b7");
        exampleSong.setField(SongFieldKey.MUSICBRAINZ_RECORDING_ID, "00fd6bfa-71f2-47f5-b1a2-88e928f1e08f");
        exampleSong.setField(SongFieldKey.MUSICBRAINZ_RELEASEARTIST_ID, "b0a29170-7994-4569-4455-3dc6de2cb9b7");
        exampleSong.setField(SongFieldKey.MUSICBRAINZ_RELEASE_COUNTRY, "GB");
        exampleSong.setField(SongFieldKey.MUSICBRAINZ_RELEASE_GROUP_ID, "00fd6bfa-71f2-47f5-b1a2-88e928f1e08f");
        exampleSong.setField(SongFieldKey.MUSICBRAINZ_RELEASE_ID, "0af78501-5647-4c18-9a0d-66ac8789e13b");
        exampleSong.setField(SongFieldKey.MUSICBRAINZ_RELEASE_STATUS, "Official");
        exampleSong.setField(SongFieldKey.MUSICBRAINZ_RELEASE_TYPE, "Album");
        exampleSong.setField(SongFieldKey.MUSICBRAINZ_WORK_ID, "20205a3f-7cc6-4a5a-9263-6706d2bbc9a8");
        exampleSong.setField(SongFieldKey.MUSICBRAINZ_WORK, "workName");
        // The six work hierarchy levels are set in three parallel groups, an identifier, a name
        // and a type for each level from 1 to 6, so a mask can use any level with all three of its
        // parts present.
        exampleSong.setField(SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL1_ID, "20205a3f-7cc6-4a5a-9263-6706d2bbc9a8");
        exampleSong.setField(SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL2_ID, "30205a3f-7cc6-4a5a-9263-6706d2bbc9a8");
        exampleSong.setField(SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL3_ID, "40205a3f-7cc6-4a5a-9263-6706d2bbc9a8");
        exampleSong.setField(SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL4_ID, "50205a3f-7cc6-4a5a-9263-6706d2bbc9a8");
        exampleSong.setField(SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL5_ID, "60205a3f-7cc6-4a5a-9263-6706d2bbc9a8");
        exampleSong.setField(SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL6_ID, "70205a3f-7cc6-4a5a-9263-6706d2bbc9a8");
        exampleSong.setField(SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL1, "workPart1");
        exampleSong.setField(SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL2, "workPart2");
        exampleSong.setField(SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL3, "workPart3");
        exampleSong.setField(SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL4, "workPart4");
        exampleSong.setField(SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL5, "workPart5");
        exampleSong.setField(SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL6, "workPart6");
        // The level types are offset by one from the level numbers: level 1 is "Song", and levels
        // 2 to 6 run from "WorkType1" to "WorkType5".
        exampleSong.setField(SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL1_TYPE, "Song");
        exampleSong.setField(SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL2_TYPE, "WorkType1");
        exampleSong.setField(SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL3_TYPE, "WorkType2");
        exampleSong.setField(SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL4_TYPE, "WorkType3");
        exampleSong.setField(SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL5_TYPE, "WorkType4");
        exampleSong.setField(SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL6_TYPE, "WorkType5");
        exampleSong.setField(SongFieldKey.OCCASION, "Party");
        exampleSong.setField(SongFieldKey.OPUS, "Op. 1");
        exampleSong.setField(SongFieldKey.ORCHESTRA, "The Edge");
        exampleSong.setField(SongFieldKey.ORIGINAL_FILENAME, "u2-twilight");
        exampleSong.setField(SongFieldKey.ORIGINAL_YEAR, "1979");
        exampleSong.setField(SongFieldKey.PART, "Part");
        exampleSong.setField(SongFieldKey.PARTNUMBER, "IV");
        exampleSong.setField(SongFieldKey.PERFORMER, "The Edge (guitar)");
        exampleSong.setField(SongFieldKey.PRODUCER, "Steve Lillywhite");
        exampleSong.setField(SongFieldKey.QUALITY, "high");
        exampleSong.setField(SongFieldKey.RANKING, "Ranking");
        exampleSong.setField(SongFieldKey.RATING, "5");
        exampleSong.setField(SongFieldKey.RECORD_LABEL, "Island Records");
        exampleSong.setField(SongFieldKey.REMIXER, "Steve Lillywhite");
        exampleSong.setField(SongFieldKey.SCRIPT, "Latin");
        // The SONGKONG_ID key is given an identifier-shaped string in the same pattern as the
        // MusicBrainz keys.
        exampleSong.setField(SongFieldKey.SONGKONG_ID, "7873433f-7cc6-3b5a-9263-6706d2bbc9a8");
        exampleSong.setField(SongFieldKey.TAGS, "Rock");
        exampleSong.setField(SongFieldKey.TEMPO, "fast");
        exampleSong.setField(SongFieldKey.TIMBRE, "85");
        exampleSong.setField(SongFieldKey.TITLE, "Twilight");
        exampleSong.setField(SongFieldKey.TITLE_SORT, "Twilight");
        exampleSong.setField(SongFieldKey.TONALITY, "95");
        // TRACK is "2" and TRACK_TOTAL is "11", which gives the preview a track number that
        // differs from its total.
        exampleSong.setField(SongFieldKey.TRACK, "2");
        exampleSong.setField(SongFieldKey.TRACK_TOTAL, "11");
        exampleSong.setField(SongFieldKey.WORK, "TwilightWork");
        exampleSong.setField(SongFieldKey.YEAR, "1980");
        // The caller receives the filled Song with every key set above.
        return exampleSong;
    }
}
