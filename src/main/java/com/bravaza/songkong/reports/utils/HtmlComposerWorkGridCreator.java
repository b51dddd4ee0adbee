/*
 * Builds a composer index page plus one works page per composer, all driven from the constructor.
 * The index loop visits composers in sorted order. For each composer it first writes that
 * composer's works page, which returns totals summed over the works, and then adds a composer tile
 * that links to that page. A counter starting at 1 numbers the works pages. The same number
 * appears in the works page file name, the composer tile's href and the works page breadcrumb,
 * which keeps the three in step. The script tag, report fields and table are shared by both kinds
 * of page.
 */
package com.bravaza.songkong.reports.utils;

import com.google.common.collect.Table;
import com.bravaza.songkong.reports.BootstrapReports;

import j2html.TagCreator;
import j2html.tags.ContainerTag;
import j2html.tags.Tag;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import static com.bravaza.songkong.reports.AbstractByFolderSection.getUTF8Writer;
import static com.bravaza.songkong.text.InfoMessage.MSG_BROWSE_BY_COMPOSER_WORK;
import static com.bravaza.songkong.text.InfoMessage.MSG_BY_COMPOSER_TOOLTIP;
import static com.bravaza.songkong.text.InfoMessage.MSG_BY_WORK_TOOLTIP;
import static com.bravaza.songkong.text.TextLabel.FILTER_COMPOSERARTWORK_TITLE;
import static com.bravaza.songkong.text.TextLabel.ID3TAGNAME_PLURAL_C14;
import static com.bravaza.songkong.ui.MainWindow.logger;
import static com.bravaza.songkong.util.BootStrapStyle.BS_BREADCRUMB;
import static com.bravaza.songkong.util.BootStrapStyle.BS_BREADCRUMB_ITEM;
import static com.bravaza.songkong.util.BootStrapStyle.BS_CUSTOM_SELECT;
import static com.bravaza.songkong.util.BootStrapStyle.BS_FORM_CHECK;
import static com.bravaza.songkong.util.BootStrapStyle.BS_FORM_GROUP;
import static com.bravaza.songkong.util.BootStrapStyle.BS_FORM_INLINE;
import static com.bravaza.songkong.util.BootStrapStyle.BS_FORM_ROW;
import static com.bravaza.songkong.util.BootStrapStyle.BS_MARGIN_RIGHT_TWO;
import static com.bravaza.songkong.util.CssStyle.INFOTIP_CLASS;
import static com.bravaza.songkong.util.Html.FOR;
import static com.bravaza.songkong.util.Html.ONCHANGE;
import static com.bravaza.songkong.util.Html.SELECTED;
import static com.bravaza.songkong.util.Html.rendern;
import static com.bravaza.songkong.util.Platform.getPlatformReportFolder;
import static j2html.TagCreator.a;
import static j2html.TagCreator.div;
import static j2html.TagCreator.h1;
import static j2html.TagCreator.h2;
import static j2html.TagCreator.label;
import static j2html.TagCreator.li;
import static j2html.TagCreator.nav;
import static j2html.TagCreator.ol;
import static j2html.TagCreator.option;
import static j2html.TagCreator.p;
import static j2html.TagCreator.select;
import static j2html.TagCreator.span;

/**
 * Creates Grid of Composer Artwork
 *
 */
public class HtmlComposerWorkGridCreator extends AbstractGridCreator
{


    /**
     * Base name of the report
     */
    private String reportBase;

    /**
     * Title of report
     */
    private String reportTitle;

    /**
     * Preview ?
     */
    private boolean isPreview;

    /**
     * Menu items
     */
    private ContainerTag menuItems;

    /**
     * Current Report Id
     */
    private int currentReportId;

    /**
     * Maximum progress we can achieve
     */
    private int maxProgress;

    /**
     * Composer to Work summary
     */
    private Table<String, String, SongGroupSummary> composerWorkSummary;

    /**
     * Javascript
     */
    private Tag javascript = getJavascript();

    /**
     * Constructor, creates the composer and work pages
     */
    public HtmlComposerWorkGridCreator(String reportBase, String reportTitle, boolean isPreview, ContainerTag menuItems, int currentReportId, int maxProgress, Table<String, String, SongGroupSummary> composerWorkSummary)
    {
        // These fields must be set before createComposersHtmlPage runs, because the works pages
        // read the title, preview flag, menu and report id from them.
        this.reportBase = reportBase;
        this.reportTitle = reportTitle;
        this.isPreview = isPreview;
        this.currentReportId = currentReportId;
        this.menuItems = menuItems;
        this.maxProgress = maxProgress;
        this.composerWorkSummary = composerWorkSummary;

        //Now create html pages
        createComposersHtmlPage();
    }


