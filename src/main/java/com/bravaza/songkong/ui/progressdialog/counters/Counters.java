/*
 * Holds the program's progress counters as static Counter objects, one per tracked activity, along
 * with a free-text progress string and a running saved total. resetCounters starts a new run: it
 * picks the saved, renamed and duplicate-deletion labels for the current task, licence and preview
 * setting. It then calls reset to replace every other counter with a fresh instance, and clears
 * the macOS dock badge. Each instance owns an ordered map that subclasses fill from the static
 * getters, keyed by the int constants. outputCounters writes that map to the command-line log in
 * insertion order.
 */
package com.bravaza.songkong.ui.progressdialog.counters;

import com.bravaza.jthinksearch.client.BravazaSearchServer;
import com.bravaza.songkong.analyse.toplevelanalyzer.CurrentTask;
import com.bravaza.songkong.cmdline.CmdLogger;
import com.bravaza.songkong.cmdline.CmdMessages;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.ituneshelper.ITunesTask;
import com.bravaza.songkong.licensing.LicenseType;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.util.Platform;

import java.awt.Taskbar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Subclasses choose which counters a task shows by putting them into the counters map, as
 * CreateDatabaseCounters does in its constructor. The base class supplies shared groups through
 * showItunesCounters and showCompletionCounters.
 */
public class Counters
{
    /**
     * These are keys for the counters map and only identify entries. Log order follows the order
     * of put calls, not these numbers, and putting an existing key again replaces its counter but
     * keeps the original position. Subclasses may define keys that reuse these values, as
     * CreateDatabaseCounters does with 0, so a key is only unique within one map.
     */
    public static final int SONGS_PROCESSING 		  = 0;
    public static final int SONGS_LOADED             = 1;
    public static final int SONGS_FINGERPRINTED       = 2;
    public static final int SONGS_IGNORED            = 3;
    public static final int SONGS_MUSICBRAINZ        = 4;
    public static final int SONGS_ONLY_MUSICBRAINZ        = 5;
    public static final int SONGS_DISCOGS        = 6;
    public static final int SONGS_ARTWORK            = 7;
    public static final int SONGS_SAVED                = 8;
    public static final int SONGS_CREATE_ITUNES                = 9;
    public static final int SONGS_UPDATE_ITUNES                = 10;
    public static final int SONGS_COMPLETED          = 11;
    public static final int SONGS_ERRORS               = 12;
    public static final int SONGS_NAIMLABEL_MATCHER    = 13;
    public static final int SONGS_ACOUSTID             = 14;
    public static final int SONGS_ONLY_ACOUSTID        = 15;
    public static final int SONGS_NEW_ITUNES           = 16;
    public static final int SONGS_EXISTING_ITUNES      = 17;
    public static final int SONGS_ACOUSTICBRAINZ      = 18;
    public static final int SONGS_RENAMED      = 19;
    public static final int SONGS_REVERTED      = 20;
    public static final int SONGS_REVERTED_CHANGES      = 21;
    public static final int REPORT_CREATION      = 22;
    public static final int SONGS_BANDCAMP      = 23;
    public static final int ALBUMS_PROCESSED      = 24;
    public static final int ALBUMS_FOUND      = 25;
    public static final int ALBUMS_SEEDED      = 26;

    /**
     * Free-text progress shown alongside the counters. reset sets it back to null, so readers must
     * handle null at the start of a run.
     */
    private static String textualProgress;

    public static String getTextualProgress() {
		return textualProgress;
	}

	public static void setTextualProgress(String newTextualProgress) {
		textualProgress = newTextualProgress;
	}

	/**
	 * Shared upper bound for percentage progress values.
	 */
	public static int PERCENTAGE_MAXIMUM     = 100;
    /**
     * Running count of saved songs. Neither reset nor resetCounters touches it, so it keeps
     * growing across runs within one process. The getter hands out the same AtomicInteger, so
     * callers can increment it atomically from several threads.
     */
    private static AtomicInteger totalSaved=new AtomicInteger(0);

    public static AtomicInteger getTotalSaved() {
        return totalSaved;
    }


