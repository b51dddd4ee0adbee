/*
 * Builds the per-group song detail pages of the fix songs report, plus the summaries that link to
 * them. call() loads the songs processed for the current report and the recNos with changed tags.
 * It files each song's recNo under album artist / album, composer / work and parent folder, then
 * walks those groups in batches of roughly 2000 song ids, fetching their SongDiff records in one
 * read per batch. Each group gets its own HTML page, named from the report base and a shared
 * five-digit counter, and a SongGroupSummary holding counts and the page link. Groups whose id
 * list equals one already written reuse that summary instead of writing a second page.
 * setMaxProgress should be called before call(), and the three summary collections can be read
 * through the getters once call() has returned.
 */
package com.bravaza.songkong.reports.utils;

import com.google.common.base.Strings;
import com.google.common.base.Supplier;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Table;
import com.google.common.collect.TreeBasedTable;
import com.bravaza.songkong.analyse.analyser.Counters;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.toplevelanalyzer.FixSongsController;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.MatchedToAllMusicGuideCache;
import com.bravaza.songkong.db.MatchedToMusicBrainzCache;
import com.bravaza.songkong.db.ReportCache;
import com.bravaza.songkong.db.SongChangesCache;
import com.bravaza.songkong.db.SongProcessedCache;
import com.bravaza.songkong.reports.AbstractByFolderSection;
import com.bravaza.songkong.reports.AbstractReport;
import com.bravaza.songkong.reports.BootstrapReports;
import com.bravaza.songkong.reports.FixSongsReport;
import com.bravaza.songkong.reports.fixsongsreport.MetadataAllChanges;
import com.bravaza.songkong.reports.groupings.SongReportDetails;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.BootStrapStyle;
import com.bravaza.songkong.util.CssStyle;
import com.bravaza.songkong.util.Html;
import com.bravaza.songkong.util.Platform;
import com.bravaza.songlayer.SongDiff;
import com.bravaza.songlayer.SongProcessed;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import j2html.tags.ContainerTag;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import org.hibernate.Session;
import org.hibernate.internal.util.SerializationHelper;

import static j2html.TagCreator.*;

/**
 * Runs as a Callable that returns true when call() completes normally. The grouping tables and
 * summaries are instance state filled by call(), so one instance holds the results of one report
 * run.
 */
public class SongDetailsSection implements Callable<Boolean>
{
    /**
     * Shared formatter for the page number that appears in each page file name and in its link.
     */
    protected static NumberFormat nf;

    static
    {
        if (nf == null)
        {
            // Integer-only format with no grouping and at least five digits, so counter 42 becomes
            // "00042" and counter 1234 becomes "01234", giving page names the same width.
            nf = NumberFormat.getIntegerInstance();
            nf.setGroupingUsed(false); //Ensures no thousand separator
            nf.setMinimumIntegerDigits(5); // min 5 digits
        }

    }
    /**
     * Row and column keys used in the artist / album table when a song's album artist or album
     * name is null or empty.
     */
    public static final String UNKNOWN_ALBUM = "UnknownAlbum";
    public static final String UNKNOWN_ARTIST = "UnknownArtist";

    /**
     * Report id shown in each page heading; call() reads the current report id from ReportCache
     * rather than from this field.
     */
    private int currentReportId;

    /**
     * For caching songs lists
     */
    private List<SongProcessed> songsProcessed;

    /**
     * For caching the recNos of songs that have been modified
     */
    private Set<Integer> recNoModified;

    /**
     * Get File for particular file name suffix
     *
     * @return
     */
    protected static File getKeyedFile(String reportBase, String key)
    {
        // The path is the platform report folder, then a subfolder named by reportBase, then key
        // plus ".html"; e.g. reportBase "r" and key "r_songdetails00003" give
        // r/r_songdetails00003.html under the report folder.
        File keyedFile = new File(Platform.getPlatformReportFolder() + File.separator + reportBase, key + ".html");

        return keyedFile;
    }

