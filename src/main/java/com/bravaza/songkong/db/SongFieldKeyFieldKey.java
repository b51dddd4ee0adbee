/*
 * Translates between the tag library's FieldKey enum and the application's SongFieldKey enum, in
 * both directions. A static initializer fills one EnumMap from FieldKey to SongFieldKey entry by
 * entry. It then builds the opposite map by walking the first, so that with no repeated song key
 * the second holds the same pairs reversed. The lookup methods only read these maps after class
 * initialization, and the two single-key lookups return null for a key that has no pair. Most
 * pairs share a constant name but several do not, so converting by constant name cannot replace
 * these tables.
 */
package com.bravaza.songkong.db;

import com.bravaza.songlayer.SongFieldKey;

import java.util.EnumMap;
import java.util.Map;

import org.jaudiotagger.tag.FieldKey;

/**
 * All state and methods are static, so callers use the class without creating an instance.
 */
public class SongFieldKeyFieldKey
{
    /**
     * Forward table keyed by the tag library's FieldKey. It is the one place pairs are entered,
     * and the reverse table is derived from it. A FieldKey with no entry here has no song field,
     * and looking it up returns null.
     */
    private static final EnumMap<FieldKey, SongFieldKey> tagFieldToSongField = new EnumMap<FieldKey, SongFieldKey>(FieldKey.class);
    /**
     * Reverse table, empty until the loop at the end of the static block copies every forward pair
     * into it with key and value swapped. EnumMap keeps its keys in SongFieldKey declaration order
     * whatever the insertion order.
     */
    private static final EnumMap<SongFieldKey, FieldKey> songFieldToTagField = new EnumMap<>(SongFieldKey.class);

