/*
 * Generates a two-level set of static HTML browse pages: an index page of album artist tiles, and
 * for each artist a numbered page of that artist's album tiles. All the work runs from the
 * constructor, which stores its inputs and then calls createArtistsHtmlPage. That method walks the
 * artist rows of the shared table in sorted order and calls createAlbumsHtmlPage for each artist.
 * That call writes the artist's page and returns summed counts, which are then used to class the
 * artist's tile. The numbered file name, the tile link and the breadcrumb link for an artist all
 * come from one counter value, so they must stay in step. Every page inlines the same script, and
 * the filter controls' change handlers call functions in it by name.
 */
package com.bravaza.songkong.reports.utils;

import com.google.common.collect.Table;
import com.bravaza.songkong.reports.AbstractByFolderSection;
import com.bravaza.songkong.reports.BootstrapReports;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.Html;
import com.bravaza.songkong.util.Platform;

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

import static com.bravaza.songkong.text.TextLabel.ID3TAGNAME_PLURAL_C6;
import static com.bravaza.songkong.util.BootStrapStyle.*;
import static com.bravaza.songkong.util.CssStyle.INFOTIP_CLASS;
import static com.bravaza.songkong.util.Html.FOR;
import static com.bravaza.songkong.util.Html.ONCHANGE;
import static com.bravaza.songkong.util.Html.SELECTED;
import static j2html.TagCreator.*;

/**
 * Create HTML Artist Album page
 */
public class HtmlAlbumArtistAlbumGridCreator extends AbstractGridCreator
{
    /**
     * Used both as the folder name under the platform report folder and as the prefix of every
     * generated file name and link.
     */
    private String reportBase;
    private String reportTitle;
    private boolean isPreview;
    private ContainerTag menuItems;
    /**
     * Appended after the report title in the heading of each album page, e.g. title "Report" and
     * id 5 give "Report 5".
     */
    private int currentReportId;
    /**
     * Passed to ReportProgressCalc.init together with the number of distinct album artists.
     */
    private int maxProgress;
    /**
     * Rows are keyed by album artist and columns by album; each cell holds that pair's counts and
     * images. The keys "UnknownArtist" and "UnknownAlbum" are given special placement.
     */
    private Table<String, String, SongGroupSummary> artistAlbumSummary;

    /**
     * Built once during field initialisation, before the constructor body runs, and the same Tag
     * is rendered into the index page and every album page.
     */
    private Tag javascript = getJavascript();

    /**
     * Writes every page as a side effect of construction; IOExceptions are logged inside and never
     * reach the caller.
     */
    public HtmlAlbumArtistAlbumGridCreator(String reportBase, String reportTitle, boolean isPreview, ContainerTag menuItems, int currentReportId, int maxProgress, Table<String, String, SongGroupSummary> artistAlbumSummary )
    {
        this.reportBase     = reportBase;
        this.reportTitle   = reportTitle;
        this.isPreview = isPreview;
        this.currentReportId = currentReportId;
        this.menuItems = menuItems;
        this.maxProgress = maxProgress;
        this.artistAlbumSummary = artistAlbumSummary;

        // Must come after all assignments above, because page generation reads every one of these
        // fields.
        createArtistsHtmlPage();
    }


    /**
     * Create artists index page breadcrumbs
     * @param sb
     */
    private void createArtistsBreadCrumbs(StringBuilder sb)
    {
        ContainerTag bc = nav().attr("aria-label", BS_BREADCRUMB);

        ContainerTag ol = ol()
                .withClass(BS_BREADCRUMB);
        bc.with(ol);
        ol.with(
                li(a(ID3TAGNAME_PLURAL_C6.getMsg()).withHref(reportBase + "_byartistalbum.html")).withClass(BS_BREADCRUMB_ITEM)
        );

        // Appends the rendered nav to the caller's builder, so call order decides where the
        // breadcrumb appears on the page.
        sb.append(Html.rendern(bc));
    }


    /**
     * Create albums breadcrumbs
     * @param albumArtist
     * @param counter
     * @param sb
     */
    private void createArtistAlbumsBreadCrumbs(String albumArtist, int counter, StringBuilder sb)
    {
        ContainerTag bc = nav().attr("aria-label", BS_BREADCRUMB);

        ContainerTag ol = ol()
                .withClass(BS_BREADCRUMB);
        bc.with(ol);
        ol.with(
            li(a(ID3TAGNAME_PLURAL_C6.getMsg()).withHref(reportBase + "_byartistalbum.html")).withClass(BS_BREADCRUMB_ITEM),
            li(a(albumArtist).withHref(reportBase + "_byartistalbum" + nf.format(counter) + ".html")).withClass(BS_BREADCRUMB_ITEM)
        );

        sb.append(Html.rendern(bc));
    }


