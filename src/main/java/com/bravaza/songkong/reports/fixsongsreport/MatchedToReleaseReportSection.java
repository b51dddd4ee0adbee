/*
 * Generates the static HTML pages of a matched-to-release report section: a root browse page of
 * artist tiles written into the caller's writer, one page per artist showing that artist's release
 * tiles, and one detail page per converted release grouping listing its songs under a release
 * summary. createHtmlPages drives the run, converting each artist's lightweight groupings through
 * the subclass hook; createArtistsReleaseHtmlPage then writes every release page before the artist
 * browse page that links to those pages. Browse lists of more than 1000 entries are split by
 * writeMatchedBrowsePages into initial-letter range pages plus an index page. Instance state
 * collects incomplete matches and the release count across calls, and every file name is built
 * from reportBase, the subclass prefix and zero-padded counters.
 */
package com.bravaza.songkong.reports.fixsongsreport;

import com.google.common.base.Strings;
import com.google.common.collect.HashMultiset;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Multiset;
import com.google.common.collect.TreeMultiset;
import com.bravaza.jthinksearch.client.schema.ReleaseHelper;
import com.bravaza.musicschema.LabelInfo;
import com.bravaza.musicschema.Medium;
import com.bravaza.musicschema.Release;
import com.bravaza.songkong.analyse.general.TrackFormatter;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.FixSongsController;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.reports.AbstractReport;
import com.bravaza.songkong.reports.BootstrapReports;
import com.bravaza.songkong.reports.browseby.SongDetailsSection;
import com.bravaza.songkong.reports.filters.AlbumMatchWithoutSplitFilter;
import com.bravaza.songkong.reports.filters.MissingSongsCheckboxFilter;
import com.bravaza.songkong.reports.groupings.DiscTotalMatched;
import com.bravaza.songkong.reports.groupings.ReportGrouping;
import com.bravaza.songkong.reports.groupings.ReportGroupingLightweight;
import com.bravaza.songkong.reports.groupings.TrackAndFolder;
import com.bravaza.songkong.reports.statusreport.StatusReport;
import com.bravaza.songkong.reports.utils.ReportProgressCalc;
import com.bravaza.songkong.server.bootstrap.BSAlert;
import com.bravaza.songkong.server.bootstrap.BSCard;
import com.bravaza.songkong.server.bootstrap.BSForm;
import com.bravaza.songkong.server.bootstrap.BSMargin;
import com.bravaza.songkong.server.bootstrap.BSStyle;
import com.bravaza.songkong.server.bootstrap.BSTable;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.util.Html;
import com.bravaza.songkong.util.Platform;

import j2html.TagCreator;
import j2html.tags.ContainerTag;
import j2html.tags.Tag;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.text.Normalizer;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.text.html.HTML;

import org.jaudiotagger.tag.reference.ISOCountry;

import static com.bravaza.songkong.exception.ExceptionHandling.handleIOException;
import static com.bravaza.songkong.server.bootstrap.BSBadge.bsBadge;
import static com.bravaza.songkong.server.bootstrap.BSBadge.bsBadgeSuccess;
import static com.bravaza.songkong.server.bootstrap.BSBadge.bsBadgeWarning;
import static com.bravaza.songkong.server.bootstrap.BSFigure.BS_FIGURE;
import static com.bravaza.songkong.server.bootstrap.BSFigure.BS_FIGURE_CAPTION;
import static com.bravaza.songkong.server.bootstrap.BSFigure.BS_FIGURE_IMG;
import static com.bravaza.songkong.server.bootstrap.BSForm.BS_FORM_CHECK;
import static com.bravaza.songkong.server.bootstrap.BSForm.BS_FORM_CHECK_INLINE;
import static com.bravaza.songkong.server.bootstrap.BSForm.BS_FORM_CHECK_INPUT;
import static com.bravaza.songkong.server.bootstrap.BSForm.BS_FORM_CHECK_LABEL;
import static com.bravaza.songkong.server.bootstrap.BSForm.BS_FORM_CONTROL;
import static com.bravaza.songkong.server.bootstrap.BSForm.BS_FORM_LABEL;
import static com.bravaza.songkong.server.bootstrap.BSGrid.BS_COL;
import static com.bravaza.songkong.server.bootstrap.BSGrid.BS_CONTAINER_FLUID;
import static com.bravaza.songkong.server.bootstrap.BSGrid.BS_ROW;
import static com.bravaza.songkong.server.bootstrap.BSGrid.COL_AUTO_XSMALL;
import static com.bravaza.songkong.util.Html.CHECKBOX;
import static com.bravaza.songkong.util.Html.CHECKED;
import static com.bravaza.songkong.util.Html.COLSPAN;
import static com.bravaza.songkong.util.Html.FOR;
import static com.bravaza.songkong.util.Html.HEIGHT;
import static com.bravaza.songkong.util.Html.ONCLICK;
import static com.bravaza.songkong.util.Html.ONKEYUP;
import static com.bravaza.songkong.util.Html.TEXT;
import static com.bravaza.songkong.util.Html.WIDTH;
import static com.bravaza.songkong.util.Html.elCloseN;
import static com.bravaza.songkong.util.Html.rendern;
import static com.bravaza.songkong.util.HtmlMimeType.MIMETYPE_JAVASCRIPT;
import static j2html.TagCreator.a;
import static j2html.TagCreator.b;
import static j2html.TagCreator.div;
import static j2html.TagCreator.each;
import static j2html.TagCreator.figcaption;
import static j2html.TagCreator.figure;
import static j2html.TagCreator.h3;
import static j2html.TagCreator.h5;
import static j2html.TagCreator.h6;
import static j2html.TagCreator.iffElse;
import static j2html.TagCreator.img;
import static j2html.TagCreator.li;
import static j2html.TagCreator.p;
import static j2html.TagCreator.rawHtml;
import static j2html.TagCreator.script;
import static j2html.TagCreator.span;
import static j2html.TagCreator.table;
import static j2html.TagCreator.th;
import static j2html.TagCreator.thead;
import static j2html.TagCreator.tr;
import static j2html.TagCreator.ul;

public abstract class MatchedToReleaseReportSection
{
    public static final int NO_OF_RELEASE_TO_RETRIEVE_SIZE = 20;
    public static final String MISSINGROW = "missingrow";
    /**
     * Responsive CSS grid for the browse tiles: each column is at least 200px wide, matching the
     * 200x200 folder images, and the browser fits as many columns as the page width allows.
     */
    public static final String DISPLAY_GRID_STYLE = "display:grid;grid-template-columns: repeat(auto-fill, minmax(200px, 1fr));grid-gap: 5px;";
    /**
     * CSS class names put on browse tiles: TILE goes on every tile, COMPLETE or INCOMPLETE is
     * chosen from the tile's match state, and LINK marks the caption link.
     */
    public static final String COMPLETE = "complete";
    public static final String INCOMPLETE = "incomplete";
    public static final String TILE = "tile";
    public static final String LINK = "link";

    /**
     * Joined with currentReportId and a space to form the navbar heading on every page this
     * section writes.
     */
    protected String navbarTitle;
    protected int currentReportId;
    /**
     * Names the subfolder under the platform report folder and also starts every file name, so all
     * pages of one report sit together in that folder.
     */
    protected String reportBase;