    /**
     * Get Writer for particular key
     *
     * @param key
     * @return
     */
    protected static Writer getKeyedWriter(String reportBase, String key)
    {
        // keyedFile is declared outside the try so the log message in the catch can show its path.
        File keyedFile = null;
        try
        {
            keyedFile = getKeyedFile(reportBase, key);
            // createNewFile returns false rather than failing when the file already exists, so an
            // existing page is not treated as an error here.
            keyedFile.createNewFile();
        }
        catch (IOException ioe)
        {
            //No real recovery can be made
            MainWindow.logger.log(Level.SEVERE, ioe.getMessage() + ":" + keyedFile.getPath(), ioe);
            // The IOException is logged and then rethrown as a RuntimeException, so the failure
            // propagates out of the caller instead of being returned.
            throw new RuntimeException(ioe);
        }

        // The caller owns the returned writer and must close it; createSongsInGroupHtml closes it
        // in a finally block.
        return AbstractByFolderSection.getUTF8Writer(keyedFile);
    }
    /**
     * Map of song id lists to a Grouping
     */
    private Map<List<Integer>, SongGroupSummary> songGroupSummaryMap = new LinkedHashMap<>();

    /**
     * Each cell contains the summary for artist / album, ordered by artist
     */
    private Table<String, String, SongGroupSummary> artistsAlbumsSongGroupSummary = TreeBasedTable.create();

    /**
     * Each cell contains the fileIds for all files on format artist / album, ordered by artist
     */
    private Table<String, String, List<Integer>> artistsAlbumsSongs = TreeBasedTable.create();

    /**
     * Each cell contains fileIds for all the modified files in each artist / album
     */
    private Table<String, String, List<Integer>> modifiedArtistsAlbumsSongs = TreeBasedTable.create();

    /**
     * Each cell contains the summary for composer / works, ordered by composer
     */
    private Table<String, String, SongGroupSummary> composersWorksSongGroupSummary = TreeBasedTable.create();

    /**
     * Each cell contains the fileIds for all files on format composer / works, ordered by composer
     */
    private Table<String, String, List<Integer>> composerWorksSongs = TreeBasedTable.create();

    
    /**
     * Each cell contains fileIds for all the modified files in each composer / works
     */
    private Table<String, String, List<Integer>> modifiedComposerWorksSongs = TreeBasedTable.create();

    /**
     * Map each folder to a group
     */
    private Map<String, SongGroupSummary> folderSongGroupSummary = new TreeMap<>();

    /**
     * Contains map of folder to all song ids in that folder
     */
    private ListMultimap<String, Integer> folderToSongIds = Multimaps.synchronizedListMultimap(ArrayListMultimap.create());

    /**
     * Contains map of folder to all modifed song ids in that folder
     */
    private ListMultimap<String, Integer> modifiedFolderToSongIds = Multimaps.synchronizedListMultimap(ArrayListMultimap.create());

    /**
     * Acoustid Only recNos
     */
    private Set<Integer> acoustidOnlyRecNos;

    /**
     * AllMusic matched recNos
     */
    private Set<Integer> amgRecNos;

    /**
     * The most of the progress bar
     */
    private int maxProgress;

    /**
     * ReportBase of current report
     */
    private String reportBase;

    /**
     * Constructor
     *
     * @param currentReportId
     */
    public SongDetailsSection(int currentReportId, String reportBase)
    {
        // reportBase fixes the page subfolder and the page name prefix, and currentReportId
        // appears in each page heading.
        this.currentReportId = currentReportId;
        this.reportBase = reportBase;
        MainWindow.logger.severe(currentReportId+":"+reportBase);
        
    }

