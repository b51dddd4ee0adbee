/*
 * Defines the catalogue of song metadata fields the program knows about. Each constant pairs a
 * SongFieldKey with a display width, a TextLabel whose message is the shown name, an optional
 * script variable name, a set of behaviour flags and a data type. Static blocks that run once at
 * class load derive fixed subsets from those flags: optional, full, involved people and
 * multi-value, plus a hard-coded default completeness set. Static helpers parse a stored
 * preference string of constant names into a list sorted by display name, then render that list as
 * wrapped text, an HTML string or j2html tags. The lookups by display name and by script variable
 * stay empty until setDisplayNameMap and setScriptVarMap are called.
 */
package com.bravaza.songkong.text;

import com.google.common.base.Strings;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.server.bootstrap.BSBadge;
import com.bravaza.songkong.server.bootstrap.BSMargin;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.SongFieldKey;

import j2html.TagCreator;
import j2html.tags.ContainerTag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Serves as both a FieldName and a ScripterFieldName through getName, getScriptVar and
 * isMultiScriptVar. Preference strings store constant names and are resolved with valueOf, so
 * renaming a constant stops saved preferences from resolving. The only exceptions are names mapped
 * explicitly in convertUserPreferenceToList.
 */
public enum SongFieldName implements FieldName, ScripterFieldName
{
    /**
     * Seven-argument form: key, width, isMultiScriptVar, label, scriptVar, isOptional, isReadOnly.
     * For example, ACOUSTIC is MEDIUM width with a single-valued script variable "acoustic". It is
     * optional and editable, so it lands in optionalSet and fullSet with the TEXT type set by the
     * constructor.
     */
    ACOUSTIC (SongFieldKey.ACOUSTIC, FieldWidth.MEDIUM, false, TextLabel.AUDIOTAGNAME_ACOUSTIC, "acoustic", true, false),
    ACOUSTID_FINGERPRINT (SongFieldKey.ACOUSTID_FINGERPRINT, FieldWidth.MEDIUM, false, TextLabel.AUDIOTAGNAME_ACOUSTID_FINGERPRINT, "acoustidfingerprint", false, false),
    ACOUSTID_ID (SongFieldKey.ACOUSTID_ID, FieldWidth.MEDIUM, false, TextLabel.AUDIOTAGNAME_ACOUSTID_ID, "acoustid", false, false),
    ALBUM (SongFieldKey.ALBUM, FieldWidth.LARGE, false, TextLabel.AUDIOTAGNAME_ALBUM, "album", true , false),
    /**
     * Ten-argument form, which adds isInvolvedPeople (false here), isCanSaveAsMultiValue (true)
     * and an explicit TEXT type. Only constants built with this form can have the multi-value
     * flag, and so can appear in fieldAsMultiValueSet.
     */
    ALBUM_ARTIST_SORT (SongFieldKey.ALBUM_ARTIST_SORT,FieldWidth.LARGE, true, TextLabel.ID3TAGNAME_SORT_ALBUM_ARTIST, "albumartistsort", true, false, false, true, SongFieldDataType.TEXT),
    ALBUM_ARTIST (SongFieldKey.ALBUM_ARTIST, FieldWidth.LARGE, true, TextLabel.ID3TAGNAME_ALBUM_ARTIST, "albumartist", true, false, false, true, SongFieldDataType.TEXT),
    ALBUM_SORT (SongFieldKey.ALBUM_SORT, FieldWidth.LARGE, false, TextLabel.AUDIOTAGNAME_SORT_ALBUM,"albumsort" , true, false),
    ALBUM_VERSION (SongFieldKey.ALBUM_VERSION, FieldWidth.SMALL, false, TextLabel.AUDIOTAGNAME_ALBUM_VERSION, "albumversion", true, false),
    ALBUM_ARTISTS_SORT (SongFieldKey.ALBUM_ARTISTS_SORT, FieldWidth.LARGE, true, TextLabel.AUDIOTAGNAME_ALBUM_ARTISTS_SORT, "albumartistssort", true, false),
    ALBUM_ARTISTS (SongFieldKey.ALBUM_ARTISTS, FieldWidth.LARGE, true,TextLabel.AUDIOTAGNAME_ALBUM_ARTISTS,"albumartists" , true, false),
    ALBUM_COMPOSER (SongFieldKey.ALBUM_COMPOSER, FieldWidth.LARGE, true,TextLabel.AUDIOTAGNAME_ALBUM_COMPOSER,"albumcomposer" , true, false),
    ALBUM_YEAR (SongFieldKey.ALBUM_YEAR, FieldWidth.SMALL, false,TextLabel.AUDIOTAGNAME_ALBUM_YEAR,"albumyear" , true, false),
    AMAZON_ID (SongFieldKey.AMAZON_ID, FieldWidth.MEDIUM, false,TextLabel.AUDIOTAGNAME_AMAZON_ID ,"amazonid" , true, false),
    ARRANGER (SongFieldKey.ARRANGER, FieldWidth.MEDIUM, true,TextLabel.AUDIOTAGNAME_ARRANGER, "arranger", true, false),
    ARRANGER_SORT (SongFieldKey.ARRANGER_SORT, FieldWidth.MEDIUM, true, TextLabel.AUDIOTAGNAME_ARRANGER_SORT, "arrangersort", true, false),
    ARTIST (SongFieldKey.ARTIST, FieldWidth.LARGE, true, TextLabel.AUDIOTAGNAME_ARTIST, "artist", true, false, false, true, SongFieldDataType.TEXT),
    ARTIST_SORT (SongFieldKey.ARTIST_SORT, FieldWidth.LARGE, true, TextLabel.AUDIOTAGNAME_SORT_ARTIST, "artistsort", true, false, false, true, SongFieldDataType.TEXT),
    ARTISTS (SongFieldKey.ARTISTS, FieldWidth.LARGE, true, TextLabel.AUDIOTAGNAME_ARTISTS, "artists", true, false),
    ARTISTS_SORT (SongFieldKey.ARTISTS_SORT, FieldWidth.LARGE, true, TextLabel.AUDIOTAGNAME_SORT_ARTISTS, "artistssort", true, false),
    /**
     * The audio properties pass true as the last argument, which marks them read-only. That keeps
     * them out of optionalSet and fullSet even though their isOptional is false anyway.
     */
    AUDIO_BIT_RATE (SongFieldKey.AUDIO_BIT_RATE, FieldWidth.MEDIUM, false,TextLabel.AUDIOTAGNAME_BIT_RATE,"audiobitrate" ,false, true),
    AUDIO_BITS_PER_SAMPLE (SongFieldKey.AUDIO_BITS_PER_SAMPLE, FieldWidth.MEDIUM, false,TextLabel.AUDIOTAGNAME_AUDIO_BITS_PER_SAMPLE,"audiobitspersample" ,false, true),
    AUDIO_ENCODER (SongFieldKey.AUDIO_ENCODER, FieldWidth.MEDIUM, false,TextLabel.AUDIOTAGNAME_AUDIO_ENCODER,"audioencoder" ,false, true),
    AUDIO_FORMAT (SongFieldKey.AUDIO_FORMAT, FieldWidth.MEDIUM, false,TextLabel.AUDIOTAGNAME_AUDIO_FORMAT,"audioformat" ,false, true),
    AUDIO_SAMPLE_RATE (SongFieldKey.AUDIO_SAMPLE_RATE, FieldWidth.MEDIUM, false,TextLabel.AUDIOTAGNAME_SAMPLE_RATE,"audiosamplerate" ,false, true),
    AUDIO_CHANNELS (SongFieldKey.AUDIO_CHANNELS, FieldWidth.MEDIUM, false,TextLabel.AUDIOTAGNAME_CHANNELS,"audiochannels" ,false, true),
    /**
     * The eighth argument true marks an involved-people field and puts it in involvedPeopleSet.
     * Its sort counterpart on the next line uses the seven-argument form, so the flag stays false
     * there and the sort field is excluded.
     */
    AUDIO_ENGINEER (SongFieldKey.AUDIO_ENGINEER, FieldWidth.MEDIUM, true,TextLabel.AUDIOTAGNAME_AUDIO_ENGINEER, "audioengineer", true, false, true),
    AUDIO_ENGINEER_SORT (SongFieldKey.AUDIO_ENGINEER_SORT, FieldWidth.MEDIUM, true,TextLabel.AUDIOTAGNAME_SORT_AUDIO_ENGINEER, "audioengineersort", true, false),
    BALANCE_ENGINEER (SongFieldKey.BALANCE_ENGINEER, FieldWidth.MEDIUM, true,TextLabel.AUDIOTAGNAME_BALANCE_ENGINEER, "balanceengineer", true, false, true),
    BALANCE_ENGINEER_SORT (SongFieldKey.BALANCE_ENGINEER_SORT, FieldWidth.MEDIUM, true,TextLabel.AUDIOTAGNAME_SORT_BALANCE_ENGINEER, "balanceengineersort", true, false),
    BARCODE (SongFieldKey.BARCODE, FieldWidth.SMALL, false,TextLabel.AUDIOTAGNAME_BARCODE ,"barcode" , true, false),
    /**
     * The eight-argument form whose last argument is a SongFieldDataType replaces the default
     * TEXT. Here it makes BPM a SMALL_NUMBER, and the involved-people and multi-value flags stay
     * false.
     */
    BPM (SongFieldKey.BPM, FieldWidth.SMALL, false,TextLabel.AUDIOTAGNAME_BPM, "bpm", true, false, SongFieldDataType.SMALL_NUMBER),
    CATALOG_NO (SongFieldKey.CATALOG_NO, FieldWidth.MEDIUM, true, TextLabel.AUDIOTAGNAME_CATALOG_NO, "catalogno", true, false),
    CHOIR (SongFieldKey.CHOIR, FieldWidth.LARGE, true, TextLabel.AUDIOTAGNAME_CHOIR, "choir", true, false, true),
    CHOIR_SORT (SongFieldKey.CHOIR_SORT, FieldWidth.LARGE, true, TextLabel.AUDIOTAGNAME_CHOIR_SORT, "choirsort", true, false),
    CLASSICAL_CATALOG (SongFieldKey.CLASSICAL_CATALOG, FieldWidth.MEDIUM, true, TextLabel.AUDIOTAGNAME_CLASSICAL_CATALOG, "classicalcatalog", true, false),
    CLASSICAL_NICKNAME (SongFieldKey.CLASSICAL_NICKNAME, FieldWidth.MEDIUM, true, TextLabel.AUDIOTAGNAME_CLASSICAL_NICKNAME, "classicalnickname", true, false),
    COMMENT (SongFieldKey.COMMENT, FieldWidth.MEDIUM, false, TextLabel.AUDIOTAGNAME_COMMENT, "comment", true, false),
    COMPOSER (SongFieldKey.COMPOSER, FieldWidth.LARGE, true, TextLabel.AUDIOTAGNAME_COMPOSER, "composer", true, false),
    COMPOSER_SORT (SongFieldKey.COMPOSER_SORT, FieldWidth.LARGE, true, TextLabel.AUDIOTAGNAME_COMPOSER_SORT, "composersort", true, false),
    CONDUCTOR (SongFieldKey.CONDUCTOR, FieldWidth.LARGE, true, TextLabel.AUDIOTAGNAME_CONDUCTOR, "conductor", true, false),
    CONDUCTOR_SORT (SongFieldKey.CONDUCTOR_SORT, FieldWidth.LARGE, true, TextLabel.AUDIOTAGNAME_CONDUCTOR_SORT, "conductorsort", true, false),
    COUNTRY (SongFieldKey.COUNTRY, FieldWidth.MEDIUM, false, TextLabel.AUDIOTAGNAME_COUNTRY, "country", true, false),
    /**
     * COVER_ART has a null script variable, so setScriptVarMap skips it and findByScriptVar can
     * never return it. It is optional and editable, but optionalSet and fullSet exclude it by
     * identity.
     */
    COVER_ART (SongFieldKey.COVER_ART, FieldWidth.MEDIUM, false,TextLabel.AUDIOTACNAME_COVERART ,null , true, false),
    CREDITS (SongFieldKey.CREDITS, FieldWidth.LARGE, true, TextLabel.AUDIOTAGNAME_CREDITS, "credits", true, false),
    CUSTOM1 (SongFieldKey.CUSTOM1, FieldWidth.MEDIUM, true, TextLabel.AUDIOTAGNAME_CUSTOM1, "custom1", true, false),
    CUSTOM2 (SongFieldKey.CUSTOM2, FieldWidth.MEDIUM, true, TextLabel.AUDIOTAGNAME_CUSTOM2, "custom2", true, false),
    CUSTOM3 (SongFieldKey.CUSTOM3, FieldWidth.MEDIUM, true, TextLabel.AUDIOTAGNAME_CUSTOM3, "custom3", true, false),
    CUSTOM4 (SongFieldKey.CUSTOM4, FieldWidth.MEDIUM, true, TextLabel.AUDIOTAGNAME_CUSTOM4, "custom4", true, false),
    CUSTOM5 (SongFieldKey.CUSTOM5, FieldWidth.MEDIUM, true, TextLabel.AUDIOTAGNAME_CUSTOM5, "custom5", true, false),
    DISC_NO (SongFieldKey.DISC_NO, FieldWidth.SMALL, false,TextLabel.AUDIOTAGNAME_DISCNO ,"discno" , true, false, SongFieldDataType.SMALL_NUMBER),
    DISC_SUBTITLE (SongFieldKey.DISC_SUBTITLE, FieldWidth.LARGE, false,TextLabel.AUDIOTAGNAME_DISC_SUBTITLE,"discsubtitle" , true, false),
    DISC_TOTAL (SongFieldKey.DISC_TOTAL, FieldWidth.SMALL, false,TextLabel.AUDIOTAGNAME_DISC_TOTAL, "disctotal", true, false, SongFieldDataType.SMALL_NUMBER),
    DJMIXER (SongFieldKey.DJMIXER, FieldWidth.MEDIUM, true, TextLabel.AUDIOTAGNAME_DJMIXER, "djmixer", true, false, true),
    DJMIXER_SORT (SongFieldKey.DJMIXER_SORT, FieldWidth.MEDIUM, true,TextLabel.AUDIOTAGNAME_SORT_DJMIXER, "djmixersort", true, false),
    DURATION (SongFieldKey.DURATION, FieldWidth.MEDIUM, false,TextLabel.AUDIOTAGNAME_DURATION ,"duration" ,false, true),
    ELECTRONIC (SongFieldKey.ELECTRONIC, FieldWidth.MEDIUM, false,TextLabel.AUDIOTAGNAME_ELECTRONIC ,"electronic" , true, false),
    ENCODER (SongFieldKey.ENCODER, FieldWidth.MEDIUM, true, TextLabel.AUDIOTAGNAME_ENCODER,"encoder" , true, false),
    ENGINEER (SongFieldKey.ENGINEER, FieldWidth.MEDIUM, true, TextLabel.AUDIOTAGNAME_ENGINEER, "engineer", true, false, true),
    ENGINEER_SORT (SongFieldKey.ENGINEER_SORT, FieldWidth.MEDIUM, true, TextLabel.AUDIOTAGNAME_SORT_ENGINEER, "engineersort", true, false),
    ENSEMBLE (SongFieldKey.ENSEMBLE, FieldWidth.MEDIUM, true, TextLabel.AUDIOTAGNAME_ENSEMBLE, "ensemble", true, false),
    ENSEMBLE_SORT (SongFieldKey.ENSEMBLE_SORT, FieldWidth.MEDIUM, true, TextLabel.AUDIOTAGNAME_ENSEMBLE_SORT, "ensemblesort", true, false),
    /**
     * FBPM is neither optional nor read-only, so it is in fullSet but not in optionalSet.
     */
    FBPM (SongFieldKey.FBPM, FieldWidth.MEDIUM, false, TextLabel.AUDIOTAGNAME_FBPM, "fbpm", false, false),
    /**
     * FILENAME is read-only and has no script variable, so it appears in none of the derived flag
     * sets and not in byScriptVar.
     */
    FILENAME (SongFieldKey.FILENAME, FieldWidth.VERY_LARGE, false,TextLabel.AUDIOTAGNAME_FILENAME ,null ,false, true),
    /**
     * These four constants all wrap SongFieldKey.ORIGINAL_FILENAME and differ only by label and
     * script variable. getSongFieldKey cannot tell them apart, so a reverse lookup from key to
     * constant is not one-to-one.
     */
    ORIGINAL_FILEPATH (SongFieldKey.ORIGINAL_FILENAME, FieldWidth.MEDIUM, false,TextLabel.AUDIOTAGNAME_FILEPATH,"filepath" ,false, true),
    ORIGINAL_BASEFOLDER (SongFieldKey.ORIGINAL_FILENAME, FieldWidth.MEDIUM, false,TextLabel.AUDIOTAGNAME_FILEPATH_BASEFOLDER, "filepath_basefolder", false, true),
    ORIGINAL_SUBFOLDER (SongFieldKey.ORIGINAL_FILENAME, FieldWidth.MEDIUM, false,TextLabel.AUDIOTAGNAME_FILEPATH_SUBFOLDER, "filepath_subfolder", false, true),
    ORIGINAL_FILENAME (SongFieldKey.ORIGINAL_FILENAME, FieldWidth.MEDIUM, false,TextLabel.AUDIOTAGNAME_FILEPATH_FILENAME, "filepath_filename", false, true),
    FILE_SIZE (SongFieldKey.FILE_SIZE, FieldWidth.MEDIUM, false,TextLabel.AUDIOTAGNAME_FILE_SIZE ,"filesize" , false, true),
    FILE_SUFFIX (SongFieldKey.FILE_SUFFIX, FieldWidth.MEDIUM, false,TextLabel.AUDIOTAGNAME_FILE_SUFFIX ,"filesuffix" , false, true),
    GENRE (SongFieldKey.GENRE, FieldWidth.MEDIUM, true, TextLabel.AUDIOTAGNAME_GENRE, "genre", true, false),
    GROUPING (SongFieldKey.GROUPING, FieldWidth.LARGE, true, TextLabel.AUDIOTAGNAME_GROUPING, "grouping", true, false),
    INSTRUMENT (SongFieldKey.INSTRUMENT, FieldWidth.MEDIUM, true,TextLabel.AUDIOTAGNAME_INSTRUMENT,"instrument" ,true , false),
    INSTRUMENTAL (SongFieldKey.INSTRUMENTAL, FieldWidth.MEDIUM, false,TextLabel.AUDIOTAGNAME_INSTRUMENTAL,"instrumental" , true, false),
    INVOLVED_PEOPLE (SongFieldKey.INVOLVED_PEOPLE, FieldWidth.MEDIUM, true,TextLabel.AUDIOTAGNAME_INVOLVEDPEOPLE,"involvedpeople" , true, false),
    ISRC (SongFieldKey.ISRC, FieldWidth.SMALL, false,TextLabel.AUDIOTAGNAME_ISRC,"isrc" , true, false),
    /**
     * The BOOLEAN data type form. IS_CLASSICAL and the other IS_ constants below use it, and the
     * multi-value and involved-people flags stay false.
     */
    IS_CLASSICAL (SongFieldKey.IS_CLASSICAL, FieldWidth.SMALL, false,TextLabel.AUDIOTAGNAME_IS_CLASSICAL, "isclassical", true, false, SongFieldDataType.BOOLEAN),
    IS_COMPILATION (SongFieldKey.IS_COMPILATION, FieldWidth.SMALL, false,TextLabel.AUDIOTAGNAME_IS_COMPILATION, "iscompilation", true, false, SongFieldDataType.BOOLEAN),
    IS_GREATEST_HITS (SongFieldKey.IS_GREATEST_HITS, FieldWidth.SMALL, false,TextLabel.AUDIOTAGNAME_IS_GREATEST_HITS, "isgreatesthits", true, false, SongFieldDataType.BOOLEAN),
    IS_HD (SongFieldKey.IS_HD, FieldWidth.SMALL, false,TextLabel.AUDIOTAGNAME_IS_HD, "ishd", true, false, SongFieldDataType.BOOLEAN),
    IS_LIVE (SongFieldKey.IS_LIVE, FieldWidth.SMALL, false,TextLabel.AUDIOTAGNAME_IS_LIVE, "islive", true, false, SongFieldDataType.BOOLEAN),
    IS_SOUNDTRACK (SongFieldKey.IS_SOUNDTRACK, FieldWidth.SMALL, false,TextLabel.AUDIOTAGNAME_IS_SOUNDTRACK, "issoundtrack", true, false, SongFieldDataType.BOOLEAN),
    KEY (SongFieldKey.KEY, FieldWidth.SMALL, false,TextLabel.AUDIOTAGNAME_KEY,"key" , true, false),
    LANGUAGE (SongFieldKey.LANGUAGE, FieldWidth.MEDIUM, false,TextLabel.AUDIOTAGNAME_LANGUAGE,"language" , true, false),
    LYRICIST (SongFieldKey.LYRICIST, FieldWidth.MEDIUM, true,TextLabel.AUDIOTAGNAME_LYRICIST,"lyricist" , true, false),
    LYRICIST_SORT (SongFieldKey.LYRICIST_SORT, FieldWidth.MEDIUM, true,TextLabel.AUDIOTAGNAME_SORT_LYRICIST, "lyricistsort", true, false),
    LYRICS (SongFieldKey.LYRICS, FieldWidth.MEDIUM, true, TextLabel.AUDIOTAGNAME_LYRICS, "lyrics", true, false),
    MASTERING (SongFieldKey.MASTERING, FieldWidth.MEDIUM, true, TextLabel.AUDIOTAGNAME_MASTERING, "mastering", true, false, true),
    MASTERING_SORT (SongFieldKey.MASTERING_SORT, FieldWidth.MEDIUM,true, TextLabel.AUDIOTAGNAME_SORT_MASTERING, "masteringsort", true, false),
    MEDIA (SongFieldKey.MEDIA, FieldWidth.MEDIUM, true, TextLabel.ID3TAGNAME_MEDIA, "media", true, false),
    MINIMSERVER_GROUP (SongFieldKey.MINIM_SERVER_GROUP,FieldWidth.LARGE, false, TextLabel.AUDIOTAGNAME_GROUP, "minimservergroup", true, false),
    MIXER (SongFieldKey.MIXER, FieldWidth.MEDIUM, true, TextLabel.AUDIOTAGNAME_MIXER, "mixer", true, false, true),
    MIXER_SORT (SongFieldKey.MIXER_SORT, FieldWidth.MEDIUM, true, TextLabel.AUDIOTAGNAME_SORT_MIXER, "mixersort", true, false),
    MOOD (SongFieldKey.MOOD, FieldWidth.MEDIUM, false,TextLabel.AUDIOTAGNAME_AMBIENCE,"mood" , true, false),
    MOOD_AGGRESSIVE (SongFieldKey.MOOD_AGGRESSIVE, FieldWidth.MEDIUM, false,TextLabel.AUDIOTAGNAME_MOOD_AGGRESSIVE, "moodaggressive", true, false),
    MOOD_AROUSAL (SongFieldKey.MOOD_AROUSAL, FieldWidth.MEDIUM, false,TextLabel.AUDIOTAGNAME_MOOD_AROUSAL, "moodarousal", true, false),
    MOOD_DANCEABILITY (SongFieldKey.MOOD_DANCEABILITY, FieldWidth.MEDIUM, false,TextLabel.AUDIOTAGNAME_MOOD_DANCEABILITY, "mooddanceability", true, false),
    MOOD_HAPPY (SongFieldKey.MOOD_HAPPY, FieldWidth.MEDIUM, false,TextLabel.AUDIOTAGNAME_MOOD_HAPPY, "moodhappy", true, false),
    MOOD_PARTY (SongFieldKey.MOOD_PARTY, FieldWidth.MEDIUM, false,TextLabel.AUDIOTAGNAME_MOOD_PARTY, "moodparty", true, false),
    MOOD_RELAXED (SongFieldKey.MOOD_RELAXED, FieldWidth.MEDIUM, false,TextLabel.AUDIOTAGNAME_MOOD_RELAXED, "moodrelaxed", true, false),
    MOOD_SAD (SongFieldKey.MOOD_SAD, FieldWidth.MEDIUM, false,TextLabel.AUDIOTAGNAME_MOOD_SAD, "moodsad", true, false),
    MOOD_VALENCE (SongFieldKey.MOOD_VALENCE, FieldWidth.MEDIUM, false,TextLabel.AUDIOTAGNAME_MOOD_VALENCE, "moodvalence", true, false),
    MOVEMENT (SongFieldKey.MOVEMENT, FieldWidth.LARGE, false,TextLabel.AUDIOTAGNAME_MOVEMENT, "movement", true, false),
    MOVEMENT_NO (SongFieldKey.MOVEMENT_NO, FieldWidth.SMALL, false,TextLabel.AUDIOTAGNAME_MOVEMENT_NO, "movementno", true, false, SongFieldDataType.SMALL_NUMBER),
    MOVEMENT_TOTAL (SongFieldKey.MOVEMENT_TOTAL, FieldWidth.SMALL, false,TextLabel.AUDIOTAGNAME_MOVEMENT_TOTAL, "movementtotal", true, false, SongFieldDataType.SMALL_NUMBER),
    MUSICBRAINZ_ARTIST_ID (SongFieldKey.MUSICBRAINZ_ARTIST_ID, FieldWidth.MEDIUM, true,TextLabel.AUDIOTAGNAME_MUSICBRAINZ_ARTISTID, "mbartistid",true, false),
    MUSICBRAINZ_DISC_ID (SongFieldKey.MUSICBRAINZ_DISC_ID, FieldWidth.MEDIUM, false,TextLabel.AUDIOTAGNAME_MUSICBRAINZ_DISC_ID, "mbdiscid",true, false),
    MUSICBRAINZ_ORIGINAL_RELEASE_ID (SongFieldKey.MUSICBRAINZ_ORIGINAL_RELEASE_ID, FieldWidth.MEDIUM, false,TextLabel.AUDIOTAGNAME_MUSICBRAINZ_ORIGINAL_RELEASEID, "mboriginalreleaseid",true, false),
    /**
     * Unlike the neighbouring MusicBrainz entries, this one is not optional, so it sits in fullSet
     * only.
     */
    MUSICBRAINZ_RECORDING_ID (SongFieldKey.MUSICBRAINZ_RECORDING_ID, FieldWidth.MEDIUM, false,TextLabel.AUDIOTAGNAME_MUSICBRAINZ_TRACK_ID, "mbrecordingid",false, false),
    MUSICBRAINZ_RELEASEARTIST_ID (SongFieldKey.MUSICBRAINZ_RELEASEARTIST_ID, FieldWidth.MEDIUM, true, TextLabel.AUDIOTAGNAME_MUSICBRAINZ_RELEASEARTISTID, "mbreleaseartistid",true, false),
    MUSICBRAINZ_RELEASE_COUNTRY (SongFieldKey.MUSICBRAINZ_RELEASE_COUNTRY, FieldWidth.MEDIUM, true, TextLabel.AUDIOTAGNAME_MUSICBRAINZ_RELEASE_COUNTRY, "mbreleasecountry",true, false),
    MUSICBRAINZ_RELEASE_GROUP_ID (SongFieldKey.MUSICBRAINZ_RELEASE_GROUP_ID, FieldWidth.MEDIUM, false,TextLabel.AUDIOTAGNAME_MB_RELEASE_GROUPID, "mbreleasegroupid",false, false),
    MUSICBRAINZ_RELEASE_ID (SongFieldKey.MUSICBRAINZ_RELEASE_ID, FieldWidth.MEDIUM, false,TextLabel.AUDIOTAGNAME_MUSICBRAINZ_RELEASEID, "mbreleaseid",false, false),
    MUSICBRAINZ_RELEASE_STATUS (SongFieldKey.MUSICBRAINZ_RELEASE_STATUS, FieldWidth.MEDIUM, false,TextLabel.AUDIOTAGNAME_MUSICBRAINZ_RELEASE_STATUS, "mbreleasestatus",true, false),
    MUSICBRAINZ_RELEASE_TYPE (SongFieldKey.MUSICBRAINZ_RELEASE_TYPE, FieldWidth.MEDIUM, true,TextLabel.AUDIOTAGNAME_MUSICBRAINZ_RELEASE_TYPE, "mbreleasetype",true, false),
    /**
     * The constant name differs from the SongFieldKey it wraps. Stored preferences use the
     * constant name, so that name is the one to keep stable.
     */
    MUSICBRAINZ_TRACK_ID (SongFieldKey.MUSICBRAINZ_RELEASE_TRACK_ID, FieldWidth.MEDIUM, false, TextLabel.AUDIOTAGNAME_MUSICBRAINZ_RELEASE_TRACK_ID, "mbtrackid",false, false),
    MUSICBRAINZ_RECORDING_WORK_ID (SongFieldKey.MUSICBRAINZ_RECORDING_WORK_ID, FieldWidth.MEDIUM, false, TextLabel.AUDIOTAGNAME_MUSICBRAINZ_WORK_COMPOSITION_ID, "mbworkcompositionid", true, false),
    MUSICBRAINZ_WORK_ID (SongFieldKey.MUSICBRAINZ_WORK_ID, FieldWidth.MEDIUM, false, TextLabel.AUDIOTAGNAME_MB_WORKID, "mbworkid", true, false),
    MUSICBRAINZ_WORK_LEVEL1_ID (SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL1_ID, FieldWidth.MEDIUM, false, TextLabel.AUDIOTAGNAME_MUSICBRAINZ_WORK_LEVEL1_ID, "mbworklevel1id", true, false),
    MUSICBRAINZ_WORK_LEVEL2_ID (SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL2_ID, FieldWidth.MEDIUM, false, TextLabel.AUDIOTAGNAME_MUSICBRAINZ_WORK_LEVEL2_ID, "mbworklevel2id", true, false),
    MUSICBRAINZ_WORK_LEVEL3_ID (SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL3_ID, FieldWidth.MEDIUM, false, TextLabel.AUDIOTAGNAME_MUSICBRAINZ_WORK_LEVEL3_ID, "mbworklevel3id", true, false),
    MUSICBRAINZ_WORK_LEVEL4_ID (SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL4_ID, FieldWidth.MEDIUM, false, TextLabel.AUDIOTAGNAME_MUSICBRAINZ_WORK_LEVEL4_ID, "mbworklevel4id", true, false),
    MUSICBRAINZ_WORK_LEVEL5_ID (SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL5_ID, FieldWidth.MEDIUM, false, TextLabel.AUDIOTAGNAME_MUSICBRAINZ_WORK_LEVEL5_ID, "mbworklevel5id", true, false),
    MUSICBRAINZ_WORK_LEVEL6_ID (SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL6_ID, FieldWidth.MEDIUM, false, TextLabel.AUDIOTAGNAME_MUSICBRAINZ_WORK_LEVEL6_ID, "mbworklevel6id", true, false),
    MUSICBRAINZ_WORK_LEVEL1 (SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL1, FieldWidth.MEDIUM, false, TextLabel.AUDIOTAGNAME_MUSICBRAINZ_WORK_LEVEL1, "mbworklevel1", true, false),
    MUSICBRAINZ_WORK_LEVEL2 (SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL2, FieldWidth.MEDIUM, false, TextLabel.AUDIOTAGNAME_MUSICBRAINZ_WORK_LEVEL2, "mbworklevel2", true, false),
    MUSICBRAINZ_WORK_LEVEL3 (SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL3, FieldWidth.MEDIUM, false, TextLabel.AUDIOTAGNAME_MUSICBRAINZ_WORK_LEVEL3, "mbworklevel3", true, false),
    MUSICBRAINZ_WORK_LEVEL4 (SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL4, FieldWidth.MEDIUM, false, TextLabel.AUDIOTAGNAME_MUSICBRAINZ_WORK_LEVEL4, "mbworklevel4", true, false),
    MUSICBRAINZ_WORK_LEVEL5 (SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL5, FieldWidth.MEDIUM, false, TextLabel.AUDIOTAGNAME_MUSICBRAINZ_WORK_LEVEL5, "mbworklevel5", true, false),
    MUSICBRAINZ_WORK_LEVEL6 (SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL6, FieldWidth.MEDIUM, false, TextLabel.AUDIOTAGNAME_MUSICBRAINZ_WORK_LEVEL6, "mbworklevel6", true, false),
    MUSICBRAINZ_WORK_LEVEL1_TYPE (SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL1_TYPE, FieldWidth.MEDIUM, false, TextLabel.AUDIOTAGNAME_MUSICBRAINZ_WORK_LEVEL1_TYPE, "mbworklevel1type", true, false),
    MUSICBRAINZ_WORK_LEVEL2_TYPE (SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL2_TYPE, FieldWidth.MEDIUM, false, TextLabel.AUDIOTAGNAME_MUSICBRAINZ_WORK_LEVEL2_TYPE, "mbworklevel2type", true, false),
    MUSICBRAINZ_WORK_LEVEL3_TYPE (SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL3_TYPE, FieldWidth.MEDIUM, false, TextLabel.AUDIOTAGNAME_MUSICBRAINZ_WORK_LEVEL3_TYPE, "mbworklevel3type", true, false),
    MUSICBRAINZ_WORK_LEVEL4_TYPE (SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL4_TYPE, FieldWidth.MEDIUM, false, TextLabel.AUDIOTAGNAME_MUSICBRAINZ_WORK_LEVEL4_TYPE, "mbworklevel4type", true, false),
    MUSICBRAINZ_WORK_LEVEL5_TYPE (SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL5_TYPE, FieldWidth.MEDIUM, false, TextLabel.AUDIOTAGNAME_MUSICBRAINZ_WORK_LEVEL5_TYPE, "mbworklevel5type", true, false),
    MUSICBRAINZ_WORK_LEVEL6_TYPE (SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL6_TYPE, FieldWidth.MEDIUM, false, TextLabel.AUDIOTAGNAME_MUSICBRAINZ_WORK_LEVEL6_TYPE, "mbworklevel6type", true, false),
    MUSICBRAINZ_WORK (SongFieldKey.MUSICBRAINZ_WORK, FieldWidth.MEDIUM, false, TextLabel.AUDIOTAGNAME_MUSICBRAINZ_WORK, "mbwork", true, false),
    MUSICBRAINZ_RECORDING_WORK (SongFieldKey.MUSICBRAINZ_RECORDING_WORK, FieldWidth.MEDIUM, false,TextLabel.AUDIOTAGNAME_WORK_COMPOSITION, "workcomposition", true, false),

