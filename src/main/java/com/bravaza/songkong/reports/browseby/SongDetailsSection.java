package com.bravaza.songkong.reports.browseby;

import com.google.common.base.Strings;
import com.google.common.base.Supplier;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.MultimapBuilder;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Table;
import com.google.common.collect.TreeBasedTable;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.FixSongsController;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.StatusReportTaskDetail;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.MatchedToAllMusicGuideCache;
import com.bravaza.songkong.db.MatchedToMusicBrainzCache;
import com.bravaza.songkong.db.ReportCache;
import com.bravaza.songkong.db.SongChangesCache;
import com.bravaza.songkong.db.SongFieldKeySongFieldName;
import com.bravaza.songkong.db.SongProcessedCache;
import com.bravaza.songkong.reports.BootstrapReports;
import com.bravaza.songkong.reports.MacSambaSlashBug;
import com.bravaza.songkong.reports.Timings;
import com.bravaza.songkong.reports.fixsongsreport.FixSongsReport;
import com.bravaza.songkong.reports.fixsongsreport.MetadataAllChanges;
import com.bravaza.songkong.reports.fixsongsreport.SpreadsheetReportSection;
import com.bravaza.songkong.reports.groupings.ReportByFolderSection;
import com.bravaza.songkong.reports.groupings.SongReportDetails;
import com.bravaza.songkong.reports.utils.ReportProgressCalc;
import com.bravaza.songkong.server.bootstrap.BSAlert;
import com.bravaza.songkong.server.bootstrap.BSButton;
import com.bravaza.songkong.server.bootstrap.BSCard;
import com.bravaza.songkong.server.bootstrap.BSData;
import com.bravaza.songkong.server.bootstrap.BSMargin;
import com.bravaza.songkong.server.bootstrap.BSNav;
import com.bravaza.songkong.server.bootstrap.BSTable;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.util.Html;
import com.bravaza.songkong.util.KryoSerializationHelper;
import com.bravaza.songkong.util.Platform;
import com.bravaza.songlayer.SongDiff;
import com.bravaza.songlayer.SongFieldKey;
import com.bravaza.songlayer.SongProcessed;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import j2html.TagCreator;
import j2html.tags.ContainerTag;
import j2html.tags.DomContent;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.nio.file.Paths;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.logging.Level;

import org.hibernate.Session;

/**
 * Show full songs details for groups of tracks
 *
 * <p>Implements Callable so it can be run on its own thread
 */

public class SongDetailsSection implements Callable<Boolean> {

    public static final String COPYFOLDERBUTTONID = "copyfolderbuttonid";
    public static final String BROWSEFOLDERBUTTONID = "browsefolderbuttonid";
    public static Map<String, String> getFolderToHtmlMap() {
        return folderToHtmlMap;
    }
    public static void clearFolderToHtmlMap() {
        folderToHtmlMap.clear();
    }


    public static Map<String, String> folderToHtmlMap = Collections.synchronizedMap(new HashMap<>());
    public static final double ARTIST_PROGRESS_PERCENTAGE = 0.60;
    public static final double COMPOSER_PROGRESS_PERCENTAGE = 0.15;
    public static final double FOLDER_PROGRESS_PERCENTAGE = 0.25;
    protected static NumberFormat nf;


    static {
        if (nf == null) {
            nf = NumberFormat.getIntegerInstance();
            nf.setGroupingUsed(false);
            nf.setMinimumIntegerDigits(5);
        }
    }

    AtomicInteger songDetailsPageCounter = new AtomicInteger();

    private static String formatCounter(long counter) {
        synchronized (nf) {
            return nf.format(counter);
        }
    }


    public static final String UNKNOWN_ALBUM = "UnknownAlbum";
    public static final String UNKNOWN_ARTIST = "UnknownArtist";
    /**
     * All processed songs ids for this report
     */
    private List<SongProcessed> songsProcessed;
    /**
     * Details of which songs have been modified
     */
    private Set<Integer> recNoModified;


    /**
     * Get file to be used
     */
    protected static File getKeyedFile(String reportId, String key) {
        File keyedFile = new File(Platform.getPlatformReportFolder() + File.separator + reportId, key + ".html");
        return keyedFile;
    }

    /**
     * Return writer that is used to create key report
     */
    protected static Writer getKeyedWriter(String reportId, String key) {
        File keyedFile = null;
        try {
            keyedFile = getKeyedFile(reportId, key);
            keyedFile.createNewFile();
        } catch (IOException ioe) {
            MainWindow.logger.log(Level.SEVERE, ioe.getMessage() + ":" + keyedFile.getPath(), ioe);
            ioe.printStackTrace();
            throw new RuntimeException(ioe);
        }
        return ReportByFolderSection.getUTF8Writer(keyedFile);
    }

    /**
     * Groups of recnos of songs to link songs and groupsummary
     */
    private Map<List<Integer>, SongGroupSummary> songGroupSummaryMap = new ConcurrentHashMap<>();

    /**
     * Summary data of albums grouped by artists
     */
    private Table<String,String,SongGroupSummary> artistsAlbumsSongGroupSummary = TreeBasedTable.create();

    private Table<String, String, List<Integer>> artistsAlbumsSongs = TreeBasedTable.create();
    private Table<String, String, List<Integer>> modifiedArtistsAlbumsSongs = TreeBasedTable.create();

    /**
     * Summary data of works grouped by composers
     */
    private Table<String, String, SongGroupSummary> composersWorksSongGroupSummary = TreeBasedTable.create();
    private Table<String,String, List<Integer>> composerWorksSongs = TreeBasedTable.create();
    private Table<String,String, List<Integer>> modifiedComposerWorksSongs = TreeBasedTable.create();

    /**
     * Summary data of songs grouped by folder
     */
    private Map<String, SongGroupSummary> folderSongGroupSummary = new ConcurrentHashMap<>();

    /**
     * Maps each parent folder to the counter of its browse by folder page
     */
    private Map<String, Integer> folderCounterSummary = new ConcurrentHashMap<>();

    /**
     * Songs grouped by folder
     */
    private ListMultimap<String, Integer> folderToSongIds;
    private ListMultimap<String, Integer> modifiedFolderToSongIds;


    private Set<Integer> acoustidOnlyRecNos;
    private Set<Integer> acoustidAlbumRecNos;

    private Set<Integer> amgRecNos;

    private String reportBase;
    private String title;
    private int currentReportId;
    /**
     * Total number available for adding to ProgressDialog
     */
    private int maxProgress;

    private AtomicInteger folderPageCounter = new AtomicInteger();

    //Used to determine whether we are generating a remote report or not
    protected AbstractTaskDetail taskDetail;


    public SongDetailsSection(int currentReportId ,String reportBase, String title, AbstractTaskDetail taskDetail) {
        this.currentReportId = currentReportId;
        this.reportBase = reportBase;
        this.title = title;
        this.taskDetail = taskDetail;
        folderToSongIds = MultimapBuilder.linkedHashKeys().arrayListValues().build();
        modifiedFolderToSongIds = MultimapBuilder.linkedHashKeys().arrayListValues().build();
        MainWindow.logger.severe(currentReportId + ":" + reportBase);
    }