    /**
     * Group the songs by artist / album so same section will have all the songs for an album to together
     */
    protected void groupSongsByMetadata()
    {
        try
        {

            try
            {
                // An empty song list leaves all four tables empty, so call() then writes no artist
                // or work pages.
                if (songsProcessed.size() == 0)
                {
                    return;
                }

                // Songs are read in songsProcessed order, so each cell's recNo list keeps that
                // order. This matters because call() matches groups by list equality.
                for (SongProcessed next : songsProcessed)
                {
                    Integer recNo = next.getRecNo();
                    String albumArtist = next.getAlbumArtist();

                    String album = next.getAlbumName();
                    String composer = next.getComposer();
                    String work = next.getWork();

                    String currArtist;
                    // Only the album artist is used, not the track artist, and both null and empty
                    // fall back to UNKNOWN_ARTIST.
                    if (!Strings.isNullOrEmpty(albumArtist))
                    {
                        currArtist = albumArtist;
                    }
                    else
                    {
                        currArtist = UNKNOWN_ARTIST;
                    }

                    String currAlbum;
                    if (!Strings.isNullOrEmpty(album))
                    {
                        currAlbum = album;
                    }
                    else
                    {
                        currAlbum = UNKNOWN_ALBUM;
                    }

                    //All Songs
                    List<Integer> songs;
                    // Get-or-create, then put back. For an existing list the put just replaces it
                    // with itself, but it is what stores a newly created list.
                    if (artistsAlbumsSongs.contains(currArtist, currAlbum))
                    {
                        songs = artistsAlbumsSongs.get(currArtist, currAlbum);
                    }
                    else
                    {
                        songs = new ArrayList<>();
                    }
                    songs.add(recNo);
                    artistsAlbumsSongs.put(currArtist, currAlbum, songs);

                    //Changed Songs
                    if (recNoModified.contains(recNo))
                    {
                        // Modified lists exist only for cells with at least one changed song, so
                        // lookups for other cells return null, which createSongsInGroupHtml
                        // accepts.
                        List<Integer> modifiedSongs;
                        if (modifiedArtistsAlbumsSongs.contains(currArtist, currAlbum))
                        {
                            modifiedSongs = modifiedArtistsAlbumsSongs.get(currArtist, currAlbum);
                        }
                        else
                        {
                            modifiedSongs = new ArrayList<>();
                        }
                        modifiedSongs.add(recNo);
                        modifiedArtistsAlbumsSongs.put(currArtist, currAlbum, modifiedSongs);
                    }

                    //Composer and Works
                    if ((Strings.isNullOrEmpty(composer) == false) && (Strings.isNullOrEmpty(work) == false))
                    {
                        //All Songs
                        List<Integer> workSongs;
                        // Composer / work grouping needs both values non-empty and has no unknown
                        // fallback, so songs lacking either appear only under artist / album and
                        // folder.
                        if (composerWorksSongs.contains(composer, work))
                        {
                            workSongs = composerWorksSongs.get(composer, work);
                        }
                        else
                        {
                            workSongs = new ArrayList<>();
                        }
                        workSongs.add(recNo);
                        composerWorksSongs.put(composer, work, workSongs);

                        //Changed Songs
                        if (recNoModified.contains(recNo))
                        {
                            List<Integer> modifiedWorkSongs;
                            if (modifiedComposerWorksSongs.contains(composer, work))
                            {
                                modifiedWorkSongs = modifiedComposerWorksSongs.get(composer, work);
                            }
                            else
                            {
                                modifiedWorkSongs = new ArrayList<>();
                            }
                            modifiedWorkSongs.add(recNo);
                            modifiedComposerWorksSongs.put(composer, work, modifiedWorkSongs);
                        }
                    }
                }
            }
            catch (Throwable t)
            {
                // A failure stops grouping part way. The error is recorded through Errors, the
                // tables keep whatever was added before it, and call() carries on with them.
                Errors.addError("Unable to do complete BrowseByArtistAlbum Report:" + t.getMessage(), t);
            }

        }
        catch (Throwable e)
        {

        }
    }