    /**
     * These are the counters in use before the first resetCounters call. reset builds replacements
     * for all of them except fileSaved, fileRenamed and deleteDuplicates, which resetCounters
     * replaces itself. Some labels here differ from those in reset, so after the first reset the
     * reset labels apply.
     */
    private static Counter processing			       = new Counter(InfoMessage.MSG_PROCESSING.getMsg(),true,true);
    private static Counter fileLoaded               = new Counter(InfoMessage.MSG_SONGS_LOADED.getMsg());
    private static Counter songFingerprint          = new Counter(InfoMessage.MSG_SONGS_FINGERPRINTED.getMsg());
    private static Counter songFingerprintCreated   = new Counter("Fingerprint Created");
    
    private static Counter songMatchedMusicBrainz   = new Counter(InfoMessage.MSG_SONGS_MATCHED_TO_MUSICBRAINZ.getMsg());
    private static Counter songOnlyMatchedMusicBrainz   = new Counter(InfoMessage.MSG_SONG_ONLY_MATCHED_TO_MUSICBRAINZ.getMsg());
    private static Counter groupMatchedMusicBrainz  = new Counter(InfoMessage.MSG_FOLDERS_MATCHED_TO_MUSICBRAIN.getMsg());
    
    
    private static Counter songMatchedDiscogs       = new Counter(InfoMessage.MSG_SONGS_MATCHED_TO_DISCOGS.getMsg());
    private static Counter groupMatchedDiscogs      = new Counter(InfoMessage.MSG_FOLDERS_MATCHED_TO_DISCOGS.getMsg());
    
    private static Counter songMatchedRelease       = new Counter(TextLabel.AUDIOTAGNAME_ALBUM.getMsg());
    /**
     * The initial label is the preview wording; resetCounters swaps in the label that fits the
     * run.
     */
    private static Counter fileSaved                = new Counter(InfoMessage.MSG_SONGS_SAVED_IF_NOT_PREVIEW.getMsg());
    private static Counter fileRenamed                = new Counter(InfoMessage.MSG_SONGS_RENAMED.getMsg());
    private static Counter searchAcousticBrainz              = new Counter(InfoMessage.MSG_ACOUSTICBRAINZ_SEARCHES.getMsg());
    private static Counter searchArtwork                    = new Counter(InfoMessage.MSG_ARTWORK_SEARCHES.getMsg());
    private static Counter revertSongs                    = new Counter(InfoMessage.MSG_REVERT_SONGS.getMsg());
    private static Counter emptyDatabase                    = new Counter(InfoMessage.MSG_EMPTYING_DATABASE.getMsg());
    private static Counter createDatabase                    = new Counter(InfoMessage.MSG_CREATING_DATABASE.getMsg());
    private static Counter findDuplicates                    = new Counter(InfoMessage.MSG_FIND_DUPLICATES.getMsg());
    private static Counter deleteDuplicates                    = new Counter(InfoMessage.MSG_DELETE_DUPLICATES.getMsg());
    
    /**
     * Kept as an ArtworkCounter, and getFoundArtwork returns that type, so callers reach it
     * without a cast.
     */
    private static ArtworkCounter foundArtwork              = new ArtworkCounter(InfoMessage.MSG_ARTWORK_FOUND.getMsg());
    private static Counter done			                = new Counter(InfoMessage.MSG_COMPLETED.getMsg());
    private static Counter errors                      = new Counter(InfoMessage.MSG_REPORT_ERRORS.getMsg());
    private static Counter alreadyMatched              = new Counter(InfoMessage.MSG_SONG_ALREADY_MATCHED.getMsg());
    private static Counter revertSongChanges           = new Counter(InfoMessage.MSG_REVERT_SONG_CHANGES.getMsg());
    
    private static Counter id3Versionv23Changed        = new Counter("");
    private static Counter id3Versionv24Changed        = new Counter("");
    
    
    private static Counter itunesModelCreated           = new Counter(InfoMessage.MSG_ITUNES_MODEL_CREATED.getMsg());
    private static Counter itunesModelUpdated           = new Counter(InfoMessage.MSG_ITUNES_MODEL_UPDATED.getMsg());
    private static Counter songAllMusicGuide        = new Counter(InfoMessage.MSG_NAIMLABEL_PROCESSING.getMsg());
    private static Counter songBandcamp        = new Counter(InfoMessage.MSG_BANDCAMP_PROCESSING.getMsg());
    
