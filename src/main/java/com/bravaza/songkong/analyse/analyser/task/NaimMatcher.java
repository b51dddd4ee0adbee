/*
 * Reads the metadata files found in a song group's folder (meta.naim, amginfo.xml or AMGInfo.xml,
 * cddbinfo.txt, UserEdits.xml) into the group's songs within one Hibernate session, then hands the
 * group to a song saver. call() chooses between skipping the read, reading a flat folder and
 * reading each sub-group of a multi-disc folder; readNaimMetadata then tries the sources in turn.
 * Each process method parses one format and updates the songs through an update-song helper. On
 * success it sets the AMG bit in each song's matched flags and usually records report links and
 * counters. isMetadataMatched is per-instance state that the process methods set and the read
 * methods return, so readNaimMetadata resets it before each group. The static pipelineCount
 * tallies queued, called, file and completed work across all instances.
 */
package com.bravaza.songkong.analyse.analyser.task;

import com.google.common.base.Strings;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bravaza.amgschema.Disc;
import com.bravaza.amguseredits.Album;
import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.analyserservice.MainAnalyserService;
import com.bravaza.songkong.analyse.analyser.analyserservice.SongSaverAnalyserService;
import com.bravaza.songkong.analyse.analyser.monitoring.PipelineCount;
import com.bravaza.songkong.analyse.analyser.task.songsaver.FixOrWatchSongsSongSaver;
import com.bravaza.songkong.analyse.analyser.task.songsaver.NaimImportSongSaver;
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
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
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
import javax.xml.stream.XMLInputFactory;

import org.hibernate.Session;
import org.hibernate.StaleObjectStateException;
import org.hibernate.exception.GenericJDBCException;

public class NaimMatcher extends CancelableTask implements Callable<Boolean> {

    //Renames credits elements to creditType so that JAXB can unmarshal them
    private static String CREDITS_SEARCH = "<credits>([\\w\\s() ,]*)</credits>";

    /**
     * $1 carries over the text captured between the credits tags, so only the element name
     * changes.
     */
    private static String CREDITS_REPLACE = "<creditType>$1</creditType>";

    //Names of metadata files looked for in a folder
    private static String AMGLOG = "AMGReport.log";

    private static String AMGINFO = "amginfo.xml";

    private static String AMGINFO_UPPERCASE = "AMGInfo.xml";

    private static String USEREDITS = "UserEdits.xml";

    private static String CDDBINFO = "cddbinfo.txt";

    private static String UNITICOREINFO = "meta.naim";

    //JAXB context
    private static JAXBContext context;
    private static JAXBContext userEditsContext;