    /**
     * MUSICIP_ID is optional but also read-only, so the read-only test drops it from optionalSet
     * and fullSet.
     */
    MUSICIP_ID (SongFieldKey.MUSICIP_ID, FieldWidth.MEDIUM, false,TextLabel.AUDIOTAGNAME_MUSICIP_ID,"musicipid", true, true),
    OCCASION (SongFieldKey.OCCASION, FieldWidth.MEDIUM, false,TextLabel.AUDIOTAGNAME_OCCASION, "occasion", true, false),
    OPUS (SongFieldKey.OPUS, FieldWidth.MEDIUM, false,TextLabel.AUDIOTAGNAME_OPUS, "opus", true, false),
    ORCHESTRA (SongFieldKey.ORCHESTRA, FieldWidth.LARGE, true, TextLabel.AUDIOTAGNAME_ORCHESTRA, "orchestra", true, false, true),
    ORCHESTRA_SORT (SongFieldKey.ORCHESTRA_SORT, FieldWidth.LARGE, true,TextLabel.AUDIOTAGNAME_ORCHESTRA_SORT, "orchestrasort", true, false),
    ORIGINAL_ALBUM (SongFieldKey.ORIGINAL_ALBUM, FieldWidth.MEDIUM, true,TextLabel.AUDIOTAGNAME_ORIGINAL_ALBUM,"originalalbum" , true, false),
    ORIGINAL_ALBUM_YEAR (SongFieldKey.ORIGINAL_ALBUM_YEAR, FieldWidth.SMALL, true,TextLabel.AUDIOTAGNAME_ORIGINAL_ALBUM_YEAR, "originalalbumyear", true, false),
    ORIGINAL_ARTIST (SongFieldKey.ORIGINAL_ARTIST, FieldWidth.MEDIUM, true,TextLabel.AUDIOTAGNAME_ORIGINAL_ARTIST,"originalartist" , true, false),
    ORIGINAL_LYRICIST (SongFieldKey.ORIGINAL_LYRICIST, FieldWidth.MEDIUM, true,TextLabel.AUDIOTAGNAME_ORIGINAL_LYRICST,"originallyricist" , true, false),
    ORIGINAL_YEAR (SongFieldKey.ORIGINAL_YEAR, FieldWidth.MEDIUM, true,TextLabel.AUDIOTAGNAME_ORIGINAL_YEAR,"originalyear" , true, false),
    OVERALL_WORK (SongFieldKey.OVERALL_WORK, FieldWidth.LARGE, true,TextLabel.AUDIOTAGNAME_OVERALL_WORK,"overallwork" , true, false),
    PART (SongFieldKey.PART, FieldWidth.MEDIUM, false, TextLabel.AUDIOTAGNAME_PART, "part", true, false),
    PARTNUMBER (SongFieldKey.PARTNUMBER, FieldWidth.MEDIUM, false, TextLabel.AUDIOTAGNAME_PART_NUMBER, "partno", true, false),
    PART_TYPE (SongFieldKey.PART_TYPE, FieldWidth.MEDIUM, false, TextLabel.AUDIOTAGNAME_PART_TYPE, "parttype", true, false),
    PERFORMER (SongFieldKey.PERFORMER, FieldWidth.MEDIUM, true, TextLabel.AUDIOTAGNAME_PERFORMER, "performer", true, false),
    PERFORMER_NAME (SongFieldKey.PERFORMER_NAME, FieldWidth.LARGE, true,TextLabel.AUDIOTAGNAME_PERFORMER_NAME, "performername", true, false),
    PERFORMER_NAME_SORT (SongFieldKey.PERFORMER_NAME_SORT, FieldWidth.LARGE, true,TextLabel.AUDIOTAGNAME_PERFORMER_NAME_SORT, "performernamesort", true, false),
    PERIOD (SongFieldKey.PERIOD, FieldWidth.SMALL, false, TextLabel.AUDIOTAGNAME_PERIOD, "period", true, false),
    PRODUCER (SongFieldKey.PRODUCER, FieldWidth.MEDIUM, true, TextLabel.AUDIOTAGNAME_PRODUCER, "producer", true, false, true),
    PRODUCER_SORT (SongFieldKey.PRODUCER_SORT, FieldWidth.MEDIUM, true, TextLabel.AUDIOTAGNAME_SORT_PRODUCER, "producersort", true, false),
    QUALITY (SongFieldKey.QUALITY, FieldWidth.SMALL, false, TextLabel.AUDIOTAGNAME_QUALITY,"quality", true, false),
    RANKING (SongFieldKey.RANKING, FieldWidth.MEDIUM, false, TextLabel.AUDIOTAGNAME_RANKING, "ranking", true, false),
    RATING (SongFieldKey.RATING, FieldWidth.MEDIUM, false,TextLabel.AUDIOTAGNAME_RATING,"rating" , true, false),
    RECORD_LABEL (SongFieldKey.RECORD_LABEL, FieldWidth.MEDIUM, true,TextLabel.AUDIOTAGNAME_RECORD_LABEL,"recordlabel" , true, false),
    RECORDING_ENGINEER (SongFieldKey.RECORDING_ENGINEER, FieldWidth.MEDIUM, true,TextLabel.AUDIOTAGNAME_RECORDING_ENGINEER, "recordingengineer", true, false, true),
    RECORDING_ENGINEER_SORT (SongFieldKey.RECORDING_ENGINEER_SORT, FieldWidth.MEDIUM, true,TextLabel.AUDIOTAGNAME_SORT_RECORDING_ENGINEER, "recordingengineersort", true, false),
    SOUND_ENGINEER (SongFieldKey.SOUND_ENGINEER, FieldWidth.MEDIUM, true,TextLabel.AUDIOTAGNAME_SOUND_ENGINEER, "soundengineer", true, false, true),
    SOUND_ENGINEER_SORT (SongFieldKey.SOUND_ENGINEER_SORT, FieldWidth.MEDIUM, true,TextLabel.AUDIOTAGNAME_SORT_SOUND_ENGINEER, "soundengineersort", true, false),
    RECORDING_START_DATE (SongFieldKey.RECORDING_START_DATE, FieldWidth.MEDIUM, false,TextLabel.AUDIOTAGNAME_RECORDING_START_DATE, "recordingstartdate", true, false),
    RECORDING_END_DATE (SongFieldKey.RECORDING_END_DATE, FieldWidth.MEDIUM, false,TextLabel.AUDIOTAGNAME_RECORDING_END_DATE, "recordingenddate", true, false),
    RECORDING_LOCATION (SongFieldKey.RECORDING_LOCATION, FieldWidth.MEDIUM, false,TextLabel.AUDIOTAGNAME_RECORDING_LOCATION, "recordinglocation", true, false),
    REMIXER (SongFieldKey.REMIXER, FieldWidth.MEDIUM, true,TextLabel.AUDIOTAGNAME_REMIXER,"remixer" , true, false),
    ROON_ALBUM_TAG (SongFieldKey.ROON_ALBUM_TAG, FieldWidth.MEDIUM, true, TextLabel.AUDIOTAGNAME_ROON_ALBUM_TAG, "roonalbumtag", true, false),
    ROON_TRACK_TAG (SongFieldKey.ROON_TRACK_TAG, FieldWidth.MEDIUM, true, TextLabel.AUDIOTAGNAME_ROON_TRACK_TAG, "roontracktag", true, false),
    SCRIPT (SongFieldKey.SCRIPT, FieldWidth.SMALL, false,TextLabel.AUDIOTAGNAME_SCRIPT,"script" , true, false),
    SECTION (SongFieldKey.SECTION, FieldWidth.MEDIUM, true,TextLabel.AUDIOTAGNAME_SECTION,"section" , true, false),
    SINGLE_DISC_TRACK_NO (SongFieldKey.SINGLE_DISC_TRACK_NO, FieldWidth.MEDIUM, false,TextLabel.AUDIOTAGNAME_SINGLEDISCTRACKNO, "singledisctrackno", true, false),
    SONGKONG_ID (SongFieldKey.SONGKONG_ID, FieldWidth.MEDIUM, false,TextLabel.AUDIOTAGNAME_SONGKONG_ID,"songkongid" ,false, false),
    SUBTITLE (SongFieldKey.SUBTITLE, FieldWidth.MEDIUM, false,TextLabel.AUDIOTAGNAME_SUBTITLE,"subtitle" , true, false),
    TAGS (SongFieldKey.TAGS, FieldWidth.MEDIUM, true, TextLabel.AUDIOTAGNAME_TAGS, "tags", true, false),
    TEMPO (SongFieldKey.TEMPO, FieldWidth.MEDIUM, false, TextLabel.AUDIOTAGNAME_TEMPO, "tempo", true, false),
    TIMBRE(SongFieldKey.TIMBRE, FieldWidth.MEDIUM, false, TextLabel.AUDIOTAGNAME_TIMBRE, "timbre", true, false),
    TITLE (SongFieldKey.TITLE, FieldWidth.LARGE, false, TextLabel.AUDIOTAGNAME_TITLE, "title", true, false),
    TITLE_SORT (SongFieldKey.TITLE_SORT, FieldWidth.LARGE, false, TextLabel.ID3TAGNAME_TITLE_SORT, "titlesort", true, false),
    TONALITY (SongFieldKey.TONALITY, FieldWidth.MEDIUM, false, TextLabel.AUDIOTAGNAME_TONALITY, "tonality", true, false),
    TRACK (SongFieldKey.TRACK, FieldWidth.SMALL, false,TextLabel.AUDIOTAGNAME_TRACK_NO,"trackno" , true, false, SongFieldDataType.SMALL_NUMBER),
    TRACK_TOTAL (SongFieldKey.TRACK_TOTAL, FieldWidth.SMALL, false,TextLabel.AUDIOTAGNAME_TRACK_TOTAL,"tracktotal" , true, false, SongFieldDataType.SMALL_NUMBER),
    URL_BANDCAMP_ARTIST(SongFieldKey.URL_BANDCAMP_ARTIST_SITE, FieldWidth.MEDIUM, true, TextLabel.AUDIOTAGNAME_ARTIST_URL_BANDCAMP,"urlbandcampartist" ,true, false),
    URL_BANDCAMP_RELEASE(SongFieldKey.URL_BANDCAMP_RELEASE_SITE, FieldWidth.MEDIUM, true, TextLabel.AUDIOTAGNAME_RELEASE_URL_BANDCAMP,"urlbandcamprelease" ,true, false),
    URL_DISCOGS_ARTIST(SongFieldKey.URL_DISCOGS_ARTIST_SITE, FieldWidth.MEDIUM, true, TextLabel.AUDIOTAGNAME_ARTIST_URL_DISCOGS,"urldiscogsartist" ,true, false),
    /**
     * This entry passes false for isOptional while its URL siblings pass true, so it is in fullSet
     * but not optionalSet.
     */
    URL_DISCOGS_RELEASE(SongFieldKey.URL_DISCOGS_RELEASE_SITE, FieldWidth.MEDIUM, true, TextLabel.AUDIOTAGNAME_RELEASE_URL_DISCOGS,"urldiscogsrelease" ,false, false),
    URL_WIKIPEDIA_ARTIST(SongFieldKey.URL_WIKIPEDIA_ARTIST_SITE, FieldWidth.MEDIUM, true, TextLabel.AUDIOTAGNAME_ARTIST_URL_WIKIPEDIA,"urlwikipediaartist" ,true, false),
    URL_WIKIPEDIA_RELEASE(SongFieldKey.URL_WIKIPEDIA_RELEASE_SITE, FieldWidth.MEDIUM, true, TextLabel.AUDIOTAGNAME_RELEASE_URL_WIKIPEDIA,"urlwikipediarelease" ,true, false),
    URL_OFFICIAL_ARTIST(SongFieldKey.URL_OFFICIAL_ARTIST_SITE, FieldWidth.MEDIUM, true, TextLabel.AUDIOTAGNAME_ARTIST_URL_OFFICIAL,"urlofficialartist" ,true, false),
    URL_OFFICIAL_RELEASE(SongFieldKey.URL_OFFICIAL_RELEASE_SITE, FieldWidth.MEDIUM, true, TextLabel.AUDIOTAGNAME_RELEASE_URL_OFFICIAL,"urlofficialsite" ,true, false),
    WORK (SongFieldKey.WORK, FieldWidth.LARGE, false,TextLabel.AUDIOTAGNAME_WORK,"work" , true, false),
    WORK_TYPE (SongFieldKey.WORK_TYPE, FieldWidth.MEDIUM, false,TextLabel.AUDIOTAGNAME_WORK_TYPE,"worktype" , true, false),
    /**
     * Declaration order sets values() and EnumSet iteration order. It also decides which constant
     * wins when two share a display name or script variable in the lookup maps, because the later
     * put overwrites the earlier one.
     */
    YEAR (SongFieldKey.YEAR, FieldWidth.MEDIUM, false,TextLabel.AUDIOTAGNAME_YEAR, "year", true, false);