    /**
     * Group the songs by their folder
     *
     * @param songsProcessed
     */
    private void groupSongsByFolder(List<SongProcessed> songsProcessed)
    {
        // The folder key is the parent path of the song's filename, so songs in sibling folders
        // form separate groups, and ids keep songsProcessed order within each folder.
        for (SongProcessed next : songsProcessed)
        {
            File file = new File(next.getFilename());
            folderToSongIds.put(file.getParent(), next.getRecNo());
            if (recNoModified.contains(next.getRecNo()))
            {
                // Uses the same recNoModified test as the metadata grouping, so recNoModified must
                // be filled before this runs.
                modifiedFolderToSongIds.put(file.getParent(), next.getRecNo());
            }
        }
    }

    /**
     * Get a list of recNos for songs that have at least one changed tag in the current report
     *
     * @return
     */
    protected List<Integer> getRecNosOfModifiedSongs()
    {
        Session session = null;
        try
        {
            // The current report id is looked up through this session, and the session is closed
            // in finally on both the success and failure paths.
            session = HibernateUtil.getSession();
            return SongChangesCache.findChangedRecnosByReportId(session, ReportCache.getCurrentReportId(session));
        }
        catch (Throwable t)
        {
            // On any failure this logs, records a user-visible error, bumps the error counter and
            // refreshes progress, then returns null. call() treats null as no modified songs.
            MainWindow.logger.log(Level.SEVERE, "Unable to get list of all changes for recNos:" + t.getMessage(), t);
            Errors.addError("Failed to create song changes section:" + t.getMessage());
            Counters.getErrors().getCounter().incrementAndGet();
            SongKong.refreshProgress(12);
            return null;
        }
        finally
        {
            HibernateUtil.closeSession(session);
        }
    }

    /**
     * Leaves currentReportId at 0 and reportBase null, so page names and headings are built from
     * those defaults.
     */
    public SongDetailsSection()
    {
    }

    /**
     * Get list of menus at top of report
     *
     * @return the Content
     */
    protected ContainerTag getMenuItems()
    {
        // Delegates to the FixSongsReport instance so every detail page shares the main report's
        // menu.
        return FixSongsReport.getInstance().getMenuItems();
    }

    /**
     * Get title of page
     *
     * @return
     */
    public String getTitle()
    {
        return InfoMessage.MSG_FIX_SONGS_REPORT_TITLE.getMsg();
    }

    /**
     * @return whether report outputted in preview mode
     */
    public boolean isPreview()
    {
        // Read each time a page is written, so it reflects the controller state at that moment.
        return FixSongsController.isPreview();
    }    