    private static Counter groupAllMusicGuide       = new Counter(InfoMessage.MSG_FOLDER_NAIMLABEL_PROCESSING.getMsg());
    /**
     * songOnlyAcoustid and songAcoustid share one label but are separate objects with separate
     * counts. They are reached through getSongOnlyMatchedAcoustid and getSongMatchedAcoustid
     * respectively.
     */
    private static Counter songOnlyAcoustid     	= new Counter(InfoMessage.MSG_SONG_ONLY_MATCHED_TO_ACOUSTID.getMsg());
    
    private static Counter songMatchedAcoustidAlbum = new Counter(InfoMessage.MSG_SONGS_MATCHED_TO_ACOUSTID_ALBUM.getMsg());
    
    private static Counter songAcoustid     		 = new Counter(InfoMessage.MSG_SONG_ONLY_MATCHED_TO_ACOUSTID.getMsg());
    private static Counter iTunesNewlyAdded         = new Counter(TextLabel.ITUNES_NEWLY_ADDED_SONGS.getMsg());
    private static Counter iTunesSongUpdated        = new Counter(TextLabel.ITUNES_UPDATED_SONGS.getMsg());
    private static Counter songAcousticBrainz         = new Counter(InfoMessage.MSG_ACOUSTICBRAINZ_SONG.getMsg());
    /**
     * PercentageCounter is a Counter subclass, so these fields and their getters stay typed as
     * Counter while tracking percentages.
     */
    private static Counter createSupport          = new PercentageCounter(InfoMessage.MSG_CREATE_SUPPORT.getMsg(),true, false);
    private static Counter uploadSupport          = new PercentageCounter(InfoMessage.MSG_UPLOAD_SUPPORT.getMsg(),false, false);
    private static Counter processSupport          = new Counter(InfoMessage.MSG_PROCESS_SUPPORT.getMsg(),false, true);

    /**
     * Internal album-matching counters labelled with fixed identifiers rather than message text.
     * reset gives several of them different identifiers from these initial ones.
     */
    private static Counter groupUnableToDetermineAlbunackDiscId       = new Counter("groupUnableToDetermineMusicBrainzAlbunackDiscId");
    private static Counter groupCalculatedAlbunackDiscId       = new Counter("groupCalculatedMusicBrainzAlbunackDiscId");
    private static Counter groupMatchedMusicBrainzByAlbunackDiscId   = new Counter("MatchedByAlbunackDiscId");
    private static Counter groupMatchedMusicBrainzByAlbunackAcoustId   = new Counter("MatchedByAlbunackAcoustId");
    private static Counter groupMatchedMusicBrainzByMetadata   = new Counter("MatchedByMetadata");
    
    private static Counter groupMatchedMusicBrainzByAcoustId   = new Counter("MatchedByAcoustId");
    
    private static Counter groupCalculatedDiscogsAlbunackDiscId       = new Counter("groupCalculatedDiscogsAlbunackDiscId");
    private static Counter groupMatchedDiscogsByAlbunackDiscId   = new Counter("DiscogsMatchedByAlbunackDiscId");
    private static Counter groupMatchedDiscogsByMetadata   = new Counter("DiscogsMatchedByMetadata");

    private static Counter albumsProcessed   = new Counter(InfoMessage.MSG_ALBUM_PROCESSED.getMsg());
    private static Counter albumsFound   = new Counter(InfoMessage.MSG_ALBUM_ADD_MUSICBRAINZ.getMsg());
    private static Counter albumSeeded   = new Counter(InfoMessage.MSG_ALBUM_SEED_MUSICBRAINZ.getMsg());
    private static Counter reportCreation         = new PercentageCounter(TextLabel.MENU_REPORTS.getMsg(),true,true);



    /**
     * Per-instance selection of counters to show, and LinkedHashMap keeps the insertion order that
     * outputCounters relies on. Values are the Counter objects the getters returned at put time.
     * An instance built before resetCounters therefore keeps pointing at the replaced counters, so
     * build instances after the reset.
     */
    protected Map<Integer, Counter> counters = new LinkedHashMap<>();

    /**
     * Each getter returns the current static instance. reset replaces counters rather than
     * clearing them in place, so fetch them again after resetCounters instead of caching them.
     */
    public static Counter getProcessing() {
        return processing;
    }

    public static Counter getFileLoaded() {
        return fileLoaded;
    }

    public static Counter getSongFingerprint() {
        return songFingerprint;
    }
    
    public static Counter getSongFingerprintCreated() {
        return songFingerprintCreated;
    }
    