    protected Map<String, File> sections;

    /**
     * Progress budget for this section; ReportProgressCalc spreads it across the artists, or it is
     * added in one step when nothing matched.
     */
    private int maxProgress;

    /**
     * Writer for the section's root page; createHtmlPages closes it in its finally block, so
     * callers must not write to it after that call.
     */
    protected Writer fw;

    /**
     * Collects every release grouping that was not fully matched, across all
     * createArtistsReleaseHtmlPage calls on this instance; nothing here clears it.
     */
    protected List<ReportGrouping> incompleteMatches = new ArrayList<>();

    // Count number releases reported on
    protected int releaseCount = 0;

    public List<ReportGrouping> getIncompleteMatches()
    {
        return incompleteMatches;
    }

    public int getReleaseCount()
    {
        return releaseCount;
    }


    /**
     * Single static formatter used for every counter in file names; because all instances share
     * it, formatCounter synchronises on it.
     */
    protected static NumberFormat nf;

    static
    {
        if (nf==null)
        {
            // No grouping separators and at least five digits: 42 gives "00042" and 123456 gives
            // "123456", since five is a minimum and not a cap. The padding keeps file names in
            // numeric order when sorted as text, up to 99999.
            nf = NumberFormat.getIntegerInstance();
            nf.setGroupingUsed(false);
            nf.setMinimumIntegerDigits(5);
        }
    }

    /**
     * nf is shared by the matched sections, which run on parallel threads, and NumberFormat is not
     * thread-safe, so every use goes through this lock.
     */
    protected static String formatCounter(long counter)
    {
        synchronized (nf)
        {
            return nf.format(counter);
        }
    }

    /**
     * Constructor
     *
     * @param maxProgress
     * @param fw
     * @param reportBase
     * @param navbarTitle
     * @param currentReportId
     * @param sections
     */
    protected MatchedToReleaseReportSection(int maxProgress, Writer fw, String reportBase, String navbarTitle, int currentReportId, Map<String, File> sections)
    {
        this.maxProgress = maxProgress;
        this.fw = fw;
        this.reportBase = reportBase;
        this.currentReportId = currentReportId;
        this.sections = sections;
        this.navbarTitle = navbarTitle;
    }

    public int getMaxProgress()
    {
        return maxProgress;
    }

    public void setMaxProgress(int maxProgress)
    {
        this.maxProgress=maxProgress;
    }


    /**
     * Orders strings ignoring case by lower-casing both sides in the default locale.
     */
    class LowerCaseComparator implements Comparator<String>
    {
        public int compare(String s1, String s2)
        {
            // For example "Zeppelin" against "abba" compares "zeppelin" with "abba" and returns a
            // positive value, whereas plain compareTo would put "Zeppelin" first because 'Z' sorts
            // before 'a'.
            return s1.toLowerCase().compareTo(s2.toLowerCase());
        }
    }

    /**
     * Return an image for the folder if available, else just return a standard image for folder
     * @param reportImage
     * @return
     */
    protected ContainerTag displayFolderImageHref(String reportImage)
    {
        // The image path is relative ("../images/..."), so the generated pages must sit one folder
        // below the images folder. The link has no href here; callers add one with withHref.
        if (reportImage != null)
        {
            // Checks at generation time whether "<reportImage>.jpg" exists in the platform report
            // images folder and falls back to the generic folder icon when it does not, so a
            // missing artwork file never leaves a broken image.
            return a(
                iffElse(Files.exists(new File(Platform.getPlatformReportImagesFolder(), reportImage + ".jpg").toPath()),
                    img().withSrc("../images/" + reportImage + ".jpg").withClasses(BS_FIGURE_IMG).attr(WIDTH, 200).attr(HEIGHT, 200),
                    img().withSrc("../style/images/folder.png").withClasses(BS_FIGURE_IMG).attr(WIDTH, 200).attr(HEIGHT, 200)
                )
            );
        }
        else //Use generic folder image
        {
            return a(
                img().withSrc("../style/images/folder.png").withClasses(BS_FIGURE_IMG).attr(WIDTH, 200).attr(HEIGHT, 200)
            );
        }
    }

    /**
     * Convert the specified lightweight grouping to a ReportGrouping containing full details about release (if need to be retrieved)
     * @param rgl
     * @return
     */
    protected abstract ReportGrouping convertToReportGroupings(ReportGroupingLightweight rgl);


    /**
     * Create a html page contain all the releases that this artist has matched to by folder
     * @param artistCounter
     * @param artistCredit
     * @param reportGroupings
     * @param sectionTitle
     * @return
     * @throws IOException
     */
    protected FileAndBadgeCount createArtistsReleaseHtmlPage(
            final int artistCounter,
            final String artistCredit,
            final List<ReportGrouping> reportGroupings,
            final String sectionTitle
    )
            throws IOException
    {
        // The artist's browse page is numbered only by artistCounter; its release pages use the
        // two-counter form, so the two kinds of file never share a name.
        File file = createArtistHtmlFile(getPrefix(), artistCounter);

        final List<MatchedBrowseEntry> entries = new ArrayList<>();
        // Numbers this artist's release pages from 1 in the order of reportGroupings. The counter
        // is post-incremented in the call below, so the first release gets 1.
        int releaseCounter = 1;
        int artistTrackMatched = 0;
        int artistTrackTotal = 0;
        for (ReportGrouping reportGrouping : reportGroupings)
        {
            artistTrackMatched += reportGrouping.getTracksMatched();
            artistTrackTotal += reportGrouping.getTracksTotal();

            // The release page is written first so that its file name can serve as the href on
            // both the tile and the grouping; groupings later read from incompleteMatches
            // therefore already carry a working link.
            File htmlFile = createReleaseHtmlPage(reportGrouping, sectionTitle, artistCounter, releaseCounter++);
            reportGrouping.setHref(htmlFile.getName());
            // Complete needs at least one match and matched equal to total: 12 of 12 is complete,
            // 11 of 12 is incomplete, and 0 of 0 is also incomplete because of the
            // greater-than-zero test.
            boolean isCompleteMatch = reportGrouping.getTracksMatched() > 0 && (reportGrouping.getTracksMatched() == reportGrouping.getTracksTotal());
            if (!isCompleteMatch)
            {
                // Only partial or empty matches are kept, so incompleteMatches holds at most one
                // entry per release page written by this instance.
                incompleteMatches.add(reportGrouping);
            }

            // The filecount attribute and the complete/incomplete class are written onto every
            // tile.
            ContainerTag tile = div(
                    figure(
                            displayFolderImageHref(reportGrouping.getReleaseImage()).withHref(htmlFile.getName()),
                            iffElse(isCompleteMatch,
                                    addCountMatchSuccess(reportGrouping.getTracksMatched(),reportGrouping.getTracksTotal()),
                                    addCountMatchWarning(reportGrouping.getTracksMatched(),reportGrouping.getTracksTotal())
                            ),
                            figcaption(
                                    a(reportGrouping.getRelease()).withHref(htmlFile.getName()).withClass(LINK)
                            ).withClasses(BS_FIGURE_CAPTION, "text-break")
                    ).withClass(BS_FIGURE).withStyle("position:relative")
            ).withClasses(TILE, iffElse(isCompleteMatch, COMPLETE, INCOMPLETE)).attr("filecount",reportGrouping.getTracksMatched());
            // The release title becomes the entry label used for letter grouping, and the matched
            // track count is summed into the page's file-count summary.
            entries.add(new MatchedBrowseEntry(reportGrouping.getRelease(), tile, reportGrouping.getTracksMatched()));
        }

        //Update total count
        releaseCount += reportGroupings.size();

        // A null root writer makes the helper write the artist page to its own file; passing
        // artistCredit adds the artist heading link and the script that hides the return link.
        writeMatchedBrowsePages(null, file, entries, sectionTitle, InfoMessage.MSG_REPORT_SELECT_ALBUM.getMsg(), artistCredit, false);

        // Returns the artist's file together with the matched and total tracks summed over all its
        // releases, which the caller uses for the artist tile badge.
        FileAndBadgeCount fbc = new FileAndBadgeCount();
        fbc.setFile(file);
        fbc.setTrackCount(artistTrackMatched);
        fbc.setTrackTotal(artistTrackTotal);
        return fbc;
    }

