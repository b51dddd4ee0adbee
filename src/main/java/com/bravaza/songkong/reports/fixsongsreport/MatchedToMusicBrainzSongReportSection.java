/*
 * Builds the report section for songs matched only to a MusicBrainz recording, with one page per
 * artist credit and a grid of linked artists. outputReport loads the recording-only matches for
 * currentReportId and groups them by artist credit in a multimap. It then calls createHtmlPages,
 * which writes each artist page through createArtistsRecordingHtmlPage and writes the summary card
 * to the section writer. call runs outputReport, then updates progress, counters and timings. It
 * returns false after recording any exception as an error.
 */
package com.bravaza.songkong.reports.fixsongsreport;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.TreeMultiset;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.FixSongsController;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.MatchedToMusicBrainzCache;
import com.bravaza.songkong.exception.ExceptionHandling;
import com.bravaza.songkong.reports.AbstractReport;
import com.bravaza.songkong.reports.BootstrapReports;
import com.bravaza.songkong.reports.Timings;
import com.bravaza.songkong.reports.groupings.MusicBrainzRecordingReportGrouping;
import com.bravaza.songkong.reports.groupings.ReportGrouping;
import com.bravaza.songkong.reports.groupings.ReportGroupingLightweight;
import com.bravaza.songkong.reports.statusreport.StatusReport;
import com.bravaza.songkong.reports.utils.HyperlinkMaker;
import com.bravaza.songkong.reports.utils.ReportProgressCalc;
import com.bravaza.songkong.server.bootstrap.BSAlert;
import com.bravaza.songkong.server.bootstrap.BSCard;
import com.bravaza.songkong.server.bootstrap.BSFigure;
import com.bravaza.songkong.server.bootstrap.BSGrid;
import com.bravaza.songkong.server.bootstrap.BSTable;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.MessageTitle;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.ErrorMessagePopupDisplayer;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.util.Html;
import com.bravaza.songlayer.MatchedToMusicBrainz;

import static j2html.TagCreator.*;
import j2html.tags.ContainerTag;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

/**
 * Section for songs matched only to a MusicBrainz recording, grouped by artist
 */
public class MatchedToMusicBrainzSongReportSection extends MatchedToReleaseReportSection implements Callable<Boolean> {
    /** Number of recordings matched to */
    protected int mbRecordingCount = 0;

    /**
     * Create
     *
     * @param maxProgress
     * @param fw
     * @param reportBase
     * @param navbarTitle
     * @param currentReportId
     * @param sections
     */
    public MatchedToMusicBrainzSongReportSection(int maxProgress, Writer fw, String reportBase, String navbarTitle,
            int currentReportId, Map<String, File> sections)
    {
        // All arguments go to the parent unchanged; fw is the section writer that outputReport
        // later passes to createHtmlPages.
        super(maxProgress,fw, reportBase, navbarTitle,currentReportId, sections);
    }