    /**
     * Runs once, when the class is first initialized, so every lookup sees both tables fully
     * filled. Order matters here: all forward puts must come before the copy loop. A put placed
     * after the loop would reach the forward table only, and the reverse lookup would return null
     * for that song field.
     */
    static
    {
        // Most entries pair constants of the same name; pairs whose names differ carry their own
        // notes below. Each FieldKey appears once, because a second put for the same key would
        // silently replace the first pair.
        tagFieldToSongField.put(FieldKey.ACOUSTID_FINGERPRINT, SongFieldKey.ACOUSTID_FINGERPRINT);
        tagFieldToSongField.put(FieldKey.ACOUSTID_ID, SongFieldKey.ACOUSTID_ID);
        tagFieldToSongField.put(FieldKey.ALBUM, SongFieldKey.ALBUM);
        tagFieldToSongField.put(FieldKey.ALBUM_ARTIST, SongFieldKey.ALBUM_ARTIST);
        tagFieldToSongField.put(FieldKey.ALBUM_ARTIST_SORT, SongFieldKey.ALBUM_ARTIST_SORT);
        tagFieldToSongField.put(FieldKey.ALBUM_SORT, SongFieldKey.ALBUM_SORT);
        tagFieldToSongField.put(FieldKey.AMAZON_ID, SongFieldKey.AMAZON_ID);
        tagFieldToSongField.put(FieldKey.ARRANGER, SongFieldKey.ARRANGER);
        tagFieldToSongField.put(FieldKey.ARRANGER_SORT, SongFieldKey.ARRANGER_SORT);
        tagFieldToSongField.put(FieldKey.ARTIST, SongFieldKey.ARTIST);
        tagFieldToSongField.put(FieldKey.ARTIST_SORT, SongFieldKey.ARTIST_SORT);
        tagFieldToSongField.put(FieldKey.ALBUM_ARTISTS, SongFieldKey.ALBUM_ARTISTS);
        tagFieldToSongField.put(FieldKey.ALBUM_ARTISTS_SORT, SongFieldKey.ALBUM_ARTISTS_SORT);
        tagFieldToSongField.put(FieldKey.ALBUM_COMPOSER, SongFieldKey.ALBUM_COMPOSER);
        tagFieldToSongField.put(FieldKey.ALBUM_COMPOSER_SORT, SongFieldKey.ALBUM_COMPOSER_SORT);
        tagFieldToSongField.put(FieldKey.ALBUM_YEAR, SongFieldKey.ALBUM_YEAR);
        tagFieldToSongField.put(FieldKey.ARTISTS, SongFieldKey.ARTISTS);
        tagFieldToSongField.put(FieldKey.ARTISTS_SORT, SongFieldKey.ARTISTS_SORT);
        tagFieldToSongField.put(FieldKey.AUDIO_ENGINEER, SongFieldKey.AUDIO_ENGINEER);
        tagFieldToSongField.put(FieldKey.AUDIO_ENGINEER_SORT, SongFieldKey.AUDIO_ENGINEER_SORT);
        tagFieldToSongField.put(FieldKey.BALANCE_ENGINEER, SongFieldKey.BALANCE_ENGINEER);
        tagFieldToSongField.put(FieldKey.BALANCE_ENGINEER_SORT, SongFieldKey.BALANCE_ENGINEER_SORT);
        tagFieldToSongField.put(FieldKey.BARCODE, SongFieldKey.BARCODE);
        tagFieldToSongField.put(FieldKey.BPM, SongFieldKey.BPM);
        tagFieldToSongField.put(FieldKey.CATALOG_NO, SongFieldKey.CATALOG_NO);
        tagFieldToSongField.put(FieldKey.CHOIR, SongFieldKey.CHOIR);
        tagFieldToSongField.put(FieldKey.CHOIR_SORT, SongFieldKey.CHOIR_SORT);
        tagFieldToSongField.put(FieldKey.CLASSICAL_CATALOG, SongFieldKey.CLASSICAL_CATALOG);
        tagFieldToSongField.put(FieldKey.CLASSICAL_NICKNAME, SongFieldKey.CLASSICAL_NICKNAME);
        tagFieldToSongField.put(FieldKey.COMMENT, SongFieldKey.COMMENT);
        tagFieldToSongField.put(FieldKey.COMPOSER, SongFieldKey.COMPOSER);
        tagFieldToSongField.put(FieldKey.COMPOSER_SORT, SongFieldKey.COMPOSER_SORT);
        tagFieldToSongField.put(FieldKey.CONDUCTOR, SongFieldKey.CONDUCTOR);
        tagFieldToSongField.put(FieldKey.CONDUCTOR_SORT, SongFieldKey.CONDUCTOR_SORT);
        tagFieldToSongField.put(FieldKey.COUNTRY, SongFieldKey.COUNTRY);
        tagFieldToSongField.put(FieldKey.CREDITS, SongFieldKey.CREDITS);
        tagFieldToSongField.put(FieldKey.CUSTOM1, SongFieldKey.CUSTOM1);
        tagFieldToSongField.put(FieldKey.CUSTOM2, SongFieldKey.CUSTOM2);
        tagFieldToSongField.put(FieldKey.CUSTOM3, SongFieldKey.CUSTOM3);
        tagFieldToSongField.put(FieldKey.CUSTOM4, SongFieldKey.CUSTOM4);
        tagFieldToSongField.put(FieldKey.CUSTOM5, SongFieldKey.CUSTOM5);
        tagFieldToSongField.put(FieldKey.DISC_NO, SongFieldKey.DISC_NO);
        tagFieldToSongField.put(FieldKey.DISC_SUBTITLE, SongFieldKey.DISC_SUBTITLE);
        tagFieldToSongField.put(FieldKey.DISC_TOTAL, SongFieldKey.DISC_TOTAL);
        tagFieldToSongField.put(FieldKey.DJMIXER, SongFieldKey.DJMIXER);
        tagFieldToSongField.put(FieldKey.DJMIXER_SORT, SongFieldKey.DJMIXER_SORT);
        tagFieldToSongField.put(FieldKey.ENCODER, SongFieldKey.ENCODER);
        tagFieldToSongField.put(FieldKey.ENGINEER, SongFieldKey.ENGINEER);
        tagFieldToSongField.put(FieldKey.ENGINEER_SORT, SongFieldKey.ENGINEER_SORT);
        tagFieldToSongField.put(FieldKey.ENSEMBLE, SongFieldKey.ENSEMBLE);
        tagFieldToSongField.put(FieldKey.ENSEMBLE_SORT, SongFieldKey.ENSEMBLE_SORT);
        tagFieldToSongField.put(FieldKey.FBPM, SongFieldKey.FBPM);
        tagFieldToSongField.put(FieldKey.GENRE, SongFieldKey.GENRE);
        // Names differ: the tag library's GROUP maps to MINIM_SERVER_GROUP, not to GROUPING, which
        // has its own pair on the next line. So getSongFieldKeyFromFieldKey(FieldKey.GROUP) gives
        // MINIM_SERVER_GROUP, and getFieldKeyFromSongFieldKey(SongFieldKey.GROUPING) gives
        // FieldKey.GROUPING.
        tagFieldToSongField.put(FieldKey.GROUP, SongFieldKey.MINIM_SERVER_GROUP);
        tagFieldToSongField.put(FieldKey.GROUPING, SongFieldKey.GROUPING);
        tagFieldToSongField.put(FieldKey.INSTRUMENT, SongFieldKey.INSTRUMENT);
        // Names differ by an underscore only: INVOLVEDPEOPLE pairs with INVOLVED_PEOPLE, so
        // converting by constant name would fail here.
        tagFieldToSongField.put(FieldKey.INVOLVEDPEOPLE, SongFieldKey.INVOLVED_PEOPLE);
        tagFieldToSongField.put(FieldKey.ISRC, SongFieldKey.ISRC);
        tagFieldToSongField.put(FieldKey.IS_COMPILATION, SongFieldKey.IS_COMPILATION);
        tagFieldToSongField.put(FieldKey.IS_CLASSICAL, SongFieldKey.IS_CLASSICAL);
        tagFieldToSongField.put(FieldKey.IS_GREATEST_HITS, SongFieldKey.IS_GREATEST_HITS);
        tagFieldToSongField.put(FieldKey.IS_HD, SongFieldKey.IS_HD);
        tagFieldToSongField.put(FieldKey.IS_LIVE, SongFieldKey.IS_LIVE);
        tagFieldToSongField.put(FieldKey.IS_SOUNDTRACK, SongFieldKey.IS_SOUNDTRACK);
        tagFieldToSongField.put(FieldKey.KEY, SongFieldKey.KEY);
        tagFieldToSongField.put(FieldKey.LANGUAGE, SongFieldKey.LANGUAGE);
        tagFieldToSongField.put(FieldKey.LYRICIST, SongFieldKey.LYRICIST);
        tagFieldToSongField.put(FieldKey.LYRICIST_SORT, SongFieldKey.LYRICIST_SORT);
        tagFieldToSongField.put(FieldKey.LYRICS, SongFieldKey.LYRICS);
        tagFieldToSongField.put(FieldKey.MASTERING, SongFieldKey.MASTERING);
        tagFieldToSongField.put(FieldKey.MASTERING_SORT, SongFieldKey.MASTERING_SORT);
        tagFieldToSongField.put(FieldKey.MEDIA, SongFieldKey.MEDIA);
        tagFieldToSongField.put(FieldKey.MIXER, SongFieldKey.MIXER);
        tagFieldToSongField.put(FieldKey.MIXER_SORT, SongFieldKey.MIXER_SORT);
        tagFieldToSongField.put(FieldKey.MOOD, SongFieldKey.MOOD);
        // Three mood keys drop their MOOD_ prefix on the song side. MOOD_ACOUSTIC becomes ACOUSTIC
        // here, and MOOD_ELECTRONIC and MOOD_INSTRUMENTAL below do the same. The other mood keys
        // keep the prefix.
        tagFieldToSongField.put(FieldKey.MOOD_ACOUSTIC, SongFieldKey.ACOUSTIC);
        tagFieldToSongField.put(FieldKey.MOOD_AGGRESSIVE, SongFieldKey.MOOD_AGGRESSIVE);
        tagFieldToSongField.put(FieldKey.MOOD_AROUSAL, SongFieldKey.MOOD_AROUSAL);
        tagFieldToSongField.put(FieldKey.MOOD_DANCEABILITY, SongFieldKey.MOOD_DANCEABILITY);
        tagFieldToSongField.put(FieldKey.MOOD_ELECTRONIC, SongFieldKey.ELECTRONIC);
        tagFieldToSongField.put(FieldKey.MOOD_HAPPY, SongFieldKey.MOOD_HAPPY);
        tagFieldToSongField.put(FieldKey.MOOD_INSTRUMENTAL, SongFieldKey.INSTRUMENTAL);
        tagFieldToSongField.put(FieldKey.MOOD_PARTY, SongFieldKey.MOOD_PARTY);
        tagFieldToSongField.put(FieldKey.MOOD_RELAXED, SongFieldKey.MOOD_RELAXED);
        tagFieldToSongField.put(FieldKey.MOOD_SAD, SongFieldKey.MOOD_SAD);
        tagFieldToSongField.put(FieldKey.MOOD_VALENCE, SongFieldKey.MOOD_VALENCE);
        tagFieldToSongField.put(FieldKey.MOVEMENT, SongFieldKey.MOVEMENT);
        tagFieldToSongField.put(FieldKey.MOVEMENT_NO, SongFieldKey.MOVEMENT_NO);
        tagFieldToSongField.put(FieldKey.MOVEMENT_TOTAL, SongFieldKey.MOVEMENT_TOTAL);
        // Where the tag library glues ID onto the name, the song side splits it with an
        // underscore: ARTISTID here, and the RELEASEARTISTID and RELEASEID pairs below.
        tagFieldToSongField.put(FieldKey.MUSICBRAINZ_ARTISTID, SongFieldKey.MUSICBRAINZ_ARTIST_ID);
        tagFieldToSongField.put(FieldKey.MUSICBRAINZ_DISC_ID, SongFieldKey.MUSICBRAINZ_DISC_ID);
        tagFieldToSongField.put(FieldKey.MUSICBRAINZ_ORIGINAL_RELEASE_ID, SongFieldKey.MUSICBRAINZ_ORIGINAL_RELEASE_ID);
        tagFieldToSongField.put(FieldKey.MUSICBRAINZ_RECORDING_WORK, SongFieldKey.MUSICBRAINZ_RECORDING_WORK);
        tagFieldToSongField.put(FieldKey.MUSICBRAINZ_RECORDING_WORK_ID, SongFieldKey.MUSICBRAINZ_RECORDING_WORK_ID);
        tagFieldToSongField.put(FieldKey.MUSICBRAINZ_RELEASEARTISTID, SongFieldKey.MUSICBRAINZ_RELEASEARTIST_ID);
        tagFieldToSongField.put(FieldKey.MUSICBRAINZ_RELEASEID, SongFieldKey.MUSICBRAINZ_RELEASE_ID);
        tagFieldToSongField.put(FieldKey.MUSICBRAINZ_RELEASE_COUNTRY, SongFieldKey.MUSICBRAINZ_RELEASE_COUNTRY);
        tagFieldToSongField.put(FieldKey.MUSICBRAINZ_RELEASE_GROUP_ID, SongFieldKey.MUSICBRAINZ_RELEASE_GROUP_ID);
        tagFieldToSongField.put(FieldKey.MUSICBRAINZ_RELEASE_STATUS, SongFieldKey.MUSICBRAINZ_RELEASE_STATUS);
        tagFieldToSongField.put(FieldKey.MUSICBRAINZ_RELEASE_TRACK_ID, SongFieldKey.MUSICBRAINZ_RELEASE_TRACK_ID);
        tagFieldToSongField.put(FieldKey.MUSICBRAINZ_RELEASE_TYPE, SongFieldKey.MUSICBRAINZ_RELEASE_TYPE);
        // Names differ in meaning, not just spelling: the tag library's MUSICBRAINZ_TRACK_ID pairs
        // with MUSICBRAINZ_RECORDING_ID, while MUSICBRAINZ_RELEASE_TRACK_ID above keeps its own
        // name.
        tagFieldToSongField.put(FieldKey.MUSICBRAINZ_TRACK_ID, SongFieldKey.MUSICBRAINZ_RECORDING_ID);
        tagFieldToSongField.put(FieldKey.MUSICBRAINZ_WORK, SongFieldKey.MUSICBRAINZ_WORK);
        tagFieldToSongField.put(FieldKey.MUSICBRAINZ_WORK_ID, SongFieldKey.MUSICBRAINZ_WORK_ID);
        // Six levels follow, each as a triple of name, ID and type. The tag side says PART_LEVEL
        // and the song side says PARTOF_LEVEL, and level n of one pairs with level n of the other.
        tagFieldToSongField.put(FieldKey.MUSICBRAINZ_WORK_PART_LEVEL1, SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL1);
        tagFieldToSongField.put(FieldKey.MUSICBRAINZ_WORK_PART_LEVEL1_ID, SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL1_ID);
        tagFieldToSongField.put(FieldKey.MUSICBRAINZ_WORK_PART_LEVEL1_TYPE, SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL1_TYPE);

        tagFieldToSongField.put(FieldKey.MUSICBRAINZ_WORK_PART_LEVEL2, SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL2);
        tagFieldToSongField.put(FieldKey.MUSICBRAINZ_WORK_PART_LEVEL2_ID, SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL2_ID);
        tagFieldToSongField.put(FieldKey.MUSICBRAINZ_WORK_PART_LEVEL2_TYPE, SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL2_TYPE);

        tagFieldToSongField.put(FieldKey.MUSICBRAINZ_WORK_PART_LEVEL3, SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL3);
        tagFieldToSongField.put(FieldKey.MUSICBRAINZ_WORK_PART_LEVEL3_ID, SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL3_ID);
        tagFieldToSongField.put(FieldKey.MUSICBRAINZ_WORK_PART_LEVEL3_TYPE, SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL3_TYPE);

        tagFieldToSongField.put(FieldKey.MUSICBRAINZ_WORK_PART_LEVEL4, SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL4);
        tagFieldToSongField.put(FieldKey.MUSICBRAINZ_WORK_PART_LEVEL4_ID, SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL4_ID);
        tagFieldToSongField.put(FieldKey.MUSICBRAINZ_WORK_PART_LEVEL4_TYPE, SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL4_TYPE);

        tagFieldToSongField.put(FieldKey.MUSICBRAINZ_WORK_PART_LEVEL5, SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL5);
        tagFieldToSongField.put(FieldKey.MUSICBRAINZ_WORK_PART_LEVEL5_ID, SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL5_ID);
        tagFieldToSongField.put(FieldKey.MUSICBRAINZ_WORK_PART_LEVEL5_TYPE, SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL5_TYPE);

        tagFieldToSongField.put(FieldKey.MUSICBRAINZ_WORK_PART_LEVEL6, SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL6);
        tagFieldToSongField.put(FieldKey.MUSICBRAINZ_WORK_PART_LEVEL6_ID, SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL6_ID);
        tagFieldToSongField.put(FieldKey.MUSICBRAINZ_WORK_PART_LEVEL6_TYPE, SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL6_TYPE);
        tagFieldToSongField.put(FieldKey.MUSICIP_ID, SongFieldKey.MUSICIP_ID);
        tagFieldToSongField.put(FieldKey.OCCASION, SongFieldKey.OCCASION);
        tagFieldToSongField.put(FieldKey.OPUS, SongFieldKey.OPUS);
        tagFieldToSongField.put(FieldKey.ORCHESTRA, SongFieldKey.ORCHESTRA);
        tagFieldToSongField.put(FieldKey.ORCHESTRA_SORT, SongFieldKey.ORCHESTRA_SORT);
        tagFieldToSongField.put(FieldKey.ORIGINAL_ALBUM, SongFieldKey.ORIGINAL_ALBUM);
        // Names differ: ORIGINALRELEASEDATE pairs with ORIGINAL_ALBUM_YEAR, while ORIGINAL_YEAR
        // below keeps a separate pair of its own.
        tagFieldToSongField.put(FieldKey.ORIGINALRELEASEDATE, SongFieldKey.ORIGINAL_ALBUM_YEAR);
        tagFieldToSongField.put(FieldKey.ORIGINAL_ARTIST, SongFieldKey.ORIGINAL_ARTIST);
        tagFieldToSongField.put(FieldKey.ORIGINAL_LYRICIST, SongFieldKey.ORIGINAL_LYRICIST);
        tagFieldToSongField.put(FieldKey.ORIGINAL_YEAR, SongFieldKey.ORIGINAL_YEAR);
        tagFieldToSongField.put(FieldKey.OVERALL_WORK, SongFieldKey.OVERALL_WORK);
        tagFieldToSongField.put(FieldKey.PART, SongFieldKey.PART);
        // PART_NUMBER pairs with PARTNUMBER, so here the song side drops an underscore instead of
        // adding one.
        tagFieldToSongField.put(FieldKey.PART_NUMBER, SongFieldKey.PARTNUMBER);
        tagFieldToSongField.put(FieldKey.PART_TYPE, SongFieldKey.PART_TYPE);
        tagFieldToSongField.put(FieldKey.PERFORMER, SongFieldKey.PERFORMER);
        tagFieldToSongField.put(FieldKey.PERFORMER_NAME, SongFieldKey.PERFORMER_NAME);
        tagFieldToSongField.put(FieldKey.PERFORMER_NAME_SORT, SongFieldKey.PERFORMER_NAME_SORT);
        tagFieldToSongField.put(FieldKey.PERIOD, SongFieldKey.PERIOD);
        tagFieldToSongField.put(FieldKey.PRODUCER, SongFieldKey.PRODUCER);
        tagFieldToSongField.put(FieldKey.PRODUCER_SORT, SongFieldKey.PRODUCER_SORT);
        tagFieldToSongField.put(FieldKey.QUALITY, SongFieldKey.QUALITY);
        tagFieldToSongField.put(FieldKey.RANKING, SongFieldKey.RANKING);
        tagFieldToSongField.put(FieldKey.RATING, SongFieldKey.RATING);
        tagFieldToSongField.put(FieldKey.RECORD_LABEL, SongFieldKey.RECORD_LABEL);
        tagFieldToSongField.put(FieldKey.RECORDING_ENGINEER, SongFieldKey.RECORDING_ENGINEER);
        tagFieldToSongField.put(FieldKey.RECORDING_ENGINEER_SORT, SongFieldKey.RECORDING_ENGINEER_SORT);
        // The recording date and location keys gain underscores on the song side, as
        // RECORDINGSTARTDATE becomes RECORDING_START_DATE.
        tagFieldToSongField.put(FieldKey.RECORDINGSTARTDATE, SongFieldKey.RECORDING_START_DATE);
        tagFieldToSongField.put(FieldKey.RECORDINGENDDATE, SongFieldKey.RECORDING_END_DATE);
        tagFieldToSongField.put(FieldKey.RECORDINGLOCATION, SongFieldKey.RECORDING_LOCATION);
        tagFieldToSongField.put(FieldKey.REMIXER, SongFieldKey.REMIXER);
        // ROONALBUMTAG and ROONTRACKTAG likewise gain underscores, becoming ROON_ALBUM_TAG and
        // ROON_TRACK_TAG.
        tagFieldToSongField.put(FieldKey.ROONALBUMTAG, SongFieldKey.ROON_ALBUM_TAG);
        tagFieldToSongField.put(FieldKey.ROONTRACKTAG, SongFieldKey.ROON_TRACK_TAG);
        tagFieldToSongField.put(FieldKey.SCRIPT, SongFieldKey.SCRIPT);
        tagFieldToSongField.put(FieldKey.SECTION, SongFieldKey.SECTION);
        tagFieldToSongField.put(FieldKey.SONGKONG_ID, SongFieldKey.SONGKONG_ID);
        tagFieldToSongField.put(FieldKey.SOUND_ENGINEER, SongFieldKey.SOUND_ENGINEER);
        tagFieldToSongField.put(FieldKey.SOUND_ENGINEER_SORT, SongFieldKey.SOUND_ENGINEER_SORT);
        tagFieldToSongField.put(FieldKey.SINGLE_DISC_TRACK_NO, SongFieldKey.SINGLE_DISC_TRACK_NO);
        tagFieldToSongField.put(FieldKey.SUBTITLE, SongFieldKey.SUBTITLE);
        tagFieldToSongField.put(FieldKey.TAGS, SongFieldKey.TAGS);
        tagFieldToSongField.put(FieldKey.TEMPO, SongFieldKey.TEMPO);
        tagFieldToSongField.put(FieldKey.TIMBRE, SongFieldKey.TIMBRE);
        tagFieldToSongField.put(FieldKey.TITLE, SongFieldKey.TITLE);
        tagFieldToSongField.put(FieldKey.TITLE_SORT, SongFieldKey.TITLE_SORT);
        tagFieldToSongField.put(FieldKey.TONALITY, SongFieldKey.TONALITY);
        tagFieldToSongField.put(FieldKey.TRACK, SongFieldKey.TRACK);
        tagFieldToSongField.put(FieldKey.TRACK_TOTAL, SongFieldKey.TRACK_TOTAL);
        tagFieldToSongField.put(FieldKey.URL_BANDCAMP_ARTIST_SITE, SongFieldKey.URL_BANDCAMP_ARTIST_SITE);
        tagFieldToSongField.put(FieldKey.URL_BANDCAMP_RELEASE_SITE, SongFieldKey.URL_BANDCAMP_RELEASE_SITE);
        tagFieldToSongField.put(FieldKey.URL_DISCOGS_ARTIST_SITE, SongFieldKey.URL_DISCOGS_ARTIST_SITE);
        tagFieldToSongField.put(FieldKey.URL_DISCOGS_RELEASE_SITE, SongFieldKey.URL_DISCOGS_RELEASE_SITE);
        tagFieldToSongField.put(FieldKey.URL_LYRICS_SITE, SongFieldKey.URL_LYRICS_SITE);
        tagFieldToSongField.put(FieldKey.URL_OFFICIAL_ARTIST_SITE, SongFieldKey.URL_OFFICIAL_ARTIST_SITE);
        tagFieldToSongField.put(FieldKey.URL_OFFICIAL_RELEASE_SITE, SongFieldKey.URL_OFFICIAL_RELEASE_SITE);
        tagFieldToSongField.put(FieldKey.URL_WIKIPEDIA_ARTIST_SITE, SongFieldKey.URL_WIKIPEDIA_ARTIST_SITE);
        tagFieldToSongField.put(FieldKey.URL_WIKIPEDIA_RELEASE_SITE, SongFieldKey.URL_WIKIPEDIA_RELEASE_SITE);
        // Names differ: the tag library's VERSION pairs with ALBUM_VERSION. This is the last
        // forward put, and the copy loop must stay after it.
        tagFieldToSongField.put(FieldKey.VERSION, SongFieldKey.ALBUM_VERSION);
        tagFieldToSongField.put(FieldKey.WORK, SongFieldKey.WORK);
        tagFieldToSongField.put(FieldKey.WORK_TYPE, SongFieldKey.WORK_TYPE);
        tagFieldToSongField.put(FieldKey.YEAR, SongFieldKey.YEAR);

        // Walks the forward table in FieldKey declaration order, which is the order EnumMap
        // iterates in. If two FieldKeys were ever paired with the same SongFieldKey, the later one
        // in that order would overwrite the earlier, and the reverse lookup would return only that
        // one. With the pairs above, each song key occurs once, so no pair is lost.
        for (Map.Entry<FieldKey, SongFieldKey> next : tagFieldToSongField.entrySet())
        {
            // Swaps key and value; for example, the GROUP to MINIM_SERVER_GROUP pair becomes
            // MINIM_SERVER_GROUP to GROUP.
            songFieldToTagField.put(next.getValue(), next.getKey());
        }
    }