    /**
     * Create html page containing list of filenames and panel containing details about release
     * against which they have been matched
     *
     * @param sectionTitle
     * @throws IOException
     */
    protected File createReleaseHtmlPage(final ReportGrouping rg, final String sectionTitle, final int artistCounter, final int releaseCounter) throws IOException
    {
        StringBuilder sb = new StringBuilder();

        // For example, with reportBase "r", prefix "p", artist 3 and release 2 the file is
        // "r_p_00003_00002.html" inside the "r" subfolder.
        File htmlFile = createArtistHtmlFile(getPrefix(), artistCounter, releaseCounter);
        Writer writer = AbstractReport.getUTF8Writer(htmlFile);
        // The preview flag passed to the page start is true only when the fix-songs controller is
        // in preview mode and the running report is not a StatusReport.
        sb.append(BootstrapReports.getReportPageStart(FixSongsController.isPreview() && !(AbstractReport.getInstance() instanceof StatusReport),navbarTitle+ " " +currentReportId,AbstractReport.getInstance().getMenuItems(),null));

        ContainerTag summary;

        //If folder summary available
        if (rg.getFolderSummary() != null)
        {
            // When a folder summary exists it gets a second full-width row under the header table
            // and image row; otherwise only that first row is built.
            summary  =
                    div(
                            div(
                                    div(
                                            rg.getHeaderTable()
                                    ).withClass(BS_COL),
                                    div(
                                            displayFolderImageHref(rg.getReleaseImage())
                                    ).withClass(BS_COL)
                            ).withClass(BS_ROW),
                            div(
                                    div(
                                                            rg.getFolderSummary().withClass(BS_COL)
                                    )
                            ).withClass(BS_ROW)
                        ).withClass(BS_CONTAINER_FLUID);
        }
        else
        {
            summary  =
                    div(
                            div(
                                    div(
                                            rg.getHeaderTable()
                                    ).withClass(BS_COL),
                                    div(
                                            displayFolderImageHref(rg.getReleaseImage())
                                    ).withClass(BS_COL)
                            ).withClass(BS_ROW)
                    ).withClass(BS_CONTAINER_FLUID);
        }

        // Song rows come from rg.getSongs(), which addTableHeader and addTableDiscHeader append
        // to, so those rows must be added before this page is built or the table lacks its
        // headers.
        ContainerTag div =
            div(
                BSCard.getCard(
                    BSCard.getCardHeader(
                            h3(sectionTitle),
                            h5(rg.getRelease())
                    ),
                    BSCard.getCardBody(
                        div(
                            summary,
                            table(
                                each(rg.getSongs(), x -> x)
                            ).withClass(BSTable.BS_TABLE)
                        ),
                        div(
                            // Hide the return link when in mode 1
                            script(
                                rawHtml("if (localStorage.getItem('mode') === '1') document.getElementById('return').style.visibility='hidden';")
                            )
                        )
                    )
                ),
                script().withSrc("../style/matchedtoreleasedetails.js").withType(MIMETYPE_JAVASCRIPT)
            );

        sb.append(Html.rendern(div));

        // Same closing sequence as writeMatchedChildPage: close main, add the rendered footer,
        // then close body and html.
        sb.append("</main>\n" + rendern(BootstrapReports.getFooter()) + elCloseN(HTML.Tag.BODY) + elCloseN(HTML.Tag.HTML));
        // The whole page is assembled in memory and written in one call before the writer is
        // closed.
        writer.write(sb.toString());
        writer.close();
        return htmlFile;
    }

    /**
     * Add Match Success Badge
     *
     * @param count number of songs that matched
     * @param total max number of songs to match
     * @return
     */
    protected ContainerTag addCountMatchSuccess(int count, int total)
    {
        // Renders "count/total", e.g. "11/12", as a green badge. The absolute top of 166px places
        // it over the lower part of the 200px-high image, relying on the position:relative style
        // that callers set on the enclosing figure.
        ContainerTag tag =
                    div(
                        div(
                            count+"/"+total
                        ).withClasses(
                            bsBadge(),
                            BSStyle.BS_MARGIN_LEFT_TWO,
                            bsBadgeSuccess()
                        )
                    )
                .withStyle(
                        "position:absolute; top:166px;"
                );
        return tag;
    }

    /**
     * Add Match Warning Badge
     *
     * @param count number of songs that matched
     * @param total max number of songs to match
     * @return
     */
    protected ContainerTag addCountMatchWarning(int count, int total)
    {
        // Same layout as addCountMatchSuccess but in warning colour; callers pick between the two
        // with the same complete-match test used for the tile class.
        ContainerTag tag =
                div(
                        div(
                            count+"/"+total
                        ).withClasses(
                            bsBadge(),
                            BSStyle.BS_MARGIN_LEFT_TWO,
                            bsBadgeWarning()
                        )
                )
                .withStyle(
                        "position:absolute; top:166px;"
                );
        return tag;
    }

    /**
     * Add show labels filter
     */
    protected Tag addShowLabelsFilter()
    {
        Tag label = TagCreator.label(InfoMessage.MSG_SHOW_LABELS.getMsg());
        label.attr(FOR,"showLabels").withId("showLabelslabel").withClass(BS_FORM_CHECK_LABEL);
        // Starts checked, so labels are shown by default; each click calls the page script
        // function toggleLabelsFilter().
        Tag checkbox = TagCreator.input()
            .withType(CHECKBOX)
            .withClass(BS_FORM_CHECK_INPUT)
            .withName("showLabels")
            .withId("showLabels")
            .attr(CHECKED,CHECKED)
            .attr(ONCLICK, String.format("toggleLabelsFilter();"));
        return div(checkbox,label).withClasses(COL_AUTO_XSMALL, BS_FORM_CHECK, BS_FORM_CHECK_INLINE);
    }