    /**
     * Builds the context for the amgschema package once, on first use; synchronized so matchers on
     * different threads don't each build one. A JAXBException becomes an unchecked
     * RuntimeException, which call() catches as a general failure.
     */
    protected static synchronized JAXBContext getInitialContext() {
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
     * Same lazy, synchronized pattern as getInitialContext, but for the amguseredits package, held
     * in its own field so each schema has its own context.
     */
    protected static synchronized JAXBContext getUserEditsContext() {
        try {
            if (userEditsContext == null) {

                userEditsContext = JAXBContext.newInstance("com.bravaza.amguseredits");
            }

        } catch (JAXBException je) {
            throw new RuntimeException(je);
        }
        return userEditsContext;
    }


    /**
     * Shared by every NaimMatcher: the constructor adds to the queued and file counts, call() adds
     * to the call count once past its early exit, and its finally block adds to the completed
     * count.
     */
    protected static PipelineCount pipelineCount = new PipelineCount();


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

    /**
     * Contains all the songs on same level to process together, typically songs of a single album of the same
     * folder/folder structure
     */
    public SongGroup songGroup;


    /**
     * Opened at the start of call() and used by the process methods to save report links; null
     * until call() runs.
     */
    protected Session session;

    /**
     * Set once the group has been handed to the song saver, so the exception handlers in call()
     * don't submit it a second time.
     */
    private boolean isMatchSongsComplete = false;

    /**
     * Set true by any process method whose update succeeded; readAmg and readUnitiCore return it
     * because their process methods return nothing.
     */
    private boolean isMetadataMatched = false;

    /**
     * @param songGroup
     */
    public NaimMatcher(SongGroup songGroup) {
        // Counting happens at construction, so a matcher that is created but never submitted still
        // counts as queued, with its group's song ID count added to the file total.
        this.songGroup = songGroup;
        pipelineCount.incQueuedCount();
        pipelineCount.incFileCount(songGroup.getSongIds().size());
    }

    /**
     * Returns true only on the normal path; the early exit and every caught failure return false.
     */
    @Override
    public Boolean call() {
        try {

            // A stop request or an empty group returns false before a session is opened in this
            // call; the finally block still runs, so the completed count still rises and
            // commitAndClose is still called.
            if (SongKong.isStopTask() || songGroup.getSongIds().size() == 0) {
                return false;
            }
            SongKong.checkIn();
            pipelineCount.incCallCount();

            MainWindow.logger.warning("AllMusicGuideAnalyser:start:" + songGroup.getParent() + ":" + songGroup.getSongIds().size());
            // Each branch below commits and closes this session before handing the group on, and
            // the finally block calls commitAndClose once more.
            session = HibernateUtil.beginTransaction();

            //Artist and Random folders are not read for Naim metadata
            if (songGroup.isArtistFolder() || songGroup.isRandomFolder() || songGroup.isRandomFolderNoMetadata()) {
                // Songs are loaded but no metadata file is read, then handed straight on.
                List<Song> songs = songGroup.getSongs(session);
                SessionUtil.commitAndClose(session, songGroup);
                //Immediately goto next task, multithreading
                gotoNextTask(songs);
                isMatchSongsComplete = true;
            } //Flat Album Folder
            else if (songGroup.getSubSongGroups().size() <= 1) {
                // Zero or one sub-group counts as a flat folder, so the whole group is read from
                // its own folder in one pass.
                List<Song> songs = songGroup.getSongs(session);
                if (readNaimMetadata(songGroup, songs)) {
                    SessionUtil.commitAndClose(session, songGroup);
                    //Immediately goto next task, multithreading
                    gotoNextTask(songs);
                    isMatchSongsComplete = true;
                } //No metadata read, only reported as a failure if an AMGReport.log exists
                else {
                    // The failure is only logged when AMGReport.log is present; either way the
                    // songs still go to the song saver and call() returns true.
                    Path amgLog = new File(songGroup.getParent().toFile(), AMGLOG).toPath();
                    if (Files.exists(amgLog)) {
                        //Contains a amgLog but song have not been matched
                        MainWindow.userInfoLogger.severe(songGroup.getGCounter() + "Failed to read metadata files for:" + songGroup.getParent());
                    }
                    SessionUtil.commitAndClose(session, songGroup);

                    gotoNextTask(songs);
                    isMatchSongsComplete = true;
                }
            } //MultiCD folder, read metadata for each sub song group
            else {
                // Each sub-group, for example one per disc, is read from its own parent folder, so
                // each disc's files update only that disc's songs; a sub-group that finds no
                // metadata doesn't stop the rest.
                for (SongGroup subGroup : songGroup.getSubSongGroups()) {
                    List<Song> songs = subGroup.getSongs(session);
                    if (!readNaimMetadata(subGroup, songs)) {
                        // The AMGReport.log check and the message use the top-level folder, not
                        // the sub-group's, so the same message can appear once for each unmatched
                        // sub-group.
                        Path amgLog = new File(songGroup.getParent().toFile(), AMGLOG).toPath();
                        if (Files.exists(amgLog)) {
                            //Contains a amgLog but song have not been matched
                            MainWindow.userInfoLogger.severe(songGroup.getGCounter() + "Failed to read metadata files for:" + songGroup.getParent());
                        }
                    }
                }

                // Songs are loaded for the whole group after all sub-groups are read, and the
                // whole group, not each sub-group, goes to the saver.
                List<Song> songs = songGroup.getSongs(session);
                SessionUtil.commitAndClose(session, songGroup);
                //To save time we immediately goto song saver to start processing the next song in pipeline
                gotoNextTask(songs);
                isMatchSongsComplete = true;
            }
            return true;
        }
        catch (StaleObjectStateException sose) {
            // A stale-object conflict sends the group to FixOrWatchSongsSongSaver rather than
            // NaimImportSongSaver.
            MainWindow.logger.log(Level.SEVERE, "Cannot resubmit NaimMatcher because executor shutdown going to Save instead", sose);
            SongSaverAnalyserService.getInstanceOf().submit(this, new FixOrWatchSongsSongSaver(songGroup.getShortKey(), songGroup));
            return false;
        } catch (InterruptedException ie) {
            MainWindow.logger.log(Level.SEVERE, "---AllMusicGuideAnalyser:" + Strings.nullToEmpty(ie.getMessage()), ie);
            MainWindow.userInfoLogger.log(Level.SEVERE, "---AllMusicGuideAnalyser:" + Strings.nullToEmpty(ie.getMessage()), ie);
            //If matching not completed still pass on to song saver
            if (!isMatchSongsComplete) {
                gotoSongSaver();
            }
            return false;
        } catch (GenericJDBCException jde) {
            // Database errors roll back and go to the shared database handler; unlike the general
            // case, the group is not passed to a song saver here.
            SessionUtil.rollback(session);
            MainWindow.logger.severe("Failed");
            ExceptionHandling.handleDatabaseException(jde);
            return false;
        } catch (Exception e) {
            // Any other failure, including a RuntimeException from a JAXB context, an
            // unmarshalling error or a bad cast, rolls back, records a user-visible error and
            // counts it, then still hands the group on if that hasn't happened yet.
            MainWindow.logger.log(Level.SEVERE, "----AllMusicGuideAnalyser:" + e.getMessage(), e);
            SessionUtil.rollback(session);
            Errors.addError("Unable to match group to AllMusicGuide:" + songGroup.getParent() + ":" + Strings.nullToEmpty(e.getMessage()));
            //Need to increment so total error correct
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);
            if (!isMatchSongsComplete) {
                gotoSongSaver();
            }
            return false;
        } catch (OutOfMemoryError ome) {
            // Out-of-memory rolls back without handing the group on.
            ExceptionHandling.handleOutOfMemory(ome, songGroup);
            SessionUtil.rollback(session);
            return false;
        } finally {
            // Runs on every exit, including the early return and each catch: the completed count
            // rises, the session gets a final commitAndClose, and the main service is told this
            // task finished.
            pipelineCount.incCompletedCount();
            SessionUtil.commitAndClose(session, songGroup);
            MainAnalyserService.getInstanceOf().workDone(this);
        }
    }

