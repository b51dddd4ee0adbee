/*
 * Chooses which progress counters the fix-songs task shows and files them in the inherited
 * counters map under the fixed integer keys declared here. Counters for processing, loading,
 * fingerprinting, already-matched, saving, renaming, done, errors and report creation are always
 * added. The matcher, artwork and iTunes counters are added only when the matching user preference
 * or iTunes state is on. The other counter classes in this package reuse these key numbers, such
 * as 19 for report creation.
 */
package com.bravaza.songkong.ui.progressdialog;

import com.bravaza.songkong.analyse.analyser.Counters;
import com.bravaza.songkong.ituneshelper.ITunesTask;
import com.bravaza.songkong.preferences.UserPreferences;

/**
 * Top Level Counters for Fix Songs
 */
public class FixSongsCounters extends Counters
{
    /**
     * The key number, not the order of declaration, identifies each counter; putting a second
     * counter under a key already used would replace the first.
     */
    public final static int SONGS_PROCESSING = 0;
    public final static int SONGS_LOADED = 1;
    public final static int SONGS_FINGERPRINTED = 2;
    public final static int SONGS_IGNORED = 3;
    public final static int SONGS_MUSICBRAINZ = 4;
    public final static int SONGS_ONLY_MUSICBRAINZ = 5;
    public final static int SONGS_DISCOGS = 6;
    public final static int SONGS_ARTWORK = 7;
    public final static int SONGS_SAVED = 8;
    public final static int SONGS_CREATE_ITUNES = 9;
    public final static int SONGS_UPDATE_ITUNES = 10;
    public final static int SONGS_COMPLETED = 11;
    public final static int SONGS_ERRORS = 12;
    public final static int SONGS_NAIMLABEL_MATCHER = 13;
    public final static int SONGS_ACOUSTID = 14;
    public final static int SONGS_ONLY_ACOUSTID = 15;
    public final static int SONGS_NEW_ITUNES = 16;
    public final static int SONGS_EXISTING_ITUNES = 17;
    public final static int SONGS_ACOUSTICBRAINZ = 18;
    public final static int REPORT_CREATION = 19;
    public final static int SONGS_RENAMED = 20;


    /**
     * Create Counters
     */
    public FixSongsCounters()
    {
        counters.put(SONGS_PROCESSING, Counters.getProcessing());
        counters.put(SONGS_LOADED, Counters.getFileLoaded());
        counters.put(SONGS_FINGERPRINTED, Counters.getSongFingerprint());
        counters.put(SONGS_IGNORED, Counters.getAlreadyMatched());

        // Each preference is read from the UserPreferences singleton while the constructor runs,
        // so later changes to a preference do not alter a map already built.
        if(UserPreferences.getInstance().isParseAmg())
        {
            counters.put(SONGS_NAIMLABEL_MATCHER, Counters.getSongMatchedAllMusicGuide());
        }

        // With only MusicBrainz search on and no iTunes update, the map holds 13 keys: 0, 1, 2, 3,
        // 4, 5, 14, 15, 8, 20, 11, 12 and 19.
        if(UserPreferences.getInstance().isSearchMusicBrainz())
        {
            counters.put(SONGS_MUSICBRAINZ, Counters.getSongMatchedMusicBrainz());
            counters.put(SONGS_ONLY_MUSICBRAINZ, Counters.getSongOnlyMatchedMusicBrainz());
            counters.put(SONGS_ACOUSTID, Counters.getSongMatchedAcoustidAlbum());
            counters.put(SONGS_ONLY_ACOUSTID, Counters.getSongOnlyMatchedAcoustid());

        }

        // Either Discogs preference on its own is enough to add key 6.
        if(UserPreferences.getInstance().isSearchDiscogs() || UserPreferences.getInstance().isUseDiscogs())
        {
            counters.put(SONGS_DISCOGS, Counters.getSongMatchedDiscogs());
        }

        if (UserPreferences.getInstance().isModifyArtwork())
        {
            counters.put(SONGS_ARTWORK, Counters.getFoundArtwork());
        }

        // Key 18 needs both MusicBrainz search and the acoustic-analysis option; with MusicBrainz
        // search off it is never added.
        if(UserPreferences.getInstance().isSearchMusicBrainz() && UserPreferences.getInstance().isModifyAcousticAnalysisOption())
        {
            counters.put(SONGS_ACOUSTICBRAINZ, Counters.getSongAcousticBrainz());
        }
        counters.put(SONGS_SAVED, Counters.getFileSaved());
        counters.put(SONGS_RENAMED, Counters.getFileRenamed());

        if (ITunesTask.isReallyUpdateItunes())
        {
            // The model-created counter, key 9, is added only when no iTunes model creator exists
            // yet, while keys 10, 16 and 17 are added whenever iTunes is really updated.
            if (ITunesTask.iTunesModelCreator == null)
            {
                counters.put(SONGS_CREATE_ITUNES, Counters.getITunesModelCreated());
            }

            counters.put(SONGS_UPDATE_ITUNES, Counters.getITunesModelUpdated());

            counters.put(SONGS_NEW_ITUNES, Counters.getITunesNewlyAdded());
            counters.put(SONGS_EXISTING_ITUNES, Counters.getITunesSongUpdated());
        }
        counters.put(SONGS_COMPLETED, Counters.getDone());
        counters.put(SONGS_ERRORS, Counters.getErrors());
        counters.put(REPORT_CREATION, Counters.getReportCreation());
    }

}