    /**
     * Add search box
     *
     */
    protected Tag addSearch(String filterFunction)
    {
        // Uses the generic search button text as the label; the two-argument form lets split pages
        // say that the search covers only the current page.
        return addSearch(filterFunction,TextLabel.SEARCHBUTTON.getMsg());
    }

    /**
     * Add search box
     *
     */
    protected Tag addSearch(String filterFunction, String searchLabel)
    {
        Tag label = TagCreator.label(searchLabel);
        label.attr(FOR,"search").withId("searchlabel").withClasses(BS_FORM_LABEL);
        // The given JavaScript call runs on every key release, so filtering updates while the user
        // types.
        Tag input = TagCreator.input().withType(TEXT).withId("search").withName("search").attr(ONKEYUP,filterFunction).withClass(BS_FORM_CONTROL);
        return div(label,input).withClasses(COL_AUTO_XSMALL);
    }

    /**
     * Add text filter/parameters
     * @return
     */
    protected ContainerTag addTextFilters()
    {
        return addTextFilters(false);
    }

    /**
     * Add text filter/parameters
     * @return
     */
    protected ContainerTag addTextFilters(boolean splitPage)
    {

        ContainerTag textFilters = BSForm.makeFormInlineDiv();
        // On split browse pages the label warns that the search covers only the current
        // letter-range page, because the other entries live in other files.
        textFilters.with(addSearch("browseByCompleteAlbumFilter()",splitPage ? InfoMessage.MSG_SEARCH_THIS_PAGE.getMsg() : TextLabel.SEARCHBUTTON.getMsg()));
        textFilters.with(addShowLabelsFilter());
        return textFilters;
    }

    /**
     * Add search filter
     * @return Filter panel
     */
    protected ContainerTag addFilters()
    {
        ContainerTag filters = BSForm.makeFormInlineDiv();
        // Adds the album-match filter controls wired to the same browseByCompleteAlbumFilter()
        // function as the search box, so text and match filters work together.
        AlbumMatchWithoutSplitFilter.addFilter(filters,"browseByCompleteAlbumFilter()");
        return filters;
    }

    /**
     * Add filter panel
     * @return Filter panel
     */
    protected ContainerTag addFilterPanel()
    {
        return addFilterPanel(false);
    }

    /**
     * Add filter panel
     * @return Filter panel
     */
    protected ContainerTag addFilterPanel(boolean splitPage)
    {
        // Text filters come first and the match-state filters second, inside one card body.
        return BSCard.getCard(
                BSCard.getCardBody(
                    addTextFilters(splitPage),
                    addFilters()
                )
        );
    }

    /**
     * Create html pages linked to by the sections html page
     *
     * @param fw
     * @param count
     * @param artistReleaseMap
     * @param sectionTitle
     * @param tooltip
     * @throws IOException
     */
    protected void createHtmlPages(
            final Writer fw,
            final int count,
            final Map<String,List<ReportGroupingLightweight>> artistReleaseMap,
            final String sectionTitle,
            final String tooltip
    )
        throws IOException
    {
        try
        {
            // A zero count skips all per-artist work and writes only the "no songs matched" card
            // into the root writer.
            if (count > 0)
            {
                final List<MatchedBrowseEntry> entries = new ArrayList<>();
                // Progress is split across the number of artists, and incProgress is called once
                // per artist, whether or not that artist produced a page.
                ReportProgressCalc rpc = new ReportProgressCalc();
                rpc.init(artistReleaseMap.size(),getMaxProgress(),sectionTitle);

                int artistCounter = 1;
                for (String artistCredit : artistReleaseMap.keySet())
                {
                    List<ReportGrouping> reportGroupings = new ArrayList<>();

                    //Convert to full report groupings
                    for (ReportGroupingLightweight next : artistReleaseMap.get(artistCredit))
                    {
                        ReportGrouping rg = convertToReportGroupings(next);
                        // A grouping that cannot be converted is logged with its release id and
                        // dropped; the artist's remaining groupings still produce pages.
                        if (rg != null)
                        {
                            reportGroupings.add(rg);
                        }
                        else
                        {
                            MainWindow.logger.severe("Unable to convert ReportLightWeightGrouping:"+next.getReleaseId());
                        }
                    }

                    //Skip artist if none of its releases could be converted
                    if (!reportGroupings.isEmpty())
                    {
                        FileAndBadgeCount fbc = createArtistsReleaseHtmlPage(artistCounter, artistCredit, reportGroupings, sectionTitle);
                        // The artist tile counts as complete when summed matched tracks equal
                        // summed total tracks; its image is the artist image of the artist's first
                        // converted grouping.
                        ContainerTag tile = addArtistCreditToList(artistCredit, fbc, fbc.getTrackCount()==fbc.getTrackTotal(), reportGroupings.get(0));
                        entries.add(new MatchedBrowseEntry(artistCredit, tile, fbc.getTrackCount()));
                    }

                    // Advances even for skipped artists, so each artist keeps the file number of
                    // its position in the map and later numbers do not shift.
                    artistCounter++;
                    rpc.incProgress();
                }

                rpc.addProgress();

                // The root browse page gets counter 0; artist pages start at 1, so they cannot
                // overwrite it. Its content goes into fw, or, when split, the range pages are
                // written as siblings named from file 0.
                writeMatchedBrowsePages(fw, createArtistHtmlFile(getPrefix(), 0), entries, sectionTitle, tooltip, null, true);
            }
            else
            {
                fw.write(rendern(createEmptyArtistCredit(sectionTitle)));
                // With nothing to process, the whole progress budget is counted at once so overall
                // progress still reaches its expected total.
                Counters.getReportCreation().add(maxProgress);
                SongKong.refreshProgress(22);
            }
        }
        catch (IOException ioe)
        {
            // I/O failures are passed to the shared handler rather than rethrown; fw is still
            // closed by the finally block.
            handleIOException(ioe);
        }
        finally
        {
            fw.close();
        }
    }

    /**
     * Add Card to panel containing all the artists/release combinations
     * @param sectionTitle
     * @param tooltip
     * @param div
     * @return
     */
    private ContainerTag createArtistCreditPage(String sectionTitle, String tooltip ,ContainerTag div)
    {
        // Stacks the tooltip alert above the titled card and appends the browse-page script.
        ContainerTag card =
                div(
                    BSAlert.getInfoAlert(tooltip),
                    BSCard.getCard(BSCard.getCardHeader(h3(sectionTitle)),BSCard.getCardBody(div)),
                    getJavascript()
                );
        return card;
    }

    /**
     * Create a page to display when no artists available
     * @param sectionTitle
     * @return
     */
    private ContainerTag createEmptyArtistCredit(String sectionTitle)
    {
        // Shown in place of the artist grid when the section has no matched songs.
        ContainerTag card =
                div(
                    BSCard.getCard(
                        BSCard.getCardHeader(h3(sectionTitle)),
                        BSCard.getCardBody(BSAlert.getInfoAlert(InfoMessage.MSG_NO_SONGS_MATCHED_RELEASE.getMsg()))
                    )
                );
        return card;
    }