    private void gotoSongSaver() {
        SongSaverAnalyserService.getInstanceOf().submit(this, new NaimImportSongSaver(songGroup.getShortKey(), songGroup));
    }

    private void gotoNextTask(List<Song> songs) {
        SongSaverAnalyserService.getInstanceOf().submit(this, new NaimImportSongSaver(songGroup.getShortKey(), songGroup));
    }

    /**
     * Sources are tried in a fixed order. A meta.naim file that updates the songs wins outright and
     * UserEdits.xml is then not read. An AMG file that updates the songs is followed by
     * UserEdits.xml. Otherwise cddbinfo.txt is read, and UserEdits.xml is applied whatever the
     * outcome. True is returned when any source updated the songs.
     */
    private Boolean readNaimMetadata(SongGroup songGroup, List<Song> songs) throws Exception {

        // Each song is wrapped once here and the same wrappers go to every reader, so changes made
        // by one source are visible to the sources applied after it, such as UserEdits.xml after
        // AMG.
        List<SongWrapper> songWrappers = new ArrayList<SongWrapper>();
        for (Song song : songs) {
            songWrappers.add(new SongWrapper(song));
        }

        // Reset for each group: in a multi-disc folder this matcher reads several sub-groups, and
        // without the reset one disc's success would make the next disc report a match.
        isMetadataMatched = false;
        //Use Uniti Core Metafile
        boolean result = readUnitiCore(songGroup, songWrappers);
        if (result) {
            return true;
        }

        //Read Files AmgInfo
        result = readAmg(songGroup, songWrappers);
        // True only when the AMG file updated the songs.
        if (result) {
            readUserEdits(songGroup, songWrappers, true, false);
            return true;
        }

        //Now see if Cddbinfo.txt file existed in folder
        result = readCddb(songGroup, songWrappers);
        //If doesnt exist we still need to check UserEdits
        readUserEdits(songGroup, songWrappers, false, result);
        // isMetadataMatched covers the case where cddbinfo.txt is missing or didn't match but
        // UserEdits.xml updated the songs, which still counts as success.
        return result || isMetadataMatched;

    }