    public static Counter getSongMatchedMusicBrainz() {
        return songMatchedMusicBrainz;
    }
    
    public static Counter getSongOnlyMatchedMusicBrainz() {
        return songOnlyMatchedMusicBrainz;
    }
    
    public static Counter getSongOnlyMatchedAcoustid() {
        return songOnlyAcoustid;
    }
    
    public static Counter getSongMatchedAcoustid() {
        return songAcoustid;
    }
    
    public static Counter getSongMatchedAcoustidAlbum() {
        return songMatchedAcoustidAlbum;
    }
    

    public static Counter getGroupMatchedMusicBrainz() {
        return groupMatchedMusicBrainz;
    }

    public static Counter getSongMatchedDiscogs() {
        return songMatchedDiscogs;
    }

    public static Counter getGroupMatchedDiscogs() {
        return groupMatchedDiscogs;
    }

    public static Counter getFileSaved() {
        return fileSaved;
    }
    public static Counter getFileRenamed() {
        return fileRenamed;
    }

    public static Counter getSearchAcousticBrainz() {
        return searchAcousticBrainz;
    }

    public static Counter getSearchArtwork() {
        return searchArtwork;
    }

    public static Counter getRevertSongs() {
        return revertSongs;
    }


    public static Counter getRevertSongChanges() {
        return revertSongChanges;
    }

    public static Counter getEmptyDatabase() {
        return emptyDatabase;
    }

    public static Counter getCreateDatabase() {
        return createDatabase;
    }

    public static ArtworkCounter getFoundArtwork() {
        return foundArtwork;
    }

    public static Counter getDone() {
        return done;
    }

    public static Counter getErrors() {
        return errors;
    }



    public static Counter getAlreadyMatched() {
        return alreadyMatched;
    }

    public static Counter getId3Versionv23Changed() {
        return id3Versionv23Changed;
    }

    public static Counter getId3Versionv24Changed() {
        return id3Versionv24Changed;
    }

    public static Counter getITunesModelCreated() {
        return itunesModelCreated;
    }
    /**
     * getITunesSongUpdated and getiTunesSongUpdated both return this same field.
     */
    public static Counter getITunesSongUpdated() {
        return iTunesSongUpdated;
    }

    public static Counter getITunesNewlyAdded() {
        return iTunesNewlyAdded;
    }


    public static Counter getITunesModelUpdated() {
        return itunesModelUpdated;
    }

    public static Counter getSongMatchedAllMusicGuide() {
        return songAllMusicGuide;
    }
    public static Counter getSongBandcamp() {
        return songBandcamp;
    }

    public static Counter getGroupMatchedAllMusicGuide() {
        return groupAllMusicGuide;
    }

    public static Counter getCreateSupport() {
        return createSupport;
    }

    public static Counter getUploadSupport() {
        return uploadSupport;
    }
    
    public static Counter getProcessSupport() {
        return processSupport;
    }
    
    public static Counter getFindDuplicates() {
        return findDuplicates;
    }
    public static Counter getDeleteDuplicates() {
        return deleteDuplicates;
    }

    public static Counter getiTunesSongUpdated() {
        return iTunesSongUpdated;
    }
    public static Counter getSongAcousticBrainz() {
        return songAcousticBrainz;
    }

    public static Counter getGroupMatchedMusicBrainzByAlbunackDiscId() {
        return groupMatchedMusicBrainzByAlbunackDiscId;
    }

    public static Counter getGroupUnableToDetermineAlbunackDiscId() {
        return groupUnableToDetermineAlbunackDiscId;
    }

    public static Counter getGroupCalculatedAlbunackDiscId() {
        return groupCalculatedAlbunackDiscId;
    }

    public static Counter getGroupCalculatedDiscogsAlbunackDiscId() {
        return groupCalculatedDiscogsAlbunackDiscId;
    }
    public static Counter getGroupMatchedMusicBrainzByAlbunackAcoustId() {
        return groupMatchedMusicBrainzByAlbunackAcoustId;
    }
    public static Counter getGroupMatchedMusicBrainzByMetadata() {
        return groupMatchedMusicBrainzByMetadata;
    }
    public static Counter getGroupMatchedMusicBrainzByAcoustId() {
		return groupMatchedMusicBrainzByAcoustId;
    }
    