    /**
     * Returns the reverse table itself rather than a copy. A caller that puts or removes entries
     * changes what getFieldKeyFromSongFieldKey answers afterwards, and the change is not mirrored
     * in the forward table. Iterating it yields song keys in SongFieldKey declaration order.
     */
    public static EnumMap<SongFieldKey,FieldKey> getSongFieldKeyFieldKeyMap()
    {
        return songFieldToTagField;
    }
    /**
     * Reads the forward table directly. Returns null for a FieldKey with no pair, and also for a
     * null argument, because EnumMap.get answers null for a null key instead of throwing. Example:
     * FieldKey.VERSION gives SongFieldKey.ALBUM_VERSION.
     */
    public static SongFieldKey getSongFieldKeyFromFieldKey(FieldKey fieldKey)
    {
        return tagFieldToSongField.get(fieldKey);
    }

    /**
     * Reads the reverse table, so it answers only for song fields paired in the static block and
     * returns null otherwise, including for null. Example: SongFieldKey.MUSICBRAINZ_RECORDING_ID
     * gives FieldKey.MUSICBRAINZ_TRACK_ID, the reverse of the forward rename.
     */
    public static FieldKey getFieldKeyFromSongFieldKey(SongFieldKey songFieldKey)
    {
        return songFieldToTagField.get(songFieldKey);
    }
}