    /**
     * Create Html for songs in group
     *
     * @param songDiffMap
     * @param songGroupIds
     * @return
     */
    private SongGroupSummary createSongsInGroupHtml(int counter, Map<Integer, SongDiff> songDiffMap, List<Integer> songGroupIds, List<Integer> songsModifiedIds)
    {
        // The summary is created up front and handed to SongChangeDetails for every song in the
        // group; on IOException a fresh empty summary is returned instead of this one.
        SongGroupSummary fs = new SongGroupSummary();
        try
        {
            int musicBrainzReleaseCount = 0;
            int discogsReleaseCount = 0;
            int coverartCount = 0;

            List<SongReportDetails> songList = new ArrayList<SongReportDetails>();
            SongChangeDetails scd = new SongChangeDetails(fs);

            //Create HTML and keep total count
            for (Integer songId : songGroupIds)
            {
                // Ids with no SongDiff in the batch map are left off the page and out of the
                // counts, yet still count toward filesCount, which uses the full id list size.
                SongDiff songDiff = songDiffMap.get(songId);
                if (songDiff != null)
                {
                    boolean isModified = false;
                    if (songsModifiedIds != null)
                    {
                        // The modified flag is looked up by recNo in the group's modified list,
                        // and a null list means no song in the group is modified.
                        isModified = songsModifiedIds.contains(songDiff.getRecNo());
                    }
                    // Each diff holds a serialized MetadataAllChanges that is deserialized per
                    // song; its release flags feed the MusicBrainz and Discogs counts below.
                    MetadataAllChanges mas = (MetadataAllChanges) SerializationHelper.deserialize(songDiff.getDiff());
                    // acoustidOnlyRecNos and amgRecNos must already be set; call() loads them
                    // before any batch runs.
                    SongReportDetails fsg = scd.addSongChangesDetailsForSong(songDiff.getRecNo(), mas, acoustidOnlyRecNos, amgRecNos, isModified);
                    songList.add(fsg);

                    if (mas.isMusicBrainzRelease())
                    {
                        musicBrainzReleaseCount++;
                    }

                    if (mas.isDiscogsRelease())
                    {
                        discogsReleaseCount++;
                    }

                    if (fs.getCoverArt() != null)
                    {
                        coverartCount++;
                    }
                }
            }
            fs.setMusicbrainzCount(musicBrainzReleaseCount);
            fs.setDiscogsCount(discogsReleaseCount);
            fs.setCoverartCount(coverartCount);

            //Order each file under their parent folder
            Collections.sort(songList);

            // After sorting, songs are bucketed by parent name in a TreeMap with ArrayList values,
            // so folders appear in string order and songs within a folder keep the sorted order.
            // For example, songs in folders "B" and "A" are written under "A" first.
            Multimap<String, SongReportDetails> folderSongMap = Multimaps.newMultimap(
                    Maps.<String, Collection<SongReportDetails>>newTreeMap(),
                    new Supplier<Collection<SongReportDetails>>()
                    {
                        public Collection<SongReportDetails> get()
                        {
                            return Lists.newArrayList();
                        }
                    });
            for (SongReportDetails song : songList)
            {
                folderSongMap.put(song.getParentName(), song);
            }

            //Write to file
            Writer fw = getKeyedWriter(reportBase,reportBase+"_songdetails" + nf.format(counter));
            StringBuilder sb = new StringBuilder();
            sb.append(BootstrapReports.getReportPageStart(isPreview(), getTitle(), getMenuItems(), "checkFilter();" ));
            sb.append("<div class='card' style='border:0'>\n<div class='card-body'>\n"+ Html.rendern(h1(getTitle() + " " +this.currentReportId + ": " + InfoMessage.MSG_SONG_DETAILS.getMsg())));
            sb.append(
                    Html.rendern(p(InfoMessage.MSG_SONG_DETAILS_TOOLTIP.getMsg()).withClass(CssStyle.INFOTIP_CLASS))
            );

            
            ContainerTag data = div();
            // Accordion ids start at 1 on each page and go up by one per folder.
            int folderGroupingCount = 1;
            for (String parentFolder : folderSongMap.keySet())
            {
                data.with(nav(parentFolder).withClass(BootStrapStyle.BS_BREADCRUMB));
                ContainerTag songsInFolderAccordion = div().withId("accordion" + folderGroupingCount).withClass("accordion");
                data.with(songsInFolderAccordion);
                
                Collection<SongReportDetails> songsInFolder = folderSongMap.get(parentFolder);
                for (SongReportDetails sfg : songsInFolder)
                {
                    ContainerTag card = div().withClass(BootStrapStyle.BS_CARD);
                    
                    card.with(sfg.getHeader());
                    // Pointing each body's data-parent at its folder's accordion id ties the
                    // collapsible bodies of one folder together as a Bootstrap accordion, so
                    // opening one card closes the others in that folder only.
                    sfg.getBody().attr("data-parent", "#accordion" + (folderGroupingCount));
                    card.with(sfg.getBody());
                    songsInFolderAccordion.with(card);
                }    
                folderGroupingCount++;
            }
            sb.append(Html.rendern(data));
            sb.append(AbstractReport.getHideMusicFunctions());
            // When the page is opened from disk through the file: protocol, the element with id
            // 'return' is hidden.
            sb.append(Html.rendern(div(script(rawHtml("if(window.location.protocol=='file:') { document.getElementById('return').style.visibility='hidden' }")))));
            sb.append(BootstrapReports.getReportPageEnd());
            try
            {
                // The whole page is built in memory and written in one call, and the finally
                // closes the writer even when the write throws.
                fw.write(sb.toString());
            }
            finally
            {
                fw.close();
            }
            songList.clear();

            // filesCount is the size of the full id list, while filesModifiedCount stays unset
            // when the group's modified list is null.
            fs.setFilesCount(songGroupIds.size());
            if (songsModifiedIds != null)
            {
                fs.setFilesModifiedCount(songsModifiedIds.size());
            }
            return fs;
        }
        catch (IOException ex)
        {
            MainWindow.userInfoLogger.log(Level.SEVERE, ex.getMessage() + ":", ex);
            MainWindow.logger.log(Level.SEVERE, ex.getMessage() + ":", ex);
        }
        // Reached only after an IOException, so callers still store a summary and the counter
        // still advances.
        return new SongGroupSummary();
    }

