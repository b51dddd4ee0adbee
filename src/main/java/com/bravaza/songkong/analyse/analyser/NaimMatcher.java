/*
 * Runs one pipeline stage for a song group. It looks in the group's folder for the metadata files
 * meta.naim, amginfo.xml, UserEdits.xml and cddbinfo.txt, and if one fits it writes its values
 * into the songs and marks them matched. call() opens a Hibernate session and runs
 * readNaimMetadata on the group or on each sub-group. It then commits and submits the next stage,
 * which is MusicBrainz when enabled and otherwise Discogs or save; on failure it submits a
 * SongSaver instead. The read methods share the session and the isMetadataMatched flag, and static
 * counters track how many groups were queued, started and finished.
 */
package com.bravaza.songkong.analyse.analyser;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bravaza.amgschema.Disc;
import com.bravaza.amguseredits.Album;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.naim.AmgUpdateSong;
import com.bravaza.songkong.analyse.naim.CddbInfo;
import com.bravaza.songkong.analyse.naim.CddbParser;
import com.bravaza.songkong.analyse.naim.CddbUpdateSong;
import com.bravaza.songkong.analyse.naim.SongWrapper;
import com.bravaza.songkong.analyse.naim.UserEditsUpdateSong;
import com.bravaza.songkong.analyse.naimuniticore.NaimCoreUpdateSong;
import com.bravaza.songkong.analyse.naimuniticore.UnitiCore;
import com.bravaza.songkong.analyse.toplevelanalyzer.Matched;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.MatchedToAllMusicGuideCache;
import com.bravaza.songkong.db.ReportCache;
import com.bravaza.songkong.exception.ExceptionHandling;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.SessionUtil;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.io.File;
import java.io.StringReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.logging.Level;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import org.hibernate.Session;
import org.hibernate.StaleObjectStateException;
import org.hibernate.exception.GenericJDBCException;

/**
 * Try matching to other metadata files present in directory
 */
public class NaimMatcher extends CancelableTask implements Callable<Boolean> {
    /**
     * Rewrites <credits>...</credits> to <creditType>...</creditType> before amginfo.xml is
     * unmarshalled. For example, "<credits>Composer, Producer</credits>" becomes
     * "<creditType>Composer, Producer</creditType>". Only bodies made of word characters,
     * whitespace, parentheses, spaces and commas match, so a body containing "&" or "-" stays as
     * <credits>.
     */
    private static String CREDITS_SEARCH = "<credits>([\\w\\s() ,]*)</credits>";
    private static String CREDITS_REPLACE = "<creditType>$1</creditType>";

    /**
     * AMGReport.log is only tested for existence, to decide whether a failed read is reported to
     * the user.
     */
    private static String AMGLOG = "AMGReport.log";
    private static String AMGINFO = "amginfo.xml";
    /**
     * The lowercase name is tried first; this capitalised name is used only when no file of the
     * lowercase name exists.
     */
    private static String AMGINFO_UPPERCASE = "AMGInfo.xml";
    private static String USEREDITS = "UserEdits.xml";
    private static String CDDBINFO = "cddbinfo.txt";
    private static String UNITICOREINFO = "meta.naim";

    /**
     * Builds the JAXB context for the AMG disc schema on first use and keeps it in a static field;
     * a JAXBException is rethrown unchecked.
     */
    protected static JAXBContext getInitialContext() {
        try {
            if (context == null) {
                context = JAXBContext.newInstance("com.bravaza.amgschema");
            }
        } catch (JAXBException je) {
            throw new RuntimeException(je);
        }
        return context;
    }

    /**
     * Builds the JAXB context for the user-edits album schema on first use and caches it
     * statically; a JAXBException is rethrown unchecked.
     */
    protected static JAXBContext getUserEditsContext() {
        try {
            if (userEditsContext == null) {
                userEditsContext = JAXBContext.newInstance("com.bravaza.amguseredits");
            }
        } catch (JAXBException je) {
            throw new RuntimeException(je);
        }
        return userEditsContext;
    }

    private static JAXBContext context;