    /**
     * Returns the shared set itself, not a copy, so a caller that adds or removes elements changes
     * it for every other caller.
     */
    public static EnumSet<SongFieldName> getOptionalSet()
    {
        return optionalSet;
    }

    /**
     * Holds constants that are optional, not read-only and not COVER_ART. It is filled by the
     * first static block.
     */
    private static EnumSet<SongFieldName> optionalSet;

    /**
     * Returns the shared set instance, the same as the other set getters.
     */
    public static EnumSet<SongFieldName> getFullSet()
    {
        return fullSet;
    }

    /**
     * Holds every constant that is not read-only and not COVER_ART, whether optional or not.
     */
    private static EnumSet<SongFieldName> fullSet;

    public static EnumSet<SongFieldName> getInvolvedPeopleSet()
    {
        return involvedPeopleSet;
    }

    /**
     * Holds the constants built with isInvolvedPeople true.
     */
    private static EnumSet<SongFieldName> involvedPeopleSet;

    public static EnumSet<SongFieldName> getFieldAsMultiValueSet()
    {
        return fieldAsMultiValueSet;
    }

    /**
     * Holds the constants built with isCanSaveAsMultiValue true, which is only possible through
     * the ten-argument constructor.
     */
    private static EnumSet<SongFieldName> fieldAsMultiValueSet;