    /**
     * Add Card to list of artists
     *
     * @param artistCredit
     * @return
     */
    private ContainerTag addArtistCreditToList(final String artistCredit, FileAndBadgeCount fbc, boolean isCompleteMatch, ReportGrouping rg)
    {
        // Built like the release tiles in createArtistsReleaseHtmlPage: the image and the caption
        // both link to the artist's page, and the filecount attribute holds the matched track
        // count.
        ContainerTag div =
            div(
                figure(
                    displayFolderImageHref(rg.getArtistImage()).withHref(fbc.getFile().getName()),
                    iffElse(isCompleteMatch,
                            addCountMatchSuccess(fbc.getTrackCount(),fbc.getTrackTotal()),
                            addCountMatchWarning(fbc.getTrackCount(),fbc.getTrackTotal())
                    ),
                    figcaption(
                        a(artistCredit).withHref(fbc.getFile().getName()).withClass(LINK)
                    ).withClasses(BS_FIGURE_CAPTION+ " text-break")
                ).withClass(BS_FIGURE).withStyle("position:relative")
            )
        .withClasses(TILE, iffElse(isCompleteMatch,COMPLETE, INCOMPLETE))
        .attr("filecount",fbc.getTrackCount());
        return div;
    }


    /**
     * Add the filter panel, count summaries and list
     *
     * @param totalCount
     * @param list
     * @return
     */
    private ContainerTag addCardBody(FileAndBadgeCount totalCount, ContainerTag list)
    {
        // Places the filter panel, a spacer, then the file-count summary both above and below the
        // list, each with its own id.
        ContainerTag div =
                div(
                    addFilterPanel(),
                    div().withClasses(BSMargin.margin("b", 4)),
                    p(
                        b(String.format(InfoMessage.MSG_FILE_COUNT_SUMMARY.getMsg(), totalCount.getTrackCount(), totalCount.getTrackCount()))
                    ).withId("file_count_summary_top"),
                    div(
                        list
                    ).withClasses(BSMargin.margin("t", 4))
                    ,
                    p(
                        b(String.format(InfoMessage.MSG_FILE_COUNT_SUMMARY.getMsg(), totalCount.getTrackCount(), totalCount.getTrackCount()))
                    ).withId("file_count_summary_bottom")
                ).withClass(BS_CONTAINER_FLUID);
        return div;
    }

    /**
     * Group all the releases together by Artist.
     */
    public void groupReleasesByArtist(List<ReportGroupingLightweight> output, Map<String,List<ReportGroupingLightweight>> artistReleaseMap)
    {
        // Sorts the caller's list in place by the groupings' natural order; with an
        // insertion-ordered map such as LinkedHashMap, artist keys then appear in the order their
        // first release sorts.
        Collections.sort(output);
        for(ReportGroupingLightweight rg:output)
        {
            // On cancellation the method returns at once, leaving the map holding only the
            // groupings processed so far.
            if(SongKong.getTaskMonitor().isReportCancelled())
            {
                return;
            }
            // A null artist credit is stored under the empty-string key, so all groupings without
            // a credit end up in one list.
            if(artistReleaseMap.containsKey(Strings.nullToEmpty(rg.getArtistCredit())))
            {
                artistReleaseMap.get(Strings.nullToEmpty(rg.getArtistCredit())).add(rg);
            }
            else
            {
                List<ReportGroupingLightweight> list = new ArrayList<>();
                list.add(rg);
                artistReleaseMap.put(Strings.nullToEmpty(rg.getArtistCredit()), list);
            }
        }
    }

    /**
     * Get the prefix for the report using this section
     * @return
     */
    protected abstract String getPrefix();

    /**
     * Get the display name for the report using this section
     * @return
     */
    protected abstract String getTitle();

    /**
     * Add a table header row showing this discno argument where there are multiple discs on the release
     * @param rg
     */
    protected void addTableDiscHeader(int discNo, ReportGrouping rg)
    {
        // Without per-disc counts, or with no entry for this disc, the header is just the disc
        // label and number.
        DiscTotalMatched dtm = null;
        if (rg.getDiscMatchCounts() != null)
        {
            dtm = rg.getDiscMatchCounts().get(discNo);
        }
        String header = null;
        if (dtm == null)
        {
            header = TextLabel.AUDIOTAGNAME_DISC.getMsg() + " " + discNo;
        }
        else
        {
            // Disc 2 with 0 of 10 matched uses the no-songs message with arguments (2, 10); 4 of
            // 10 uses the matched message with (2, 4, 10).
            if (dtm.getMatched() == 0)
            {
                header = String.format(InfoMessage.MSG_DISC_NO_SONGS_MATCHED.getMsg(), discNo, dtm.getTotal());
            }
            else
            {
                header = String.format(InfoMessage.MSG_DISC_SONGS_MATCHED.getMsg(), discNo, dtm.getMatched(), dtm.getTotal());
            }
        }
        // Spans five columns so the disc header covers the five columns that addTableHeader
        // defines.
        ContainerTag discRow =
            thead(
                tr(
                    th(
                        b(
                            header
                        )
                    ).attr(COLSPAN,"5")
                )
            ).withClass("songkong-table-header");
        rg.getSongs().add(discRow);
    }

    /**
     * Add a table header row to the table to show Filename, Artist, Title/Track columns
     * @param rg
     */
    protected void addTableHeader(ReportGrouping rg)
    {
        // Appends the header to the grouping's song rows, so it appears wherever in the row order
        // this call is made.
        rg.getSongs().add(
            thead(
                tr(
                    th(TextLabel.AUDIOTAGNAME_TRACK_NO.getMsg()),
                    th(TextLabel.AUDIOTAGNAME_ARTIST.getMsg()),
                    th(TextLabel.AUDIOTAGNAME_TITLE.getMsg()),
                    th(TextLabel.AUDIOTAGNAME_FILENAME.getMsg()),
                    th(TextLabel.PLAYBUTTON.getMsg())
                )
            ).withClass("songkong-table-header")
        );
    }

    public  File createArtistHtmlFile(String prefix, Integer key)
    {
        // For example, reportBase "r", prefix "p" and key 0 give "r_p_00000.html" in the report
        // folder's "r" subfolder.
        File keyedFile = new File(Platform.getPlatformReportFolder() + File.separator + reportBase, reportBase + "_" + prefix + "_" + formatCounter(key) + ".html");
        return keyedFile;
    }

    public  File createArtistHtmlFile(String prefix, Integer artistKey, Integer releaseKey)
    {
        File keyedFile = new File(Platform.getPlatformReportFolder() + File.separator + reportBase, reportBase + "_" + prefix + "_" + formatCounter(artistKey) + "_" + formatCounter(releaseKey) + ".html");
        return keyedFile;
    }

    public String getCountry(final Release release)
    {
        String countryName = null;
        if (!Strings.isNullOrEmpty(release.getCountry()))
        {
            // The code is upper-cased with Locale.UK so the result does not depend on the
            // machine's locale before looking it up in the ISO country table; an unknown code is
            // returned unchanged, and a null or empty code gives null.
            ISOCountry.Country country = ISOCountry.getCountryByCode(release.getCountry().toUpperCase(Locale.UK));
            if (country != null)
            {
                countryName = country.getDescription();
            }
            else
            {

                countryName = release.getCountry();
            }
        }
        return countryName;
    }

