/*
 * Writes a single HTML page that shows one image tile for each artist and album pairing in the
 * supplied table, with albums in sorted order. All the work runs inside the constructor. It builds
 * a heading and a breadcrumb, then a search box with a show-labels toggle, then cover-art and
 * album-match dropdowns, then the tile grid and the page script. All of this goes into one
 * StringBuilder, which is written to a UTF-8 file in the report folder. Tiles whose album key is
 * "UnknownAlbum" are held back and placed last. A shared progress calculator is advanced once per
 * tile.
 */
package com.bravaza.songkong.reports.utils;

import com.google.common.collect.Table;

import j2html.TagCreator;
import j2html.tags.ContainerTag;
import j2html.tags.Tag;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import static com.bravaza.songkong.reports.AbstractByFolderSection.getUTF8Writer;
import static com.bravaza.songkong.text.InfoMessage.MSG_BROWSE_BY_ALBUM;
import static com.bravaza.songkong.text.InfoMessage.MSG_BY_ALBUM_TOOLTIP;
import static com.bravaza.songkong.text.InfoMessage.MSG_UNKNOWN_ALBUM;
import static com.bravaza.songkong.text.TextLabel.FILTER_ALBUMMATCH_TITLE;
import static com.bravaza.songkong.text.TextLabel.FILTER_COVERART_TITLE;
import static com.bravaza.songkong.text.TextLabel.ID3TAGNAME_PLURAL_C7;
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
 * Creates Grid of Album Artwork, one per Album
 *
 */
public class HtmlAlbumGridCreator extends AbstractGridCreator
{
    /**
     * Base name of the report
     */
    private String reportBase;

    /**
     * Maximum progress
     */
    private int maxProgress;

    /**
     * Artist to Album summary
     */
    private Table<String, String, SongGroupSummary> artistAlbumSummary;

    /**
     * Javascript for this page
     */
    private Tag javascript = getJavascript();

    /**
     * Constructor, creates the albums page
     */
    public HtmlAlbumGridCreator(String reportBase, int maxProgress, Table<String, String, SongGroupSummary> artistAlbumSummary)
    {
        // Page creation runs from the constructor and reads these fields, so they must be assigned
        // before it runs. The javascript field initializer has already run by this point, because
        // field initializers execute before the constructor body.
        this.reportBase = reportBase;
        this.maxProgress = maxProgress;
        this.artistAlbumSummary = artistAlbumSummary;

        //Now create html page
        createAlbumsHtmlPage();
    }

    /**
     * Creates BreadCrumbs for top of page
     */
    private void createRootBreadCrumbs(StringBuilder sb)
    {
        // The breadcrumb has a single level: one item linking back to this same albums page. It is
        // rendered straight into the caller's StringBuilder, so it appears where the caller's
        // build order places it, after the heading and tooltip.
        ContainerTag bc = nav().attr("aria-label", BS_BREADCRUMB);
        ContainerTag ol = ol().withClass(BS_BREADCRUMB);
        bc.with(ol);
        // The relative href reportBase + "_byalbum.html" is the same file name used for rootFile
        // below, so the link resolves to this page inside the report's folder.
        ol.with(li(a(ID3TAGNAME_PLURAL_C7.getMsg()).withHref(reportBase + "_byalbum.html")).withClass(BS_BREADCRUMB_ITEM));
        sb.append(rendern(bc));
    }