    /**
     * Artist Artwork filter options
     *
     * @param filters - add filter options to this
     */
    private void addArtistArtworkForArtistPageFilter(ContainerTag filters)
    {
        // Adds a labelled select with three options whose values are the filter indexes; NO_FILTER
        // is preselected, so the page opens with every tile shown. Changing the select calls the
        // artist page filter function.
        filters.with(
            div(
                ((ContainerTag)((ContainerTag)(label(TextLabel.FILTER_ARTISTARTWORK_TITLE.getMsg()).attr(FOR, "selectArtistArtworkFilter"))).withId("selectArtistArtworkFilterLabel")).withClass(BS_MARGIN_RIGHT_TWO),
            ((ContainerTag)(((ContainerTag)((ContainerTag) (select(

                ((ContainerTag)option(ArtistArtworkFilter.NO_FILTER.getLabel().getMsg()).withValue(ArtistArtworkFilter.NO_FILTER.getIndex())).attr(SELECTED,SELECTED)
                ,
                option(ArtistArtworkFilter.WITHOUT_ARTIST_ARTWORK.getLabel().getMsg()).withValue(ArtistArtworkFilter.WITHOUT_ARTIST_ARTWORK.getIndex())
                ,
                option(ArtistArtworkFilter.WITH_ARTWORK_ARTIST.getLabel().getMsg()).withValue(ArtistArtworkFilter.WITH_ARTWORK_ARTIST.getIndex())

            )).withId("selectArtistArtworkFilter")).withClasses(BS_CUSTOM_SELECT))
            .attr("aria-labelledby", "selectArtistArtworkFilterLabel")).attr(ONCHANGE, String.format("browseByArtistAlbumArtistPageFilter();")))
        )
        .withClasses(BS_FORM_GROUP, BS_FORM_CHECK, BS_FORM_INLINE)

        );
    }

    /**
     * Album Artwork filter options
     *
     * @param filters - add filter options to this
     */
    private void addAlbumArtworkForArtistPageFilter(ContainerTag filters)
    {
        // Uses the same ids as the album page cover art filter; the two live on different files,
        // so the ids stay unique within each page.
        filters.with(
                div(
                        ((ContainerTag)((ContainerTag)(label(TextLabel.FILTER_COVERART_TITLE.getMsg()).attr(FOR, "selectCoverArtFilter"))).withId("selectCoverArtFilterLabel")).withClass(BS_MARGIN_RIGHT_TWO),
                        ((ContainerTag)(((ContainerTag)((ContainerTag) (select(
                                ((ContainerTag)option(CoverArtFilter.NO_FILTER.getLabel().getMsg()).withValue(CoverArtFilter.NO_FILTER.getIndex())).attr(SELECTED,SELECTED)
                                ,
                                option(CoverArtFilter.WITHOUT_COVERART.getLabel().getMsg()).withValue(CoverArtFilter.WITHOUT_COVERART.getIndex())
                                ,
                                option(CoverArtFilter.WITH_COVERART.getLabel().getMsg()).withValue(CoverArtFilter.WITH_COVERART.getIndex())

                        )).withId("selectCoverArtFilter")).withClasses(BS_CUSTOM_SELECT))
                                .attr("aria-labelledby", "selectCoverArtFilterLabel")).attr(ONCHANGE, String.format("browseByArtistAlbumArtistPageFilter();")))
                )
                        .withClasses(BS_FORM_GROUP, BS_FORM_CHECK, BS_FORM_INLINE)
        );
    }