    /**
     * Several constants can share one key, as the ORIGINAL_FILENAME group does.
     */
    private SongFieldKey songFieldKey;
    private FieldWidth fieldWidth;
    /**
     * Resolved to text by getName on each call, not cached here.
     */
    private TextLabel name;
    /**
     * May be null (COVER_ART, FILENAME), meaning the field has no script variable.
     */
    private String scriptVar;
    private boolean isOptional;
    private boolean isReadOnly;
    /**
     * Defaults to false unless the eight-argument boolean form or the ten-argument form sets it.
     */
    private boolean isInvolvedPeople;
    private boolean isCanSaveAsMultiValue;
    /**
     * Reported through isMultiScriptVar, a flag passed separately from isCanSaveAsMultiValue.
     */
    private boolean isMultiScriptVar;
    /**
     * TEXT unless a constructor with a SongFieldDataType argument supplies another type.
     */
    private SongFieldDataType dataType;

    /**
     * Java runs static initialisers only after every enum constant has been constructed. This
     * block, and the ones that follow, can therefore read each constant's flags, and they run in
     * textual order.
     */
    static
    {
        optionalSet = EnumSet.noneOf(SongFieldName.class);
        // allOf iterates in declaration order, though the resulting EnumSet is ordered by
        // declaration regardless of insertion.
        EnumSet<SongFieldName> optionalCandidates = EnumSet.allOf(SongFieldName.class);

        for(SongFieldName next:optionalCandidates)
        {
            // For example, ALBUM passes all three tests, MUSICIP_ID fails the read-only test and
            // COVER_ART fails the identity test.
            if(next.isOptional() && !next.isReadOnly && next!=COVER_ART)
            {
                optionalSet.add(next);
            }
        }
    }