    /**
     *
     * @param counter
     * @param songIds
     * @param uniqueArtistsForThisBatch
     */
    private void processArtistBatch(AtomicInteger counter, List<Integer> songIds, Set<String> uniqueArtistsForThisBatch)
    {
        // One read covers every song id in the batch, and the results are indexed by recNo so each
        // group's page can pick out its songs without further queries.
        List<SongDiff> songDiffs = SongChangesCache.getReadOnlySongDiffs(songIds);
        Map<Integer, SongDiff> songDiffMap = new HashMap<>();
        for (SongDiff sd : songDiffs)
        {
            songDiffMap.put(sd.getRecNo(), sd);
        }

        // Artists come in TreeSet order and albums in the table's sorted column order, so page
        // numbers follow artist and then album in string order.
        for (String artist : uniqueArtistsForThisBatch)
        {
            Map<String, List<Integer>> albumsForArtists = artistsAlbumsSongs.row(artist);
            for (String album : albumsForArtists.keySet())
            {
                List<Integer> songIdsForGrouping = artistsAlbumsSongs.get(artist, album);
                List<Integer> modifiedIdsForGrouping = modifiedArtistsAlbumsSongs.get(artist, album);

                // counter.get() names the file, and the href below formats the same value before
                // the increment, so the link matches the file written.
                SongGroupSummary fs = createSongsInGroupHtml(counter.get(), songDiffMap, songIdsForGrouping, modifiedIdsForGrouping);
                fs.setHref(reportBase+"_songdetails" + nf.format(counter) + ".html");
                artistsAlbumsSongGroupSummary.put(artist, album, fs);
                // Keyed by the id list itself, so a later work or folder group whose list is
                // equal, with the same ids in the same order, reuses this summary and page.
                songGroupSummaryMap.put(artistsAlbumsSongs.get(artist, album), fs);
                counter.incrementAndGet();
            }
        }

        // Clearing the caller's collections is what lets call() reuse them for the next batch.
        uniqueArtistsForThisBatch.clear();
        songIds.clear();
    }

    /**
     *
     * @param counter
     * @param songIds
     * @param uniqueComposersAndWorksForThisBatch
     */
    private void processWorkBatch(AtomicInteger counter, List<Integer> songIds, List<List<String>> uniqueComposersAndWorksForThisBatch)
    {
        List<SongDiff> songDiffs = SongChangesCache.getReadOnlySongDiffs(songIds);
        Map<Integer, SongDiff> songDiffMap = new HashMap<>();
        for (SongDiff sd : songDiffs)
        {
            songDiffMap.put(sd.getRecNo(), sd);
        }

        for (List<String> composersAndWorks : uniqueComposersAndWorksForThisBatch)
        {
            // Each entry is a two-element list holding the composer and then the work, as built in
            // call().
            String composer = composersAndWorks.get(0);
            String work = composersAndWorks.get(1);
            List<Integer> songIdsForGrouping = composerWorksSongs.get(composer, work);
            List<Integer> modifiedIdsForGrouping = modifiedComposerWorksSongs.get(composer, work);

            SongGroupSummary fs = createSongsInGroupHtml(counter.get(), songDiffMap, songIdsForGrouping, modifiedIdsForGrouping);
            fs.setHref(reportBase+"_songdetails" + nf.format(counter) + ".html");
            composersWorksSongGroupSummary.put(composer, work, fs);
            // Work summaries are also registered by id list, so folders with the same list can
            // reuse them.
            songGroupSummaryMap.put(composerWorksSongs.get(composer, work), fs);
            counter.incrementAndGet();
        }
        uniqueComposersAndWorksForThisBatch.clear();
        songIds.clear();
    }