    /**
     * Album Match filter options
     *
     * @param filters - add filter options to this
     */
    private void addAlbumMatchForArtistPageFilter(ContainerTag filters)
    {
        // Same shape as the other artist page filters, and it calls the same change handler, so
        // any one select triggers one combined filter pass.
        filters.with(
                div(
                        ((ContainerTag)((ContainerTag)(label(TextLabel.FILTER_ALBUMMATCH_TITLE.getMsg()).attr(FOR, "selectAlbumMatchFilter"))).withId("selectAlbumMatchFilterLabel")).withClass(BS_MARGIN_RIGHT_TWO),
                        ((ContainerTag)(((ContainerTag)((ContainerTag) (select(
                                ((ContainerTag)option(AlbumMatchFilter.NO_FILTER.getLabel().getMsg()).withValue(AlbumMatchFilter.NO_FILTER.getIndex())).attr(SELECTED,SELECTED)
                                ,
                                option(AlbumMatchFilter.WITHOUT_ALBUM_MATCH.getLabel().getMsg()).withValue(AlbumMatchFilter.WITHOUT_ALBUM_MATCH.getIndex())
                                ,
                                option(AlbumMatchFilter.WITH_ALBUM_MATCH.getLabel().getMsg()).withValue(AlbumMatchFilter.WITH_ALBUM_MATCH.getIndex())

                        )).withId("selectAlbumMatchFilter")).withClasses(BS_CUSTOM_SELECT))
                                .attr("aria-labelledby", "selectAlbumMatchFilterLabel")).attr(ONCHANGE, String.format("browseByArtistAlbumArtistPageFilter();")))
                )
                        .withClasses(BS_FORM_GROUP, BS_FORM_CHECK, BS_FORM_INLINE)
        );
    }

    /**
     * Album Artwork filter options
     *
     * @param filters - add filter options to this
     */
    private void addAlbumArtworkForAlbumPageFilter(ContainerTag filters)
    {
        // Differs from the artist page version only in the handler it calls,
        // browseByArtistAlbumAlbumPageFilter.
        filters.with(
                div(
                        ((ContainerTag)((ContainerTag)(label(TextLabel.FILTER_COVERART_TITLE.getMsg()).attr(FOR, "selectCoverArtFilter"))).withId("selectCoverArtFilterLabel")).withClass(BS_MARGIN_RIGHT_TWO),
                        ((ContainerTag)(((ContainerTag)((ContainerTag) (select(
                                ((ContainerTag)option(CoverArtFilter.NO_FILTER.getLabel().getMsg()).withValue(CoverArtFilter.NO_FILTER.getIndex())).attr(SELECTED,SELECTED)
                                ,
                                option(CoverArtFilter.WITHOUT_COVERART.getLabel().getMsg()).withValue(CoverArtFilter.WITHOUT_COVERART.getIndex())
                                ,
                                option(CoverArtFilter.WITH_COVERART.getLabel().getMsg()).withValue(CoverArtFilter.WITH_COVERART.getIndex())

                        )).withId("selectCoverArtFilter")).withClasses(BS_CUSTOM_SELECT))
                                .attr("aria-labelledby", "selectCoverArtFilterLabel")).attr(ONCHANGE, String.format("browseByArtistAlbumAlbumPageFilter();", "selectCoverArtFilter", "selectAlbumMatchFilter")))
                )
                        .withClasses(BS_FORM_GROUP, BS_FORM_CHECK, BS_FORM_INLINE)
        );
    }

    /**
     * Album Match filter options
     *
     * @param filters - add filter options to this
     */
    private void addAlbumMatchForAlbumPageFilter(ContainerTag filters)
    {
        filters.with(
                div(
                        ((ContainerTag)((ContainerTag)(label(TextLabel.FILTER_ALBUMMATCH_TITLE.getMsg()).attr(FOR, "selectAlbumMatchFilter"))).withId("selectAlbumMatchFilterLabel")).withClass(BS_MARGIN_RIGHT_TWO),
                        ((ContainerTag)(((ContainerTag)((ContainerTag) (select(
                                ((ContainerTag)option(AlbumMatchFilter.NO_FILTER.getLabel().getMsg()).withValue(AlbumMatchFilter.NO_FILTER.getIndex())).attr(SELECTED,SELECTED)
                                ,
                                option(AlbumMatchFilter.WITHOUT_ALBUM_MATCH.getLabel().getMsg()).withValue(AlbumMatchFilter.WITHOUT_ALBUM_MATCH.getIndex())
                                ,
                                option(AlbumMatchFilter.WITH_ALBUM_MATCH.getLabel().getMsg()).withValue(AlbumMatchFilter.WITH_ALBUM_MATCH.getIndex())

                        )).withId("selectAlbumMatchFilter")).withClasses(BS_CUSTOM_SELECT))
                                .attr("aria-labelledby", "selectAlbumMatchFilterLabel")).attr(ONCHANGE, String.format("browseByArtistAlbumAlbumPageFilter();", "selectCoverArtFilter", "selectAlbumMatchFilter")))
                )
                        .withClasses(BS_FORM_GROUP, BS_FORM_CHECK, BS_FORM_INLINE)
        );
    }