    /**
     * Builds fullSet, which unlike optionalSet ignores isOptional.
     */
    static
    {
        fullSet = EnumSet.noneOf(SongFieldName.class);
        EnumSet<SongFieldName> fullCandidates = EnumSet.allOf(SongFieldName.class);

        for(SongFieldName next:fullCandidates)
        {
            // For example, ACOUSTID_ID (not optional) is added, while AUDIO_FORMAT (read-only) is
            // not.
            if(next!=COVER_ART && !next.isReadOnly)
            {
                fullSet.add(next);
            }
        }
    }

    /**
     * Builds involvedPeopleSet from the per-constant flag.
     */
    static
    {
        involvedPeopleSet = EnumSet.noneOf(SongFieldName.class);
        EnumSet<SongFieldName> involvedCandidates = EnumSet.allOf(SongFieldName.class);

        for(SongFieldName next:involvedCandidates)
        {
            if(next.isInvolvedPeople())
            {
                involvedPeopleSet.add(next);
            }
        }
    }

    /**
     * Builds fieldAsMultiValueSet. With the constants as declared it holds ALBUM_ARTIST_SORT,
     * ALBUM_ARTIST, ARTIST and ARTIST_SORT.
     */
    static
    {
        fieldAsMultiValueSet = EnumSet.noneOf(SongFieldName.class);
        EnumSet<SongFieldName> multiValueCandidates = EnumSet.allOf(SongFieldName.class);

        for(SongFieldName next:multiValueCandidates)
        {
            if(next.isCanSaveAsMultiValue())
            {
                fieldAsMultiValueSet.add(next);
            }
        }
    }