    /**
     * Add dropdown for filtering group cover artwork
     */
    private void addCoverArtFilter(ContainerTag filters)
    {
        // The dropdown offers three options, one per CoverArtFilter value, each using that value's
        // index as its option value. "No filter" is preselected. A change calls the same
        // browseByAlbumFilter() function as the search box and the album-match dropdown.
        filters.with(
                div(label(FILTER_COVERART_TITLE.getMsg()).attr(FOR, "selectCoverArtFilter").withId("selectCoverArtFilterLabel")
                                .withClass(BS_MARGIN_RIGHT_TWO),
                        select(option(CoverArtFilter.NO_FILTER.getLabel().getMsg()).withValue(CoverArtFilter.NO_FILTER.getIndex()).attr(SELECTED, SELECTED),
                                option(CoverArtFilter.WITHOUT_COVERART.getLabel().getMsg()).withValue(CoverArtFilter.WITHOUT_COVERART.getIndex()),
                                option(CoverArtFilter.WITH_COVERART.getLabel().getMsg()).withValue(CoverArtFilter.WITH_COVERART.getIndex())
                        ).withId("selectCoverArtFilter").withClasses(BS_CUSTOM_SELECT).attr("aria-labelledby","selectCoverArtFilterLabel")
                                .attr(ONCHANGE, String.format("browseByAlbumFilter();", "selectAlbumMatchFilter")))
                .withClasses(BS_FORM_GROUP, BS_FORM_CHECK, BS_FORM_INLINE));
    }


    /**
     * Add dropdown for filtering by album match
     */
    private void addAlbumMatchFilter(ContainerTag filters)
    {
        // This mirrors the cover-art dropdown using AlbumMatchFilter values. Both selects sit
        // inside the same form row and trigger one shared filter function.
        filters.with(
                div(label(FILTER_ALBUMMATCH_TITLE.getMsg()).attr(FOR, "selectAlbumMatchFilter").withId("selectAlbumMatchFilterLabel")
                                .withClass(BS_MARGIN_RIGHT_TWO),
                        select(option(AlbumMatchFilter.NO_FILTER.getLabel().getMsg()).withValue(AlbumMatchFilter.NO_FILTER.getIndex()).attr(SELECTED, SELECTED),
                                option(AlbumMatchFilter.WITHOUT_ALBUM_MATCH.getLabel().getMsg()).withValue(AlbumMatchFilter.WITHOUT_ALBUM_MATCH.getIndex()),
                                option(AlbumMatchFilter.WITH_ALBUM_MATCH.getLabel().getMsg()).withValue(AlbumMatchFilter.WITH_ALBUM_MATCH.getIndex())
                        ).withId("selectAlbumMatchFilter").withClasses(BS_CUSTOM_SELECT).attr("aria-labelledby","selectAlbumMatchFilterLabel")
                                .attr(ONCHANGE, String.format("browseByAlbumFilter();"))).withClasses(BS_FORM_GROUP,
                        BS_FORM_CHECK, BS_FORM_INLINE));
    }