    /**
     * Create HTML Pages for a given artist mapping
     *
     * @param count
     * @param mbArtistReleaseMap
     * @param sectionTitle
     * @param tooltip
     * @throws IOException
     */
    protected void createHtmlPages(Writer fw, int count,
                                   ArrayListMultimap<String, MusicBrainzRecordingReportGrouping> mbArtistReleaseMap,
                                   String sectionTitle, String tooltip)
            throws IOException {
        // If no artist page is added, the grid stays empty and the card shows the no-songs message
        // and no tooltip. For example, count is 5 but all five matches had a null artist credit,
        // so the map is empty.
        try {

            //HTML
            StringBuilder sb = new StringBuilder();

            // Create a grid container to hold the divs
            ContainerTag listOfArtists = div().withStyle("display:grid;grid-template-columns: repeat(auto-fill, minmax(200px, 1fr));grid-gap: 5px;");

            //For each Artist create a subpage summarising all the files that matched to this artist
            if (count > 0) {
                // The TreeSet orders credits with LowerCaseComparator, so pages are numbered in
                // that order; keys that compare equal under the comparator are kept once.
                SortedSet<String> mbArtistcreditKeySet = new TreeSet<>(new LowerCaseComparator());
                mbArtistcreditKeySet.addAll(mbArtistReleaseMap.keySet());
                // Page number starting at 1; the same value goes to createArtistHtmlFile here and
                // inside createArtistsRecordingHtmlPage, so the link and the written page name the
                // same file.
                int counter = 1;
                ReportProgressCalc rpc = new ReportProgressCalc();
                // Spreads getMaxProgress over the number of artists, one increment per artist
                // page.
                rpc.init(mbArtistcreditKeySet.size(),getMaxProgress(),"MatchedToMusicBrainzSong");
                for (String artistCredit : mbArtistcreditKeySet) {
                    // Only the file's name is used here, for the image and caption links; the page
                    // itself is written by createArtistsRecordingHtmlPage.
                    File file = createArtistHtmlFile(getPrefix(),counter);
                    //Create Page
                    List<MusicBrainzRecordingReportGrouping> mrogs = mbArtistReleaseMap.get(artistCredit);
                    // Guava's get returns a view of the multimap's list, so this sorts the stored
                    // list in place by the groupings' natural order.
                    Collections.sort(mrogs);
                    createArtistsRecordingHtmlPage(counter, artistCredit,mrogs, InfoMessage.MSG_REPORT_SUMMARY_MUSICBRAINZ_RECORDING.getMsg());
                    // The list is non-empty because every key in the multimap has at least one
                    // value, so mrogs.get(0) is the first grouping after sorting and supplies the
                    // artist image.
                    listOfArtists.with(
                            div(
                                    figure(
                                            displayFolderImageHref(mrogs.get(0).getArtistImageUrl()).withHref(file.getName()),
                                            figcaption(
                                                    a(artistCredit).withHref(file.getName())
                                            ).withClasses(BSFigure.BS_FIGURE_CAPTION, "text-break")

                                    ).withClass(BSFigure.BS_FIGURE)
                            )
                    );
                    counter++;
                    rpc.incProgress();
                }

                rpc.addProgress();
            }

            //Frame Panel and add list of artists
            ContainerTag card = div(
                    iff(listOfArtists.getNumChildren() > 0, BSAlert.getInfoAlert(tooltip)),

                    BSCard.getCard(BSCard.getCardHeader(
                            h3(sectionTitle)
                    ), BSCard.getCardBody(
                            iffElse(listOfArtists.getNumChildren()>0
                            ,div(
                                    listOfArtists
                            ).withClass(BSGrid.BS_CONTAINER_FLUID)
                            ,BSAlert.getInfoAlert(InfoMessage.MSG_NO_SONGS_MATCHED_SONG_ONLY.getMsg()))
                    ))
            );

            //Render
            sb.append(Html.rendern(card));
            //Write
            fw.write(sb.toString());
        } catch (IOException ioe) {
            // I/O exceptions are not rethrown; other exceptions are. A failure on one artist page
            // ends the loop there, and the summary card is not written.
            ExceptionHandling.handleIOException(ioe);
        } catch (Exception ex) {
            // Non-I/O failures, including the RuntimeException that wraps a failed artist page,
            // are printed and rethrown to call, which records them.
            ex.printStackTrace();
            throw ex;
        } finally {
            // The writer passed in by the caller is closed here on every path, so the caller
            // cannot write to it afterwards.
            fw.close();

        }
    }

    /**
     * Output the report
     */
    public void outputReport() throws IOException {
        //MusicBrainz
        List<MatchedToMusicBrainz> musicbrainzMatches = MatchedToMusicBrainzCache.findRecordingOnlyReportByReportId(currentReportId);
        // Counts all matches, including those later dropped for a null artist credit, so this can
        // be above zero while the map is empty.
        mbRecordingCount = musicbrainzMatches.size();
        //Organise by Artist
        ArrayListMultimap<String, MusicBrainzRecordingReportGrouping> artistRecordingMap = ArrayListMultimap.create();
        for (MatchedToMusicBrainz next : musicbrainzMatches) {
            // Matches with no artist credit get no page and no grid entry.
            if(next.getArtistCredit()!=null) {
                artistRecordingMap.put(next.getArtistCredit(), new MusicBrainzRecordingReportGrouping(next.getRecordingId(),next.getArtistCredit(), next.getRecordingTitle(), next.getFilename(),next.getDiscNo(),next.getTrackNo(),next.getReleaseArtistImageUrl()));
            }
        }
        // The groupings now hold every field the pages need, so the loaded rows are no longer
        // used.
        musicbrainzMatches.clear();

        createHtmlPages(fw,mbRecordingCount, artistRecordingMap, InfoMessage.MSG_REPORT_SUMMARY_MUSICBRAINZ_RECORDING.getMsg(),
                InfoMessage.MSG_REPORT_MBS_SONG_ONLY_TOOLTIP.getMsg());
        // fw was already closed by createHtmlPages; under the Closeable contract, closing it again
        // has no effect.
        fw.close();
    }

