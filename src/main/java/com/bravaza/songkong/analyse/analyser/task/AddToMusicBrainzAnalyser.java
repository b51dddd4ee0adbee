/*
 * Runs one song group through the Add to MusicBrainz pipeline inside a single Hibernate
 * transaction. call records report data for every song through processSongForReport and
 * batch-saves the match lists to the caches. For album groups with no song that has both a
 * MusicBrainz track id and a release id, it runs checkIfValidAlbum, which relies on
 * isHaveFirstDisc, checkTracksForNextDisc and checkContiguousTrackList. A valid album is either
 * seeded by opening the local seed page or, once the per-run limit is reached, recorded as a
 * potential release. The static counters and lists are shared by all instances and are cleared
 * through reset and resetPipelineCount.
 */
package com.bravaza.songkong.analyse.analyser.task;

import com.google.common.base.Strings;
import com.bravaza.jthinksearch.client.schema.MusicBrainzNameParser;
import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.analyserservice.MainAnalyserService;
import com.bravaza.songkong.analyse.analyser.monitoring.Completeness;
import com.bravaza.songkong.analyse.analyser.monitoring.PipelineCount;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.general.PictureTypeLabel;
import com.bravaza.songkong.analyse.musicbrainz.MusicBrainzValidation;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.MatchedToDiscogsCache;
import com.bravaza.songkong.db.MatchedToMusicBrainzCache;
import com.bravaza.songkong.db.ReportCache;
import com.bravaza.songkong.db.SongChangesCache;
import com.bravaza.songkong.db.SongProcessedCache;
import com.bravaza.songkong.licensing.LicenseType;
import com.bravaza.songkong.preferences.TextUserPreference;
import com.bravaza.songkong.reports.fixsongsreport.MetadataAllChanges;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.util.KryoSerializationHelper;
import com.bravaza.songkong.util.LaunchBrowser;
import com.bravaza.songkong.util.SessionUtil;
import com.bravaza.songlayer.CoverArt;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongDiff;
import com.bravaza.songlayer.SongFieldKey;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.hibernate.Session;

/**
 *  Pipeline task for the Add to Musicbrainz functionality
 *
 *  Saves report data for each song in the group, then checks whether the group is suitable
 *  to be seeded as a new release and if so opens the seed page in the browser
 */
public class AddToMusicBrainzAnalyser extends CancelableTask implements Callable<Boolean> {

    /**
     * One PipelineCount is shared by every instance. The constructor adds to the queued and file
     * counts, call adds to the call count, and its finally block adds to the completed count.
     */
    protected static PipelineCount pipelineCount = new PipelineCount();

    public SongGroup songGroup;
    protected Session session;

    public static int getPipelineQueuedCount() {
        return pipelineCount.getQueuedCount();
    }

    public static int getPipelineCallCount() {
        return pipelineCount.getCallCount();
    }

    public static void resetPipelineCount() {
        pipelineCount.resetCounts();
    }

    public static int getPipelineFileCount() {
        return pipelineCount.getFileCount();
    }

    public static int getPipelineCompletedCount() {
        return pipelineCount.getCompletedCount();
    }

    //How many folders sent to addtomusicbrainz in this run
    private static AtomicInteger addToMusicBrainzCount = new AtomicInteger();

    /**
     * Holds the parent folder names of groups that passed checkIfValidAlbum after the seeding
     * limit was already used up.
     */
    private static List<String> potentialMusicBrainzReleases = Collections.synchronizedList(new ArrayList<String>());

    public static List<String> getPotentialMusicBrainzReleases() {
        return potentialMusicBrainzReleases;
    }

    /**
     * Clears the seeding counter and both folder lists. The pipeline counts are cleared separately
     * by resetPipelineCount.
     */
    public static void reset() {
        addToMusicBrainzCount.set(0);
        potentialMusicBrainzReleases.clear();
        seededMusicBrainzReleases.clear();
    }

    /**
     * Holds the parent folder names of groups whose seed page was opened without an exception.
     */
    private static List<String> seededMusicBrainzReleases = Collections.synchronizedList(new ArrayList<String>());


    public static List<String> getSeededMusicBrainzReleases() {
        return seededMusicBrainzReleases;
    }