    /**
     * Creates BreadCrumbs for composer page
     */
    private void createComposerBreadCrumbs(StringBuilder sb)
    {
        // The index breadcrumb has one item linking to the composer index file, reportBase +
        // "_bycomposerwork.html".
        ContainerTag bc =  nav().attr("aria-label",BS_BREADCRUMB);
        ContainerTag ol = ol().withClass(BS_BREADCRUMB);
        bc.with(ol);
        ol.with(
                li(a(ID3TAGNAME_PLURAL_C14.getMsg()).withHref(reportBase + "_bycomposerwork.html"))
                        .withClass(BS_BREADCRUMB_ITEM));

        sb.append(rendern(bc));
    }

    /**
     * Creates BreadCrumbs for composer work page of composer
     */
    private void createComposerWithWorksBreadCrumbs(String composer,int counter, StringBuilder sb)
    {
        ContainerTag bc =  nav().attr("aria-label",BS_BREADCRUMB);
        ContainerTag ol = ol().withClass(BS_BREADCRUMB);
        bc.with(ol);
        // A works page breadcrumb has two levels: the composer index, then the composer's own
        // works page. The second href is built from the same counter and formatting as the file
        // written in createWorksHtmlPage. For counter 3 it points at the page written for the
        // third composer.
        ol.with(
                li(a(ID3TAGNAME_PLURAL_C14.getMsg()).withHref(reportBase + "_bycomposerwork.html"))
                        .withClass(BS_BREADCRUMB_ITEM),
                li(a(composer).withHref(reportBase + "_bycomposerwork" + nf.format(counter) + ".html"))
                        .withClass(BS_BREADCRUMB_ITEM));

        sb.append(rendern(bc));
    }

    /**
     * Add dropdown for filtering composer artwork
     */
    private void addComposerArtworkPageFilter(ContainerTag filters)
    {
        // The label's id is paired with the select's aria-labelledby. Keep the two strings equal.
        filters.with(
                div(label(FILTER_COMPOSERARTWORK_TITLE.getMsg()).attr(FOR, "selectComposerArtworkFilter").withId("selectComposerArtworkFilterLabel")
                        .withClass(BS_MARGIN_RIGHT_TWO),
                        select(option(ComposerArtworkFilter.NO_FILTER.getLabel().getMsg()).withValue(ComposerArtworkFilter.NO_FILTER.getIndex()).attr(SELECTED, SELECTED),
                                option(ComposerArtworkFilter.WITHOUT_ARTWORK.getLabel().getMsg()).withValue(ComposerArtworkFilter.WITHOUT_ARTWORK.getIndex()),
                                option(ComposerArtworkFilter.WITH_ARTWORK.getLabel().getMsg()).withValue(ComposerArtworkFilter.WITH_ARTWORK.getIndex())
                        ).withId("selectComposerArtworkFilter").withClasses(BS_CUSTOM_SELECT).attr("aria-labelledby","selectComposerArtworkFilterLabel")
                                .attr(ONCHANGE, String.format("browseByComposerWorkPageFilter();"))).withClasses(BS_FORM_GROUP,BS_FORM_CHECK, BS_FORM_INLINE));
    }