    public static Counter getGroupMatchedDiscogsByAlbunackDiscId() {
        return groupMatchedDiscogsByAlbunackDiscId;
    }
    public static Counter getGroupMatchedDiscogsByMetadata() {
        return groupMatchedDiscogsByMetadata;
    }

    public static Counter getAlbumsProcessed() {
        return albumsProcessed;
    }

    public static Counter getAlbumsFound() {
        return albumsFound;
    }

    public static Counter getAlbumsSeeded() {
        return albumSeeded;
    }

    public static Counter getReportCreation() {
        return reportCreation;
    }

    
    /**
     * Starts a new run by assigning a fresh instance to every static counter except the three
     * label-dependent ones that resetCounters sets. It also clears textualProgress and the search
     * server's query counts. It is private and runs only from resetCounters, after those three are
     * assigned; totalSaved is left unchanged.
     */
    private static void reset()
    {
    	//Global Counters
        processing			       = new Counter(InfoMessage.MSG_PROCESSING.getMsg(),true,true);
        fileLoaded               = new Counter(InfoMessage.MSG_SONGS_LOADED.getMsg());
        songBandcamp		        = new Counter(InfoMessage.MSG_BANDCAMP_PROCESSING.getMsg());
        songFingerprint          = new Counter(InfoMessage.MSG_SONGS_FINGERPRINTED.getMsg());
        songFingerprintCreated          = new Counter("Fingerprint Created");
        songMatchedMusicBrainz		   = new Counter(InfoMessage.MSG_SONGS_MATCHED_TO_MUSICBRAINZ.getMsg());
        songOnlyMatchedMusicBrainz		   = new Counter(InfoMessage.MSG_SONG_ONLY_MATCHED_TO_MUSICBRAINZ.getMsg());
        groupMatchedMusicBrainz          = new Counter(InfoMessage.MSG_FOLDERS_MATCHED_TO_MUSICBRAIN.getMsg());
        songMatchedDiscogs       = new Counter(InfoMessage.MSG_SONGS_MATCHED_TO_DISCOGS.getMsg());
        groupMatchedDiscogs       = new Counter(InfoMessage.MSG_FOLDERS_MATCHED_TO_DISCOGS.getMsg());
        songMatchedRelease       = new Counter(TextLabel.AUDIOTAGNAME_ALBUM.getMsg());

        searchAcousticBrainz              = new Counter(InfoMessage.MSG_ACOUSTICBRAINZ_SEARCHES.getMsg());
        searchArtwork                    = new Counter(InfoMessage.MSG_ARTWORK_SEARCHES.getMsg());
        revertSongs                    = new Counter(InfoMessage.MSG_REVERT_SONGS.getMsg());
        emptyDatabase                    = new Counter(InfoMessage.MSG_EMPTYING_DATABASE.getMsg());
        createDatabase                    = new Counter(InfoMessage.MSG_CREATING_DATABASE.getMsg());
        findDuplicates                    = new Counter(InfoMessage.MSG_FIND_DUPLICATES.getMsg());
        foundArtwork             = new ArtworkCounter(InfoMessage.MSG_ARTWORK_FOUND.getMsg());
        done				 = new Counter(InfoMessage.MSG_COMPLETED.getMsg());
        errors               = new Counter(InfoMessage.MSG_REPORT_ERRORS.getMsg());
        alreadyMatched              = new Counter(InfoMessage.MSG_SONG_ALREADY_MATCHED.getMsg());

        revertSongChanges  = new  Counter(InfoMessage.MSG_REVERT_SONG_CHANGES.getMsg());
        id3Versionv23Changed  = new  Counter("");
        id3Versionv24Changed  = new  Counter("");
        
        //Use Music app labels where supported, otherwise iTunes labels
        if(SongKong.songKong.config.isMacosMusicSupported()) {
            itunesModelCreated   = new Counter(InfoMessage.MSG_MUSIC_MODEL_CREATED.getMsg());
            itunesModelUpdated   = new Counter(InfoMessage.MSG_MUSIC_MODEL_UPDATED.getMsg());
            // Only these four labels switch between the two branches. The fields are the same
            // either way, so getters and map keys stay unchanged.
            iTunesNewlyAdded         = new Counter(InfoMessage.MSG_MUSIC_NEWLY_ADDED_SONGS.getMsg());
            iTunesSongUpdated        = new Counter(InfoMessage.MSG_MUSIC_UPDATED_SONGS.getMsg());
        }
        else {
            itunesModelCreated   = new Counter(InfoMessage.MSG_ITUNES_MODEL_CREATED.getMsg());
            itunesModelUpdated   = new Counter(InfoMessage.MSG_ITUNES_MODEL_UPDATED.getMsg());
            iTunesNewlyAdded         = new Counter(TextLabel.ITUNES_NEWLY_ADDED_SONGS.getMsg());
            iTunesSongUpdated        = new Counter(TextLabel.ITUNES_UPDATED_SONGS.getMsg());
        }
        songAllMusicGuide        = new Counter(InfoMessage.MSG_NAIMLABEL_PROCESSING.getMsg());
        groupAllMusicGuide       = new Counter(InfoMessage.MSG_FOLDER_NAIMLABEL_PROCESSING.getMsg());
        
        
        songOnlyAcoustid	   = new Counter(InfoMessage.MSG_SONG_ONLY_MATCHED_TO_ACOUSTID.getMsg());
        songMatchedAcoustidAlbum	   = new Counter(InfoMessage.MSG_SONGS_MATCHED_TO_ACOUSTID_ALBUM.getMsg());
        songAcoustid	   = new Counter(InfoMessage.MSG_SONG_ONLY_MATCHED_TO_ACOUSTID.getMsg());

        songAcousticBrainz	   = new Counter(InfoMessage.MSG_ACOUSTICBRAINZ_SONG.getMsg());
        createSupport          = new PercentageCounter(InfoMessage.MSG_CREATE_SUPPORT.getMsg(),true, false);
        uploadSupport          = new PercentageCounter(InfoMessage.MSG_UPLOAD_SUPPORT.getMsg(),false, false);
        processSupport          = new Counter(InfoMessage.MSG_PROCESS_SUPPORT.getMsg(),false,true);
        groupUnableToDetermineAlbunackDiscId       = new Counter("GroupUnableToDetermineAlbunackDiscId");
        groupCalculatedAlbunackDiscId       = new Counter("GroupCalculatedAlbunackDiscId");
        groupMatchedMusicBrainzByAlbunackDiscId   = new Counter("GroupMatchedByAlbunackDiscId");
        groupMatchedMusicBrainzByAlbunackAcoustId   = new Counter("GroupMatchedByAlbunackAcoustId");
        groupMatchedMusicBrainzByMetadata   = new Counter("GroupMatchedByMetadata");
        groupMatchedMusicBrainzByAcoustId    = new Counter("GroupMatchedByAcoustId");
        groupCalculatedDiscogsAlbunackDiscId       = new Counter("groupCalculatedDiscogsAlbunackDiscId");
        groupMatchedDiscogsByAlbunackDiscId   = new Counter("GroupMatchedByDisocgsAlbunackDiscId");
        groupMatchedDiscogsByMetadata   = new Counter("GroupMatchedByDiscogsMetadata");
        albumsProcessed   = new Counter(InfoMessage.MSG_ALBUM_PROCESSED.getMsg());
        albumsFound   = new Counter(InfoMessage.MSG_ALBUM_ADD_MUSICBRAINZ.getMsg());
        albumSeeded   = new Counter(InfoMessage.MSG_ALBUM_SEED_MUSICBRAINZ.getMsg());
        // Cleared here, so getTextualProgress returns null until new progress text is set.
        textualProgress = null;
        // From the first reset on, this counter's label is this literal rather than the menu label
        // used at class load.
        reportCreation         = new PercentageCounter("Report Creation",true,true);
        
        //Not strictly a counter
        BravazaSearchServer.resetQueryCounts();
       
    }