    /**
     * Creates the albums Html page, one tile per album and artist
     *
     */
    private void createAlbumsHtmlPage()
    {
        try
        {
            // The target is <report folder>/<reportBase>/<reportBase>_byalbum.html. For example, a
            // reportBase of "r5" writes r5/r5_byalbum.html under the platform report folder.
            File rootFile = new File(getPlatformReportFolder() + File.separator + reportBase, reportBase + "_byalbum.html");
            StringBuilder sb = new StringBuilder();
            sb.append(rendern(h2(MSG_BROWSE_BY_ALBUM.getMsg())));
            // The tooltip message is given the localized unknown-album label as its argument, so
            // the text can name the label used on those tiles.
            sb.append(rendern(p(MSG_BY_ALBUM_TOOLTIP.getMsg(MSG_UNKNOWN_ALBUM.getMsg())).withClass(INFOTIP_CLASS)));
            createRootBreadCrumbs(sb);

            // The first form row holds the text search, wired to browseByAlbumFilter(). After it
            // comes an empty spacer span carrying the right-margin class, then the show-labels
            // toggle.
            ContainerTag textFilters = div().withClass(BS_FORM_ROW);
            textFilters.with(addSearch("browseByAlbumFilter();"));
            textFilters.with(span().withClass(BS_MARGIN_RIGHT_TWO));
            textFilters.with(addShowLabelsFilter());
            sb.append(rendern(textFilters));

            // The second form row holds both dropdown filters, in a fixed order: cover art first,
            // then album match.
            ContainerTag filters = div().withClass(BS_FORM_ROW);
            addCoverArtFilter(filters);
            addAlbumMatchFilter(filters);
            sb.append(rendern(filters));

            // The CSS grid fills as many columns as fit, each at least 200px wide, with a 5px gap
            // between tiles.
            ContainerTag grid = div().withStyle("display:grid;grid-template-columns: repeat(auto-fill, minmax(200px, 1fr));grid-gap: 5px;");
            AtomicInteger counter = new AtomicInteger();
            counter.set(1);

            // The Table's column keys are album names. Copying them into a TreeSet makes tiles
            // appear in natural string order, with each album once no matter how many artists
            // share it.
            Set<String> uniqueAlbums = new TreeSet<>();
            uniqueAlbums.addAll(artistAlbumSummary.columnKeySet());

            ReportProgressCalc rpc = new ReportProgressCalc();
            // Table.size() counts artist and album cells, not albums. The two loops below add
            // exactly one tile per cell, so the number of incProgress calls matches this total.
            // For example, two artists sharing one album count as 2.
            rpc.init(artistAlbumSummary.size(), maxProgress);
            for(String album:uniqueAlbums)
            {
                // "UnknownAlbum" is skipped here so its tiles do not land in sorted position; they
                // are appended after the loop instead.
                if(!album.equals("UnknownAlbum"))
                {
                    // column(album) maps every artist that has this album to its summary. Each
                    // artist gets its own tile, all titled with the same album name.
                    Map<String, SongGroupSummary> artistsForAlbum = artistAlbumSummary.column(album);
                    for (Map.Entry<String, SongGroupSummary> entry : artistsForAlbum.entrySet())
                    {
                        SongGroupSummary fs = entry.getValue();
                        grid.with(addAlbumTile(fs, album));
                        counter.incrementAndGet();
                        rpc.incProgress();
                    }
                }
            }

            //Unknown album tiles go at the end
            if(uniqueAlbums.contains("UnknownAlbum"))
            {
                // This holds the same per-artist tiles as the main loop, but they come last. Each
                // tile is titled with the localized unknown-album message rather than the raw key.
                Map<String, SongGroupSummary> artistsForAlbum = artistAlbumSummary.column("UnknownAlbum");
                for (Map.Entry<String, SongGroupSummary> entry : artistsForAlbum.entrySet())
                {
                    SongGroupSummary fs = entry.getValue();
                    grid.with(addAlbumTile(fs, MSG_UNKNOWN_ALBUM.getMsg()));
                    counter.incrementAndGet();
                    rpc.incProgress();
                }
            }

            rpc.addProgress();
            sb.append(rendern(grid));
            sb.append(rendern(javascript));
            // The whole page is assembled in memory and written in one go. try-with-resources
            // closes the writer even if the write throws.
            try (Writer fw = getUTF8Writer(rootFile))
            {
                fw.write(sb.toString());
            }
        } catch (IOException ioe)
        {
            // A failure while writing is only logged. The constructor still returns normally, and
            // no page, or only a partial one, is left on disk.
            logger.log(Level.SEVERE, ioe.getMessage(), ioe);
        }
    }

    /**
     * Create Tile for Album on Album Page
     */
    private ContainerTag addAlbumTile(SongGroupSummary fs, String album)
    {
        // The tile links to the summary's own href and uses its cover art and dimensions. Its CSS
        // classes are chosen below from two tests: whether cover art exists, and whether the album
        // counts as matched.
        ContainerTag div = addImageTile(fs, fs.getHref(), album, fs.getCoverArt(), fs.getCoverArtDimensions());
        // When cover art is non-null the tile gets "image", otherwise "noimage". These classes let
        // the rendered page tell the two cases apart.
        if(fs.getCoverArt()!=null)
        {
            // An album is "noalbummatch" only when the file count differs from both the Discogs
            // count and the MusicBrainz count. For example, 10 files with Discogs 10 and
            // MusicBrainz 3 gives "albummatch", while 10 files with 4 and 3 gives "noalbummatch".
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

    private Tag getJavascript()
    {
        // The script is loaded from the classpath resource path and inlined into the page. It is
        // stored once in a field and rendered at the end of the page.
        return TagCreator.scriptWithInlineFile("/javascript/browsebyalbum.js");
    }

}