    /**
     * Group by Artist/Album and Composer/Work
     *
     */
    @SuppressWarnings("SpellCheckingInspection")
    protected  void groupSongsByMetadata() {
        try {
            try {
                //Create map of albumartists with list of albums
                if (songsProcessed.size() == 0) {
                    return;
                }
                //For Each SongKong Song
                String currArtist;
                String currAlbum;
                for (SongProcessed next : songsProcessed) {
                    {
                        Integer recNo = next.getRecNo();
                        String albumArtist = next.getAlbumArtist();
                        String album = next.getAlbumName();
                        String composer = Strings.nullToEmpty(next.getComposer()).replace("\u0000", ", ");
                        String work = next.getWork();

                        //Normalise missing values
                        if (!Strings.isNullOrEmpty(albumArtist)) {
                            currArtist = albumArtist;
                        }
                        else {
                            currArtist = UNKNOWN_ARTIST;
                        }
                        if (!Strings.isNullOrEmpty(album)) {
                            currAlbum = album;
                        }
                        else {
                            currAlbum = UNKNOWN_ALBUM;
                        }


                        final List<Integer> songs;
                        if (artistsAlbumsSongs.contains(currArtist, currAlbum)) {
                            songs = artistsAlbumsSongs.get(currArtist, currAlbum);
                        } else {
                            songs = new ArrayList<>();
                        }
                        songs.add(recNo);
                        artistsAlbumsSongs.put(currArtist, currAlbum, songs);

                        //Add songs recno's to tracks with modified songs
                        if (recNoModified.contains(recNo)) {
                            final List<Integer> modifiedSongs;
                            if(modifiedArtistsAlbumsSongs.contains(currArtist, currAlbum)) {
                                modifiedSongs = modifiedArtistsAlbumsSongs.get(currArtist, currAlbum);
                            }
                            else {
                                modifiedSongs = new ArrayList<>();
                            }
                            modifiedSongs.add(recNo);
                            modifiedArtistsAlbumsSongs.put(currArtist, currAlbum, modifiedSongs);
                        }

                        //Create Map With key is composer and value is multimap of work to song recnos
                        if (!Strings.isNullOrEmpty(composer) && !Strings.isNullOrEmpty(work)) {
                            final List<Integer> workSongs;
                            if (composerWorksSongs.contains(composer, work)) {
                                workSongs = composerWorksSongs.get(composer, work);
                            }
                            else {
                                workSongs = new ArrayList<>();
                            }
                            workSongs.add(recNo);
                            composerWorksSongs.put(composer, work, workSongs);

                            //Add songs to modified tracks
                            if (recNoModified.contains(recNo)) {
                                final List<Integer> modifiedWorkSongs;
                                if (modifiedComposerWorksSongs.contains(composer, work)) {
                                    modifiedWorkSongs = modifiedComposerWorksSongs.get(composer, work);
                                } else {
                                    modifiedWorkSongs = new ArrayList<>();
                                }
                                modifiedWorkSongs.add(recNo);
                                modifiedComposerWorksSongs.put(composer, work, modifiedWorkSongs);

                            }
                        }
                    }
                }
            }
            catch (Throwable t) {
                Errors.addError("Unable to do complete BrowseByArtistAlbum Report:" + t.getMessage(), t);
            }
        }
        catch (Throwable e) {
            //Catch Everything to avoid failing a thread
        }
    }

    /**
     * Group by folder
     */
    private void groupSongsByFolder(List<SongProcessed> songsProcessed) {
        //For Each SongKong Song
        for (SongProcessed next : songsProcessed) {
            File file = new File(next.getFilename());
            this.folderToSongIds.put(file.getParent(), next.getRecNo());

            //For Each Song That Is Modified add to another list for this folder
            if(recNoModified.contains(next.getRecNo())) {
                modifiedFolderToSongIds.put(file.getParent(), next.getRecNo());
            }
        }
    }