    /**
     *
     * @param counter
     * @param songIds
     * @param uniqueFoldersForThisBatch
     */
    private void processFolderBatch(AtomicInteger counter, List<Integer> songIds, List<String> uniqueFoldersForThisBatch)
    {
        List<SongDiff> songDiffs = SongChangesCache.getReadOnlySongDiffs(songIds);
        Map<Integer, SongDiff> songDiffMap = new HashMap<>();
        for (SongDiff sd : songDiffs)
        {
            songDiffMap.put(sd.getRecNo(), sd);
        }

        // Folder summaries are not added to songGroupSummaryMap, since folders are the last pass.
        for (String folder : uniqueFoldersForThisBatch)
        {
            // modifiedFolderToSongIds.get returns an empty list rather than null for a folder with
            // no changes, so filesModifiedCount is set to 0 for such folders.
            SongGroupSummary fs = createSongsInGroupHtml(counter.get(), songDiffMap, folderToSongIds.get(folder), modifiedFolderToSongIds.get(folder));
            fs.setHref(reportBase+"_songdetails" + nf.format(counter) + ".html");
            folderSongGroupSummary.put(folder, fs);
            counter.incrementAndGet();
        }
        uniqueFoldersForThisBatch.clear();
        songIds.clear();
    }

    @Override
    public Boolean call()
    {
        MainWindow.logger.severe("Report "+ReportCache.getCurrentReportId()+":start");
        int reportId = ReportCache.getCurrentReportId();
        // Songs for the current report are looked up through ReportCache, not through
        // currentReportId.
        songsProcessed = SongProcessedCache.findByReportId(ReportCache.getCurrentReportId());
        recNoModified = new HashSet<>();
        // Modified recNos are loaded first, since both grouping methods test membership in
        // recNoModified.
        List<Integer> changedRecNos = getRecNosOfModifiedSongs();
        if (changedRecNos != null)
        {
            recNoModified.addAll(changedRecNos);
        }
        groupSongsByMetadata();
        groupSongsByFolder(songsProcessed);
        // Both sets must be loaded before the batches run, because every song's detail entry reads
        // them.
        acoustidOnlyRecNos = new HashSet<>(MatchedToMusicBrainzCache.findSongMatchedToAcoustidDataOnlyByReportId(reportId));
        amgRecNos = new HashSet<>(MatchedToAllMusicGuideCache.findSongMatchedToReleaseByReportId(reportId));
        ReportProgressCalc rpc = new ReportProgressCalc();
        // The progress total is distinct artists plus distinct composers plus folders, matching
        // one incProgress per loop pass below; e.g. 10 artists, 3 composers and 12 folders give 25
        // steps.
        rpc.init(artistsAlbumsSongs.rowKeySet().size()+composerWorksSongs.rowKeySet().size()+folderToSongIds.keySet().size(), maxProgress);

        // A single counter runs across all three passes, so page numbers never repeat within a
        // report: artist pages come first, then work pages, then folder pages.
        AtomicInteger counter = new AtomicInteger();
        Set<String> uniqueArtistsForThisBatch = new TreeSet<>();
        List<Integer> songIds = new ArrayList<>();
        for (String artist : artistsAlbumsSongs.rowKeySet())
        {
            rpc.incProgress();
            //Flush a full batch before adding the current artist
            if(songIds.size() >= 2000)
            {
                // The size check happens before the artist is added, so a batch can go past 2000.
                // For example, 1990 queued ids plus an artist with 500 songs make a batch of 2490,
                // flushed when the next artist arrives.
                processArtistBatch(counter, songIds, uniqueArtistsForThisBatch);
            }
            Collection<List<Integer>> values = artistsAlbumsSongs.row(artist).values();
            for(List<Integer> songsIdsforArtist: values)
            {
                songIds.addAll(songsIdsforArtist);
            }
            uniqueArtistsForThisBatch.add(artist);
        }
        // Flushes the last partial batch of artists.
        if(songIds.size()>0)
        {
            processArtistBatch(counter, songIds, uniqueArtistsForThisBatch);
        }

        List<List<String>> uniqueComposersAndWorksForThisBatch = new ArrayList<>();
        List<Integer> songIds1 = new ArrayList<>();
        for (String composer : composerWorksSongs.rowKeySet())
        {
            rpc.incProgress();
            Map<String, List<Integer>> worksForComposer = composerWorksSongs.row(composer);
            for(Map.Entry<String, List<Integer>> entry: worksForComposer.entrySet())
            {
                //Check if its the same songgroup then dont do again
                SongGroupSummary sgs = songGroupSummaryMap.get(entry.getValue());
                // A work whose id list equals an earlier album or work group reuses that summary
                // and writes no page; e.g. an album with recNos [3, 5, 8] and a work with the same
                // list in the same order share one page.
                if(sgs != null)
                {
                    composersWorksSongGroupSummary.put(composer,entry.getKey(),sgs);
                }
                else
                {
                    if(songIds1.size() >= 2000)
                    {
                        processWorkBatch(counter, songIds1, uniqueComposersAndWorksForThisBatch);
                    }
                    songIds1.addAll(entry.getValue());
                    List pair = new ArrayList<>();
                    pair.add(composer);
                    pair.add(entry.getKey());
                    uniqueComposersAndWorksForThisBatch.add(pair);
                }
            }
            // This flush sits inside the composer loop, so each composer's queued works are
            // written before the next composer is read.
            if(songIds1.size()>0)
            {
                processWorkBatch(counter, songIds1, uniqueComposersAndWorksForThisBatch);
            }

        }
        List<String> uniqueFoldersForThisBatch = new ArrayList<>();
        List<Integer> songIds2 = new ArrayList<>();
        for (String folder : folderToSongIds.keySet())
        {
            rpc.incProgress();
            List<Integer> songIdsForFolder = folderToSongIds.get(folder);
            // Folder lists are compared by content to both album and work lists, so a folder
            // holding exactly one album's songs in the same order links to that album's page.
            SongGroupSummary sgs = songGroupSummaryMap.get(songIdsForFolder);
            if(sgs != null)
            {
                folderSongGroupSummary.put(folder,sgs);
            }
            else
            {
                if(songIds2.size() >= 2000)
                {
                    processFolderBatch(counter, songIds2, uniqueFoldersForThisBatch);
                }
                songIds2.addAll(songIdsForFolder);
                uniqueFoldersForThisBatch.add(folder);
            }
        }
        if(songIds2.size()>0)
        {
        processFolderBatch(counter, songIds2, uniqueFoldersForThisBatch);
        }
        rpc.addProgress();
        MainWindow.logger.severe("Report "+ReportCache.getCurrentReportId()+":end");
        return true;
    }

    /**
     * Returns the live table, which call() fills and which is empty before it runs.
     */
    public Table<String, String, SongGroupSummary> getArtistsAlbumsSongGroupSummary()
    {
        return artistsAlbumsSongGroupSummary;
    }

    /**
     * Returns the live table. It includes works that reuse an album's summary, so two cells can
     * hold the same SongGroupSummary.
     */
    public Table<String, String, SongGroupSummary> getComposersWorksSongGroupSummary()
    {
        return composersWorksSongGroupSummary;
    }

    /**
     * Returns the live map, ordered by folder path, with summaries that may be shared with album
     * or work groups.
     */
    public Map<String, SongGroupSummary> getFolderSummary()
    {
        return folderSongGroupSummary;
    }

    public int getMaxProgress()
    {
        return maxProgress;
    }

    /**
     * call() passes this value to ReportProgressCalc.init, so set it before call() runs.
     */
    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }
}