    /**
     * Create Artist Album html page
     */
    private void createArtistsHtmlPage()
    {
        try
        {
            // The index is written to <report
            // folder>/<reportBase>/<reportBase>_byartistalbum.html, the target of the first
            // breadcrumb link on every page.
            File rootFile = new File(Platform.getPlatformReportFolder() + File.separator + reportBase, reportBase + "_byartistalbum.html");

            StringBuilder sb = new StringBuilder();

            //Page Heading
            sb.append(Html.rendern(h2(InfoMessage.MSG_BROWSE_BY_ARTIST_ALBUM.getMsg())));
            // The tooltip message receives the localized unknown artist label as its argument.
            sb.append(Html.rendern(p(InfoMessage.MSG_BY_ARTIST_TOOLTIP.getMsg(InfoMessage.MSG_UNKNOWN_ARTIST.getMsg())).withClass(INFOTIP_CLASS)));

            //Breadcrumbs
            createArtistsBreadCrumbs(sb);

            //Text filters
            ContainerTag textFilters = div().withClass(BS_FORM_ROW);
            // The search box on this page triggers the artist page filter function, the same one
            // the select filters use.
            textFilters.with(addSearch("browseByArtistAlbumArtistPageFilter();"));
            textFilters.with(span().withClass(BS_MARGIN_RIGHT_TWO));
            textFilters.with(addShowLabelsFilter());
            sb.append(Html.rendern(textFilters));

            //Other Filters
            ContainerTag filters = div().withClass(BS_FORM_ROW);
            addArtistArtworkForArtistPageFilter(filters);
            addAlbumArtworkForArtistPageFilter(filters);
            addAlbumMatchForArtistPageFilter(filters);
            sb.append(Html.rendern(filters));

            //Grid of artist tiles
            ContainerTag grid = div().withStyle("display:grid;grid-template-columns: repeat(auto-fill, minmax(200px, 1fr));grid-gap: 5px;");

            // Page numbering starts at 1. nf.format receives the AtomicInteger itself, which is a
            // Number, so its current value is formatted.
            AtomicInteger counter = new AtomicInteger();
            counter.set(1);
            // The TreeSet gives case-sensitive natural String order, so tiles and page numbers
            // follow that order.
            Set<String> uniqueArtists = new TreeSet<>();
            uniqueArtists.addAll(artistAlbumSummary.rowKeySet());

            ReportProgressCalc rpc = new ReportProgressCalc();
            // The total includes UnknownArtist when present, so one incProgress per artist brings
            // the count to the full total.
            rpc.init(uniqueArtists.size(), maxProgress);
            for(String albumArtist : uniqueArtists )
            {
                // UnknownArtist is skipped here so that it is handled after the loop and always
                // becomes the last tile.
                if(!albumArtist.equals("UnknownArtist"))
                {
                    // The album page is written first because its returned totals decide the
                    // artist tile's image and classes. counter.get() and the href read the same
                    // value before the increment.
                    SongGroupSummary fs = createAlbumsHtmlPage(counter.get(), albumArtist);
                    String href = reportBase + "_byartistalbum" + nf.format(counter) + ".html";
                    grid.with(addArtistTile(fs, href, albumArtist));
                    // Incremented only after the href is built, so the tile link and the written
                    // page share a number.
                    counter.incrementAndGet();
                    rpc.incProgress();
                }
            }
            //Deal with unknownartist last
            if(uniqueArtists.contains("UnknownArtist"))
            {
                SongGroupSummary fs = createAlbumsHtmlPage(counter.get(), "UnknownArtist");
                String href = reportBase + "_byartistalbum" + nf.format(counter) + ".html";
                grid.with(addArtistTile(fs, href, InfoMessage.MSG_UNKNOWN_ARTIST.getMsg()));
                rpc.incProgress();
            }
            rpc.addProgress();

            sb.append(Html.rendern(grid));

            //Javascript
            sb.append(Html.rendern(javascript));

            // try-with-resources closes the writer even if write throws; that failure is then
            // caught below.
            try (Writer fw = AbstractByFolderSection.getUTF8Writer(rootFile))
            {
                fw.write(sb.toString());
            }
        }
        catch(java.io.IOException ioe)
        {
            // A failed index write is only logged, and the album pages already written stay on
            // disk.
            MainWindow.logger.log(Level.SEVERE, ioe.getMessage(), ioe);
        }
    }