    /**
     * The two flags tell processUserEdits which earlier source already matched; the return value
     * depends only on whether the file is present and readable, not on whether it updated
     * anything.
     */
    private Boolean readUserEdits(SongGroup songGroup, List<SongWrapper> songWrappers, boolean isFoundAmgFound,boolean isFoundCddb) throws Exception {
        Path parent = songGroup.getParent();

        Path userEdits = new File(parent.toFile(), USEREDITS).toPath();
        if (Files.exists(userEdits) && Files.isRegularFile(userEdits) && Files.isReadable(userEdits)) {
            MainWindow.userInfoLogger.warning("----" + songGroup.getShortKey() + "UserEdits.xml metadata file found for:" + songGroup.getParent());
            processUserEdits(userEdits, songGroup, songWrappers, isFoundAmgFound, isFoundCddb);
            return true;
        }
        return false;
    }

    private Boolean readCddb(SongGroup songGroup, List<SongWrapper> songWrappers) throws Exception {
        Path parent = songGroup.getParent();

        Path cddbInfo = new File(parent.toFile(), CDDBINFO).toPath();
        if (Files.exists(cddbInfo)) {
            MainWindow.userInfoLogger.warning("----" + songGroup.getShortKey() + "cddbinfo.txt metadata file found for:" + songGroup.getParent());
            // As with the AMG and Uniti Core readers, the result depends on whether the songs
            // were updated.
            return processCddbDisc(cddbInfo, songGroup, songWrappers);
        }
        return false;
    }

    /**
     * Process Cddb data
     *
     * @param cddbInfo
     * @param songGroup
     * @param songWrappers
     * @return
     * @throws Exception
     */
    private boolean processCddbDisc(Path cddbInfo, SongGroup songGroup, List<SongWrapper> songWrappers) throws Exception {
        CddbParser parser = new CddbParser();
        CddbInfo cddb = parser.parse(cddbInfo);
        CddbUpdateSong aus = new CddbUpdateSong(this);
        // Unlike the other process methods, this returns the update result directly and leaves
        // isMetadataMatched alone, so readNaimMetadata relies on this return value.
        boolean result = aus.updateSongsFromMetadata(songGroup, songWrappers, cddb);
        if (result) {
            //Update Matched Fields
            for (SongWrapper songWrapper : songWrappers) {
                // Sets one bit in the existing flags and keeps the rest: with flags 5 (binary 101)
                // and a bit number of 1, the stored value becomes 7 (111); a bit that is already
                // set leaves the value unchanged.
                BigInteger matched = BigInteger.valueOf(songWrapper.getSong().getMatched());
                songWrapper.getSong().setMatched(matched.setBit(Matched.AMG.getBitNo()).intValue());
            }

            //Create Linked Report Objects linking songs to the Allmusicguide release
            MatchedToAllMusicGuideCache.saveMatchedToReleasefromCddb(session, songWrappers, cddb, ReportCache.getCurrentReportId(session));

            // The group count rises by one and the song count by the number of song IDs in the
            // group passed in, which in a multi-disc folder is the sub-group.
            Counters.getGroupMatchedAllMusicGuide().increment();
            Counters.getSongMatchedAllMusicGuide().add(songGroup.getSongIds().size());
            SongKong.refreshProgress(13);
        }
        return result;
    }