    /**
     * Create a HTML Page containing details of the tracks matched to this artist (via musicbrainz)
     *
     *
     * @param artistCounter
     * @param artistCredit
     * @param recordingGrouping
     * @return
     * @throws IOException
     */
    protected File createArtistsRecordingHtmlPage(int artistCounter, String artistCredit, List<MusicBrainzRecordingReportGrouping> recordingGrouping,
                                                  String sectionTitle) throws IOException {
        // Uses the same prefix and counter as createHtmlPages so that the page lands at the file
        // its grid link points to.
        File file = createArtistHtmlFile(getPrefix(), artistCounter);
        // Each artist page gets its own UTF-8 writer, which the finally block closes even when
        // writing fails.
        Writer fw = AbstractReport.getUTF8Writer(file);
        try {
            //HTML
            StringBuilder sb = new StringBuilder();
            // The preview flag is set only when the controller is in preview and the current
            // report is not a StatusReport. The navbar shows the title followed by the report id,
            // for example "Report 12".
            sb.append(BootstrapReports.getReportPageStart(FixSongsController.isPreview() && !(AbstractReport.getInstance() instanceof StatusReport),(navbarTitle + " " + currentReportId),AbstractReport.getInstance().getMenuItems(),null));

            //Ensure folders appear alphabetically by using tree
            TreeMultiset<String> folderId = TreeMultiset.create();
            // The multiset keeps one count per folder in sorted order. For example, three songs in
            // folder A and one in B give A×3 and B×1 for the folder summary.
            for (MusicBrainzRecordingReportGrouping next : recordingGrouping) {
                folderId.add(next.getFolder());
            }

            //FolderSummary
            ContainerTag folderSummary = createFolderSummary(folderId);

            //Table
            ContainerTag table = table().withClass(BSTable.BS_TABLE);

            //Headers
            ContainerTag thead=thead(
                    tr(th(TextLabel.AUDIOTAGNAME_ARTIST.getMsg()),
                            th(TextLabel.AUDIOTAGNAME_TITLE.getMsg()),
                            th(TextLabel.AUDIOTAGNAME_FILENAME.getMsg()),
                            th(TextLabel.PLAYBUTTON.getMsg())
                    )
            ).withClass("songkong-table-header");

            table.with(
                    thead
            );

            //Content
            for (MusicBrainzRecordingReportGrouping next : recordingGrouping) {
                // One row per grouping in sorted order: artist, title linked to the MusicBrainz
                // recording, filename, and a player for that file.
                ContainerTag row = tr(
                        td(next.getArtist()),
                        td(HyperlinkMaker.makeMusicBrainzRecordingHyperlink(next.getRecordingId(),next.getTitle())),
                        td(next.getFilename()),
                        td(HyperlinkMaker.addAudioPlayerToTableRemote(next.getFilename()))
                );
                table.with(row);
            }

            // The header shows the section title above the artist credit. The body's script hides
            // the element with id 'return' when localStorage holds mode '1'.
            ContainerTag div = BSCard.getCard(BSCard.getCardHeader(
                    h3(sectionTitle),
                    h5(artistCredit)
            ), BSCard.getCardBody(
                    folderSummary,
                    div(table),
                    div(
                            script(
                                    rawHtml("if (localStorage.getItem('mode') === '1') document.getElementById('return').style.visibility='hidden';")
                            )
                    ))
            );

            sb.append(Html.rendern(div));
            sb.append(BootstrapReports.getReportPageEnd());
            //Write
            fw.write(sb.toString());
            return file;
        } catch (IOException ioe) {
            // Logs first so that the failure is recorded even when no dialog can be shown.
            MainWindow.logger.log(Level.SEVERE,ioe.getMessage(),ioe);
            // The popup is queued on the Swing event thread and only when a display is present, so
            // headless runs just log and rethrow.
            if (!GraphicsEnvironment.isHeadless()) {
                SwingUtilities.invokeLater(new ErrorMessagePopupDisplayer(
                        InfoMessage.MSG_REPORT_CREATION_ERROR.getMsg(ioe.getMessage()),
                        MessageTitle.UNEXPECTED_PROBLEM.getMsg()));
            }
            // Wrapped as unchecked, so the caller's IOException handler does not catch it and it
            // reaches the generic handler instead.
            throw new RuntimeException(ioe);
        } finally {
            fw.close();
        }
    }

    /**
     * Create HTML summarising the Folders that share this artist
     *
     * @param foldersLink
     * @return
     */
    @Override
    protected ContainerTag createFolderSummaryPage(Set<ContainerTag> foldersLink) {
        // Overrides the parent's layout: a heading followed by one list item per folder link.
        ContainerTag div = div(
                h6(InfoMessage.MSG_SONGS_FROM_FOLDERS.getMsg()),
                ul(
                        each(foldersLink,folder ->
                                li(
                                        folder
                                )
                        )
                )
        );
        return div;
    }

    /**
     * Prefix to use for html pages
     *
     * @return
     */
    @Override
    protected String getPrefix() {
        // Prefix for every artist page file name in this section, so these pages stay apart from
        // other sections' pages.
        return "musicbrainz_recording";
    }

    /**
     * Initial title/header for the pages
     *
     * @return
     */
    @Override
    protected String getTitle() {
        return InfoMessage.MSG_REPORT_SUMMARY_MUSICBRAINZ_RECORDING.getMsg();
    }

    /**
     * Create report
     *
     * @return
     * @throws Exception
     */
    @Override
    public Boolean call() throws Exception {
        try {
            long t = Timings.start();
            outputReport();
            // The full max progress is added only after outputReport has returned normally.
            Counters.getReportCreation().add(getMaxProgress());
            SongKong.refreshProgress(22);
            // Records elapsed time since t under this section's timing label.
            Timings.end("8!MatchedToMusicBrainzSongs", t);
            return true;
        } catch (Exception ex) {
            // Any failure is stored as an error and reported as false, so it does not propagate.
            Errors.addError(ex.getMessage(), ex);
            return false;
        }
    }

    @Override
    protected ReportGrouping convertToReportGroupings(ReportGroupingLightweight next) {
        // Groupings in this section are built directly from MatchedToMusicBrainz rows in
        // outputReport, so this conversion path gives null.
        return null;
    }
}