    /**
     * Get count of each media format on the release
     *
     * @param release
     * @return
     */
    public Multiset<String> getMedia(final Release release)
    {
        // Counts each non-empty medium format, e.g. two "CD" media and one "DVD" give CD x2 and
        // DVD x1; a release without media gives an empty multiset rather than null.
        Multiset<String> mediaCount = HashMultiset.create();
        if (release.getMediumList() != null && release.getMediumList().getMedium() != null && release.getMediumList().getMedium().size() > 0)
        {
            for (Medium medium : release.getMediumList().getMedium())
            {
                if (!Strings.isNullOrEmpty(medium.getFormat()))
                {
                    mediaCount.add(medium.getFormat());
                }
            }
        }
        return mediaCount;
    }

    public String getLabel(final Release release)
    {
        String labelName = null;
        if (release.getLabelInfoList() != null && release.getLabelInfoList().getLabelInfo() != null && release.getLabelInfoList().getLabelInfo().size() > 0)
        {
            // Only the first label info is read; the result is null when there is no label info,
            // no label or no label name.
            LabelInfo li = release.getLabelInfoList().getLabelInfo().get(0);
            if (li.getLabel() != null)
            {
                if (li.getLabel().getName() != null)
                {
                    labelName = li.getLabel().getName();
                }
            }
        }
        return labelName;
    }

    /**
     * Get the catalogue no of the first label info, if it has one.
     *
     * @param release
     * @return
     */
    public String getCatNo(final Release release)
    {
        String catNo = null;
        if (release.getLabelInfoList() != null && release.getLabelInfoList().getLabelInfo() != null && release.getLabelInfoList().getLabelInfo().size() > 0)
        {
            LabelInfo li = release.getLabelInfoList().getLabelInfo().get(0);
            if (!Strings.isNullOrEmpty(li.getCatalogNumber()))
            {
                catNo = li.getCatalogNumber();
            }
        }
        return catNo;
    }


    protected String getMatchMsg(final Release release, final Set<TrackAndFolder> trackSet, int trackSetCount)
    {

        // Compares the number of matched tracks with the release's track count: an equal count
        // selects the all-matched message, otherwise the "matched of total" text is used.
        int totalTracks = ReleaseHelper.countTracksInRelease(release);
        StringBuilder matchMsg;
        if (trackSet.size() == totalTracks)
        {
            matchMsg = new StringBuilder(String.format(InfoMessage.MSG_ALL_SONGS_MATCHED.getMsg(), totalTracks));
        }
        else
        {
            matchMsg = new StringBuilder((TextLabel.REPORT_SONGS_MATCHED.getMsg(trackSet.size(), totalTracks)));
        }

        // A positive trackSetCount appends the copy message, e.g. " " plus the message for 2
        // copies.
        if (trackSetCount > 0)
        {
            matchMsg.append(" " + InfoMessage.MSG_COPY.getMsg(trackSetCount));
        }
        return matchMsg.toString();

    }

    protected String getMatchToDiscMsg(Map<Integer, DiscTotalMatched> discMatchCounts)
    {
        // Only multi-disc releases get a message; a disc counts when matched equals total, so with
        // 3 discs of which 2 are fully matched the message receives (2, 3). It returns null for a
        // single disc, a null map or no fully matched disc.
        if (discMatchCounts != null && discMatchCounts.size() > 1)
        {
            int fullyMatchedDiscs = 0;
            for (DiscTotalMatched next : discMatchCounts.values())
            {
                if (next.getMatched() == next.getTotal())
                {
                    fullyMatchedDiscs++;
                }
            }
            if (fullyMatchedDiscs > 0)
            {
                return String.format(InfoMessage.MSG_DISCS_MATCHED.getMsg(), fullyMatchedDiscs, discMatchCounts.size());
            }
        }
        return null;
    }

    private static class MatchedBrowseEntry
    {
        private final String label;
        private final ContainerTag tile;
        private final int fileCount;

        private MatchedBrowseEntry(String label, ContainerTag tile, int fileCount)
        {
            // A null label is stored as the empty string so groupMatchedEntries can trim it and
            // file the entry under "other" without a null check.
            this.label = label == null ? "" : label;
            this.tile = tile;
            this.fileCount = fileCount;
        }
    }

    private void writeMatchedBrowsePages(Writer rootWriter, File indexFile, List<MatchedBrowseEntry> entries,
            String title, String tooltip, String artistCredit, boolean artistPage) throws IOException
    {
        // Up to 1000 entries, inclusive, stay on a single page; 1001 or more trigger the split
        // into letter-range pages plus an index page.
        if (entries.size() <= 1000)
        {
            final ContainerTag card = createMatchedBrowseCard(entries, title, tooltip, artistCredit, artistPage, false, indexFile, null, null);
            if (rootWriter != null)
            {
                rootWriter.write(Html.rendern(card));
            }
            else
            {
                writeMatchedChildPage(indexFile, card);
            }
            return;
        }

        // Each range page is written as a sibling file named after its group key and carries
        // navigation to all groups, with its own group shown as current.
        final Map<String, List<MatchedBrowseEntry>> groups = groupMatchedEntries(entries);
        for (final Map.Entry<String, List<MatchedBrowseEntry>> group : groups.entrySet())
        {
            writeMatchedChildPage(
                    getMatchedRangeFile(indexFile, group.getKey()),
                    createMatchedBrowseCard(group.getValue(), title, tooltip, artistCredit, artistPage, false, indexFile, groups, group.getKey()));
        }

        // The index card summarises all entries and shows the navigation but no tiles; it replaces
        // the single page, either in the root writer or in indexFile.
        final ContainerTag index = createMatchedBrowseCard(entries, title, tooltip, artistCredit, artistPage, true, indexFile, groups, null);
        if (rootWriter != null)
        {
            rootWriter.write(Html.rendern(index));
        }
        else
        {
            writeMatchedChildPage(indexFile, index);
        }
    }

    private Map<String, List<MatchedBrowseEntry>> groupMatchedEntries(List<MatchedBrowseEntry> entries)
    {
        final Map<String, List<MatchedBrowseEntry>> buckets = new LinkedHashMap<>();
        // Buckets are created in a fixed order, digits then A to Z then other, so the
        // insertion-ordered map later yields pages in that order.
        buckets.put("digits", new ArrayList<>());
        for (char letter = 'A'; letter <= 'Z'; letter++)
        {
            buckets.put(String.valueOf(letter), new ArrayList<>());
        }
        buckets.put("other", new ArrayList<>());
        for (final MatchedBrowseEntry entry : entries)
        {
            // NFD decomposition splits accented letters, so "Élan" starts with 'E' and lands in
            // bucket E; non-Latin initials, punctuation and blank labels fall into "other".
            final String normalized = Normalizer.normalize(entry.label.trim(), Normalizer.Form.NFD);
            String bucket = "other";
            if (!normalized.isEmpty())
            {
                final char initial = Character.toUpperCase(normalized.charAt(0));
                if (initial >= 'A' && initial <= 'Z')
                {
                    bucket = String.valueOf(initial);
                }
                else if (initial >= '0' && initial <= '9')
                {
                    bucket = "digits";
                }
            }
            buckets.get(bucket).add(entry);
        }

        final Map<String, List<MatchedBrowseEntry>> pages = new LinkedHashMap<>();
        List<String> keys = new ArrayList<>();
        List<MatchedBrowseEntry> page = new ArrayList<>();
        for (final Map.Entry<String, List<MatchedBrowseEntry>> bucket : buckets.entrySet())
        {
            if (bucket.getValue().isEmpty())
            {
                continue;
            }
            // Buckets are packed greedily into pages of up to 1000 entries and never split. For
            // example, digits 50, A 600 and B 500 give page "digits_A" with 650 entries, then page
            // "B", because adding B would reach 1150. A single bucket over 1000 forms its own
            // page.
            if (!keys.isEmpty() && page.size() + bucket.getValue().size() > 1000)
            {
                pages.put(String.join("_", keys), page);
                keys = new ArrayList<>();
                page = new ArrayList<>();
            }
            keys.add(bucket.getKey());
            page.addAll(bucket.getValue());
        }
        if (!keys.isEmpty())
        {
            pages.put(String.join("_", keys), page);
        }
        return pages;
    }

