/*
 * Keeps one static Counter per kind of progress event (loading, fingerprinting, matching, saving,
 * database work, support files and album-identification routes). Callers reach each one through a
 * static getter and update its count. resetCounters first chooses labels for the save, rename and
 * delete-duplicates counters from the current mode. It then calls reset, which replaces every
 * other counter with a new instance and clears the search server's query counts, and on macOS it
 * also clears the dock badge. Because a reset swaps objects instead of zeroing them, a reference
 * taken from a getter before resetCounters keeps pointing at the old counter and its old Swing
 * components.
 */
package com.bravaza.songkong.analyse.analyser;

import com.bravaza.jthinksearch.client.BravazaSearchServer;
import com.bravaza.songkong.analyse.toplevelanalyzer.EditSongsController;
import com.bravaza.songkong.cmdline.CmdLogger;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.licensing.LicenseType;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.util.Platform;

import java.awt.Taskbar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class Counters
{
    public static int PERCENTAGE_MAXIMUM = 100;

    //Counts the total number of songs saved
    private static AtomicInteger totalSaved = new AtomicInteger(0);

    /**
     * This returns the shared AtomicInteger itself. Neither reset nor resetCounters touches it, so
     * the saved total keeps growing across runs.
     */
    public static AtomicInteger getTotalSaved()
    {
        return totalSaved;
    }

    /**
     * Built with an indeterminate bar that also stays indeterminate, so its count label stays
     * empty.
     */
    private static Counter processing = new Counter(InfoMessage.MSG_PROCESSING.getMsg(), true, true);

    // ==== CATEGORY READ
    private static Counter fileLoaded = new Counter(InfoMessage.MSG_SONGS_LOADED.getMsg());


    // ==== CATEGORY AUDIO FINGERPRINT
    private static Counter songFingerprint = new Counter(InfoMessage.MSG_SONGS_FINGERPRINTED.getMsg());
    /**
     * A plain English label rather than an InfoMessage text.
     */
    private static Counter songFingerprintCreated = new Counter("Fingerprint Created");



    private static Counter songMatchedMusicBrainz = new Counter(InfoMessage.MSG_SONGS_MATCHED_TO_MUSICBRAINZ.getMsg());
    private static Counter songOnlyMatchedMusicBrainz = new Counter(InfoMessage.MSG_SONG_ONLY_MATCHED_TO_MUSICBRAINZ.getMsg());
    private static Counter groupMatchedMusicBrainz = new Counter(InfoMessage.MSG_FOLDERS_MATCHED_TO_MUSICBRAIN.getMsg());
    private static Counter songMatchedDiscogs = new Counter(InfoMessage.MSG_SONGS_MATCHED_TO_DISCOGS.getMsg());
    private static Counter groupMatchedDiscogs = new Counter(InfoMessage.MSG_FOLDERS_MATCHED_TO_DISCOGS.getMsg());
    /**
     * Labelled with the album tag name. setSongMatchedRelease can also replace it between resets.
     */
    private static Counter songMatchedRelease = new Counter(TextLabel.AUDIOTAGNAME_ALBUM.getMsg());

    // ==== CATEGORY SAVE

    private static Counter fileSaved = new Counter(InfoMessage.MSG_SONGS_SAVED_IF_NOT_PREVIEW.getMsg());
    private static Counter fileRenamed = new Counter(InfoMessage.MSG_SONGS_RENAMED.getMsg());

    // ==== CATEGORY OTHER
    private static Counter searchAcousticBrainz = new Counter(InfoMessage.MSG_ACOUSTICBRAINZ_SEARCHES.getMsg());
    private static Counter searchArtwork = new Counter(InfoMessage.MSG_ARTWORK_SEARCHES.getMsg());
    private static Counter revertSongs = new Counter(InfoMessage.MSG_REVERT_SONGS.getMsg());

    private static Counter emptyDatabase = new Counter(InfoMessage.MSG_EMPTYING_DATABASE.getMsg());

    private static Counter createDatabase = new Counter(InfoMessage.MSG_CREATING_DATABASE.getMsg());
    private static Counter findDuplicates = new Counter(InfoMessage.MSG_FIND_DUPLICATES.getMsg());
    private static Counter deleteDuplicates = new Counter(InfoMessage.MSG_DELETE_DUPLICATES.getMsg());
    /**
     * Typed as ArtworkCounter, and its getter returns that type rather than Counter.
     */
    private static ArtworkCounter foundArtwork = new ArtworkCounter(InfoMessage.MSG_ARTWORK_FOUND.getMsg());
    private static Counter done = new Counter(InfoMessage.MSG_COMPLETED.getMsg());
    private static Counter errors = new Counter(InfoMessage.MSG_REPORT_ERRORS.getMsg());
    private static Counter alreadyMatched = new Counter(InfoMessage.MSG_SONG_ALREADY_MATCHED.getMsg());
    private static Counter revertSongChanges = new Counter(InfoMessage.MSG_REVERT_SONG_CHANGES.getMsg());

    /**
     * Both carry empty labels, so toString yields only ":" followed by the count.
     */
    private static Counter id3Versionv23Changed = new Counter("");
    private static Counter id3Versionv24Changed = new Counter("");

    //iTunes / Music
    private static Counter itunesModelCreated = new Counter(InfoMessage.MSG_ITUNES_MODEL_CREATED.getMsg());
    private static Counter itunesModelUpdated = new Counter(InfoMessage.MSG_ITUNES_MODEL_UPDATED.getMsg());
    private static Counter songAllMusicGuide = new Counter(InfoMessage.MSG_NAIMLABEL_PROCESSING.getMsg());
    private static Counter groupAllMusicGuide = new Counter(InfoMessage.MSG_FOLDER_NAIMLABEL_PROCESSING.getMsg());
    private static Counter songOnlyAcoustid = new Counter(InfoMessage.MSG_SONG_ONLY_MATCHED_TO_ACOUSTID.getMsg());
    private static Counter songMatchedAcoustidAlbum = new Counter(InfoMessage.MSG_SONGS_MATCHED_TO_ACOUSTID_ALBUM.getMsg());
    /**
     * Uses the same message as songOnlyAcoustid, so the two show the same caption while counting
     * separately.
     */
    private static Counter songAcoustid = new Counter(InfoMessage.MSG_SONG_ONLY_MATCHED_TO_ACOUSTID.getMsg());
    private static Counter iTunesNewlyAdded = new Counter(TextLabel.ITUNES_NEWLY_ADDED_SONGS.getMsg());
    private static Counter iTunesSongUpdated = new Counter(TextLabel.ITUNES_UPDATED_SONGS.getMsg());
    private static Counter songAcousticBrainz = new Counter(InfoMessage.MSG_ACOUSTICBRAINZ_SONG.getMsg());


    private static Counter createSupport = new Counter(InfoMessage.MSG_CREATE_SUPPORT.getMsg());
    private static Counter uploadSupport = new Counter(InfoMessage.MSG_UPLOAD_SUPPORT.getMsg());
    private static Counter processSupport = new Counter(InfoMessage.MSG_PROCESS_SUPPORT.getMsg());




    //Albums Calculating Discids methods
    private static Counter groupUnableToDetermineAlbunackDiscId = new Counter("groupUnableToDetermineMusicBrainzAlbunackDiscId");
    private static Counter groupCalculatedAlbunackDiscId = new Counter("groupCalculatedMusicBrainzAlbunackDiscId");

    //Albums MusicBrainz
    private static Counter groupMatchedMusicBrainzByAlbunackDiscId = new Counter("MatchedByAlbunackDiscId");
    private static Counter groupMatchedMusicBrainzByAlbunackAcoustId = new Counter("MatchedByAlbunackAcoustId");
    private static Counter groupMatchedMusicBrainzByMetadata = new Counter("MatchedByMetadata");
    private static Counter groupMatchedMusicBrainzByAcoustId = new Counter("MatchedByAcoustId");

    //Albums Discogs
    private static Counter groupCalculatedDiscogsAlbunackDiscId = new Counter("groupCalculatedDiscogsAlbunackDiscId");
    private static Counter groupMatchedDiscogsByAlbunackDiscId = new Counter("DiscogsMatchedByAlbunackDiscId");
    private static Counter groupMatchedDiscogsByMetadata = new Counter("DiscogsMatchedByMetadata");

    /**
     * A ReportCounter with an indeterminate bar that stays indeterminate. Its label is the reports
     * menu text at startup but "Report Creation" after a reset.
     */
    private static Counter reportCreation = new ReportCounter(TextLabel.MENU_REPORTS.getMsg(),true,true);

    /**
     * Instance state, unlike every other field here. Being a LinkedHashMap, outputCounters walks
     * it in insertion order.
     */
    protected Map<Integer, Counter> counters = new LinkedHashMap<Integer, Counter>();


    // ===== GETTERS FOR DIFFERENT COUNTERS

    public static Counter getProcessing()
    {
        // Each getter returns whatever instance the field holds at call time, so fetch again after
        // resetCounters rather than caching the result.
        return processing;
    }

    public static Counter getFileLoaded()
    {
        return fileLoaded;
    }

    public static Counter getSongFingerprint()
    {
        return songFingerprint;
    }

    public static Counter getSongFingerprintCreated()
    {
        return songFingerprintCreated;
    }


    public static Counter getSongMatchedMusicBrainz()
    {
        return songMatchedMusicBrainz;
    }

    public static Counter getSongOnlyMatchedMusicBrainz()
    {
        return songOnlyMatchedMusicBrainz;
    }

    public static Counter getSongOnlyMatchedAcoustid()
    {
        return songOnlyAcoustid;
    }

    public static Counter getSongMatchedAcoustid()
    {
        // This returns songAcoustid, a different object from the songOnlyAcoustid returned by
        // getSongOnlyMatchedAcoustid, even though both carry the same label.
        return songAcoustid;
    }

    public static Counter getSongMatchedAcoustidAlbum()
    {
        return songMatchedAcoustidAlbum;
    }

    public static Counter getGroupMatchedMusicBrainz()
    {
        return groupMatchedMusicBrainz;
    }

    public static Counter getSongMatchedDiscogs()
    {
        return songMatchedDiscogs;
    }

    public static Counter getGroupMatchedDiscogs()
    {
        return groupMatchedDiscogs;
    }

    public static Counter getFileSaved()
    {
        return fileSaved;
    }

    public static Counter getFileRenamed()
    {
        return fileRenamed;
    }

    public static Counter getSearchAcousticBrainz()
    {
        return searchAcousticBrainz;
    }

    public static Counter getSearchArtwork()
    {
        return searchArtwork;
    }

    public static Counter getRevertSongs()
    {
        return revertSongs;
    }

    public static Counter getRevertSongChanges()
    {
        return revertSongChanges;
    }

    public static Counter getEmptyDatabase()
    {
        return emptyDatabase;
    }

    public static Counter getCreateDatabase()
    {
        return createDatabase;
    }

    public static ArtworkCounter getFoundArtwork()
    {
        // The only getter typed as ArtworkCounter, so callers get its own methods without a cast.
        return foundArtwork;
    }

    public static Counter getDone()
    {
        return done;
    }

    public static Counter getErrors()
    {
        return errors;
    }

    public static Counter getAlreadyMatched()
    {
        return alreadyMatched;
    }

    public static Counter getId3Versionv23Changed()
    {
        return id3Versionv23Changed;
    }

    public static Counter getId3Versionv24Changed()
    {
        return id3Versionv24Changed;
    }

    public static Counter getITunesModelCreated()
    {
        return itunesModelCreated;
    }

    public static Counter getITunesSongUpdated()
    {
        return iTunesSongUpdated;
    }

    public static Counter getITunesNewlyAdded()
    {
        return iTunesNewlyAdded;
    }

    public static Counter getITunesModelUpdated()
    {
        return itunesModelUpdated;
    }

    public static Counter getSongMatchedAllMusicGuide()
    {
        return songAllMusicGuide;
    }

    public static Counter getGroupMatchedAllMusicGuide()
    {
        return groupAllMusicGuide;
    }

    public static Counter getCreateSupport()
    {
        return createSupport;
    }

    public static Counter getUploadSupport()
    {
        return uploadSupport;
    }

    public static Counter getProcessSupport()
    {
        return processSupport;
    }

    public static Counter getFindDuplicates()
    {
        return findDuplicates;
    }


    public static Counter getDeleteDuplicates()
    {
        return deleteDuplicates;
    }

    public static Counter getiTunesSongUpdated()
    {
        // The same object that getITunesSongUpdated returns, under a different capitalisation.
        return iTunesSongUpdated;
    }

    public static Counter getSongAcousticBrainz()
    {
        return songAcousticBrainz;
    }

    public static Counter getGroupMatchedMusicBrainzByAlbunackDiscId()
    {
        return groupMatchedMusicBrainzByAlbunackDiscId;
    }

    public static Counter getGroupUnableToDetermineAlbunackDiscId()
    {
        return groupUnableToDetermineAlbunackDiscId;
    }

    public static Counter getGroupCalculatedAlbunackDiscId()
    {
        return groupCalculatedAlbunackDiscId;
    }

    public static Counter getGroupCalculatedDiscogsAlbunackDiscId()
    {
        return groupCalculatedDiscogsAlbunackDiscId;
    }

    public static Counter getGroupMatchedMusicBrainzByAlbunackAcoustId()
    {
        return groupMatchedMusicBrainzByAlbunackAcoustId;
    }

    public static Counter getGroupMatchedMusicBrainzByMetadata()
    {
        return groupMatchedMusicBrainzByMetadata;
    }

    public static Counter getGroupMatchedMusicBrainzByAcoustId()
    {
        return groupMatchedMusicBrainzByAcoustId;
    }

    public static Counter getGroupMatchedDiscogsByAlbunackDiscId()
    {
        return groupMatchedDiscogsByAlbunackDiscId;
    }

    public static Counter getGroupMatchedDiscogsByMetadata()
    {
        return groupMatchedDiscogsByMetadata;
    }

    public static Counter getReportCreation()
    {
        // Declared as Counter although a ReportCounter is stored here.
        return reportCreation;
    }



    // =============== OPERATIONS ===============

    private static void reset()
    {
        // Every counter field is rebuilt except fileSaved, fileRenamed, deleteDuplicates and
        // totalSaved. Building new objects also creates new JLabel and JProgressBar instances, so
        // any view holding the old components has to fetch them again to show the fresh counts.
        processing = new Counter(InfoMessage.MSG_PROCESSING.getMsg(), true, true);
        fileLoaded = new Counter(InfoMessage.MSG_SONGS_LOADED.getMsg());
        songFingerprint = new Counter(InfoMessage.MSG_SONGS_FINGERPRINTED.getMsg());
        songFingerprintCreated = new Counter("Fingerprint Created");

        songMatchedMusicBrainz = new Counter(InfoMessage.MSG_SONGS_MATCHED_TO_MUSICBRAINZ.getMsg());
        songOnlyMatchedMusicBrainz = new Counter(InfoMessage.MSG_SONG_ONLY_MATCHED_TO_MUSICBRAINZ.getMsg());
        groupMatchedMusicBrainz = new Counter(InfoMessage.MSG_FOLDERS_MATCHED_TO_MUSICBRAIN.getMsg());
        songMatchedDiscogs = new Counter(InfoMessage.MSG_SONGS_MATCHED_TO_DISCOGS.getMsg());
        groupMatchedDiscogs = new Counter(InfoMessage.MSG_FOLDERS_MATCHED_TO_DISCOGS.getMsg());
        songMatchedRelease = new Counter(TextLabel.AUDIOTAGNAME_ALBUM.getMsg());

        searchAcousticBrainz = new Counter(InfoMessage.MSG_ACOUSTICBRAINZ_SEARCHES.getMsg());
        searchArtwork = new Counter(InfoMessage.MSG_ARTWORK_SEARCHES.getMsg());
        revertSongs = new Counter(InfoMessage.MSG_REVERT_SONGS.getMsg());

        emptyDatabase = new Counter(InfoMessage.MSG_EMPTYING_DATABASE.getMsg());
        createDatabase = new Counter(InfoMessage.MSG_CREATING_DATABASE.getMsg());
        findDuplicates = new Counter(InfoMessage.MSG_FIND_DUPLICATES.getMsg());
        foundArtwork = new ArtworkCounter(InfoMessage.MSG_ARTWORK_FOUND.getMsg());
        done = new Counter(InfoMessage.MSG_COMPLETED.getMsg());
        errors = new Counter(InfoMessage.MSG_REPORT_ERRORS.getMsg());
        alreadyMatched = new Counter(InfoMessage.MSG_SONG_ALREADY_MATCHED.getMsg());
        revertSongChanges = new Counter(InfoMessage.MSG_REVERT_SONG_CHANGES.getMsg());

        id3Versionv23Changed = new Counter("");
        id3Versionv24Changed = new Counter("");

        // This dereferences SongKong.songKong.config, so that must already be set up before
        // resetCounters runs.
        if (SongKong.songKong.config.isMacosMusicSupported())
        {
            itunesModelCreated = new Counter(InfoMessage.MSG_MUSIC_MODEL_CREATED.getMsg());
            itunesModelUpdated = new Counter(InfoMessage.MSG_MUSIC_MODEL_UPDATED.getMsg());
            iTunesNewlyAdded = new Counter(InfoMessage.MSG_MUSIC_NEWLY_ADDED_SONGS.getMsg());
            iTunesSongUpdated = new Counter(InfoMessage.MSG_MUSIC_UPDATED_SONGS.getMsg());

        }
        else
        {
            itunesModelCreated = new Counter(InfoMessage.MSG_ITUNES_MODEL_CREATED.getMsg());
            itunesModelUpdated = new Counter(InfoMessage.MSG_ITUNES_MODEL_UPDATED.getMsg());
            iTunesNewlyAdded = new Counter(TextLabel.ITUNES_NEWLY_ADDED_SONGS.getMsg());
            iTunesSongUpdated = new Counter(TextLabel.ITUNES_UPDATED_SONGS.getMsg());
        }
        songAllMusicGuide = new Counter(InfoMessage.MSG_NAIMLABEL_PROCESSING.getMsg());
        groupAllMusicGuide = new Counter(InfoMessage.MSG_FOLDER_NAIMLABEL_PROCESSING.getMsg());
        songOnlyAcoustid = new Counter(InfoMessage.MSG_SONG_ONLY_MATCHED_TO_ACOUSTID.getMsg());
        songMatchedAcoustidAlbum = new Counter(InfoMessage.MSG_SONGS_MATCHED_TO_ACOUSTID_ALBUM.getMsg());
        songAcoustid = new Counter(InfoMessage.MSG_SONG_ONLY_MATCHED_TO_ACOUSTID.getMsg());
        songAcousticBrainz = new Counter(InfoMessage.MSG_ACOUSTICBRAINZ_SONG.getMsg());

        createSupport = new Counter(InfoMessage.MSG_CREATE_SUPPORT.getMsg());
        uploadSupport = new Counter(InfoMessage.MSG_UPLOAD_SUPPORT.getMsg());
        processSupport = new Counter(InfoMessage.MSG_PROCESS_SUPPORT.getMsg());


        groupUnableToDetermineAlbunackDiscId = new Counter("GroupUnableToDetermineAlbunackDiscId");
        groupCalculatedAlbunackDiscId = new Counter("GroupCalculatedAlbunackDiscId");
        groupCalculatedDiscogsAlbunackDiscId = new Counter("GroupCalculatedDiscogsAlbunackDiscId");
        groupMatchedMusicBrainzByAlbunackDiscId = new Counter("GroupMatchedByAlbunackDiscId");
        groupMatchedMusicBrainzByAlbunackAcoustId = new Counter("GroupMatchedByAlbunackAcoustId");
        groupMatchedMusicBrainzByMetadata = new Counter("GroupMatchedByMetadata");
        groupMatchedMusicBrainzByAcoustId= new Counter("GroupMatchedByAcoustId");
        groupMatchedDiscogsByAlbunackDiscId= new Counter("GroupMatchedByDisocgsAlbunackDiscId");
        groupMatchedDiscogsByMetadata = new Counter("GroupMatchedByDiscogsMetadata");

        reportCreation = new ReportCounter("Report Creation",true,true);

        // Reset the per query type usage counts kept by BravazaSearch
        BravazaSearchServer.resetQueryCounts();
    }


    public static void resetCounters()
    {
        // The checks run in priority order, so only the first match applies. A remote session uses
        // the plain wording even on a lite licence, and a lite licence with preview turned on gets
        // the trial wording, not the preview wording.
        if(EditSongsController.isRemoteStarted)
        {
            fileSaved = new Counter(InfoMessage.MSG_SONGS_SAVED.getMsg());
            fileRenamed = new Counter(InfoMessage.MSG_SONGS_RENAMED.getMsg());
            deleteDuplicates = new Counter(InfoMessage.MSG_DELETE_DUPLICATES.getMsg());
        }
        else if (LicenseType.isLite())
        {
            fileSaved = new Counter(InfoMessage.MSG_SONGS_SAVED_IF_NOT_TRIAL.getMsg());
            fileRenamed = new Counter(InfoMessage.MSG_SONGS_RENAMED_LITE.getMsg());
            deleteDuplicates = new Counter(InfoMessage.MSG_DELETE_DUPLICATES_TRIAL.getMsg());
        }
        else if(UserPreferences.getInstance().isPreview())
        {
            fileSaved = new Counter(InfoMessage.MSG_SONGS_SAVED_IF_NOT_PREVIEW.getMsg());
            fileRenamed = new Counter(InfoMessage.MSG_SONGS_RENAMED_PREVIEW.getMsg());
            deleteDuplicates = new Counter(InfoMessage.MSG_DELETE_DUPLICATES_PREVIEW.getMsg());
        }
        else
        {
            fileSaved = new Counter(InfoMessage.MSG_SONGS_SAVED.getMsg());
            fileRenamed = new Counter(InfoMessage.MSG_SONGS_RENAMED.getMsg());
            deleteDuplicates = new Counter(InfoMessage.MSG_DELETE_DUPLICATES.getMsg());
        }
        // Runs after the mode-specific counters because reset does not recreate those three.
        reset();

        // The dock badge is cleared only on macOS, only when a main window exists, only when not
        // running remote, and only if the taskbar supports badge numbers. Passing null to
        // setIconBadge removes the badge.
        if (Platform.isOSX())
        {
            if (SongKong.mainWindow != null)
            {
                if (!SongKong.songKong.config.isRemote())
                {
                    if (Taskbar.getTaskbar().isSupported(Taskbar.Feature.ICON_BADGE_NUMBER))
                    {
                        Taskbar.getTaskbar().setIconBadge(null);
                    }
                }
            }
        }
    }

    public static Counter getSongMatchedRelease()
    {
        return songMatchedRelease;
    }

    public static void setSongMatchedRelease(Counter songMatchedRelease)
    {
        // The next resetCounters call overwrites whatever is set here with a new album counter.
        Counters.songMatchedRelease = songMatchedRelease;
    }

    public void outputCounters()
    {
        // Logs each counter held in this instance's map, in insertion order. The static counters
        // are not included unless they were put into the map.
        for (Counter counter : counters.values())
        {
            CmdLogger.log(counter);
        }
    }

    public Map<Integer, Counter> getCounters()
    {
        // This returns the live map field, so changes made by the caller show up in
        // outputCounters.
        return counters;
    }
}