    /**
     * Leaves isInvolvedPeople and isCanSaveAsMultiValue at their false defaults and fixes the type
     * to TEXT.
     */
    SongFieldName(SongFieldKey songFieldKey, FieldWidth fieldWidth, boolean isMultiScriptVar, TextLabel name, String scriptVar, boolean isOptional, boolean isReadOnly)
    {
        this.songFieldKey = songFieldKey;
        this.fieldWidth = fieldWidth;
        this.isMultiScriptVar = isMultiScriptVar;
        this.name = name;
        this.scriptVar = scriptVar;
        this.isOptional = isOptional;
        this.isReadOnly= isReadOnly;
        this.dataType = SongFieldDataType.TEXT;
    }

    /**
     * Like the seven-argument form, but also sets isInvolvedPeople. It is chosen over the
     * SongFieldDataType overload because the eighth argument is a boolean.
     */
    SongFieldName(SongFieldKey songFieldKey, FieldWidth fieldWidth, boolean isMultiScriptVar, TextLabel name, String scriptVar, boolean isOptional, boolean isReadOnly, boolean isInvolvedPeople)
    {
        this.songFieldKey = songFieldKey;
        this.fieldWidth = fieldWidth;
        this.isMultiScriptVar = isMultiScriptVar;
        this.name = name;
        this.scriptVar = scriptVar;
        this.isOptional = isOptional;
        this.isReadOnly= isReadOnly;
        this.isInvolvedPeople = isInvolvedPeople;
        this.dataType = SongFieldDataType.TEXT;
    }