    /**
     * Create tile for an album, classed by cover art and album match
     *
     * @param fs
     * @param album
     * @return the tile
     */
    private ContainerTag addAlbumTile(SongGroupSummary fs, String album)
    {
        // The album tile links to the href held in the summary and shows its cover art image, if
        // there is one.
        ContainerTag div = addImageTile(fs, fs.getHref(), album, fs.getCoverArt(), fs.getCoverArtDimensions());

        List<String> classesToAdd = new ArrayList<>();
        classesToAdd.add("tile");
        if(fs.getCoverArt() != null)
        {
            classesToAdd.add("image");
        }
        else
        {
            classesToAdd.add("noimage");
        }
        // Counts as a match when every file matched either Discogs or MusicBrainz. For example, 10
        // files with 10 MusicBrainz and 4 Discogs gives albummatch. Zero files with zero counts
        // also matches.
        if((fs.getFilesCount() == fs.getDiscogsCount()) || (fs.getFilesCount() == fs.getMusicbrainzCount()))
        {
            classesToAdd.add("albummatch");
        }
        else
        {
            classesToAdd.add("noalbummatch");
        }
        // The list always has three entries, so toArray returns a new array of that size rather
        // than the one-element array passed in.
        div.withClasses(classesToAdd.toArray(new String[1]));
        return div;
    }

    /**
     * Create tile for an album artist, classed by artist artwork, album artwork and album match
     *
     * @param fs
     * @param href
     * @param albumArtist
     * @return the tile
     */
    private ContainerTag addArtistTile(SongGroupSummary fs, String href, String albumArtist)
    {
        // The artist tile image is the artist image that createAlbumsHtmlPage copied into the
        // totals from the first album that had one.
        ContainerTag div = addImageTile(fs, href, albumArtist, fs.getAlbumArtist(), fs.getAlbumArtistDimensions());

        List<String> classesToAdd = new ArrayList<>();
        classesToAdd.add("tile");
        if(fs.getAlbumArtist() != null)
        {
            classesToAdd.add("image");
        }
        else
        {
            classesToAdd.add("noimage");
        }
        // Uses summed counts across all albums, so one file missing art makes the whole artist
        // noalbumimage. For example, 12 files with 11 having cover art gives noalbumimage.
        if(fs.getCoverartCount() == fs.getFilesCount())
        {
            classesToAdd.add("albumimage");
        }
        else
        {
            classesToAdd.add("noalbumimage");
        }
        // Also uses summed counts, so it is albummatch only if every file across the artist
        // matched the same source.
        if((fs.getFilesCount() == fs.getDiscogsCount()) || (fs.getFilesCount() == fs.getMusicbrainzCount()))
        {
            classesToAdd.add("albummatch");
        }
        else
        {
            classesToAdd.add("noalbummatch");
        }
        div.withClasses(classesToAdd.toArray(new String[1]));
        return div;
    }