    /**
     * The branches are tried in order and the first match wins: editing songs, then a Lite
     * licence, then preview mode, otherwise the plain labels. For example, a Lite user running in
     * preview gets the trial labels, because the Lite check comes first. The preview test checks
     * UserPreferences.getInstance() for null first, so before preferences exist it falls through
     * to the plain labels.
     */
    public static void resetCounters()
    {
        if((SongKong.currentTask == CurrentTask.EDIT_SONGS)) {
            fileSaved          = new Counter(InfoMessage.MSG_SONGS_SAVED.getMsg());
            fileRenamed          = new Counter(InfoMessage.MSG_SONGS_RENAMED.getMsg());
            deleteDuplicates = new Counter(InfoMessage.MSG_DELETE_DUPLICATES.getMsg());
        }
        else if(LicenseType.isLite())
        {
            fileSaved          = new Counter(InfoMessage.MSG_SONGS_SAVED_IF_NOT_TRIAL.getMsg());
            fileRenamed          = new Counter(InfoMessage.MSG_SONGS_RENAMED_LITE.getMsg());
            deleteDuplicates = new Counter(InfoMessage.MSG_DELETE_DUPLICATES_TRIAL.getMsg());
        }
        else if(UserPreferences.getInstance()!=null && UserPreferences.getInstance().isPreview())
        {
            fileSaved          = new Counter(InfoMessage.MSG_SONGS_SAVED_IF_NOT_PREVIEW.getMsg());
            fileRenamed          = new Counter(InfoMessage.MSG_SONGS_RENAMED_PREVIEW.getMsg());
            deleteDuplicates = new Counter(InfoMessage.MSG_DELETE_DUPLICATES_PREVIEW.getMsg());
        }
        else
        {
            fileSaved          = new Counter(InfoMessage.MSG_SONGS_SAVED.getMsg());
            fileRenamed          = new Counter(InfoMessage.MSG_SONGS_RENAMED.getMsg());
            deleteDuplicates = new Counter(InfoMessage.MSG_DELETE_DUPLICATES.getMsg());
        }

        // reset runs after the three labels are chosen and does not reassign them, so the choice
        // made above survives.
        reset();

        //Reset taskbar badge
        if (Platform.isOSX())
        {
			// The badge is cleared only when a main window exists and the run is not remote. The
			// feature check guards the call because setIconBadge throws
			// UnsupportedOperationException where badges are unsupported. Passing null removes the
			// badge.
			if(SongKong.mainWindow!=null) {
				if(!SongKong.songKong.config.isRemote()) {
					if(Taskbar.getTaskbar().isSupported(Taskbar.Feature.ICON_BADGE_NUMBER)) {
						Taskbar.getTaskbar().setIconBadge(null);
					}
				}
			}
        }
    }