    /**
     * @return recnos of songs that have been modified
     */
    protected List<Integer> getRecNosOfModifiedSongs() {
        Session session = null;
        try {
            session = HibernateUtil.getSession();
            List<Integer> recNos = SongChangesCache.findChangedRecnosByReportId(session, ReportCache.getCurrentReportId(session));
            return recNos;
        } catch (Throwable t) {
            MainWindow.logger.log(Level.SEVERE, "Unable to get list of all changes for recNos:" + t.getMessage(), t);
            Errors.addError("Failed to create song changes section:" + t.getMessage());
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);
        }finally {
            HibernateUtil.closeSession(session);
        }
        return null;
    }

    public SongDetailsSection() {
    }

    protected ContainerTag getMenuItems() {
        return FixSongsReport.getInstance().getMenuItems();
    }

    public String getTitle() {
        return title;
    }

    public boolean isPreview() {
        return FixSongsController.isPreview();
    }

    /**
     * Create html for each song
     */
    private void createSongInGroupHtml(SongDiff songDiff,  SongChangeDetails scd, int counter, List<Integer> songsModifiedIds) {
        boolean isModified = false;

        if (songsModifiedIds != null) {
            isModified = songsModifiedIds.contains(songDiff.getRecNo());
        }
        MetadataAllChanges mas = KryoSerializationHelper.deserialize(songDiff.getDiff(), MetadataAllChanges.class);
        scd.addSongChangesDetailsForSong(songDiff.getRecNo(), mas, acoustidOnlyRecNos, acoustidAlbumRecNos, amgRecNos, isModified, mas.getMusicBrainzRelease(), mas.getDiscogsRelease());

        if (!Strings.isNullOrEmpty(mas.getMusicBrainzRelease())) {
            scd.getSongGroupSummary().addMbRelease(mas.getMusicBrainzRelease());
        }
        if (!Strings.isNullOrEmpty(mas.getDiscogsRelease())) {
            scd.getSongGroupSummary().addDiscogsRelease(mas.getDiscogsRelease());
        }
        if (!Strings.isNullOrEmpty(mas.getBandcampRelease())) {
            scd.getSongGroupSummary().addBandcampRelease(mas.getBandcampRelease());
        }
        scd.getSongGroupSummary().addTrackNo(mas.getDiscNo(), mas.getTrackNo());
        scd.getSongGroupSummary().addFilesCount(String.valueOf(counter));

    }



    private void addSongsToGroupHtml(int counter, SongChangeDetails scd, Map<Integer, SongDiff> songDiffMap, List<Integer> songGroupIds, List<Integer> songsModifiedIds) {
        try {
            int coverartCount = 0;
            for (int songId : songGroupIds) {
                SongDiff songDiff = songDiffMap.get(songId);
                if(songDiff!=null) {
                    createSongInGroupHtml(songDiff, scd, counter, songsModifiedIds);
                    if (scd.getSongGroupSummary().getCoverArt() != null) {
                        coverartCount++;
                    }
                }
            }
            scd.getSongGroupSummary().setCoverartCount(coverartCount);

            if (songsModifiedIds != null) {
                scd.getSongGroupSummary().setFilesModifiedCount(songsModifiedIds.size());
            }
        }
        catch (Exception ex) {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }


    /**
     * Create the summary of this folder
     */
    private void createSummary(int counter, SongChangeDetails scd, String parentFolder) {
        try {
            Multimap<String, SongReportDetails> folderSongMap = Multimaps.newMultimap(
                    Maps.<String, Collection<SongReportDetails>>newTreeMap(),
                    new Supplier<Collection<SongReportDetails>>() {
                        public Collection<SongReportDetails> get() {
                            return Lists.newArrayList();
                        }
                    });

            //Ensure songs are sorted
            Collections.sort(scd.getSongs());

            //Group songs into each folder
            for (SongReportDetails song : scd.getSongs()) {
                folderSongMap.put(song.getParentName(), song);
                //Remember which song details page shows this folder
                String htmlPage = reportBase + "_songdetails" + formatCounter(counter) + ".html";
                folderToHtmlMap.put(song.getParentName(), htmlPage);
            }

            //Create Html page to show summary
            StringBuilder sb = new StringBuilder();
            sb.append(BootstrapReports.getReportPageStart(isPreview(), getTitle() + " " + currentReportId, getMenuItems(), "checkFilter();"));

            //Summary Info
            ContainerTag changeSummary = createChangedSummary(folderSongMap, parentFolder);
            ContainerTag summaryTable = createSummaryTable(folderSongMap, parentFolder);
            ContainerTag classicalTable = createGroupTable(folderSongMap, parentFolder, GroupTableType.CLASSICAL);
            ContainerTag releaseTable = createGroupTable(folderSongMap, parentFolder, GroupTableType.RELEASE);

            //Songs Details
            ContainerTag data = TagCreator.div();
            for (String next : folderSongMap.keySet()) {
                //Add Album Group with list of songs
                Collection<SongReportDetails> songsInFolder = folderSongMap.get(next);
                for (SongReportDetails sfd : songsInFolder) {
                    ContainerTag ct = sfd.getBody();
                    data.with(ct);
                }
            }

            ContainerTag divWrapper = TagCreator.div().with(
                changeSummary,
                createGroupTabs(summaryTable, classicalTable, releaseTable))
                .with(data);

            ContainerTag card = TagCreator.div(
                BSAlert.getInfoAlert(InfoMessage.MSG_SONG_DETAILS_TOOLTIP.getMsg()),
                    BSCard.getCard(
                            BSCard.getCardHeader(
                                    TagCreator.h3(InfoMessage.MSG_SONG_DETAILS.getMsg())
                            ),
                            BSCard.getCardBody(
                                    divWrapper
                            )
                    ));
            sb.append(Html.rendern(card));

            //script
            sb.append(Html.rendern(TagCreator.scriptWithInlineFile("/javascript/songdetails.js")));
            sb.append(Html.rendern(TagCreator.div(TagCreator.script(TagCreator.rawHtml("if (localStorage.getItem('mode') === '1') document.getElementById('return').style.visibility='hidden';")))));


            sb.append(BootstrapReports.getReportPageEnd());

            ReportWriter.getInstanceOf().submit(reportBase, reportBase + "_songdetails" + formatCounter(counter) , sb.toString());
            scd.getSongs().clear();
        }
        catch(Exception ex) {
            Errors.addError(ex.getMessage());
            MainWindow.userInfoLogger.log(Level.SEVERE, ex.getMessage() + ":", ex);
            MainWindow.logger.log(Level.SEVERE, ex.getMessage() + ":", ex);
        }
    }

    private void colorInconsistentFields(Multimap<String, SongReportDetails> folderSongMap) {
        Collection<SongReportDetails> songs = folderSongMap.values();
        colorInconsistentField(songs, song -> song.getAlbumArtist(), song -> song.getAlbumArtistCell());
        colorInconsistentField(songs, song -> song.getAlbum(), song -> song.getAlbumCell());
        colorInconsistentField(songs, song -> song.getMusicbrainzId(), song -> song.getMusicBrainzIdCell());
        colorInconsistentField(songs, song -> song.getDiscogsId(), song -> song.getDiscogsIdCell());
    }

    private void colorInconsistentField(Collection<SongReportDetails> songs, Function<SongReportDetails, String> valueGetter, Function<SongReportDetails, ContainerTag> cellGetter) {
        Map<String, String> valueColours = new HashMap<String, String>();

        for (SongReportDetails song : songs) {
            String value = Strings.nullToEmpty(valueGetter.apply(song));
            if (!valueColours.containsKey(value)) {
                valueColours.put(value, getInconsistencyColour(valueColours.size()));
            }
        }

        if (valueColours.size() <= 1) {
            return;
        }

        for (var song : songs) {
            String value = Strings.nullToEmpty(valueGetter.apply(song));
            cellGetter.apply(song).withStyle(valueColours.get(value));
        }
    }

    private String getInconsistencyColour(int index) {
        switch (index) {
            case 0:
                return "background-color: var(--songkong-inconsistency-0)";
            case 1:
                return "background-color: var(--songkong-inconsistency-1)";
            case 2:
                return "background-color: var(--songkong-inconsistency-2)";
            case 3:
                return "background-color: var(--songkong-inconsistency-3)";
        }
        return "background-color: var(--songkong-inconsistency-0)";
    }

    private ContainerTag createChangedSummary(Multimap<String, SongReportDetails> folderSongMap, String parentFolder) {
        ListMultimap<SongFieldKey, String> maps = ArrayListMultimap.create();
        for (SongReportDetails srd : folderSongMap.values()) {
            for (SongFieldKey fieldKey : srd.getModifiedFields()) {
                maps.put(fieldKey, srd.getId());
            }
        }

        //Fields modified in only one file
        ListMultimap<String, SongFieldKey> trackNoToFields = MultimapBuilder.treeKeys().arrayListValues().build();

        //Several files modified in the same way listed together
        ListMultimap<String, SongFieldKey> trackNosToFields = MultimapBuilder.treeKeys().arrayListValues().build();

        //All files with same field
        List<SongFieldKey> allFiles = new ArrayList<>();

        for (SongFieldKey next: maps.keySet()) {
            List<String> trackNos = maps.get(next);
            if (trackNos.size() == folderSongMap.size()) {
                allFiles.add(next);
            }
            else {
                //Some files but not all files with field. A field updated once get its own reference so can easily find in List
                if (trackNos.size() == 1) {
                    StringBuffer sb = new StringBuffer("<b>" + trackNos.get(0) + "</b>");
                    trackNoToFields.put(sb.toString(), next);
                }
                else {
                    StringBuffer sb = new StringBuffer();
                    for (String recNo : trackNos) {
                        sb.append("<b>" + recNo + "</b>, ");
                    }
                    sb.setLength(sb.length() - 2);
                    trackNosToFields.put(sb.toString(), next);
                }
            }
        }


        //Files with same field
        StringBuilder summaryText = new StringBuilder();
        if (allFiles.size() > 0) {
            StringBuilder fields = new StringBuilder();
            if (allFiles.size() > 1) {
                for (int i = 0;i < allFiles.size() - 1; i++) {
                    SongFieldName sfn = SongFieldKeySongFieldName.getSongFieldNameFromSongFieldKey(allFiles.get(i));
                    if (sfn != null) {
                        fields.append("<b>" + sfn.getName() + "</b>, ");
                    }
                }
                if (fields.length() > 2) {
                    fields.setLength(fields.length() - 2);
                }
                SongFieldName sfn = SongFieldKeySongFieldName.getSongFieldNameFromSongFieldKey(allFiles.get(allFiles.size() - 1));
                if (sfn != null) {
                    fields.append(InfoMessage.MSG_SUMMARY_AND.getMsg() + "<b>" + sfn.getName() + "</b>");
                }
                summaryText.append(String.format("<li>" + InfoMessage.MSG_SUMMARY_ALL_TRACKS.getMsg() + "</li>", fields));
            }
            else {
                SongFieldName sfn = SongFieldKeySongFieldName.getSongFieldNameFromSongFieldKey(allFiles.iterator().next());
                if (sfn != null) {
                    fields.append("<b>" + sfn.getName() + "</b>");
                }
                summaryText.append(String.format("<li>" + InfoMessage.MSG_SUMMARY_ALL_TRACKS_ONE_FIELD.getMsg() + "</li>", fields));
            }
        }
        if (trackNosToFields.size() > 0) {
            for (String next : trackNosToFields.keySet()) {
                List<SongFieldKey> modifiedFields = trackNosToFields.get(next);
                String text = constructText(modifiedFields);
                if (modifiedFields.size() > 1) {
                    summaryText.append(String.format("<li>" + InfoMessage.MSG_SUMMARY_SOME_TRACKS.getMsg() + "</li>", next, text));
                }
                else {
                    summaryText.append(String.format("<li>" + InfoMessage.MSG_SUMMARY_SOME_TRACKS_ONE_FIELD.getMsg() + "</li>", next, text));
                }
            }
        }
        if (trackNoToFields.size() > 0) {
            for (String trackNo : trackNoToFields.keySet()) {
                List<SongFieldKey> modifiedFields = trackNoToFields.get(trackNo);
                String text = constructText(modifiedFields);
                if (modifiedFields.size() > 1) {
                    summaryText.append(String.format("<li>" + InfoMessage.MSG_SUMMARY_ONE_TRACK.getMsg() + "</li>", trackNo, text));
                }
                else {
                    summaryText.append(String.format("<li>" + InfoMessage.MSG_SUMMARY_ONE_TRACK_ONE_FIELDS.getMsg() + "</li>", trackNo, text));
                }
            }
        }
        if(!(taskDetail instanceof StatusReportTaskDetail)) {
            //Local
            if(allFiles.size() == 0 && trackNosToFields.size() == 0 && trackNoToFields.size() == 0) {
                return BSAlert.getInfoAlert(
                        Html.rendern(
                                TagCreator.span(
                                        TagCreator.p(TagCreator.rawHtml(String.format(InfoMessage.MSG_SUMMARY_NO_FIELDS.getMsg()))),
                                        createAlertDismissButton()
                                )
                        ),
                        BSAlert.bsAlertDismissable()
                );
            }
            else {
                return BSAlert.getInfoAlert(
                        Html.rendern(
                                TagCreator.span(
                                        TagCreator.ul(TagCreator.rawHtml(summaryText.toString())),
                                        createAlertDismissButton()
                                )),
                        BSAlert.bsAlertDismissable()
                ).withRole("alert");
            }
        }
        //Online
        else {
            return null;
        }
    }

    private ContainerTag createAlertDismissButton() {
        return TagCreator.button()
                .withClass(BSButton.BS_BUTTON_CLOSE)
                .withType(Html.BUTTON)
                .attr(BSData.bsDataDismiss(), BSAlert.bsAlert())
                .attr("aria-label", "Close");
    }

    /**
     * For files modified contain same fields describe once
     */
    private String constructText(List<SongFieldKey> modifiedFields) {
        StringBuilder fields = new StringBuilder();
        if (modifiedFields.size() > 1) {
            for (int i = 0;i < modifiedFields.size() - 1; i++) {
                SongFieldName sfn = SongFieldKeySongFieldName.getSongFieldNameFromSongFieldKey(modifiedFields.get(i));
                if (sfn != null) {
                    fields.append("<b>" + sfn.getName() + "</b>, ");
                } else {
                    MainWindow.logger.severe("Cannot map to fieldname:" + modifiedFields.get(i));
                }
            }
            if (fields.length() > 2) {
                fields.setLength(fields.length() - 2);
            }
            SongFieldName sfn = SongFieldKeySongFieldName.getSongFieldNameFromSongFieldKey(modifiedFields.get(modifiedFields.size() - 1));
            if (sfn != null) {
                fields.append(" and <b>" + sfn.getName() + "</b>");
            }
        }
        else {
            SongFieldName sfn = SongFieldKeySongFieldName.getSongFieldNameFromSongFieldKey(modifiedFields.get(0));
            if (sfn != null) {
                fields.append("<b>" + sfn.getName() + "</b>");
            }
        }
        return fields.toString();
    }

    private ContainerTag createGroupTabs(ContainerTag summaryTable, ContainerTag classicalTable, ContainerTag releaseTable) {
        return TagCreator.div(
                TagCreator.ul(
                        TagCreator.li(groupTabButton("group-summary", InfoMessage.MSG_SUMMARY.getMsg(), true)).withClass("nav-item"),
                        TagCreator.li(groupTabButton("group-classical", TextLabel.EDITSONG_MENU_CLASSICAL.getMsg(), false)).withClass("nav-item"),
                        TagCreator.li(groupTabButton("group-release", TextLabel.EDITSONG_MENU_ALBUM.getMsg(), false)).withClass("nav-item")
                ).withClasses("nav", "nav-tabs").attr("role", "tablist"),
                TagCreator.div(
                        TagCreator.div(TagCreator.div(summaryTable).withClass(BSTable.BS_TABLE_RESPONSIVE)).withId("group-summary")
                                .withClasses("tab-pane", BSNav.BS_FADE, BSNav.BS_SHOW, BSNav.BS_ACTIVE)
                                .attr("role", "tabpanel")
                                .attr("aria-labelledby", "group-summary-tab"),
                        TagCreator.div(TagCreator.div(classicalTable).withClass(BSTable.BS_TABLE_RESPONSIVE)).withId("group-classical")
                                .withClasses("tab-pane", BSNav.BS_FADE)
                                .attr("role", "tabpanel")
                                .attr("aria-labelledby", "group-classical-tab"),
                        TagCreator.div(TagCreator.div(releaseTable).withClass(BSTable.BS_TABLE_RESPONSIVE)).withId("group-release")
                                .withClasses("tab-pane", BSNav.BS_FADE)
                                .attr("role", "tabpanel")
                                .attr("aria-labelledby", "group-release-tab")
                ).withClass("tab-content")
        );
    }

    private ContainerTag groupTabButton(String paneId, String label, boolean active) {
        return TagCreator.button(label)
                .withType("button")
                .withId(paneId + "-tab")
                .withClass(active ? "nav-link active" : "nav-link")
                .attr(BSData.bsDataToggle(), "tab")
                .attr(BSData.bsDataTarget(), "#" + paneId)
                .attr("role", "tab")
                .attr("aria-controls", paneId)
                .attr("aria-selected", String.valueOf(active));
    }

    private ContainerTag createSummaryTable(Multimap<String, SongReportDetails> folderSongMap, String parentFolder) {
        return createGroupTable(folderSongMap, parentFolder, GroupTableType.SUMMARY);
    }

    private String groupFieldName(SongFieldKey key) {
        SongFieldName fieldName = SongFieldKeySongFieldName.getSongFieldNameFromSongFieldKey(key);
        return fieldName == null ? key.toString() : fieldName.getName();
    }

    private enum GroupTableType {
        SUMMARY,
        CLASSICAL,
        RELEASE
    }

    private ContainerTag createGroupTable(Multimap<String, SongReportDetails> folderSongMap, String parentFolder, GroupTableType type) {
        var classical = type == GroupTableType.CLASSICAL;
        var release = type == GroupTableType.RELEASE;
        var buttonSuffix = type == GroupTableType.SUMMARY ? "" : "-" + type.name().toLowerCase(Locale.ROOT);
        var tableHeaders = release ? TagCreator.tr(
            TagCreator.th(TextLabel.AUDIOTAGNAME_FILENAME.getMsg()),
            TagCreator.th(groupFieldName(SongFieldKey.MUSICBRAINZ_RELEASE_TYPE)),
            TagCreator.th(groupFieldName(SongFieldKey.ALBUM_YEAR)),
            TagCreator.th(groupFieldName(SongFieldKey.ORIGINAL_ALBUM_YEAR)),
            TagCreator.th(groupFieldName(SongFieldKey.RECORD_LABEL)),
            TagCreator.th(groupFieldName(SongFieldKey.CATALOG_NO)),
            TagCreator.th(groupFieldName(SongFieldKey.BARCODE)),
            TagCreator.th(groupFieldName(SongFieldKey.MUSICBRAINZ_RELEASE_COUNTRY))
        )
        :
        classical ? TagCreator.tr(
                TagCreator.th(TextLabel.AUDIOTAGNAME_FILENAME.getMsg()),
                TagCreator.th(TextLabel.AUDIOTAGNAME_MOVEMENT_NO_TOTAL.getMsg()),
                TagCreator.th(groupFieldName(SongFieldKey.IS_CLASSICAL)),
                TagCreator.th(groupFieldName(SongFieldKey.MOVEMENT)),
                TagCreator.th(groupFieldName(SongFieldKey.WORK)),
                TagCreator.th(groupFieldName(SongFieldKey.COMPOSER)),
                TagCreator.th(groupFieldName(SongFieldKey.CONDUCTOR)),
                TagCreator.th(groupFieldName(SongFieldKey.ORCHESTRA))
        )
        :
        TagCreator.tr(
                TagCreator.th(TextLabel.AUDIOTAGNAME_FILENAME.getMsg()),
                TagCreator.th(TextLabel.AUDIOTAGNAME_DISCNO.getMsg() + "/" +  TextLabel.AUDIOTAGNAME_TRACK_NO.getMsg()),
                TagCreator.th(TextLabel.ID3TAGNAME_ALBUM_ARTIST.getMsg()),
                TagCreator.th(TextLabel.AUDIOTAGNAME_ALBUM.getMsg()),
                TagCreator.th(TextLabel.AUDIOTAGNAME_ARTIST.getMsg()),
                TagCreator.th(TextLabel.AUDIOTAGNAME_TITLE.getMsg()),
                TagCreator.th(TextLabel.MUSICBRAINZ.getMsg()),
                TagCreator.th(TextLabel.DISCOGS.getMsg())
        );
        var thead = TagCreator.thead(tableHeaders)
                .withClass("songkong-table-header");

        if (type == GroupTableType.SUMMARY) {
            colorInconsistentFields(folderSongMap);
        }

        var table = BSTable.getTable(true, false, false);
        table.with(thead);


        for (String next : folderSongMap.keySet()) {
            var replacement = escapeJsString(next);
            table.with(TagCreator.tr(
                    TagCreator.td(
                            TagCreator.span(
                                    TagCreator.span(MacSambaSlashBug.convertFilenameForDisplay(next)),
                                    TagCreator.span(BSButton.makeSmallButton(COPYFOLDERBUTTONID + buttonSuffix, TextLabel.COPYBUTTON.getMsg(),
                                                    String.format("copyText('%s')", replacement)))
                                            .withClasses(BSMargin.marginLeftRight(1)),
                                    TagCreator.iff(parentFolder != null,
                                            TagCreator.span(BSButton.makeSmallButton(BROWSEFOLDERBUTTONID + buttonSuffix, InfoMessage.MSG_BROWSE_PARENT_FOLDER.getMsg(),
                                                    String.format("window.location.href='%s';", parentFolder == null ? null : escapeJsString(parentFolder))))
                                    )
                            )
                    )
                            .attr(Html.COLSPAN, String.valueOf(tableHeaders.getNumChildren()))
            ));

            //Add Album Group with list of songs
            Collection<SongReportDetails> songsInFolder = folderSongMap.get(next);
            for (SongReportDetails songReportDetails : songsInFolder) {
                table.with(release ? songReportDetails.getReleaseHeader() : classical ? songReportDetails.getClassicalHeader() : songReportDetails.getHeader());
            }
        }
        return table;
    }

    /**
     * Escape text for use inside a single quoted JavaScript string within an html attribute
     */
    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            if (c == '\\') {
                sb.append("\\\\");
            }
            else if (c == '\'' || c == '"' || c == '<' || c == '>' || c == '&' || c < 0x20 || c == 0x2028 || c == 0x2029) {
                sb.append(String.format("\\u%04x", (int) c));
            }
            else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Process a batch of SongKong SONGS containing groups of songs by artist/album that we only want to load once
     *
     */
    private void processAlbumBatch(List<Integer> songIds, Table<String, String, List<Integer>> batchArtistsAlbumsSongs, int progressStepSize) {

        long t = Timings.start();
        ReportProgressCalc rpc = new ReportProgressCalc();
        rpc.init(batchArtistsAlbumsSongs.rowKeySet().size(), progressStepSize,  "SongDetailsArtist");

        // For each album/artist we have get all the songs in that album
        // ensuring we dont load any particular song more than once
        // Load all the data of the songs in this batch (in readonly mode to save memory, thats all we need
        List<SongDiff> songDiffs = SongChangesCache.getReadOnlySongDiffs(songIds);

        Map<Integer, SongDiff> songDiffMap = new HashMap<>();
        for (SongDiff sd : songDiffs) {
            songDiffMap.put(sd.getRecNo(), sd);
        }

        //Now add to report
        for (String artist : batchArtistsAlbumsSongs.rowKeySet()) {

            //There may be several albums associated with this albumartist
            Map<String, List<Integer>> albumsForArtist = batchArtistsAlbumsSongs.row(artist);
            for (Map.Entry<String, List<Integer> > entry : albumsForArtist.entrySet()) {
                String album = entry.getKey();

                //Increment progress
                rpc.incProgress();

                //Get the page counter for this album
                int counter = songDetailsPageCounter.incrementAndGet();

                List<Integer> songIdsForGrouping = entry.getValue();
                List<Integer> modifiedIdsForGrouping = modifiedArtistsAlbumsSongs.get(artist, album);

                SongChangeDetails scd = new SongChangeDetails(new SongGroupSummary());

                //The songs in the album
                addSongsToGroupHtml(counter, scd, songDiffMap, songIdsForGrouping, modifiedIdsForGrouping);

                //Write the summary of the album
                createSummary(counter, scd, null);
                scd.getSongGroupSummary().setHref(reportBase + "_songdetails" + formatCounter(counter) + ".html");

                synchronized (artistsAlbumsSongGroupSummary) {
                    artistsAlbumsSongGroupSummary.put(artist, album, scd.getSongGroupSummary());
                }
                songGroupSummaryMap.put(artistsAlbumsSongs.get(artist, album),  scd.getSongGroupSummary());
            }
        }
        rpc.addProgress();
        songDiffMap.clear();
        Timings.end("1.5.1!ProcessArtistAlbumsBatch", t);
    }


    /**
     * Process a batch of SongKong SONGS containing groups of songs by composers/works that we only want to load once
     *
     */
    private void processComposersWithWorkBatch(List<Integer> songIds, List<List<String>> uniqueComposersAndWorksForThisBatch, int progressStepSize) {

        ReportProgressCalc rpc = new ReportProgressCalc();
        rpc.init(uniqueComposersAndWorksForThisBatch.size(), progressStepSize, "SongDetailsComposer");

        // For each composer/work we have get all the songs for that work
        // Load the info about songs in this batch (in readonly mode to save memory, thats all we need
        List<SongDiff> songDiffs = SongChangesCache.getReadOnlySongDiffs(songIds);

        MemoryMXBean memBean = ManagementFactory.getMemoryMXBean();
        MainWindow.logger.severe(String.format("processWork:size:%d:UsedMem:%d Mb:TotalMem:%d Mb", songIds.size(), memBean.getHeapMemoryUsage().getUsed()/1024/1024, memBean.getHeapMemoryUsage().getMax()/1024/1024));
        Map<Integer, SongDiff> songDiffMap = new HashMap<>();
        for (SongDiff sd : songDiffs) {
            songDiffMap.put(sd.getRecNo(), sd);
        }

        //Now add to report
        for (List<String> composersAndWorks : uniqueComposersAndWorksForThisBatch) {
            rpc.incProgress();

            //Get the page counter for this work
            int counter = songDetailsPageCounter.incrementAndGet();

            String composer = composersAndWorks.get(0);
            String work = composersAndWorks.get(1);

            List<Integer> songIdsForGrouping = composerWorksSongs.get(composer, work);
            List<Integer> modifiedIdsForGrouping = modifiedComposerWorksSongs.get(composer, work);

            SongChangeDetails scd = new SongChangeDetails(new SongGroupSummary());

            //The songs in the work
            addSongsToGroupHtml(counter, scd, songDiffMap, songIdsForGrouping, modifiedIdsForGrouping);

            //Write the summary for the work
            createSummary(counter, scd, null);
            scd.getSongGroupSummary().setHref(reportBase + "_songdetails" + formatCounter(counter) + ".html");

            //We may still be adding other batches concurrently
            synchronized (composersWorksSongGroupSummary) {
                composersWorksSongGroupSummary.put(composer, work, scd.getSongGroupSummary());
            }
            songGroupSummaryMap.put(composerWorksSongs.get(composer, work), scd.getSongGroupSummary());

        }
        rpc.addProgress();
    }

    /**
     * Process a batch of SongKong SONGS containing all the songs in that folder
     *
     * A single large folder is loaded from the database in smaller batches but written as one song details page
     */
    private void processFolderBatch(List<Integer> songIds,
                                List<String> uniqueFoldersForThisBatch, int progressStepSize) {

        long t = Timings.start();

        ReportProgressCalc rpc = new ReportProgressCalc();
        rpc.init(uniqueFoldersForThisBatch.size(), progressStepSize,  "SongDetailsFolder");

        //One big folder may need to be processed in batches
        if ((songIds.size() >= SpreadsheetReportSection.getMaxRecNosToProcessInBatch()) && (uniqueFoldersForThisBatch.size()) <= 1) {
            int counter = songDetailsPageCounter.incrementAndGet();
            rpc.incProgress();
            String folder = uniqueFoldersForThisBatch.get(0);
            SongChangeDetails scd = new SongChangeDetails(new SongGroupSummary());
            while (songIds.size() > SpreadsheetReportSection.getMaxRecNosToProcessInBatch()) {
                List<Integer> batchSongIds = songIds.subList(0,SpreadsheetReportSection.getMaxRecNosToProcessInBatch());
                getDiffsAndAddToSummary(batchSongIds, folder, scd, counter);
                songIds = songIds.subList(SpreadsheetReportSection.getMaxRecNosToProcessInBatch(),songIds.size());
            }

            //The last part of the folder to write
            if (songIds.size() > 0) {
                getDiffsAndAddToSummary(songIds, folder, scd, counter);
            }
            addFolderSummaryMap(scd, counter, folder);
        }

        //Songs from several folders
        else {

            // Load info about the songs in this folder songs in this batch (in readonly mode to save memory, thats all we need
            long t2 = Timings.start();
            List<SongDiff> songDiffs = SongChangesCache.getReadOnlySongDiffs(songIds);
            Timings.end("1.4.2.1!ProcessFolderBatch:GetSongsDiffsFromDb", t2);

            Map<Integer, SongDiff> songDiffMap = new HashMap<>();
            for (SongDiff sd : songDiffs) {
                songDiffMap.put(sd.getRecNo(), sd);
            }
            for (String folder : uniqueFoldersForThisBatch) {

                int counter = songDetailsPageCounter.incrementAndGet();
                rpc.incProgress();

                SongChangeDetails scd = new SongChangeDetails(new SongGroupSummary());

                // These are the songs in this folder
                t2 = Timings.start();
                addSongsToGroupHtml(counter, scd, songDiffMap, folderToSongIds.get(folder), modifiedFolderToSongIds.get(folder));
                Timings.end("1.4.2.2!ProcessFolderBatch:addSongsToGroupHtml", t2);

                //Write the summary for this folder
                t2 = Timings.start();
                addFolderSummaryMap(scd, counter, folder);
                Timings.end("1.4.2.3!ProcessFolderBatch:addFolderSummaryMap", t2);
            }
        }
        Timings.end("1.4.2!ProcessFolderBatch", t);
        rpc.addProgress();
    }




    private String getParentBrowseByUrl(Integer parentFolderCounter) {
        String browseByFolderUrl;
        if (parentFolderCounter == 0) {
            browseByFolderUrl = reportBase + "_byfolder" + ".html";
        }
        else {
            browseByFolderUrl = reportBase + "_byfolder" + formatCounter(parentFolderCounter) + ".html";
        }
        return browseByFolderUrl;
    }



    /**
     * Get the counter of the browse by folder page for the parent of this folder, allocating the next counter if the
     * parent folder has not been seen before
     */
    private Integer getParentFolderCounter(String folderName) {
        java.nio.file.Path path = Paths.get(folderName);
        String parentFolder = path.getParent().toString();
        return folderCounterSummary.computeIfAbsent(parentFolder, k -> folderPageCounter.getAndIncrement());
    }

    protected void addFolderSummaryMap(SongChangeDetails scd, int songDetailsCounter, String folder) {

        //Link to the page that contains the list of this folders parent
        String browseByFolderUrl = getParentBrowseByUrl(getParentFolderCounter(folder));
        createSummary(songDetailsCounter, scd, browseByFolderUrl);
        scd.getSongGroupSummary().setHref(reportBase + "_songdetails" + formatCounter(songDetailsCounter) + ".html");
        folderSongGroupSummary.put(folder, scd.getSongGroupSummary());
        songGroupSummaryMap.put(folderToSongIds.get(folder),  scd.getSongGroupSummary());
    }

    private void getDiffsAndAddToSummary(List<Integer> songIds, String folder, SongChangeDetails scd, int counter) {

        List<SongDiff> songDiffs = SongChangesCache.getReadOnlySongDiffs(songIds);
        MemoryMXBean memBean = ManagementFactory.getMemoryMXBean();

        MainWindow.logger.severe(String.format("processFolder:size:%d:UsedMem:%d Mb:TotalMem:%d Mb", songIds.size(), memBean.getHeapMemoryUsage().getUsed()/1024/1024, memBean.getHeapMemoryUsage().getMax()/1024/1024));

        //Add to hashmap for easy retrieval
        Map<Integer, SongDiff> songDiffMap = new HashMap<>();
        for (SongDiff sd : songDiffs) {
            songDiffMap.put(sd.getRecNo(), sd);
        }
        addSongsToGroupHtml(counter, scd, songDiffMap, folderToSongIds.get(folder), modifiedFolderToSongIds.get(folder));
    }

    /**
     * Process songs in albums grouped by artist
     */
    private void processArtists() {
        // To batch or not to batch
        int callsToBatch = (songsProcessed.size() + SpreadsheetReportSection.getMaxRecNosToProcessInBatch() - 1) / SpreadsheetReportSection.getMaxRecNosToProcessInBatch();
        if (callsToBatch == 0) {
            callsToBatch = 1;
        }

        //Create one big step for this section with number of mini steps inside
        int maxProgressPart = (int) Math.round(maxProgress * ARTIST_PROGRESS_PERCENTAGE);
        int progressStepSize = Math.round(maxProgressPart / callsToBatch);
        int remainder = Math.round(maxProgressPart - callsToBatch * progressStepSize);

        MainWindow.userInfoLogger.severe(String.format("Artist,maxProgress:%d:songsToProcess:%d:callsToBatch:%d:progressStepSize:%d:remainder:%d", maxProgressPart, songsProcessed.size(), callsToBatch, progressStepSize, remainder));

        List<Integer> songIdsForThisBatch = new ArrayList<>();

        Table<String, String, List<Integer>> batchArtistsAlbumsSongs = TreeBasedTable.create();

        List<Future<?>> futures = new ArrayList<>();

        for (String artist : artistsAlbumsSongs.rowKeySet()) {

            //There may be several albums associated with this albumartist
            Map<String, List<Integer>> albumsForArtist = artistsAlbumsSongs.row(artist);
            for (Map.Entry<String, List<Integer>> entry : albumsForArtist.entrySet()) {
                String album = entry.getKey();
                List<Integer> ids = entry.getValue();

                SongGroupSummary sgs = songGroupSummaryMap.get(ids);

                //We already have a report generated for exactly the same songs so reuse (re-creation slow because need to go to database
                //and then generate html so cache if possible)
                if (sgs != null) {
                    //We still need to merge cached data into this report because this is the page it is presented on
                    synchronized (artistsAlbumsSongGroupSummary) {
                        artistsAlbumsSongGroupSummary.put(artist, album, sgs);
                    }

                }
                else {

                    //Batch up a number of artists
                    //add request to batch
                    if (songIdsForThisBatch.size() < SpreadsheetReportSection.getMaxRecNosToProcessInBatch()) {
                        songIdsForThisBatch.addAll(ids);
                        batchArtistsAlbumsSongs.put(artist, album, ids);
                    }
                    //Process this batch now
                    else {
                        final List<Integer> batchSongIds = new ArrayList<>(songIdsForThisBatch);
                        final Table<String, String, List<Integer>> batchAlbums = TreeBasedTable.create();
                        batchAlbums.putAll(batchArtistsAlbumsSongs);
                        futures.add(executor.submit(() -> {
                            processAlbumBatch(batchSongIds, batchAlbums, progressStepSize);
                        }));
                        songIdsForThisBatch.clear();
                        batchArtistsAlbumsSongs.clear();
                        songIdsForThisBatch.addAll(ids);
                        batchArtistsAlbumsSongs.put(artist, album, ids);
                    }
                }
            }
        }

        // Complete any unprocessed batch
        if (songIdsForThisBatch.size() > 0) {
            final List<Integer> batchSongIds = new ArrayList<>(songIdsForThisBatch);
            final Table<String, String, List<Integer>> batchAlbums = TreeBasedTable.create();
            batchAlbums.putAll(batchArtistsAlbumsSongs);
            futures.add(executor.submit(() -> {
                processAlbumBatch(batchSongIds, batchAlbums, progressStepSize);
            }));
        }
        try {
            for (Future<?> future : futures) {
                try {
                    future.get();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt(); // re-interrupt
                } catch (ExecutionException e) {
                    throw new RuntimeException(e.getCause());
                }
            }
        } finally {
            executor.shutdown();
        }


        //Update progress if necessary
        if (remainder > 0) {
            Counters.getReportCreation().add(remainder);
            SongKong.refreshProgress(22);
        }
    }



    private void addComposersToBatch(Map.Entry<String, List<Integer>> entry, String composer, List<Integer> songIds, List<List<String>> uniqueComposersAndWorksForThisBatch) {
        songIds.addAll(entry.getValue());
        List<String> composerWorkPair = new ArrayList<>();
        composerWorkPair.add(composer);
        composerWorkPair.add(entry.getKey());
        uniqueComposersAndWorksForThisBatch.add(composerWorkPair);
    }

    /**
     * Process songs in groups by composers/works
     */
    private void processComposersWithWorks() {
        // To batch or not to batch
        int callsToBatch = (songsProcessed.size() + SpreadsheetReportSection.getMaxRecNosToProcessInBatch() - 1) / SpreadsheetReportSection.getMaxRecNosToProcessInBatch();
        if(callsToBatch ==0) {
            callsToBatch = 1;
        }

        //Create one big step for this section with number of mini steps inside
        int maxProgressPart = (int) Math.round(maxProgress * COMPOSER_PROGRESS_PERCENTAGE);
        int progressStepSize = Math.round(maxProgressPart / callsToBatch);
        int remainder = Math.round(maxProgressPart - callsToBatch * progressStepSize);
        int countOfActualSteps = 0;

        MainWindow.userInfoLogger.severe(String.format("Composer,maxProgress:%d:songsToProcess:%d:callsToBatch:%d:progressStepSize:%d:remainder:%d", maxProgressPart, songsProcessed.size(), callsToBatch, progressStepSize, remainder));

        List<List<String>> uniqueComposersAndWorksForThisBatch = new ArrayList<>();
        List<Integer> songIds = new ArrayList<>();

        List<Future<?>> futures = new ArrayList<>();

        //For Each Composition
        for(String composer : composerWorksSongs.rowKeySet()) {

            //There may be several works associated with this composer
            Map<String,List<Integer>> worksForComposer = composerWorksSongs.row(composer);
            for (Map.Entry<String, List<Integer> > entry : worksForComposer.entrySet()) {

                SongGroupSummary sgs = songGroupSummaryMap.get(entry.getValue());

                if (sgs != null) {
                    //We already have a report generated for exactly the same songs so reuse

                    //But we still need to put inside this report because this is the page it is presented on
                    synchronized (composersWorksSongGroupSummary) {
                        composersWorksSongGroupSummary.put(composer, entry.getKey(), sgs);
                    }
                }
                else {

                    //The batch isnt full so add to batch
                    if (songIds.size() < SpreadsheetReportSection.getMaxRecNosToProcessInBatch()) {
                        addComposersToBatch(entry, composer, songIds, uniqueComposersAndWorksForThisBatch);
                    }

                    //The batch is full so process
                    else {
                        final List<Integer> batchSongIds = new ArrayList<>(songIds);
                        final List<List<String>> batchComposerWorks = new ArrayList<>(uniqueComposersAndWorksForThisBatch);
                        futures.add(executor.submit(() -> {
                            processComposersWithWorkBatch(batchSongIds, batchComposerWorks, progressStepSize);
                        }));
                        countOfActualSteps++;

                        //Reset for next batch
                        uniqueComposersAndWorksForThisBatch.clear();
                        songIds.clear();
                        addComposersToBatch(entry, composer, songIds, uniqueComposersAndWorksForThisBatch);
                    }
                }
            }
        }

        // Complete any unprocessed batch
        if (songIds.size() > 0) {
            final List<Integer> batchSongIds = new ArrayList<>(songIds);
            final List<List<String>> batchComposerWorks = new ArrayList<>(uniqueComposersAndWorksForThisBatch);
            futures.add(executor.submit(() -> {
                processComposersWithWorkBatch(batchSongIds, batchComposerWorks, progressStepSize);
            }));
            countOfActualSteps++;
        }

        try {
            for (Future<?> future : futures) {
                try {
                    future.get();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt(); // re-interrupt
                } catch (ExecutionException e) {
                    throw new RuntimeException(e.getCause());
                }
            }
        } finally {
            executor.shutdown();
        }

        //Update progress if necessary
        if (countOfActualSteps < callsToBatch) {
            int missingSteps = callsToBatch - countOfActualSteps;
            Counters.getReportCreation().add(missingSteps * progressStepSize);
            SongKong.refreshProgress(22);
        }
        if (remainder > 0) {
            Counters.getReportCreation().add(remainder);
            SongKong.refreshProgress(22);
        }

    }

    private void addFolderToBatch(String folder, List<Integer> songIds, List<Integer> songIdsForFolder, List<String> uniqueFoldersForThisBatch) {
        songIds.addAll(songIdsForFolder);
        uniqueFoldersForThisBatch.add(folder);
    }


    /**
     * Process songs grouped by folder
     */
    public void processFolders() {

        // To batch or not to batch?
        int callsToBatch = (songsProcessed.size() + SpreadsheetReportSection.getMaxRecNosToProcessInBatch() - 1) / SpreadsheetReportSection.getMaxRecNosToProcessInBatch();
        if(callsToBatch ==0) {
            callsToBatch = 1;
        }

        //Create one big step for this section with number of mini steps inside
        int maxProgressPart = (int) Math.round(maxProgress * FOLDER_PROGRESS_PERCENTAGE);
        int progressStepSize = Math.round(maxProgressPart / callsToBatch);
        int remainder = Math.round(maxProgressPart - callsToBatch * progressStepSize);
        int countOfActualSteps = 0;

        //Group all the songs by their parent folder
        long t = Timings.start();
        groupSongsByFolder(songsProcessed);
        Timings.end("1.4.1!processFolders:groupSongsByFolder", t);

        List<String> uniqueFoldersForThisBatch = new ArrayList<>();
        List<Integer> songIdsForThisBatch = new ArrayList<>();


        //Process lists of folders in batches
        t = Timings.start();

        List<Future<?>> futures = new ArrayList<>();
        //For each folder
        for (String folder : folderToSongIds.keySet()) {
            // Add songs to current batch
            final List<Integer> songIdsForFolder = folderToSongIds.get(folder);

            // The batch isnt full to add to batch
            if ((songIdsForThisBatch.size() < SpreadsheetReportSection.getMaxRecNosToProcessInBatch())) {
                addFolderToBatch(folder, songIdsForThisBatch, songIdsForFolder, uniqueFoldersForThisBatch);
            }

            // Batch is full so process
            else {

                final List<Integer> batchSongIds = new ArrayList<>(songIdsForThisBatch);
                final List<String> batchFolders = new ArrayList<>(uniqueFoldersForThisBatch);
                futures.add(executor.submit(() -> {
                    processFolderBatch(batchSongIds, batchFolders, progressStepSize);
                }));
                countOfActualSteps++;

                //Reset for next batch
                uniqueFoldersForThisBatch.clear();
                songIdsForThisBatch.clear();
                addFolderToBatch(folder, songIdsForThisBatch, songIdsForFolder, uniqueFoldersForThisBatch);
            }
        }

        // Complete any unprocessed batch
        if (!songIdsForThisBatch.isEmpty()) {
            final List<Integer> batchSongIds = new ArrayList<>(songIdsForThisBatch);
            final List<String> batchFolders = new ArrayList<>(uniqueFoldersForThisBatch);
            futures.add(executor.submit(() -> {
                processFolderBatch(batchSongIds, batchFolders, progressStepSize);
            }));
            countOfActualSteps++;
        }
        try {
            for (Future<?> future : futures) {
                try {
                    future.get();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt(); // re-interrupt
                } catch (ExecutionException e) {
                    throw new RuntimeException(e.getCause());
                }
            }
        } finally {
            executor.shutdown();
        }
        Timings.end("1.4.2!processFolders:processFolder", t);

        //Update progress for any steps not actually done
        if (countOfActualSteps < callsToBatch) {
            int missingSteps = callsToBatch - countOfActualSteps;
            Counters.getReportCreation().add(missingSteps * progressStepSize);
            SongKong.refreshProgress(22);
        }
        if (remainder > 0) {
            Counters.getReportCreation().add(remainder);
            SongKong.refreshProgress(22);
        }
    }

    private ExecutorService executor;

    public Boolean call() {
        MainWindow.logger.severe("Report " + ReportCache.getCurrentReportId() + ":start");
        long dur = Timings.start();

        int reportId = ReportCache.getCurrentReportId();

        long t = Timings.start();
        songsProcessed = SongProcessedCache.findByReportId(ReportCache.getCurrentReportId());
        Timings.end("1.1!SongDetails:GetProcessedSongIds", t);

        t = Timings.start();
        recNoModified = new HashSet<>();
        List<Integer> modifiedRecNos = getRecNosOfModifiedSongs();
        if (modifiedRecNos != null) {
            recNoModified.addAll(modifiedRecNos);
        }
        Timings.end("1.2!SongDetails:GetModifiedSongIds", t);

        // Group SONGS in album
        t = Timings.start();
        groupSongsByMetadata();
        Timings.end("1.3!SongDetails:GroupSongsByMetadata", t);

        acoustidOnlyRecNos = new HashSet<>(MatchedToMusicBrainzCache.findSongMatchedToAcoustidDataOnlyByReportId(reportId));
        acoustidAlbumRecNos = new HashSet<>(MatchedToMusicBrainzCache.findSongMatchedToAcoustidAlbumByReportId(reportId));


        amgRecNos = new HashSet<>(MatchedToAllMusicGuideCache.findSongMatchedToReleaseByReportId(reportId));

        // Process SONGS in folder
        t = Timings.start();
        int threads = Math.max(1, Runtime.getRuntime().availableProcessors() - 1);
        executor = Executors.newFixedThreadPool(threads);
        processFolders();
        Timings.end("1.4!SongDetails:ProcessFolders", t);

        // Process SONGS in albums grouped by artist
        t = Timings.start();
        executor = Executors.newFixedThreadPool(threads);
        processArtists();
        Timings.end("1.5!SongDetails:ProcessArtists", t);

        // Process SONGS in works grouped by composer
        t = Timings.start();
        executor = Executors.newFixedThreadPool(threads);
        processComposersWithWorks();
        Timings.end("1.6!SongDetails:ProcessComposers", t);



        MainWindow.logger.severe("Report " + ReportCache.getCurrentReportId() + ":end");
        Timings.end("1!SongDetails", dur);
        return true;
    }

    public Table<String, String, SongGroupSummary> getArtistsAlbumsSongGroupSummary() {
        return artistsAlbumsSongGroupSummary;
    }

    public Table<String, String, SongGroupSummary> getComposersWorksSongGroupSummary() {
        return composersWorksSongGroupSummary;
    }

    public Map<String, SongGroupSummary> getFolderSummary() {
        return new TreeMap<>(folderSongGroupSummary);
    }
    public Map<String, Integer> getFolderCounterMap() {
        return new TreeMap<>(folderCounterSummary);
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }
}