    /**
     * Create page listing the albums of an album artist
     *
     * @param counter
     * @param albumArtist
     * @return totals over all albums of the album artist
     */
    private SongGroupSummary createAlbumsHtmlPage(int counter, String albumArtist)
    {
        // Filled while the album tiles are built, before the file is written, so a write failure
        // still returns complete totals.
        SongGroupSummary totalFolder = new SongGroupSummary();

        try
            {
            StringBuilder sb = new StringBuilder();

            //Page File header
            sb.append(BootstrapReports.getReportPageStart(isPreview, reportTitle, menuItems, "checkFilter();"));

            //Page title in card
            sb.append("<div class='card' style='border:0'>\n<div class='card-body'>\n" + Html.rendern(h1(reportTitle + " " + currentReportId)));

            //Page Heading
            sb.append(Html.rendern(h2(InfoMessage.MSG_BROWSE_BY_ARTIST_ALBUM.getMsg())));
            // The tooltip message receives the localized unknown album label as its argument.
            sb.append(Html.rendern(p(InfoMessage.MSG_BY_ALBUM_TOOLTIP.getMsg(InfoMessage.MSG_UNKNOWN_ALBUM.getMsg())).withClass(INFOTIP_CLASS)));

            //Breadcrumbs
            createArtistAlbumsBreadCrumbs(albumArtist, counter, sb);

            //Text filters
            ContainerTag textFilters = div().withClass(BS_FORM_ROW);
            textFilters.with(addSearch("browseByArtistAlbumAlbumPageFilter();"));
            textFilters.with(span().withClass(BS_MARGIN_RIGHT_TWO));
            textFilters.with(addShowLabelsFilter());
            sb.append(Html.rendern(textFilters));

            //Other Filters
            ContainerTag filters = div().withClass(BS_FORM_ROW);
            addAlbumArtworkForAlbumPageFilter(filters);
            addAlbumMatchForAlbumPageFilter(filters);
            sb.append(Html.rendern(filters));

            //Grid of album tiles
            ContainerTag grid = div().withStyle("display:grid;grid-template-columns: repeat(auto-fill, minmax(200px, 1fr));grid-gap: 5px;");

            Set<String> uniqueAlbums = new TreeSet<>();
            // Only the columns present in this artist's row are included, sorted in natural String
            // order.
            uniqueAlbums.addAll(artistAlbumSummary.row(albumArtist).keySet());
            for(String album : uniqueAlbums )
            {
                // UnknownAlbum is skipped here so it is placed last and never supplies the artist
                // image.
                if(!album.equals("UnknownAlbum"))
                {
                    SongGroupSummary fs = artistAlbumSummary.get(albumArtist, album);
                    grid.with(addAlbumTile(fs, album));

                    // The first album in sorted order that has an artist image sets the image and
                    // its dimensions; later albums cannot replace it.
                    if ((totalFolder.getAlbumArtist() == null) && (fs.getAlbumArtist() != null))
                    {
                        totalFolder.setAlbumArtist(fs.getAlbumArtist());
                        totalFolder.setAlbumArtistDimensions(fs.getAlbumArtistDimensions());
                    }
                    // The file, modified, MusicBrainz, Discogs and cover art counts are summed
                    // across albums, and these sums feed the artist tile's classes.
                    totalFolder.setFilesCount(totalFolder.getFilesCount() + fs.getFilesCount());
                    totalFolder.setFilesModifiedCount(totalFolder.getFilesModifiedCount() + fs.getFilesModifiedCount());
                    totalFolder.setMusicbrainzCount(totalFolder.getMusicbrainzCount() + fs.getMusicbrainzCount());
                    totalFolder.setDiscogsCount(totalFolder.getDiscogsCount() + fs.getDiscogsCount());
                    totalFolder.setCoverartCount(totalFolder.getCoverartCount() + fs.getCoverartCount());
                }
            }
            if(uniqueAlbums.contains("UnknownAlbum"))
            {
                // The unknown album adds to the counts like any other album, but its tile shows
                // the localized label.
                SongGroupSummary fs = artistAlbumSummary.get(albumArtist, "UnknownAlbum");
                grid.with(addAlbumTile(fs, InfoMessage.MSG_UNKNOWN_ALBUM.getMsg()));
                totalFolder.setFilesCount(totalFolder.getFilesCount() + fs.getFilesCount());
                totalFolder.setFilesModifiedCount(totalFolder.getFilesModifiedCount() + fs.getFilesModifiedCount());
                totalFolder.setMusicbrainzCount(totalFolder.getMusicbrainzCount() + fs.getMusicbrainzCount());
                totalFolder.setDiscogsCount(totalFolder.getDiscogsCount() + fs.getDiscogsCount());
                totalFolder.setCoverartCount(totalFolder.getCoverartCount() + fs.getCoverartCount());
            }

            sb.append(Html.rendern(grid));

            //Javascript
            sb.append(Html.rendern(javascript));

            // The base name uses the same prefix and counter as the links, which add ".html". A
            // failure to open or write the file is caught below.
            try (Writer fw = getKeyedWriter(reportBase, reportBase + "_byartistalbum" + nf.format(counter) ))
            {
                fw.write(sb.toString());
            }
        }
        catch(java.io.IOException ioe)
        {
            MainWindow.logger.log(Level.SEVERE, ioe.getMessage(), ioe);
        }
        // Returned even after a logged failure, so the artist tile is still built and links to a
        // page that may not exist.
        return totalFolder;
    }

    /**
     * @return Javascript
     */
    private Tag getJavascript()
    {
        // j2html reads this classpath resource and embeds its contents as an inline script
        // element.
        return TagCreator.scriptWithInlineFile("/javascript/browsebyartistalbum.js");
    }
}