	/**
     *
     * @return song has been matched to release
     */
    public static Counter getSongMatchedRelease() {
        return songMatchedRelease;
    }

    /**
     * Replaces the release-match counter; the next resetCounters call overwrites whatever is set
     * here.
     */
    public static void setSongMatchedRelease(Counter songMatchedRelease) {
        Counters.songMatchedRelease = songMatchedRelease;
    }

    /**
     * Logs the summary header, then each counter in the map's insertion order. Any counter whose
     * text equals the report-creation message is skipped, so report progress can sit in the map
     * without appearing in the command-line summary. Every counter in the map needs non-null text,
     * since equals is called on it.
     */
    public void outputCounters()
    {
        CmdLogger.log(CmdMessages.SUMMARY);
        for (Counter counter : counters.values()) {
            if(!counter.getText().equals(CmdMessages.REPORT_CREATION_MSG)) {
                CmdLogger.log(counter);
            }
        }
    }

    /**
     * Returns the live map, not a copy, so callers see later puts and can change it.
     */
    public Map<Integer, Counter> getCounters() {
        return counters;
    }
   

    /**
     * ItuneCounters
     */
    protected void showItunesCounters()
    {
        //Add itunes/musicmodel counters
        if (ITunesTask.isReallyUpdateItunes())
        {
            //Only show model creation if no model creator exists yet
            if(ITunesTask.iTunesModelCreator==null)
            {
                counters.put(SONGS_CREATE_ITUNES, getITunesModelCreated());
            }
            // Runs only when isReallyUpdateItunes is true. The update, newly-added and
            // existing-song counters are always put after the creation counter when it is present,
            // which fixes their order in the summary.
            counters.put(SONGS_UPDATE_ITUNES, getITunesModelUpdated());
            counters.put(SONGS_NEW_ITUNES, getITunesNewlyAdded());
            counters.put(SONGS_EXISTING_ITUNES, getITunesSongUpdated());
        }
    }



    /**
     * A subclass that calls this after its own puts gets these three counters at the end of the
     * summary. Calling it again only replaces the same three entries in place.
     */
    protected void showCompletionCounters()
    {
        counters.put(SONGS_COMPLETED, getDone());
        counters.put(SONGS_ERRORS, getErrors());
        counters.put(REPORT_CREATION, getReportCreation());
    }
}