    /**
     * The only constructor that sets isCanSaveAsMultiValue. It also takes the data type
     * explicitly.
     */
    SongFieldName(SongFieldKey songFieldKey, FieldWidth fieldWidth, boolean isMultiScriptVar, TextLabel name, String scriptVar, boolean isOptional, boolean isReadOnly, boolean isInvolvedPeople, boolean isCanSaveAsMultiValue, SongFieldDataType dataType)
    {
        this.songFieldKey = songFieldKey;
        this.fieldWidth = fieldWidth;
        this.isMultiScriptVar = isMultiScriptVar;
        this.name = name;
        this.scriptVar = scriptVar;
        this.isOptional = isOptional;
        this.isReadOnly= isReadOnly;
        this.isInvolvedPeople = isInvolvedPeople;
        this.isCanSaveAsMultiValue = isCanSaveAsMultiValue;
        this.dataType = dataType;
    }

    /**
     * Sets a non-TEXT data type. isInvolvedPeople and isCanSaveAsMultiValue stay false.
     */
    SongFieldName(SongFieldKey songFieldKey, FieldWidth fieldWidth, boolean isMultiScriptVar, TextLabel name, String scriptVar, boolean isOptional, boolean isReadOnly, SongFieldDataType dataType)
    {
        this.songFieldKey = songFieldKey;
        this.fieldWidth = fieldWidth;
        this.isMultiScriptVar = isMultiScriptVar;
        this.name = name;
        this.scriptVar = scriptVar;
        this.isOptional = isOptional;
        this.dataType = dataType;
    }

    /**
     * Returns the label message, not the constant name. Whatever it returns becomes the key in
     * byDisplayName and the sort key for SongFieldNameComparator.
     */
    @Override
    public String getName()
    {
        return name.getMsg();
    }

    @Override
    public boolean isMultiScriptVar()
    {
        return isMultiScriptVar;
    }

    /**
     * Null for fields without a script variable. Callers iterating all constants must allow for
     * that, as setScriptVarMap does.
     */
    @Override
    public String getScriptVar()
    {
        return scriptVar;
    }

    public SongFieldKey getSongFieldKey()
    {
        return songFieldKey;
    }

    public boolean isOptional()
    {
        return isOptional;
    }

    public boolean isInvolvedPeople()
    {
        return isInvolvedPeople;
    }

    public boolean isCanSaveAsMultiValue()
    {
        return isCanSaveAsMultiValue;
    }
    /**
     * Returns the display name, so valueOf(toString()) is not a dependable way to read a constant
     * back. Preference strings must hold name(), which is what convertUserPreferenceToList parses.
     */
    @Override
    public String toString()
    {
        return getName();
    }

    /**
     * Turns a comma-separated list of constant names into SongFieldName values sorted by display
     * name. Unknown names are logged and skipped, and a null or empty input yields an empty,
     * mutable list.
     */
    public static List<SongFieldName> convertUserPreferenceToList(String fieldPreference)
    {
        // Treats null as empty so the split below never sees null.
        fieldPreference = Strings.nullToEmpty(fieldPreference);
        List<SongFieldName> fieldNames = new ArrayList<SongFieldName>();
        // For example, "ARTIST,ALBUM" gives two tokens. An empty string gives one empty token,
        // which is why the length test follows. ",,," gives zero tokens, because split drops
        // trailing empty strings.
        String[] fields = fieldPreference.split(",");
        if((fieldPreference.length()==0)||(fields.length==0))
        {
            return fieldNames;
        }
        for(String field:fields)
        {
            // A literal "null" token is skipped silently instead of being logged as an unknown
            // name.
            if(!field.equals("null"))
            {
                try
                {
                    //Renamed
                    if(field.equals("URL_OFFICAL_ARTIST"))
                    {
                        field = "URL_OFFICIAL_ARTIST";
                    }
                    else if(field.equals("URL_OFFICAL_RELEASE"))
                    {
                        field = "URL_OFFICIAL_RELEASE";
                    }
                    // trim lets "ARTIST, ALBUM" resolve with a space after the comma. valueOf is
                    // case-sensitive and throws for unknown names, so "artist" fails.
                    SongFieldName sfn = SongFieldName.valueOf(field.trim());
                    if(sfn!=null)
                    {
                        fieldNames.add(sfn);
                    }
                }
                catch(IllegalArgumentException iae)
                {
                    MainWindow.logger.log(Level.SEVERE, iae.getMessage(), iae);
                }
            }
        }
        // Sorting by display name discards both the input order and the declaration order. Equal
        // display names keep their input order because Collections.sort is stable.
        Collections.sort(fieldNames,new SongFieldNameComparator());
        return fieldNames;
    }