    private File getMatchedRangeFile(File indexFile, String group)
    {
        final String name = indexFile.getName();
        // Strips the trailing ".html" and adds "_letter_<group>", e.g. "r_p_00000.html" with "A_B"
        // becomes "r_p_00000_letter_A_B.html" in the same folder. The name must end in ".html",
        // which both createArtistHtmlFile forms guarantee.
        return new File(indexFile.getParentFile(), name.substring(0, name.length() - ".html".length()) + "_letter_" + group + ".html");
    }

    /**
     * Turns a group key into readable text: runs of single letters collapse to a range, digits
     * become "0–9" and other becomes "#". For example, "digits_A_B_C_other" yields "0–9, A–C, #"
     * and "M" yields "M".
     */
    private String getMatchedRangeLabel(String group)
    {
        final List<String> labels = new ArrayList<>();
        String first = null;
        String last = null;
        for (final String bucket : group.split("_"))
        {
            if (bucket.length() == 1)
            {
                if (first == null)
                {
                    first = bucket;
                }
                last = bucket;
            }
            else
            {
                if (first != null)
                {
                    labels.add(first.equals(last) ? first : first + "\u2013" + last);
                    first = null;
                }
                // A non-letter bucket first flushes any open letter run, keeping the labels in key
                // order.
                labels.add("digits".equals(bucket) ? "0\u20139" : "#");
            }
        }
        if (first != null)
        {
            labels.add(first.equals(last) ? first : first + "\u2013" + last);
        }
        return String.join(", ", labels);
    }

    private ContainerTag createMatchedNavigation(File indexFile, Map<String, List<MatchedBrowseEntry>> groups, String currentGroup)
    {
        final ContainerTag navigation = div()
                .withStyle("display:flex;flex-wrap:wrap;gap:8px;margin-bottom:16px;");
        for (final Map.Entry<String, List<MatchedBrowseEntry>> group : groups.entrySet())
        {
            final String label = getMatchedRangeLabel(group.getKey()) + " (" + group.getValue().size() + ")";
            // The current group is a non-link button marked aria-current; the others link to their
            // sibling range files by bare file name, e.g. "A–C (812)".
            if (group.getKey().equals(currentGroup))
            {
                navigation.with(span(label).withClasses("btn", "btn-primary").attr("aria-current", "page"));
            }
            else
            {
                navigation.with(a(label).withHref(getMatchedRangeFile(indexFile, group.getKey()).getName()).withClasses("btn", "btn-outline-primary"));
            }
        }
        return navigation;
    }

    private ContainerTag createMatchedCountSummary(int itemCount, int fileCount, String id, boolean artistPage,
            boolean showVisible)
    {
        // Index pages show fixed counts only, because they have no tiles for the page script to
        // filter.
        if (!showVisible)
        {
            final InfoMessage message = artistPage ? InfoMessage.MSG_ARTIST_AND_FILE_COUNT : InfoMessage.MSG_RELEASE_AND_FILE_COUNT;
            return p(b(String.format(message.getMsg(), itemCount, fileCount))).withId(id);
        }

        final InfoMessage message = artistPage
                ? InfoMessage.MSG_ARTIST_AND_FILE_COUNT_WITH_FILTER
                : InfoMessage.MSG_RELEASE_AND_FILE_COUNT_WITH_FILTER;
        final String countClass = artistPage ? "visible-artist-count" : "visible-release-count";
        // The filtered message takes four arguments: the totals, then pre-rendered spans whose
        // classes let the page script update the visible counts. For example, 250 releases and
        // 3100 files are passed as 250, 3100 and spans holding "250" and "3100". rawHtml keeps the
        // span markup from being escaped.
        return p(b(rawHtml(String.format(message.getMsg(), itemCount, fileCount,
                Html.rendern(span(Integer.toString(itemCount)).withClass(countClass)),
                Html.rendern(span(Integer.toString(fileCount)).withClass("visible-file-count")))))).withId(id);
    }

    private ContainerTag createMatchedBrowseCard(List<MatchedBrowseEntry> entries, String title, String tooltip,
            String artistCredit, boolean artistPage, boolean indexPage, File indexFile,
            Map<String, List<MatchedBrowseEntry>> groups, String currentGroup)
    {
        int fileCount = 0;
        for (final MatchedBrowseEntry entry : entries)
        {
            fileCount += entry.fileCount;
        }

        final ContainerTag body = div().withClass(BS_CONTAINER_FLUID);
        // Only the index page states that the list was split at the 1000-entry limit, naming
        // artists or releases according to artistPage.
        if (indexPage)
        {
            final String type = artistPage ? TextLabel.ID3TAGNAME_PLURAL_C6.getMsg() : InfoMessage.MSG_BROWSE_RELEASES.getMsg();
            body.with(BSAlert.getInfoAlert(String.format(InfoMessage.MSG_SPLIT_PAGES_BECAUSE_HIT_LIMIT.getMsg(), type, 1000)));
        }
        if (groups != null)
        {
            body.with(createMatchedNavigation(indexFile, groups, currentGroup));
        }
        // Tile pages get the filter panel, and range pages (groups present) get the "search this
        // page" label.
        if (!indexPage)
        {
            body.with(addFilterPanel(groups != null));
        }
        body.with(createMatchedCountSummary(entries.size(), fileCount, "file_count_summary_top", artistPage, !indexPage));
        if (!indexPage)
        {
            final ContainerTag grid = div()
                    .withStyle(DISPLAY_GRID_STYLE);
            for (final MatchedBrowseEntry entry : entries)
            {
                grid.with(entry.tile);
            }
            body.with(div(grid).withClasses(BSMargin.margin("t", 4)));
        }
        body.with(createMatchedCountSummary(entries.size(), fileCount, "file_count_summary_bottom", artistPage, !indexPage));

        // Range pages add their range label to the title, e.g. "Title — A–C".
        final ContainerTag heading = BSCard.getCardHeader(h3(title + (currentGroup == null ? "" : " \u2014 " + getMatchedRangeLabel(currentGroup))));
        // Artist pages link the artist name back to the artist's index page and include the
        // return-link script that createReleaseHtmlPage also uses.
        if (artistCredit != null)
        {
            heading.with(h5(a(artistCredit).withHref(indexFile.getName())));
            body.with(div(script(rawHtml("if (localStorage.getItem('mode') === '1') document.getElementById('return').style.visibility='hidden';"))));
        }

        return div(
                BSAlert.getInfoAlert(tooltip),
                BSCard.getCard(heading, BSCard.getCardBody(body)),
                getJavascript()
        );
    }