    /**
     * Creates the composers Html Page, this page lists one tile per composer which will have an image
     * if one exists for that composer
     */
    private void createComposersHtmlPage()
    {
        try
        {
            // The index is written to <report
            // folder>/<reportBase>/<reportBase>_bycomposerwork.html. The numbered works pages
            // share this base name with a counter suffix.
            File rootFile = new File(getPlatformReportFolder() +File.separator+reportBase,reportBase+"_bycomposerwork.html");
            StringBuilder sb = new StringBuilder();
            sb.append(rendern(h2(MSG_BROWSE_BY_COMPOSER_WORK.getMsg())));
            // The index uses the composer tooltip; the works pages use the work tooltip instead.
            sb.append(rendern(p(MSG_BY_COMPOSER_TOOLTIP.getMsg()).withClass(INFOTIP_CLASS)));
            createComposerBreadCrumbs(sb);

            // The search box and artwork dropdown on the index call
            // browseByComposerWorkPageFilter(), while the works pages use
            // browseByWorkPageFilter().
            ContainerTag textFilters = div().withClass(BS_FORM_ROW);
            textFilters.with(addSearch("browseByComposerWorkPageFilter();"));
            textFilters.with(span().withClass(BS_MARGIN_RIGHT_TWO));
            textFilters.with(addShowLabelsFilter());
            sb.append(rendern(textFilters));

            // The index has a single dropdown, for composer artwork. The works pages have no
            // dropdown filters.
            ContainerTag filters = div().withClass(BS_FORM_ROW);
            addComposerArtworkPageFilter(filters);
            sb.append(rendern(filters));

            ContainerTag grid = div().withStyle("display:grid;grid-template-columns: repeat(auto-fill, minmax(200px, 1fr));grid-gap: 5px;");
            AtomicInteger counter = new AtomicInteger();
            // Counting starts at 1, so the first composer in sorted order gets works page 1. The
            // counter is advanced only after both that page and its tile have been produced.
            counter.set(1);

            //Sorted composers
            Set <String> uniqueComposers = new TreeSet<>();
            // Row keys are composers. The TreeSet sorts them and removes duplicates, so each
            // composer gets one tile and one works page.
            uniqueComposers.addAll(composerWorkSummary.rowKeySet());

            ReportProgressCalc rpc = new ReportProgressCalc();
            // Progress is measured in composers: one incProgress per loop pass, matching the size
            // given here.
            rpc.init(uniqueComposers.size(), maxProgress);
            for(String composer:uniqueComposers)
            {
                // The works page must be created before the tile, because the tile's image and
                // classes come from the totals that call returns rather than from any single work.
                SongGroupSummary fs = createWorksHtmlPage(counter.get(), composer);
                // This href uses the same counter value passed to createWorksHtmlPage just above,
                // so each composer tile links to the page written for that composer.
                String href = reportBase + "_bycomposerwork" + nf.format(counter) + ".html";
                grid.with(addComposerTile(fs, href, composer));
                counter.incrementAndGet();
                rpc.incProgress();
            }
            // The grid and script are rendered only after every works page has been written during
            // the loop.
            sb.append(rendern(grid));
            sb.append(rendern(javascript));
            try (Writer fw = getUTF8Writer(rootFile))
            {
                fw.write(sb.toString());
            }

        } catch (IOException ioe)
        {
            // As in the albums page, an IOException is logged and the constructor returns
            // normally.
            logger.log(Level.SEVERE, ioe.getMessage(), ioe);
        }
    }

    /**
     * Javascript for this page
     */
    private Tag getJavascript()
    {
        // One script tag serves both the index and every works page, since both render this same
        // field.
        return TagCreator.scriptWithInlineFile("/javascript/browsebycomposerwork.js");
    }

    /**
     * Create tile for a work
     */
    private ContainerTag addWorkTile(SongGroupSummary fs, String album)
    {
        // The work tile uses the work summary's own href, cover art and dimensions. The class
        // choice below follows the same rules as the album tiles.
        ContainerTag div = addImageTile(fs, fs.getHref(), album,fs.getCoverArt(), fs.getCoverArtDimensions());
        if(fs.getCoverArt()!=null)
        {
            // "noalbummatch" is used only when the file count equals neither the Discogs count nor
            // the MusicBrainz count. Agreement with either source gives "albummatch".
            if((fs.getFilesCount()!=fs.getDiscogsCount()) && fs.getFilesCount()!=fs.getMusicbrainzCount())
            {
                div.withClasses("tile", "image", "noalbummatch");
            }
            else
            {
                div.withClasses("tile", "image", "albummatch");
            }
        }
        else
        {
            if((fs.getFilesCount()!=fs.getDiscogsCount()) && fs.getFilesCount()!=fs.getMusicbrainzCount())
            {
                div.withClasses("tile", "noimage", "noalbummatch");
            }
            else
            {
                div.withClasses("tile", "noimage", "albummatch");
            }
        }
        return div;
    }


    /**
     * Create tile for a composer
     */
    private ContainerTag addComposerTile(SongGroupSummary fs, String href, String composer)
    {
        // Unlike work tiles, the composer tile draws its image from the summary's composer value
        // and composer dimensions. The href comes from the caller, since it points at the numbered
        // works page.
        ContainerTag div = addImageTile(fs, href, composer, fs.getComposer(), fs.getComposerDimensions());

        //Populate Styling
        List<String> classesToAdd = new ArrayList<>();
        classesToAdd.add("tile");
        if(fs.getComposer()!=null)
        {
            classesToAdd.add("image");
        }
        else
        {
            classesToAdd.add("noimage");
        }

        // "albumimage" requires cover art on every file, for example 12 of 12. Eleven of 12 gives
        // "noalbumimage". Zero files with zero cover art also counts as "albumimage".
        if(fs.getCoverartCount()==fs.getFilesCount())
        {
            classesToAdd.add("albumimage");
        }
        else
        {
            classesToAdd.add("noalbumimage");
        }

        // This uses the same either-source match rule as the work tiles, here applied to totals
        // summed across all of the composer's works.
        if((fs.getFilesCount()!=fs.getDiscogsCount()) && fs.getFilesCount()!=fs.getMusicbrainzCount())
        {
            classesToAdd.add("noalbummatch");
        }
        else
        {
            classesToAdd.add("albummatch");
        }

        // The list always holds exactly four classes: tile, image or noimage, albumimage or
        // noalbumimage, and albummatch or noalbummatch. toArray therefore returns a new
        // four-element array instead of filling the one-element one.
        div.withClasses(classesToAdd.toArray(new String[1]));
        return div;
    }