    /**
     * The queued and file counts are updated here, when the task is built, not when it runs.
     */
    public AddToMusicBrainzAnalyser(SongGroup songGroup) {
        this.songGroup = songGroup;
        pipelineCount.incQueuedCount();
        pipelineCount.incFileCount(songGroup.getSongIds().size());
    }

    /**
     * A song goes into the release list if it has a MusicBrainz release id, otherwise into the
     * recording list if it has a recording id. The Discogs list is checked separately, so one song
     * can be in both kinds of list. The unchanged metadata is serialized into a SongDiff keyed by
     * the song's record number and saved in the caller's session.
     */
    private void processSongForReport(final Session session, List<Song> songsMatchedToMusicBrainzRelease, List<Song> songsMatchedToMusicBrainzRecording, List<Song> songsMatchedToDiscogs, Song song) {
        Completeness.countSongData(song);

        if (!Strings.isNullOrEmpty(song.getFieldValue(SongFieldKey.MUSICBRAINZ_RELEASE_ID))) {
            songsMatchedToMusicBrainzRelease.add(song);
        } else if (!Strings.isNullOrEmpty(song.getFieldValue(SongFieldKey.MUSICBRAINZ_RECORDING_ID))) {
            songsMatchedToMusicBrainzRecording.add(song);
        }

        if (!Strings.isNullOrEmpty(song.getFieldValue(SongFieldKey.URL_DISCOGS_RELEASE_SITE))) {
            songsMatchedToDiscogs.add(song);
        }

        if(LicenseType.isPremiumOrProOrMelco()|| LicenseType.isLite())
        {
            if(!Strings.isNullOrEmpty((song.getFieldValueOrEmptyString(SongFieldKey.MOOD_VALENCE)))) {
                Counters.getSongAcousticBrainz().increment();
                SongKong.refreshProgress(18);
            }
        }

        MetadataAllChanges mas = SongChangesCache.getMetadataForUnchangedSong(song);
        //Save the serialized changes to database
        byte[] data = KryoSerializationHelper.serialize(mas);
        SongDiff sd = new SongDiff();
        sd.setRecNo(song.getRecNo());
        sd.setDiff(data);

        session.save(sd);

        SongProcessedCache.saveSong(session,song);


        boolean coverartAlreadyFound = false;

        // The flag makes the artwork counter rise at most once per song, even when the song has
        // several front covers.
        for (CoverArt ca : song.getCoverArts()) {
            if (!coverartAlreadyFound) {
                if (ca.getImageType() == PictureTypeLabel.FRONT_COVER.getType()) {
                    SongKong.refreshProgress(7);
                    Counters.getFoundArtwork().increment();
                    coverartAlreadyFound = true;
                }
            }
        }

        Counters.getDone().increment();
        SongKong.refreshProgress(11);
    }