    private void writeMatchedChildPage(File file, ContainerTag card) throws IOException
    {
        // try-with-resources closes the writer even if a write fails, unlike the explicit close in
        // createReleaseHtmlPage.
        try (Writer writer = AbstractReport.getUTF8Writer(file))
        {
            writer.write(BootstrapReports.getReportPageStart(FixSongsController.isPreview() && !(AbstractReport.getInstance() instanceof StatusReport),
                    navbarTitle + " " + currentReportId, AbstractReport.getInstance().getMenuItems(), null));
            writer.write(Html.rendern(card));
            writer.write("</main>\n" + rendern(BootstrapReports.getFooter()) + elCloseN(HTML.Tag.BODY) + elCloseN(HTML.Tag.HTML));
        }
    }

    /**
     * @return script tag for the matched to release javascript
     */
    private Tag getJavascript()
    {
        return script().withSrc("../style/matchedtorelease.js").withType(MIMETYPE_JAVASCRIPT);
    }

    protected ContainerTag createFolderSummary(Set<TrackAndFolder> trackSet)
    {
        // TreeMultiset counts songs per folder and keeps folders in sorted order, so the summary
        // lists them alphabetically.
        TreeMultiset<String> multiset = TreeMultiset.create();
        for (TrackAndFolder track:trackSet)
        {
            multiset.add(track.getFolder());
        }
        return createFolderSummary(multiset);
    }

    protected ContainerTag createFolderSummary(Multiset<String> folders)
    {
        Set<ContainerTag> foldersLink = new LinkedHashSet<>();
        for(String folder:folders.elementSet())
        {
            // One song selects the singular text and more than one the plural, e.g. " (1 song)"
            // and " (8 songs)".
            int songsInFolderCount = folders.count(folder);
            String songCount = "";
            if(songsInFolderCount>1)
            {
                songCount = String.format(" (%d " + TextLabel.AUDIOTAGNAME_SONGS.getMsg() + ")", songsInFolderCount);
            }
            else
            {
                songCount = String.format(" (%d "+ TextLabel.AUDIOTAGNAME_SONG.getMsg() + ")", songsInFolderCount);
            }
            // The link target is looked up by folder path in SongDetailsSection's folder-to-page
            // map.
            foldersLink.add(
                div(
                     a(
                            folder
                     ).withHref(SongDetailsSection.getFolderToHtmlMap().get(folder)),
                     span(
                         songCount
                     )
                )
            );
        }
        return createFolderSummaryPage(foldersLink);
    }

    /**
     * Create Folder Summary that will appear above the Releasedetails.html table
     *
     * For example, if a release has 5 songs from folder C:\Music\FolderA, and 8 songs from C:\Music\FolderB
     * this would output
     * "Release is made up of music from the following folders(has hyperlink), show missing checkbox"
     * "C:\Music\FolderA (5 songs)
     * "C:\Music\FolderB (8 songs)"
     */
    protected ContainerTag createFolderSummaryPage(Set<ContainerTag> foldersLink)
    {
        // Adds the missing-songs checkbox filter under the folder list so the release page can
        // toggle its missing rows.
        return
            div(
                h6(
                        InfoMessage.MSG_SONGS_FROM_FOLDERS.getMsg()
                ),
                ul(
                    each(foldersLink,x -> li(x))
                ),
                MissingSongsCheckboxFilter.addFilter()
            );
    }

    /**
     * Create Summary element that will appear above the Releasedetails.html table, none by default
     * @param release
     * @param artistCredit
     * @param trackSet
     * @param trackSetCount
     * @param discMatchCounts
     * @return
     */
    protected ContainerTag createSummaryHeader(Release release, String artistCredit, Set<TrackAndFolder> trackSet, int trackSetCount, Map<Integer, DiscTotalMatched> discMatchCounts)
    {
        // Returns null by default; subclasses that want a summary above the release table override
        // it.
        return null;
    }


    /**
     * Check disc matching, recording the matched and total count for each disc
     *
     * @param release
     * @param trackSet
     * @param totalTracks
     * @param discnoList
     * @param discMatchCounts
     * @return true if the missing songs are only from discs that had no songs matched
     */
    protected Boolean  calcDiscMatching(Release release, Set<TrackAndFolder> trackSet, int totalTracks,LinkedListMultimap<String,TrackAndFolder> discnoList, Map<Integer, DiscTotalMatched> discMatchCounts)
    {
        // Starts as null; TRUE means a fully unmatched disc has been seen, FALSE means a partly
        // matched disc has been seen, and FALSE is final. Nothing is computed when every track
        // matched, so discMatchCounts is left untouched and the result is FALSE.
        Boolean isOnlyDiscsMissing = null;
        //Check for missing all Discs, or missing only some Discs
        int mediumCount = 1;
        if (trackSet.size() < totalTracks)
        {
            for (Medium medium : release.getMediumList().getMedium())
            {
                // The medium list must be non-null here, and discs are numbered from 1 in
                // medium-list order.
                int tracksOnMedium = medium.getTrackList().getDefTrack().size();

                // The disc number is formatted as path-name text so it matches the keys used in
                // discnoList; a disc with no entries yields an empty list and a count of 0.
                int tracksMatchedOnMedium = discnoList.get(TrackFormatter.getInstanceOf().stripZeroesFormatValueForPathName(String.valueOf(mediumCount))).size();
                DiscTotalMatched dtm = new DiscTotalMatched();
                dtm.setMatched(tracksMatchedOnMedium);
                dtm.setTotal(tracksOnMedium);

                // Trace with discs of 10, 10 and 10 tracks matching 10, 0 and 0: disc 1 changes
                // nothing, and discs 2 and 3 set TRUE, so TRUE is returned. With 5 and 0 matched
                // of 10 and 10, disc 1 sets FALSE and disc 2 keeps FALSE through the else branch.
                discMatchCounts.put(mediumCount, dtm);

                //Disc with no songs matched, and no partly matched disc found so far
                if (tracksMatchedOnMedium == 0 && !Boolean.FALSE.equals(isOnlyDiscsMissing))
                {
                    isOnlyDiscsMissing = Boolean.TRUE;
                }
                //Disc only partly matched so are not just missing whole discs
                else if (tracksMatchedOnMedium < tracksOnMedium)
                {
                    isOnlyDiscsMissing = Boolean.FALSE;
                }
                mediumCount++;
            }
        }
        // A null result, meaning only fully matched discs or nothing computed, is reported as
        // FALSE, so callers never receive null.
        if (isOnlyDiscsMissing == null)
        {
            isOnlyDiscsMissing = Boolean.FALSE;
        }
        return isOnlyDiscsMissing;
    }
}