    private static JAXBContext userEditsContext;

    /**
     * Shared by every NaimMatcher. The constructor counts queued groups and their songs, call()
     * counts starts, and its finally block counts completions.
     */
    protected static PipelineCount pipelineCount = new PipelineCount();

    public static int getPipelineQueuedCount() {
        return pipelineCount.getQueuedCount();
    }

    public static int getPipelineCallCount(){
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
    /**
     * Group of songs to match
     */
    protected SongGroup songGroup;

    protected Session session;

    /**
     * Set once the next stage has been submitted. The error handlers check it so the group is not
     * also sent to a SongSaver.
     */
    private boolean isMatchSongsComplete = false;

    /**
     * True when any reader in the current readNaimMetadata pass updated the songs; readAmg and
     * readUnitiCore return it as their result.
     */
    private boolean isMetadataMatched = false;

    /**
     * Construct matcher
     *
     * @param songGroup
     */
    public NaimMatcher(SongGroup songGroup) {
        this.songGroup = songGroup;
        // Counting happens at construction, so the queued and file totals include groups that
        // call() later skips.
        pipelineCount.incQueuedCount();
        pipelineCount.incFileCount(songGroup.getSongIds().size());
    }

    @Override
    public Boolean call() {
        try {
            // A stop request or a group with no song ids returns false without starting a
            // transaction. The finally block still runs and counts the group as completed.
            if(
                (SongKong.isStopTask()) ||
                    (songGroup.getSongIds().size() == 0)
                ) {
                return false;
            }
            SongKong.checkIn();

            pipelineCount.incCallCount();

            MainWindow.logger.warning("AllMusicGuideAnalyser:start:" + songGroup.getParent() + ":" + songGroup.getSongIds().size());

            session = HibernateUtil.beginTransaction();

            //Try and match to metadata files found in folder, if the folder has multiple subgroups
            //match each subgroup in turn, then go on to the next stage of the pipeline
            if (!songGroup.isArtistFolder() && !songGroup.isRandomFolder() && !songGroup.isRandomFolderNoMetadata()) {
                // A group with zero or one sub-group is read as a whole; artist and random folders
                // skipped the metadata search above and go straight to the next stage.
                if (songGroup.getSubSongGroups().size() <= 1) {
                    List<Song> songs = songGroup.getSongs(session);

                    if (readNaimMetadata(songGroup, songs)) {
                        // The transaction is committed and closed before the songs are handed on,
                        // so the next task starts after this stage's changes are committed.
                        SessionUtil.commitAndClose(session, songGroup);
                        gotoNextTask(songs);
                        isMatchSongsComplete = true;
                    }
                    else {
                        //Nothing found, move on to next stage
                        Path amgLog = new File(songGroup.getParent().toFile(), AMGLOG).toPath();
                        // The failure is reported to the user only when AMGReport.log is present
                        // in the folder; otherwise the miss is silent.
                        if (Files.exists(amgLog)) {
                            MainWindow.userInfoLogger.severe(songGroup.getGCounter() + "Failed to read metadata files for:" + songGroup.getParent());
                        }
                        SessionUtil.commitAndClose(session, songGroup);
                        gotoNextTask(songs);
                        isMatchSongsComplete = true;
                    }
                } else {
                    //Check for each subgroup
                    for (SongGroup subGroup : songGroup.getSubSongGroups()) {
                        List<Song> songs = subGroup.getSongs(session);
                        if (!readNaimMetadata(subGroup, songs)) {
                            Path amgLog = new File(songGroup.getParent().toFile(), AMGLOG).toPath();
                            if (Files.exists(amgLog)) {
                                MainWindow.userInfoLogger.severe(songGroup.getGCounter() + "Failed to read metadata files for:" + songGroup.getParent());
                            }
                        }
                    }

                    //Go on lookup
                    List<Song> songs = songGroup.getSongs(session);
                    SessionUtil.commitAndClose(session, songGroup);
                    gotoNextTask(songs);
                    isMatchSongsComplete = true;
                }
            }
            //Artist or Random Folder
            else {
                //Metadata files not read, move on to next stage
                List<Song> songs = songGroup.getSongs(session);
                SessionUtil.commitAndClose(session, songGroup);
                gotoNextTask(songs);
                isMatchSongsComplete = true;
            }
            return true;
        } catch (StaleObjectStateException sose) {
            MainWindow.logger.log(Level.SEVERE, "Cannot resubmit NaimMatcher because executor shutdown going to Save instead", sose);
            MainAnalyserService.getInstanceOf().
                    submit(this, new SongSaver(songGroup.getShortKey(), songGroup.getSongIds()));
            return false;
        } catch (InterruptedException ie) {
            MainWindow.logger.log(Level.SEVERE, "---AllMusicGuideAnalyser:" + ie.getMessage(), ie);
            MainWindow.userInfoLogger.log(Level.SEVERE, "---AllMusicGuideAnalyser:" + ie.getMessage(), ie);
            // The group is sent to the saver only when no next stage was submitted, so it is never
            // queued twice.
            if (!isMatchSongsComplete) {
                gotoSongSaver();
            }
            return false;
        } catch (GenericJDBCException jde) {
            MainWindow.logger.severe("Failed");
            ExceptionHandling.handleDatabaseException(jde);
            return false;
        } catch (Exception e) {
            MainWindow.logger.log(Level.SEVERE, "----AllMusicGuideAnalyser:" + e.getMessage(), e);
            // Rolls back this group's transaction, then records the error and bumps the error
            // counter before saving the songs.
            SessionUtil.rollback(session);
            Errors.addError("Unable to match group to AllMusicGuide:" + songGroup.getParent() + ":" + e.getMessage());
            Counters.getErrors().getCounter().incrementAndGet();
            SongKong.refreshProgress(12);
            if (!isMatchSongsComplete) {
                gotoSongSaver();
            }
            return false;
        } catch (OutOfMemoryError ome) {
            ExceptionHandling.handleOutOfMemory(ome, songGroup);
            SessionUtil.rollback(session);
            return false;
        } finally {
            // Runs on every exit, including the early return: it counts the completion, commits
            // and closes the session, and tells the service this task has finished.
            pipelineCount.incCompletedCount();
            SessionUtil.commitAndClose(session, songGroup);
            MainAnalyserService.getInstanceOf().workDone(this);
        }
    }

    private void gotoSongSaver() {
        MainAnalyserService.getInstanceOf().
                submit(this, new SongSaver(songGroup.getShortKey(), songGroup.getSongIds()));
    }

    /**
     * Goto next stage of pipeline
     *
     * @param songs
     */
    private void gotoNextTask(List<Song> songs) {
        // MusicBrainz matching comes next when enabled; otherwise the Discogs-or-save routing
        // decides, using the songs already loaded.
        if (UserPreferences.getInstance().isSearchMusicBrainz()) {
            MainAnalyserService.getInstanceOf().
                    submit(this, new MusicBrainzSongGroupMatcher1(songGroup));
        } else {
            ProcessAsDiscogsOrSave.processDiscogsOnly(this, songs, songGroup);
        }
    }

    /**
     * Read naim metadata files
     *
     * @param songGroup
     * @throws Exception
     */
    private Boolean readNaimMetadata(SongGroup songGroup, List<Song> songs) throws Exception {
        // Each song is wrapped once, so every reader below updates the same wrappers.
        List<SongWrapper> songWrappers = new ArrayList<SongWrapper>();
        for (Song song : songs) {
            songWrappers.add(new SongWrapper(song));
        }

        // Reset on each call because the sub-group loop reuses this matcher; without it, a match
        // in one sub-group would make the next one report success.
        isMetadataMatched = false;
        //First try for UnitiCore metadata files
        boolean result = readUnitiCore(songGroup, songWrappers);
        if (result) {
            return true;
        }
        //Then try for Amg metadata files
        result = readAmg(songGroup, songWrappers);
        //If Amg metadata files found then also apply user edits if present
        if (result) {
            // User edits are applied on top of the AMG data, and the flags tell the user-edits
            // reader that AMG was found.
            readUserEdits(songGroup, songWrappers, true, false);
            return true;
        } else {
            // Without AMG, CDDB is tried and user edits are applied whether or not it matched. The
            // group counts as read if CDDB matched or user edits set isMetadataMatched; for
            // example, no cddbinfo.txt but a fitting UserEdits.xml still returns true.
            result = readCddb(songGroup, songWrappers);
            readUserEdits(songGroup, songWrappers, false, result);
            return result || isMetadataMatched;
        }
    }

    /**
     * Read user edits metadata file
     *
     * @param songGroup
     * @return
     * @throws Exception
     */
    private Boolean readUserEdits(SongGroup songGroup, List<SongWrapper> songWrappers, boolean isFoundAmgFound, boolean isFoundCddb) throws Exception {
        Path parent = songGroup.getParent();
        Path userEdits = new File(parent.toFile(), USEREDITS).toPath();
        // The file must exist, be a regular file and be readable, so a directory named
        // UserEdits.xml is skipped. The method returns true once the file is processed, whether or
        // not it changed any song.
        if (Files.exists(userEdits) && Files.isRegularFile(userEdits) && Files.isReadable(userEdits)) {
            MainWindow.userInfoLogger.warning("----" + songGroup.getShortKey() + "UserEdits.xml metadata file found for:" + songGroup.getParent());
            processUserEdits(userEdits, songGroup, songWrappers, isFoundAmgFound, isFoundCddb);
            return true;
        }
        return false;
    }

    /**
     * Read cddb metadata file
     *
     * @param songGroup
     * @return
     * @throws Exception
     */
    private Boolean readCddb(SongGroup songGroup, List<SongWrapper> songWrappers) throws Exception {
        Path parent = songGroup.getParent();
        Path cddbInfo = new File(parent.toFile(), CDDBINFO).toPath();
        // Only existence is checked here. The result comes from processCddbDisc, not from
        // isMetadataMatched, which CDDB never sets.
        if (Files.exists(cddbInfo)) {
            MainWindow.userInfoLogger.warning("----" + songGroup.getShortKey() + "cddbinfo.txt metadata file found for:" + songGroup.getParent());
            return processCddbDisc(cddbInfo, songGroup, songWrappers);
        }
        return false;
    }

    /**
     * Read cddb metadata file into cddbinfo object.
     * <p/>
     * <p>CDDB files are not xml, they are read with CddbParser
     *
     * @param disc        File to be read
     * @param songGroup   group of songs
     * @param songWrappers
     * @return
     * @throws Exception
     */
    private boolean processCddbDisc(Path disc, SongGroup songGroup, List<SongWrapper> songWrappers) throws Exception {
        CddbParser parser = new CddbParser();
        CddbInfo cddb = parser.parse(disc);

        CddbUpdateSong aus = new CddbUpdateSong(this);
        boolean result = aus.updateSongsFromMetadata(songGroup, songWrappers, cddb);

        //if songs updated from metadata file
        if (result) {
            //Matched
            for (SongWrapper songWrapper : songWrappers) {
                // Sets the AMG bit in the song's matched bit mask and keeps the other bits. For
                // example, with mask 5 (binary 101) and bit 1, the result is 7 (binary 111).
                BigInteger matched = BigInteger.valueOf(songWrapper.getSong().getMatched());
                songWrapper.getSong().setMatched(matched.setBit(Matched.AMG.getBitNo()).intValue());
            }

            // Records the match against the current report. The counters then add one group and
            // the group's song-id count, for example 12 for a 12-track album.
            MatchedToAllMusicGuideCache.saveMatchedToReleasefromCddb(session, songWrappers, cddb, ReportCache.getCurrentReportId(session));

            Counters.getGroupMatchedAllMusicGuide().getCounter().incrementAndGet();
            Counters.getSongMatchedAllMusicGuide().getCounter().addAndGet(songGroup.getSongIds().size());
            SongKong.refreshProgress(13);
        }
        return result;
    }

    /**
     * Read amg metadata file
     *
     * @param songGroup
     * @return
     * @throws Exception
     */
    private Boolean readAmg(SongGroup songGroup, List<SongWrapper> songWrappers) throws Exception {
        Path parent = songGroup.getParent();
        Path amgInfo = new File(parent.toFile(), AMGINFO).toPath();
        // If amginfo.xml exists but is not a readable regular file, false is returned without
        // trying AMGInfo.xml.
        if (Files.exists(amgInfo)) {
            if (Files.isRegularFile(amgInfo) && Files.isReadable(amgInfo)) {
                MainWindow.userInfoLogger.warning("----" + songGroup.getShortKey() + "AmgInfo.xml metadata file found for:" + songGroup.getParent());
                processAmgDisc(amgInfo, songGroup, songWrappers);
                // Returns the shared flag, which is true only when processAmgDisc matched, because
                // readNaimMetadata reset it before this pass.
                return isMetadataMatched;
            } else {
                return false;
            }
        } else {
            amgInfo = new File(parent.toFile(), AMGINFO_UPPERCASE).toPath();
            if (Files.exists(amgInfo)) {
                if (Files.isRegularFile(amgInfo) && Files.isReadable(amgInfo)) {
                    MainWindow.userInfoLogger.warning("----" + songGroup.getShortKey() + "AmgInfo.xml metadata file found for:" + songGroup.getParent());
                    processAmgDisc(amgInfo, songGroup, songWrappers);
                    return isMetadataMatched;
                } else {
                    return false;
                }
            }
            return false;
        }
    }

    /**
     * Read amg metadata file into Disc object and use it to update the songs.
     *
     * @param file        File to be read
     * @param songGroup   group of songs
     * @throws Exception
     */
    private void processAmgDisc(Path file, SongGroup songGroup, List<SongWrapper> songWrappers) throws Exception {
        // Decodes the file as UTF-8 and drops one leading character outside printable ASCII, such
        // as a byte-order mark, so the text starts with its markup.
        String content = new String(Files.readAllBytes(file), StandardCharsets.UTF_8).replaceFirst("^[^\\x20-\\x7e]", "");
        String fixedContent = content.replaceAll(CREDITS_SEARCH, CREDITS_REPLACE);

        JAXBContext jc = getInitialContext();
        // The context is cached, but a new Unmarshaller is made for each file because JAXB
        // unmarshallers are not thread-safe.
        Unmarshaller um = jc.createUnmarshaller();
        Disc disc = (Disc) um.unmarshal(new StringReader(fixedContent));

        AmgUpdateSong aus = new AmgUpdateSong(this);
        // Only a successful update sets the flag and AMG bits and records the cache row and
        // counters; a parsed file that does not fit leaves the flag and counters untouched.
        if(aus.updateSongsFromMetadata(songGroup, songWrappers, disc))
        {
            isMetadataMatched = true;
            //Matched
            for (SongWrapper sw : songWrappers) {
                BigInteger matched = BigInteger.valueOf(sw.getSong().getMatched());
                sw.getSong().setMatched(matched.setBit(Matched.AMG.getBitNo()).intValue());
            }

            MatchedToAllMusicGuideCache.saveMatchedToReleaseFromAmgDisc(session, songWrappers, disc, ReportCache.getCurrentReportId(session));

            Counters.getGroupMatchedAllMusicGuide().getCounter().incrementAndGet();
            Counters.getSongMatchedAllMusicGuide().getCounter().addAndGet(songGroup.getSongIds().size());

            SongKong.refreshProgress(13);
        }

    }

    /**
     * User edits metadata file
     *
     * @param disc
     * @param songGroup
     * @throws Exception
     */
    private void processUserEdits(Path disc, SongGroup songGroup, List<SongWrapper> songWrappers, boolean isFoundAmgFound, boolean isFoundCddb) throws Exception {
        // Applies the same leading-character cleanup as the AMG reader, but not the credits
        // rewrite.
        String content = new String(Files.readAllBytes(disc), StandardCharsets.UTF_8).replaceFirst("^[^\\x20-\\x7e]", "");

        JAXBContext jc = getUserEditsContext();
        Unmarshaller um = jc.createUnmarshaller();
        Album album = (Album) um.unmarshal(new StringReader(content));

        // The flags tell the updater whether AMG or CDDB data was already applied to these songs.
        UserEditsUpdateSong aus = new UserEditsUpdateSong(this, isFoundAmgFound, isFoundCddb);
        if(aus.updateSongsFromAlbum(songGroup, songWrappers, album))        {
            isMetadataMatched = true;
            //Matched
            for (SongWrapper sw : songWrappers) {
                BigInteger matched = BigInteger.valueOf(sw.getSong().getMatched());
                sw.getSong().setMatched(matched.setBit(Matched.AMG.getBitNo()).intValue());
            }

            // When AMG or CDDB already matched, that reader saved the match and bumped the
            // counters, so this step skips both to avoid counting the group twice.
            if (!isFoundAmgFound && !isFoundCddb) {
                MatchedToAllMusicGuideCache.saveMatchedToReleaseFromUserEdits(session, songWrappers, album, ReportCache.getCurrentReportId(session));

                Counters.getGroupMatchedAllMusicGuide().getCounter().incrementAndGet();
                Counters.getSongMatchedAllMusicGuide().getCounter().addAndGet(songGroup.getSongIds().size());

                SongKong.refreshProgress(13);
            }
        }
    }


    /**
     * Read uniticore metadata file
     *
     * @param songGroup
     * @return
     * @throws Exception
     */
    private Boolean readUnitiCore(SongGroup songGroup, List<SongWrapper> songWrappers) throws Exception {
        Path parent = songGroup.getParent();
        Path unitiCoreInfo = new File(parent.toFile(), UNITICOREINFO).toPath();
        if (Files.exists(unitiCoreInfo)) {
            // A meta.naim that exists but is not a readable regular file yields false, and the
            // caller moves on to the AMG files.
            if (Files.isRegularFile(unitiCoreInfo) && Files.isReadable(unitiCoreInfo)) {
                MainWindow.userInfoLogger.warning("----" + songGroup.getShortKey() + "UnitiCore metadata file found for:" + songGroup.getParent());
                processUnitiCore(unitiCoreInfo, songGroup, songWrappers);
                return isMetadataMatched;
            } else {
                return false;
            }
        }
        return false;
    }


    private void processUnitiCore(Path disc, SongGroup songGroup, List<SongWrapper> songWrappers) throws Exception {
        // Removes the exact text "user": "", and "descriptors": "", so those keys are absent
        // rather than empty strings when Gson maps them. The match needs one space after the colon
        // and a trailing comma; any other spacing is left as is.
        String contents = Files.readString(disc).replaceAll("\"user\": \"\",", "");
        contents = contents.replaceAll("\"descriptors\": \"\",", "");

        // Underscore naming maps JSON keys such as track_number onto camel-case fields such as
        // trackNumber. Pretty printing only affects output and plays no part in parsing.
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).setPrettyPrinting().create();
        UnitiCore json = gson.fromJson(contents, UnitiCore.class);

        NaimCoreUpdateSong ncus = new NaimCoreUpdateSong(this);
        if(ncus.updateSongsFromMetadataFile(songGroup, songWrappers, json))        {
            isMetadataMatched = true;
            //Matched
            for (SongWrapper sw : songWrappers) {
                BigInteger matched = BigInteger.valueOf(sw.getSong().getMatched());
                sw.getSong().setMatched(matched.setBit(Matched.AMG.getBitNo()).intValue());
            }

            MatchedToAllMusicGuideCache.saveMatchedToReleaseFromUnitiCore(session, songWrappers, json, ReportCache.getCurrentReportId(session), ncus);

            Counters.getGroupMatchedAllMusicGuide().getCounter().incrementAndGet();
            Counters.getSongMatchedAllMusicGuide().getCounter().addAndGet(songGroup.getSongIds().size());

            SongKong.refreshProgress(13);
        }

    }
}