    /**
     * Wraps the text in html tags so that components which render a leading html tag as markup
     * show the embedded br breaks as line breaks.
     */
    public static String convertUserPreferenceToCommaSeperatedWrappedHtml(String fieldPreference)
    {
        return "<html>" + convertUserPreferenceToCommaSeperatedForJavaPrefsPanels(fieldPreference) + "</html>";
    }

    /**
     * Builds a single string of display names separated by ", " and inserts a br whenever adding
     * the next name would make the line reach 180 characters. An empty or unparseable preference
     * gives an empty string.
     */
    public static String convertUserPreferenceToCommaSeperatedForJavaPrefsPanels(String fieldPreference)
    {
        int MAX_LINE_LENGTH = 180;
        List<SongFieldName> list = convertUserPreferenceToList(fieldPreference);
        StringBuilder sb = new StringBuilder();
        if(list.size()>0)
        {
            StringBuilder nextline = new StringBuilder();
            for(SongFieldName next:list)
            {
                // Counts the name plus one character, although two (", ") are appended. For
                // example, a line of 170 characters with a 12-character name gives 170 + 12 + 1 =
                // 183, which is not below 180, so a new line is started.
                if(nextline.length() + next.getName().length() + 1 < MAX_LINE_LENGTH)
                {
                    nextline.append(next.getName() + ", ");
                }
                else
                {
                    // The finished line keeps its trailing ", " before the br, so every wrapped
                    // line ends in a comma.
                    sb.append(nextline+"<br>");
                    nextline = new StringBuilder();
                    nextline.append(next.getName() + ", ");
                }
            }
            // Adds the last partly filled line, which never had a br appended.
            if (nextline.length() > 0)
            {
                sb.append(nextline);
            }
            // Strips the final ", ", turning "Album, Artist, " into "Album, Artist". It runs only
            // when the list was non-empty, so the length never goes negative.
            sb.setLength(sb.length()-2);
        }
        return sb.toString();
    }

    /**
     * Produces a span holding one badge-styled span per field, in the order given, with no comma
     * text between them. An empty list yields an empty span.
     */
    public static ContainerTag convertUserPreferenceListToCommaSeperatedForHtmlReport(List<SongFieldName> list)
    {
        ContainerTag span = TagCreator.span();

        for(SongFieldName next:list)
        {
            // Each badge shows the display name. Any spacing between badges comes from the classes
            // attached, not from separator text.
            span.with(TagCreator.span(next.getName()).withClasses(BSBadge.bsBadge(), BSBadge.bsBadgeWarning(), BSMargin.margin("e", 1)));
        }
        return span;
    }

    /**
     * Parses and sorts the preference first, so the badges appear in display-name order.
     */
    public static ContainerTag convertUserPreferenceToCommaSeperatedForHtmlReport(String fieldPreference)
    {
        List<SongFieldName> list = convertUserPreferenceToList(fieldPreference);
        return convertUserPreferenceListToCommaSeperatedForHtmlReport(list);
    }


    /**
     * Builds a list item headed by the option's label, with a nested unordered list of the field
     * display names. The nested ul is added even when it has no entries.
     */
    public static ContainerTag convertUserPreferenceToHtmlListForReport(UserOption userOption,String fieldPreference)
    {
        ContainerTag li = TagCreator.li();
        li.with(TagCreator.p(userOption.getLabelMsg()));
        ContainerTag ul = TagCreator.ul();

        // Uses the same parsing as the other helpers, so unknown names are dropped and the rest
        // are sorted by display name.
        List<SongFieldName> list = convertUserPreferenceToList(fieldPreference);
        if(list.size()>0)
        {
            for(SongFieldName next:list)
            {
                ul.with(TagCreator.li(next.getName()));
            }
        }
        li.with(ul);
        return li;
    }

    public FieldWidth getFieldWidth()
    {
        return fieldWidth;
    }

    public SongFieldDataType getDataType()
    {
        return dataType;
    }

    /**
     * Orders fields by their display names, which is the order the preference helpers sort by.
     */
    public static class SongFieldNameComparator implements Comparator<SongFieldName>
    {
        @Override
        public int compare(SongFieldName s1,SongFieldName s2)
        {
            // String.compareTo is case-sensitive and compares by character code, so a name
            // starting with an uppercase letter sorts before any name starting with a lowercase
            // one. For example, "Zebra" sorts before "album".
            return (s1.getName().compareTo(s2.getName()));
        }

        /**
         * Equality is identity, so two comparator instances are never equal even though they order
         * identically.
         */
        @Override
        public boolean equals(Object sfnc)
        {
            return this == sfnc;
        }
    }

    /**
     * A fixed set of 14 fields, filled by the next static block independently of any constructor
     * flags.
     */
    private static EnumSet<SongFieldName> isDefaultCompleteness;

    static
    {
        // Unlike the flag-derived sets, this one is an explicit list, so adding a constant never
        // changes it unless it is added here.
        isDefaultCompleteness = EnumSet.noneOf(SongFieldName.class);

        isDefaultCompleteness.add(ARTIST);
        isDefaultCompleteness.add(ARTIST_SORT);
        isDefaultCompleteness.add(ALBUM_ARTIST);
        isDefaultCompleteness.add(ALBUM_ARTIST_SORT);
        isDefaultCompleteness.add(ALBUM);
        isDefaultCompleteness.add(TITLE);
        isDefaultCompleteness.add(CATALOG_NO);
        isDefaultCompleteness.add(DISC_NO);
        isDefaultCompleteness.add(DISC_TOTAL);
        isDefaultCompleteness.add(TRACK);
        isDefaultCompleteness.add(TRACK_TOTAL);
        isDefaultCompleteness.add(ORIGINAL_YEAR);
        isDefaultCompleteness.add(RECORD_LABEL);
        isDefaultCompleteness.add(YEAR);
    }

    /**
     * Reports membership in the fixed default set. A null argument returns false, because EnumSet
     * tests for null without throwing.
     */
    public static boolean isDefaultCompleteness(SongFieldName songFieldName)
    {
        return isDefaultCompleteness.contains(songFieldName);
    }

    /**
     * Empty until setDisplayNameMap runs. Insertion follows values() order.
     */
    static Map<String, SongFieldName> byDisplayName = new LinkedHashMap<String, SongFieldName>();

    /**
     * Rebuilds the display-name index from scratch. The keys are the label texts as resolved at
     * this moment, so a lookup only matches names produced then.
     */
    public static void setDisplayNameMap()
    {
        byDisplayName.clear();
        for (final SongFieldName next : SongFieldName.values())
        {
            // If two constants resolve to the same display name, the later-declared one overwrites
            // the earlier and becomes the only one findable.
            byDisplayName.put(next.getName(), next);
        }

    }

    /**
     * Returns null for an unknown name, or for any name if setDisplayNameMap has not been called
     * yet.
     */
    public static SongFieldName findByDisplayName(String displayName)
    {
        return byDisplayName.get(displayName);
    }

    /**
     * Empty until setScriptVarMap runs.
     */
    static Map<String, SongFieldName> byScriptVar = new LinkedHashMap<String, SongFieldName>();

    /**
     * Rebuilds the script-variable index. Clearing first means repeated calls do not keep stale
     * entries.
     */
    public static void setScriptVarMap()
    {
        byScriptVar.clear();
        for (final SongFieldName next : SongFieldName.values())
        {
            // Skips constants without a script variable, such as COVER_ART and FILENAME, so no
            // null key is stored.
            if (next.getScriptVar() != null)
            {
                byScriptVar.put(next.getScriptVar(), next);
            }
        }
    }

    /**
     * Returns null for an unknown script variable, or for any if setScriptVarMap has not been
     * called. The match is exact and case-sensitive, as in "artist".
     */
    public static SongFieldName findByScriptVar(String scriptVar)
    {
        return byScriptVar.get(scriptVar);
    }
}