    //Actually process the songs
    public Boolean call() {
        try {
            // The finally block still runs on this early return, so the completed count and
            // workDone are recorded even for skipped groups.
            if (SongKong.isStopTask() || songGroup.getSongIds().size() == 0) {
                return false;
            }
            SongKong.checkIn();
            pipelineCount.incCallCount();

            //We do all processing of this songgroup in this transaction
            session = HibernateUtil.beginTransaction();

            int maxNoAlbums = Integer.valueOf(TextUserPreference.MAX_NO_ALBUMS.getValue());


            //Write the details to the reportCache
            List<Song> songsMatchedToMusicBrainzRelease = new ArrayList<>();
            List<Song> songsMatchedToMusicBrainzRecording = new ArrayList<>();
            List<Song> songsMatchedToDiscogs = new ArrayList<>();

            // If a stop is requested, the loop ends early, but the cache saves below still run
            // with the songs processed so far.
            for (Song song : songGroup.getSongs(session)) {
                processSongForReport(session,songsMatchedToMusicBrainzRelease, songsMatchedToMusicBrainzRecording, songsMatchedToDiscogs, song);
                if (SongKong.isStopTask()) {
                    break;
                }
            }

            //Batch Save changes to caches
            MatchedToMusicBrainzCache.saveMatchedToRelease(session,songsMatchedToMusicBrainzRelease, ReportCache.getCurrentReportId(session));
            MatchedToMusicBrainzCache.saveMatchedToRecording(session,songsMatchedToMusicBrainzRecording, ReportCache.getCurrentReportId(session));
            MatchedToDiscogsCache.saveMatchedToRelease(session,songsMatchedToDiscogs, ReportCache.getCurrentReportId(session));

            // Artist and random folders are never checked as albums. Only the report data is kept
            // for them, and the finally block runs after this return.
            if (songGroup.isArtistFolder() || songGroup.isRandomFolder() || songGroup.isRandomFolderNoMetadata()) {
                SessionUtil.commitAndClose(session,songGroup);
                gotoNextTask();
                return true;
            }


            // Songs are fetched from the session again for the album checks that follow.
            List<Song> songs = songGroup.getSongs(session);
            int musicbrainzCount = 0;
            for (Song song : songs) {
                // Counts the songs that have both a MusicBrainz track id and a release id. A
                // single such song is enough to stop the group from being treated as a new
                // release.
                if (MusicBrainzValidation.hasMusicBrainzTrackId(song) && MusicBrainzValidation.hasMusicBrainzReleaseId(song)) {
                    musicbrainzCount++;
                }
            }

            Counters.getAlbumsProcessed().increment();
            SongKong.refreshProgress(24);


            //This rule doesnt apply if we have singles
            if (musicbrainzCount == 0 && songs.size() > 1) {
                boolean isValidAlbum = checkIfValidAlbum(songGroup, songs);
                if (isValidAlbum) {
                    Counters.getAlbumsFound().increment();
                    SongKong.refreshProgress(25);
                    //Number of folders seeded is restricted,
                    //All those beyond the max will be listed as potentials
                    if (addToMusicBrainzCount.getAndIncrement() < maxNoAlbums) {
                        try {
                            SubmitNewReleaseQuery postQuery = new SubmitNewReleaseQuery();

                            // The value returned by addNewRelease is passed as the filename
                            // parameter of the local seed URL.
                            String submissionFilename = postQuery.addNewRelease(songs).toString();
                            LaunchBrowser.openURL("http://localhost:4567/addtomusicbrainz.seed?filename=" + submissionFilename);
                            seededMusicBrainzReleases.add(songGroup.getParent().toString());
                            Counters.getAlbumsSeeded().increment();
                            SongKong.refreshProgress(26);
                        } catch (Exception ex) {
                            Errors.addError(ex.getMessage(), ex);
                        }
                    } else {
                        potentialMusicBrainzReleases.add(songGroup.getParent().toString());
                    }
                }
            }
            return true;
        } finally {
            pipelineCount.incCompletedCount();
            SessionUtil.commitAndClose(session,songGroup);
            MainAnalyserService.getInstanceOf().workDone(this);
        }
    }

    private void gotoNextTask() {
        //Nothing for this task at the moment
    }