    /**
     * Creates the works page of a composer and returns the totals over its works
     */
    private SongGroupSummary createWorksHtmlPage(int counter, String composer)
    {
        //Totals across all works of this composer
        SongGroupSummary totalGrouping = new SongGroupSummary();

        // totalGrouping is created before the try block, so it can be returned even when writing
        // the page fails.
        try
        {
            StringBuilder sb = new StringBuilder();
            // Unlike the index content, each works page starts with the shared report page start,
            // taking the preview flag, title, menu and a checkFilter() call. It then opens a card
            // around an h1 of the report title followed by the current report id.
            sb.append(BootstrapReports.getReportPageStart(isPreview, reportTitle, menuItems, "checkFilter();"));
            sb.append("<div class='card' style='border:0'>\n<div class='card-body'>\n" + rendern(h1(reportTitle + " " + currentReportId)));
            sb.append(rendern(h2(MSG_BROWSE_BY_COMPOSER_WORK.getMsg())));
            sb.append(rendern(p(MSG_BY_WORK_TOOLTIP.getMsg()).withClass(INFOTIP_CLASS)));
            createComposerWithWorksBreadCrumbs(composer, counter, sb);


            ContainerTag textFilters = div().withClass(BS_FORM_ROW);
            // Works pages get only the text search and the show-labels toggle, with no dropdown
            // filter row.
            textFilters.with(addSearch("browseByWorkPageFilter();"));
            textFilters.with(span().withClass(BS_MARGIN_RIGHT_TWO));
            textFilters.with(addShowLabelsFilter());
            sb.append(rendern(textFilters));

            ContainerTag grid = div().withStyle("display:grid;grid-template-columns: repeat(auto-fill, minmax(200px, 1fr));grid-gap: 5px;");

            //Sorted works
            Set<String> uniquueWorks = new TreeSet<>();
            // The works are this composer's column keys, sorted so tiles appear in natural string
            // order.
            uniquueWorks.addAll(composerWorkSummary.row(composer).keySet());

            for(String work:uniquueWorks)
            {
                // The work was taken from this composer's row keys, so a summary exists for every
                // pair looked up here.
                SongGroupSummary fs = composerWorkSummary.get(composer, work);
                grid.with(addWorkTile(fs, work));

                //Increment summary
                if (totalGrouping.getComposer() == null && fs.getComposer() != null)
                {
                    totalGrouping.setComposer(fs.getComposer());
                    totalGrouping.setComposerDimensions(fs.getComposerDimensions());
                }
                // The counts are summed across works. For example, works with 5 and 7 files give
                // 12 files, and the Discogs, MusicBrainz and cover-art counts are summed the same
                // way for the composer tile tests.
                totalGrouping.setFilesCount(totalGrouping.getFilesCount() + fs.getFilesCount());
                totalGrouping.setFilesModifiedCount(totalGrouping.getFilesModifiedCount() + fs.getFilesModifiedCount());
                totalGrouping.setMusicbrainzCount(totalGrouping.getMusicbrainzCount() + fs.getMusicbrainzCount());
                totalGrouping.setDiscogsCount(totalGrouping.getDiscogsCount() + fs.getDiscogsCount());
                totalGrouping.setCoverartCount(totalGrouping.getCoverartCount() + fs.getCoverartCount());
            }
            sb.append(rendern(grid));
            sb.append(rendern(javascript));

            // The file name is reportBase + "_bycomposerwork" + the formatted counter. It must
            // stay in step with the href built in createComposersHtmlPage and the breadcrumb built
            // in createComposerWithWorksBreadCrumbs.
            try (Writer fw = getKeyedWriter(reportBase, reportBase + "_bycomposerwork" + nf.format(counter)))
            {
                fw.write(sb.toString());
            }
            return totalGrouping;
        }
        catch (IOException ioe)
        {
            // If writing fails, the exception is logged and the totals gathered so far are still
            // returned, so the caller adds the composer tile regardless.
            logger.log(Level.SEVERE, ioe.getMessage(), ioe);
        }
        return totalGrouping;
    }

}