    private Boolean readAmg(SongGroup songGroup, List<SongWrapper> songWrappers) throws Exception {
        Path parent = songGroup.getParent();

        // The lowercase name is tried first; if it exists but isn't a readable regular file, the
        // method returns false without trying AMGInfo.xml.
        Path amgInfo = new File(parent.toFile(), AMGINFO).toPath();
        if (Files.exists(amgInfo)) {
            if (Files.isRegularFile(amgInfo) && Files.isReadable(amgInfo)) {
                MainWindow.userInfoLogger.warning("----" + songGroup.getShortKey() + "AmgInfo.xml metadata file found for:" + songGroup.getParent());
                processAmgDisc(amgInfo, songGroup, songWrappers);
                // processAmgDisc reports success only through isMetadataMatched, which is still
                // false on entry because readUnitiCore leaves it true only when it returns true.
                return isMetadataMatched;
            } else {
                return false;
            }
        }

        //Detect if uppercase version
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

    private void processAmgDisc(Path file, SongGroup songGroup, List<SongWrapper> songWrappers) throws Exception {

        // Decoded as UTF-8, then one leading character outside printable ASCII, such as a
        // byte-order mark, is dropped so the XML starts cleanly; only the first character is
        // examined.
        String content = new String(Files.readAllBytes(file), StandardCharsets.UTF_8).replaceFirst("^[^\\x20-\\x7e]", "");
        // Turns <credits>Guitar, Vocals</credits> into <creditType>Guitar, Vocals</creditType>;
        // credits whose text holds anything other than letters, digits, underscore, whitespace,
        // parentheses and commas, such as & or /, keep their original name.
        String fixedContent = content.replaceAll(CREDITS_SEARCH, CREDITS_REPLACE);
        JAXBContext jc = getInitialContext();
        // A new Unmarshaller is created for each call, since JAXB unmarshallers are not
        // thread-safe while the shared context is.
        Unmarshaller um = jc.createUnmarshaller();
        //External entities are not resolved
        XMLInputFactory xif = XMLInputFactory.newInstance();
        xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        // Parsing through an XMLStreamReader lets the external-entity setting apply; a root
        // element that doesn't map to Disc fails the cast, and call() handles that as a general
        // error.
        Disc disc = (Disc) um.unmarshal(xif.createXMLStreamReader(new StringReader(fixedContent)));

        AmgUpdateSong aus = new AmgUpdateSong(this);
        // Songs are changed through the wrappers; the matched flags, report links and counters are
        // touched only when the helper reports an update.
        if (aus.updateSongsFromMetadata(songGroup, songWrappers, disc)) {
            isMetadataMatched = true;
            //Update Matched Fields
            for (SongWrapper sw : songWrappers) {
                BigInteger matched = BigInteger.valueOf(sw.getSong().getMatched());
                sw.getSong().setMatched(matched.setBit(Matched.AMG.getBitNo()).intValue());
            }

            //Create Linked Report Objects linking songs to the Allmusicguide release
            MatchedToAllMusicGuideCache.saveMatchedToReleaseFromAmgDisc(session, songWrappers, disc, ReportCache.getCurrentReportId(session));
            Counters.getGroupMatchedAllMusicGuide().increment();
            Counters.getSongMatchedAllMusicGuide().add(songGroup.getSongIds().size());
            SongKong.refreshProgress(13);
        }
    }

    private void processUserEdits(Path file, SongGroup songGroup, List<SongWrapper> songWrappers, boolean isFoundAmgFound,boolean isFoundCddb) throws Exception {

        // Same leading-character cleanup as processAmgDisc, but without the credits rename.
        String content = new String(Files.readAllBytes(file), StandardCharsets.UTF_8).replaceFirst("^[^\\x20-\\x7e]", "");
        JAXBContext jc = getUserEditsContext();
        Unmarshaller um = jc.createUnmarshaller();
        //External entities are not resolved
        XMLInputFactory xif = XMLInputFactory.newInstance();
        xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        Album album = (Album) um.unmarshal(xif.createXMLStreamReader(new StringReader(content)));

        // The helper also receives the two flags saying whether AMG or CDDB data already updated
        // these songs.
        UserEditsUpdateSong aus = new UserEditsUpdateSong(this, isFoundAmgFound, isFoundCddb);
        if (aus.updateSongsFromAlbum(songGroup, songWrappers, album)) {
            isMetadataMatched = true;
            //Update Matched Fields
            for (SongWrapper sw : songWrappers) {
                BigInteger matched = BigInteger.valueOf(sw.getSong().getMatched());
                sw.getSong().setMatched(matched.setBit(Matched.AMG.getBitNo()).intValue());
            }

            //Only save info if no previous
            if ((!isFoundAmgFound) && (!isFoundCddb)) {
                //Create Linked Report Objects linking songs to the Allmusicguide release
                MatchedToAllMusicGuideCache.saveMatchedToReleaseFromUserEdits(session, songWrappers, album, ReportCache.getCurrentReportId(session));
                Counters.getGroupMatchedAllMusicGuide().increment();
                Counters.getSongMatchedAllMusicGuide().add(songGroup.getSongIds().size());
                SongKong.refreshProgress(13);
            }
        }
    }

    private Boolean readUnitiCore(SongGroup songGroup, List<SongWrapper> songWrappers) throws Exception {
        Path parent = songGroup.getParent();

        Path unitiCoreInfo = new File(parent.toFile(), UNITICOREINFO).toPath();
        if (Files.exists(unitiCoreInfo)) {
            if (Files.isRegularFile(unitiCoreInfo) && Files.isReadable(unitiCoreInfo)) {
                MainWindow.userInfoLogger.warning("----" + songGroup.getShortKey() + "UnitiCore metadata file found for:" + songGroup.getParent());
                processUnitiCore(unitiCoreInfo, songGroup, songWrappers);
                // Returns the flag processUnitiCore sets; readNaimMetadata has just reset it, so
                // it reflects this file alone.
                return isMetadataMatched;
            } else {
                return false;
            }
        }
        return false;
    }

    private void processUnitiCore(Path file, SongGroup songGroup, List<SongWrapper> songWrappers) throws Exception {
        // Files.readString decodes as UTF-8 and throws on an invalid byte sequence, which ends in
        // call()'s general handler; unlike the XML readers, no leading character is stripped.
        String contents = Files.readString(file);
        // Removes the "user" and "descriptors" members only when the value is an empty string
        // followed by a comma, spaced exactly as here (e.g. "user": "",); other spacing, or the
        // same pair as the last member, is left in place.
        contents = contents.replaceAll("\"user\": \"\",", "");
        contents = contents.replaceAll("\"descriptors\": \"\",", "");
        // The naming policy maps JSON keys such as track_number onto Java fields such as
        // trackNumber; pretty printing affects only output, not this parse.
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).setPrettyPrinting().create();
        UnitiCore json = gson.fromJson(contents, UnitiCore.class);
        NaimCoreUpdateSong ncus = new NaimCoreUpdateSong(this);
        // Same pattern as processAmgDisc, except that the helper is also handed to the report
        // save.
        if (ncus.updateSongsFromMetadataFile(songGroup, songWrappers, json)) {
            isMetadataMatched = true;
            //Update Matched Fields
            for (SongWrapper sw : songWrappers) {
                BigInteger matched = BigInteger.valueOf(sw.getSong().getMatched());
                sw.getSong().setMatched(matched.setBit(Matched.AMG.getBitNo()).intValue());
            }

            //Create Linked Report Objects linking songs to the Allmusicguide release
            MatchedToAllMusicGuideCache.saveMatchedToReleaseFromUnitiCore(session, songWrappers, json, ReportCache.getCurrentReportId(session), ncus);
            Counters.getGroupMatchedAllMusicGuide().increment();
            Counters.getSongMatchedAllMusicGuide().add(songGroup.getSongIds().size());
            SongKong.refreshProgress(13);
        }
    }
}