    /**
     * @param songGroup artist or Album
     * @param songs    collection to apply rules against
     * @return true if valid as a new album for addtomusicbrainz to process
     */
    protected boolean checkIfValidAlbum(SongGroup songGroup, List<Song> songs) {
        //must have all tracks with same album field and have all tracks from 1-n on each disc
        HashSet<String> album = new HashSet<String>();
        // Album names are compared after MusicBrainzNameParser.getShortAlbum, so the check stops
        // as soon as a second distinct short name appears.
        for (Song song : songs) {
            album.add(MusicBrainzNameParser.getShortAlbum(song.getFieldValueOrEmptyString(SongFieldKey.ALBUM)));
            if (album.size() > 1) {
                Errors.addInfo(String.format(InfoMessage.MSG_ALBUM_SEED_FAIL_MULTIPLE_ALBUM_NAMES.getMsg(), songGroup.getParent().toString()));
                return false;
            }
        }
        // Fails when every song's short album name is empty.
        if (album.size() == 1 && album.contains("")) {
            Errors.addInfo(String.format(InfoMessage.MSG_ALBUM_SEED_FAIL_NO_ALBUM_NAME.getMsg(), songGroup.getParent().toString()));
            return false;
        }

        for (Song song : songs) {
            if (Strings.isNullOrEmpty(song.getFieldValueOrEmptyString(SongFieldKey.TRACK))) {
                Errors.addInfo(String.format(InfoMessage.MSG_ALBUM_SEED_FAIL_MISSING_TRACK_NO.getMsg(), songGroup.getParent().toString(), song.getFilename()));
                return false;
            }
            if (Strings.isNullOrEmpty(song.getFieldValueOrEmptyString(SongFieldKey.TITLE))) {
                Errors.addInfo(String.format(InfoMessage.MSG_ALBUM_SEED_FAIL_MISSING_TITLE.getMsg(), songGroup.getParent().toString(), song.getFilename()));
                return false;
            }
            //Track number must be numeric
            String trackNo = song.getFieldValueOrEmptyString(SongFieldKey.TRACK);
            if (!trackNo.isEmpty()) {
                try {
                    // The value is parsed only to check it. For example, "3/12" throws here and
                    // fails the album.
                    Integer.parseInt(trackNo);
                } catch (NumberFormatException nfe) {
                    Errors.addInfo(String.format(InfoMessage.MSG_ALBUM_SEED_FAIL_INVALID_TRACK_NO.getMsg(), songGroup.getParent().toString(), trackNo, song.getFilename()));
                    return false;
                }
            } else
            {
                Errors.addInfo(String.format(InfoMessage.MSG_ALBUM_SEED_NO_TRACK_NUMBER.getMsg(), songGroup.getParent().toString(), song.getFilename()));
                return false;
            }
        }

        if (!isHaveFirstDisc(songs)) {
            Errors.addInfo(String.format(InfoMessage.MSG_ALBUM_SEED_MISSING_FIRST_DISC.getMsg(), songGroup.getParent().toString()));
            return false;
        }

        //Check tracknumbers in correct sequence on each disc, starting from first disc
        int count = 1;
        while (true) {
            List<Integer> trackNos = checkTracksForNextDisc(songs, count);
            if (trackNos.size() == 0) {
                break;
            }

            boolean result = checkContiguousTrackList(trackNos, count);
            if (!result) {
                Errors.addInfo(String.format(InfoMessage.MSG_ALBUM_SEED_NON_CONTIGUOUS_TRACKLIST.getMsg(), songGroup.getParent().toString()));
                return false;
            }
            count++;
        }
        return true;
    }

    /**
     * Must have first disc, this maybe represented by 1 or 01, or no disc number
     *
     * @param tags
     * @return
     */
    private boolean isHaveFirstDisc(List<Song> tags) {
        // Returns true if any song has an empty disc number, "1" or "01". Other forms, such as
        // "1/2", do not count here.
        for (Song tag : tags) {
            String discNoString = tag.getFieldValueOrEmptyString(SongFieldKey.DISC_NO);
            if (discNoString.equals("") || discNoString.equals("1") || discNoString.equals("01")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get track numbers of songs on the given disc, if no discno assume this is the first disc
     *
     * @param songs
     * @param disc
     * @return
     */
    private List<Integer> checkTracksForNextDisc(List<Song> songs, int disc) {
        // A missing or non-numeric disc number, such as "1/2", counts as disc 1, and "01" parses
        // to 1. Track numbers are collected only for songs on the requested disc.
        int discNo = -1;
        List<Integer> trackNos = new ArrayList<Integer>(songs.size());
        for (Song tag : songs) {
            try {
                String discNoString = tag.getFieldValueOrEmptyString(SongFieldKey.DISC_NO);
                if (discNoString.equals("")) {
                    discNo = 1;
                } else {
                    discNo = Integer.parseInt(discNoString);
                }
            } catch (NumberFormatException nfe) {
                //If not set or invalid assume disc 1
                discNo = 1;
            }
            try {
                if (discNo == disc) {
                    int trackNo = Integer.parseInt(tag.getFieldValueOrEmptyString(SongFieldKey.TRACK));
                    trackNos.add(trackNo);
                }
            } catch (NumberFormatException nfe) {
                // If a track number cannot be parsed, the tracks collected so far are returned as
                // they are.
                return trackNos;
            }
        }
        return trackNos;
    }

    /**
     * Must start from 1 and have contiguous list of tracks
     *
     * @param trackNos
     * @param discNo
     * @return true if below checks pass
     */
    private boolean checkContiguousTrackList(List<Integer> trackNos, int discNo) {
        // Sorting changes the caller's list in place. After sorting, each track must equal its
        // position counted from 1. For example, [3,1,2] passes, while [1,3] fails at 3 and [1,2,2]
        // fails at the second 2, so a duplicate track number fails the disc.
        Collections.sort(trackNos);
        int track = 1;
        for (Integer next : trackNos) {
            if (next != track) {
                return false;
            }
            track++;
        }
        return true;
    }
}
