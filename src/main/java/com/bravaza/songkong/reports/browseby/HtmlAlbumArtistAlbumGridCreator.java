/*
 * Builds the browse-by-album-artist HTML report from a table of per-artist, per-album song
 * summaries, and writes every page as soon as the object is constructed. The constructor stores
 * its settings and calls createArtistsHtmlPage, which walks the artists in sorted order. For each
 * artist, createArtistsAlbumsHtmlPage puts CSS classes on every album's summary, folds those
 * classes and the counts into a new artist summary, and writes that artist's album page. The
 * artist summaries then drive the top-level artist grid. A list of more than 1000 entries is split
 * into letter-range pages through groupItems and packGroups, with an index page at the list's
 * usual filename, and every page passes through submitPage before going to ReportWriter.
 */
package com.bravaza.songkong.reports.browseby;

import com.google.common.collect.Table;
import com.bravaza.songkong.reports.BootstrapReports;
import com.bravaza.songkong.reports.filters.AlbumMatchFilter;
import com.bravaza.songkong.reports.filters.ArtistArtworkFilter;
import com.bravaza.songkong.reports.filters.BandcampAlbumMatchFilter;
import com.bravaza.songkong.reports.filters.CoverArtFilter;
import com.bravaza.songkong.reports.filters.DiscogsAlbumMatchFilter;
import com.bravaza.songkong.reports.filters.MusicBrainzAlbumMatchFilter;
import com.bravaza.songkong.reports.filters.UpdatedMatchFilter;
import com.bravaza.songkong.reports.utils.ReportProgressCalc;
import com.bravaza.songkong.server.bootstrap.BSAlert;
import com.bravaza.songkong.server.bootstrap.BSCard;
import com.bravaza.songkong.server.bootstrap.BSGrid;
import com.bravaza.songkong.server.bootstrap.BSMargin;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.util.Html;
import com.bravaza.songkong.util.HtmlMimeType;
import com.bravaza.songkong.util.Platform;

import j2html.tags.ContainerTag;
import j2html.tags.Tag;

import java.io.File;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import static com.bravaza.songkong.server.bootstrap.BSBreadcrumb.bsBreadcrumb;
import static com.bravaza.songkong.server.bootstrap.BSBreadcrumb.bsBreadcrumbItem;
import static com.bravaza.songkong.server.bootstrap.BSForm.BS_FORM_LABEL;
import static com.bravaza.songkong.server.bootstrap.BSForm.BS_FORM_SELECT;
import static com.bravaza.songkong.server.bootstrap.BSForm.makeFormInlineDiv;
import static com.bravaza.songkong.text.TextLabel.FILTER_ARTISTARTWORK_TITLE;
import static com.bravaza.songkong.text.TextLabel.FILTER_COVERART_TITLE;
import static com.bravaza.songkong.text.TextLabel.ID3TAGNAME_PLURAL_C6;
import static com.bravaza.songkong.text.TextLabel.ID3TAGNAME_PLURAL_C7;
import static j2html.TagCreator.*;

/**
 * Creates grid based Html report showing album artists and then the albums for each album artist
 */
public class HtmlAlbumArtistAlbumGridCreator extends AbstractGridCreator
{

    /**
     * Bucket keys that groupItems uses alongside the single letters A to Z. None of them contains
     * an underscore, so page keys joined with "_" can be split back into buckets by getGroupLabel.
     * The keys also appear inside the letter page filenames.
     */
    private static final String DIGITS_GROUP = "digits";
    private static final String OTHER_GROUP = "other";
    private static final String UNKNOWN_GROUP = "unknown";

    /**
     * Prefix shared by every page filename and by the report subfolder that submitPage writes
     * into; for reportBase "r" the artist list is "r_byartistalbum.html".
     */
    private String reportBase;
    /**
     * reportTitle, isPreview, menuItems and currentReportId are used only in submitPage, to build
     * the page start for every page except the root one; the title is reportTitle joined with
     * currentReportId.
     */
    private String reportTitle;
    private boolean isPreview;
    private ContainerTag menuItems;
    private int    currentReportId;
    /**
     * Upper bound handed to ReportProgressCalc.init, whose step count is the number of artists.
     */
    private int     maxProgress;
    /**
     * Built by a field initializer, so it is set before the constructor body runs and is ready
     * when createArtistsHtmlPage starts submitting pages; the same tag is appended to every page.
     */
    private Tag javascript = getJavascript();

    /**
     * Rows are album artists, columns are albums and cells are their summaries; the
     * "UnknownArtist" and "UnknownAlbum" keys are sorted last and shown with a localized caption.
     */
    private Table<String,String,SongGroupSummary> artistAlbumSummary;

    public HtmlAlbumArtistAlbumGridCreator(String reportBase, String reportTitle, boolean isPreview, ContainerTag menuItems, int currentReportId, int maxProgress,  Table<String,String, SongGroupSummary> artistAlbumSummary)
    {
        this.reportBase = reportBase;
        this.reportTitle = reportTitle;
        this.isPreview = isPreview;
        this.currentReportId = currentReportId;
        this.menuItems = menuItems;
        this.maxProgress = maxProgress;
        this.artistAlbumSummary = artistAlbumSummary;
        // All pages are generated and submitted from here, so every field above must be assigned
        // before this call; constructing the object is what produces the report.
        createArtistsHtmlPage();
    }

    /**
     * Add Artists breadcrumb
     */
    private ContainerTag createArtistsBreadCrumbs()
    {
        return createArtistsBreadCrumbs(null);
    }

    /**
     * Add Artists breadcrumb with an optional current item (e.g. letter range)
     *
     * @param rangeLabel current item
     */
    private ContainerTag createArtistsBreadCrumbs(String rangeLabel)
    {
        // The first item always links to the root artist list. On split pages a second, non-link
        // item names the current letter range and is marked with aria-current.
        ContainerTag bc = nav().attr("aria-label", bsBreadcrumb());
        ContainerTag ol = ol().withClass(bsBreadcrumb());
        bc.with(ol);
        ol.with(li(a(ID3TAGNAME_PLURAL_C6.getMsg()).withHref(reportBase+"_byartistalbum.html")).withClass(bsBreadcrumbItem()));
        if(rangeLabel!=null)
        {
            ol.with(li(rangeLabel).withClass(bsBreadcrumbItem()).attr("aria-current", "page"));
        }
        return bc;
    }

    /**
     * Add Artists and Albums for Artist breadcrumb
     */
    private ContainerTag createArtistAlbumsBreadCrumbs(String albumArtist, int counter)
    {
        return createArtistAlbumsBreadCrumbs(albumArtist, counter, null);
    }

    /**
     * Add Artists and Albums for Artist breadcrumb with an optional current item (e.g. letter range)
     *
     * @param rangeLabel current item
     */
    private ContainerTag createArtistAlbumsBreadCrumbs(String albumArtist, int counter, String rangeLabel)
    {
        ContainerTag bc = nav().attr("aria-label", bsBreadcrumb());
        ContainerTag ol = ol().withClass(bsBreadcrumb());
        bc.with(ol);
        // The second item links back to the artist's own album page, which is the letter index
        // when that artist's albums were split. getItemCaption swaps the unknown-artist key for
        // its localized caption.
        ol.with(li(a(ID3TAGNAME_PLURAL_C6.getMsg()).withHref(reportBase+"_byartistalbum.html")).withClass(bsBreadcrumbItem()),
                li(a(getItemCaption(albumArtist, false)).withHref(reportBase+"_byartistalbum"+formatCounter(counter)+".html")).withClass(bsBreadcrumbItem()));
        if(rangeLabel!=null)
        {
            ol.with(li(rangeLabel).withClass(bsBreadcrumbItem()).attr("aria-current", "page"));
        }
        return bc;
    }

    /**
     * Add filter on Artist page for has/doesnt have artist artwork
     */
    protected void addArtistArtworkForArtistPageFilter(ContainerTag filters)
    {
        // Option values are the ArtistArtworkFilter indexes, with NO_FILTER preselected, and any
        // change runs the artist page filter function. The select id matches the label's for
        // attribute, and the label id matches aria-labelledby.
        filters.with(
                div(
                        (label(FILTER_ARTISTARTWORK_TITLE.getMsg()).attr(Html.FOR, "selectArtistArtworkFilter"))
                                .withId("selectArtistArtworkFilterLabel")
                                .withClass(BS_FORM_LABEL),
                        (((select(
                                (option(ArtistArtworkFilter.NO_FILTER.getLabel().getMsg()).withValue(ArtistArtworkFilter.NO_FILTER.getIndex())
                                ).attr(Html.SELECTED, Html.SELECTED),
                                (option(ArtistArtworkFilter.WITHOUT_ARTIST_ARTWORK.getLabel().getMsg()).withValue(ArtistArtworkFilter.WITHOUT_ARTIST_ARTWORK.getIndex())),
                                (option(ArtistArtworkFilter.WITH_ARTWORK_ARTIST.getLabel().getMsg()).withValue(ArtistArtworkFilter.WITH_ARTWORK_ARTIST.getIndex()))
                        ).withId("selectArtistArtworkFilter")
                        ).withClasses(BS_FORM_SELECT)).attr("aria-labelledby", "selectArtistArtworkFilterLabel"))
                        .attr(Html.ONCHANGE, String.format("browseByArtistAlbumArtistPageFilter();"))).withClasses(BSGrid.COL_AUTO_XSMALL));
    }

    /**
     * Add filter on Artist page for has/doesnt have cover art
     */
    protected void addAlbumArtworkForArtistPageFilter(ContainerTag filters)
    {
        // The same cover art control as the album page version, with the same ids, but its change
        // handler runs the artist page filter function.
        filters.with(
                div(
                        (label(FILTER_COVERART_TITLE.getMsg()).attr(Html.FOR, "selectCoverArtFilter")
                        ).withId("selectCoverArtFilterLabel").withClass(BS_FORM_LABEL),
                        (((select(
                                (option(CoverArtFilter.NO_FILTER.getLabel().getMsg()).withValue(CoverArtFilter.NO_FILTER.getIndex())).attr(Html.SELECTED, Html.SELECTED),
                                (option(CoverArtFilter.WITHOUT_COVERART.getLabel().getMsg()).withValue(CoverArtFilter.WITHOUT_COVERART.getIndex())),
                                (option(CoverArtFilter.WITH_COVERART.getLabel().getMsg()).withValue(CoverArtFilter.WITH_COVERART.getIndex()))).withId("selectCoverArtFilter"))
                                .withClasses(BS_FORM_SELECT)).attr("aria-labelledby", "selectCoverArtFilterLabel"))
                                .attr(Html.ONCHANGE, String.format("browseByArtistAlbumArtistPageFilter();"))).withClasses(BSGrid.COL_AUTO_XSMALL));
    }
    

    /**
     * Add filter on Album page for has/doesnt have cover art
     */
    protected void addAlbumArtworkForAlbumPageFilter(ContainerTag filters)
    {
        // This version differs from the artist page one only in the change handler, which calls
        // browseByArtistAlbumAlbumPageFilter. The format string has no specifiers, so
        // String.format returns it unchanged and ignores the extra arguments.
        filters.with(
                div(
                        (label(FILTER_COVERART_TITLE.getMsg()).attr(Html.FOR, "selectCoverArtFilter")
                        ).withId("selectCoverArtFilterLabel").withClass(BS_FORM_LABEL),
                        (((select(
                                (option(CoverArtFilter.NO_FILTER.getLabel().getMsg()).withValue(CoverArtFilter.NO_FILTER.getIndex())).attr(Html.SELECTED, Html.SELECTED),
                                (option(CoverArtFilter.WITHOUT_COVERART.getLabel().getMsg()).withValue(CoverArtFilter.WITHOUT_COVERART.getIndex())),
                                (option(CoverArtFilter.WITH_COVERART.getLabel().getMsg()).withValue(CoverArtFilter.WITH_COVERART.getIndex()))).withId("selectCoverArtFilter"))
                                .withClasses(BS_FORM_SELECT)).attr("aria-labelledby", "selectCoverArtFilterLabel"))
                                .attr(Html.ONCHANGE, String.format("browseByArtistAlbumAlbumPageFilter();" , "selectCoverArtFilter", "selectAlbumMatchFilter"))).withClasses(BSGrid.COL_AUTO_XSMALL));
    }

    private void createArtistsHtmlPage()
    {
        // Sorted artist names with "UnknownArtist" moved to the end; an artist's position in this
        // list gives it the numeric id that names its album page file.
        List<String> artists = getOrderedItems(artistAlbumSummary.rowKeySet(), "UnknownArtist");
        Map<String, SongGroupSummary> summaries = new LinkedHashMap<>();
        Map<String, Integer>          artistIds = new LinkedHashMap<>();
        ReportProgressCalc            rpc       = new ReportProgressCalc();
        rpc.init(artists.size(), maxProgress, "ArtistGrid");
        // Ids start at 1 and follow the sorted order. artistIds keeps them so writeArtistsPage can
        // link each tile to the file written for that artist.
        int counter = 1;
        for (String artist : artists)
        {
            artistIds.put(artist, counter);
            // Each artist's album pages are written first, because the artist tile needs the
            // summary that this call builds from the album classes and counts.
            summaries.put(artist, createArtistsAlbumsHtmlPage(counter++, artist));
            rpc.incProgress();
        }
        // Up to 1000 artists fit on the root page. With, say, 1500 artists, the root file becomes
        // an index that links to letter-range pages of at most 1000 artists each; the only
        // exception is a single letter bucket that is larger on its own.
        if (artists.size() <= 1000)
        {
            // Null groups and a null current group mean an unsplit page, so there is no range
            // breadcrumb, no heading suffix and no letter navigation.
            writeArtistsPage(getRootFilename(), artists, summaries, artistIds, null, null);
        }
        else
        {
            Map<String, List<String>> groups = groupItems(artists, "UnknownArtist");
            for (Map.Entry<String, List<String>> group : groups.entrySet())
            {
                writeArtistsPage(getGroupFilename(getRootFilename(), group.getKey()),
                        group.getValue(), summaries, artistIds, groups, group.getKey());
            }
            // The index takes the root filename, so the artists breadcrumb link always lands on
            // it; its counts are totals over all artists, not over one range.
            writeIndex(getRootFilename(), createArtistsBreadCrumbs(), artists.size(), getSummaryFileCount(artists, summaries), groups, false);
        }
        rpc.addProgress();
    }

    private void writeArtistsPage(String filename, List<String> artists, Map<String, SongGroupSummary> summaries,
                                  Map<String, Integer> artistIds, Map<String, List<String>> groups, String currentGroup)
    {
        // Tiles at least 200px wide fill as many columns as the page width allows.
        ContainerTag grid = div().withStyle("display:grid;grid-template-columns: repeat(auto-fill, minmax(200px, 1fr));grid-gap: 5px;");
        for (String artist : artists)
        {
            // Each tile links to the album page file for the id assigned in createArtistsHtmlPage,
            // so summaries and artistIds must hold every artist in the list.
            grid.with(addArtistTile(summaries.get(artist), getArtistFilename(artistIds.get(artist)), getItemCaption(artist, false)));
        }

        ContainerTag breadcrumbs = createArtistsBreadCrumbs(currentGroup == null ? null : getGroupLabel(currentGroup, false));
        ContainerTag body = BSCard.getCardBody(breadcrumbs);
        String heading = InfoMessage.MSG_BROWSE_BY_ARTIST_ALBUM.getMsg();
        if (groups != null)
        {
            String label = getGroupLabel(currentGroup, false);
            // On a split page the heading gains the range label, for example the heading followed
            // by " — A–C".
            heading += " — " + label;
            // Navigation links are built from the root filename through getGroupFilename, the same
            // naming used when the letter pages were written.
            body.with(createLetterNavigation(getRootFilename(), groups, currentGroup, false));
        }

        int fileCount = getSummaryFileCount(artists, summaries);
        // Passing true for a split page labels the search as searching this page only, because the
        // page holds just one range of artists. The top and bottom count summaries need distinct
        // ids.
        body.with(
                addArtistFilterPanel(groups != null),
                // Adds a gap
                div().withClasses(BSMargin.margin("b", 4)),
                createItemCountSummary(artists.size(), fileCount, "file_count_summary_top", true),
                grid,
                createItemCountSummary(artists.size(), fileCount, "file_count_summary_bottom", true)
        );
        submitPage(filename, div(
                BSAlert.getInfoAlert(InfoMessage.MSG_BY_ARTIST_TOOLTIP.getMsg(InfoMessage.MSG_UNKNOWN_ARTIST.getMsg())),
                BSCard.getCard(
                        BSCard.getCardHeader(h3(heading)), body
                )));
    }
     /**
      * Classes start with "tile" and are stored on the summary instead of being rendered here.
      * writeArtistAlbumsPage later applies them to the album tile, and
      * calcArtistClassesBasedOnAlbumClasses reads them, so this must run for each album before the
      * fold.
      */
     private void addAlbumTile(SongGroupSummary albumSummary, String album)
     {
         List<String> classesToAdd = new ArrayList<>();
         classesToAdd.add("tile");   
         addImageMatchClasses(albumSummary, classesToAdd);
         addAlbumMatchClasses(albumSummary, classesToAdd);
         addMusicBrainzMatchClasses(albumSummary, classesToAdd);
         addDiscogsMatchClasses(albumSummary, classesToAdd);
         addBandcampMatchClasses(albumSummary, classesToAdd);
         addModifiedClasses(albumSummary, classesToAdd);
         albumSummary.setClassesToAdd(classesToAdd);
    }

    /**
     * Adds the artist image classes to the class list already folded from the artist's albums.
     * That list is set because each row of a Guava table has at least one cell, so the album loop
     * always runs at least once per artist.
     */
    private ContainerTag addArtistTile(SongGroupSummary artistSummary, String href, String albumArtist)
     {
        List<String> classesToAdd = new ArrayList<>();
        addArtistImageBadges(artistSummary, classesToAdd);
        artistSummary.getClassesToAdd().addAll(classesToAdd);          
        ContainerTag div = addImageTile(artistSummary, href, albumArtist, artistSummary.getAlbumArtistImageUrl(), artistSummary.getAlbumArtistDimensions());
        div.withClasses(artistSummary.getClassesToAdd().toArray(new String[1]));
        // The filecount attribute carries the number of files behind the tile.
        div.attr("filecount", artistSummary.getFilesCount().size());
        return div;
    }

    @Override
    protected void addCoverartBadges(SongGroupSummary fs, List<String> classesToAdd)
    {
        // Compares the cover art count with the file count. It adds "albumimage" only when the
        // counts are equal: 12 of 12 gives "albumimage", 11 of 12 gives "noalbumimage", and an
        // empty summary with 0 of 0 also gives "albumimage".
        if(fs.getCoverartCount() ==  fs.getFilesCount().size())
        {
            classesToAdd.add("albumimage");
        }
        else
        {
            classesToAdd.add("noalbumimage");
        }
    }


    /**
     * Add filter summary and provide filter options for albums within an artist
     */
    protected ContainerTag addAlbumFilters()
    {
        // Filter row for an artist's album page. Every control runs the album page filter
        // function, and the call order sets the order of the controls on screen.
        ContainerTag filters = makeFormInlineDiv();
        addAlbumArtworkForAlbumPageFilter(filters);
        AlbumMatchFilter.addFilter(filters, "browseByArtistAlbumAlbumPageFilter();");
        MusicBrainzAlbumMatchFilter.addFilter(filters, "browseByArtistAlbumAlbumPageFilter();");
        DiscogsAlbumMatchFilter.addFilter(filters, "browseByArtistAlbumAlbumPageFilter();");
        BandcampAlbumMatchFilter.addFilter(filters, "browseByArtistAlbumAlbumPageFilter();");
        UpdatedMatchFilter.addFilter(filters, "browseByArtistAlbumAlbumPageFilter();");
        return filters;
    }

    /**
     * Add filter summary that provide filter options for artists
     */
    protected ContainerTag addArtistFilters()
    {
        // The artist page puts an artist artwork control first; the remaining controls match the
        // album page set but are wired to the artist page function.
        ContainerTag filters = makeFormInlineDiv();
        addArtistArtworkForArtistPageFilter(filters);
        addAlbumArtworkForArtistPageFilter(filters);
        AlbumMatchFilter.addFilter(filters, "browseByArtistAlbumArtistPageFilter();");
        MusicBrainzAlbumMatchFilter.addFilter(filters, "browseByArtistAlbumArtistPageFilter();");
        DiscogsAlbumMatchFilter.addFilter(filters, "browseByArtistAlbumArtistPageFilter();");
        BandcampAlbumMatchFilter.addFilter(filters, "browseByArtistAlbumArtistPageFilter();");
        UpdatedMatchFilter.addFilter(filters, "browseByArtistAlbumArtistPageFilter();");
        return filters;
    }

    protected ContainerTag addArtistTextFilters()
    {
        return addArtistTextFilters(false);
    }

    protected ContainerTag addArtistTextFilters(boolean splitPage)
    {
        ContainerTag textFilters = makeFormInlineDiv();
        // A split range page labels the search button as searching this page only.
        textFilters.with(addSearch("browseByArtistAlbumArtistPageFilter();", splitPage ? InfoMessage.MSG_SEARCH_THIS_PAGE.getMsg() : TextLabel.SEARCHBUTTON.getMsg()));
        textFilters.with(addShowLabelsFilter());
        return textFilters;
    }

    protected ContainerTag addArtistAlbumTextFilters()
    {
        return addArtistAlbumTextFilters(false);
    }

    protected ContainerTag addArtistAlbumTextFilters(boolean splitPage)
    {
        ContainerTag textFilters = makeFormInlineDiv();
        textFilters.with(addSearch("browseByArtistAlbumAlbumPageFilter();", splitPage ? InfoMessage.MSG_SEARCH_THIS_PAGE.getMsg() : TextLabel.SEARCHBUTTON.getMsg()));
        textFilters.with(addShowLabelsFilter());
        return textFilters;
    }

    protected ContainerTag addArtistAlbumFilterPanel()
    {
        return addArtistAlbumFilterPanel(false);
    }

    protected ContainerTag addArtistAlbumFilterPanel(boolean splitPage)
    {
        // A card holding the text filters above the album filter controls.
        return BSCard.getCard(BSCard.getCardBody(addArtistAlbumTextFilters(splitPage), addAlbumFilters()));
    }    
    
    protected ContainerTag addArtistFilterPanel()
    {
        return addArtistFilterPanel(false);
    }

    protected ContainerTag addArtistFilterPanel(boolean splitPage)
    {
        // A card holding the text filters above the artist filter controls.
        return BSCard.getCard(BSCard.getCardBody(addArtistTextFilters(splitPage), addArtistFilters()));
    }
    
    /**
     * Folds one album's state for one source into the artist's class list. A matched artist
     * becomes split on a split album, and partial on a partial or unmatched album. An unmatched
     * artist becomes split on a split album, and partial on a partial or matched album. An artist
     * that is already split or partial keeps that class, so album order matters: albums in the
     * order match, no match, split end as partial, while a split first album stays split.
     */
    private void calcClassForArtistBasedOnAlbums(SongGroupSummary artistSummary, SongGroupSummary albumSummary,
                                                 String matchClass, String splitClass, String partialClass, String nomatchClass)
    {
        if(artistSummary.getClassesToAdd().contains(matchClass))
        {
            if(albumSummary.getClassesToAdd().contains(splitClass))
            {
                artistSummary.getClassesToAdd().remove(matchClass);
                artistSummary.getClassesToAdd().add(splitClass);
            }
            else if(albumSummary.getClassesToAdd().contains(partialClass))
            {
                artistSummary.getClassesToAdd().remove(matchClass);
                artistSummary.getClassesToAdd().add(partialClass);
            }
            else if(albumSummary.getClassesToAdd().contains(nomatchClass))
            {
                artistSummary.getClassesToAdd().remove(matchClass);
                artistSummary.getClassesToAdd().add(partialClass);
            }
        }
        else if(artistSummary.getClassesToAdd().contains(nomatchClass))
        {
            if(albumSummary.getClassesToAdd().contains(splitClass))
            {
                artistSummary.getClassesToAdd().remove(nomatchClass);
                artistSummary.getClassesToAdd().add(splitClass);
            }
            else if(albumSummary.getClassesToAdd().contains(partialClass))
            {
                artistSummary.getClassesToAdd().remove(nomatchClass);
                artistSummary.getClassesToAdd().add(partialClass);
            }
            else if(albumSummary.getClassesToAdd().contains(matchClass))
            {
                artistSummary.getClassesToAdd().remove(nomatchClass);
                artistSummary.getClassesToAdd().add(partialClass);
            }
        }
    }
        
    private void calcMusicBrainzClassForArtistBasedOnAlbums(SongGroupSummary artistSummary, SongGroupSummary albumSummary)
    {
        // The fold only sees these names through contains, so they must be the exact class names
        // that album summaries carry for each source.
        calcClassForArtistBasedOnAlbums(artistSummary, albumSummary, "musicbrainz_match", "musicbrainz_split_match", "musicbrainz_partial_match", "no_musicbrainz_match");
     }

    private void calcDiscogsClassForArtistBasedOnAlbums(SongGroupSummary artistSummary, SongGroupSummary albumSummary)
    {
        calcClassForArtistBasedOnAlbums(artistSummary, albumSummary, "discogs_match", "discogs_split_match", "discogs_partial_match", "no_discogs_match");
    }

    private void calcBandcampClassForArtistBasedOnAlbums(SongGroupSummary artistSummary, SongGroupSummary albumSummary)
    {
        calcClassForArtistBasedOnAlbums(artistSummary, albumSummary, "bandcamp_match", "bandcamp_split_match", "bandcamp_partial_match", "no_bandcamp_match");
    }

    private void calcAlbumClassForArtistBasedOnAlbums(SongGroupSummary artistSummary, SongGroupSummary albumSummary)
    {
        calcClassForArtistBasedOnAlbums(artistSummary, albumSummary, "album_match", "album_split_match", "album_partial_match", "no_album_match");
    }

    /**
     * The image state only moves one way. An artist marked "image" turns to "noimage" once any
     * later album has "noimage", and nothing turns it back.
     */
    private void calcCoverArtClassForArtistBasedOnAlbums(SongGroupSummary artistSummary, SongGroupSummary albumSummary) {
        if(artistSummary.getClassesToAdd().contains("image"))
        {
            if(albumSummary.getClassesToAdd().contains("noimage"))
            {
                artistSummary.getClassesToAdd().remove("image");
                artistSummary.getClassesToAdd().add("noimage");
            }
        }            
    }

    /**
     * Calculate artist class based on album classes
     *
     * @param artistSummary
     * @param albumSummary
     */
    private void calcArtistClassesBasedOnAlbumClasses(SongGroupSummary artistSummary, SongGroupSummary albumSummary)
    {
        // Counts are added for every album, including the first. Classes work differently: they
        // are copied from the first album and merged for each later one.
        artistSummary.totalFilesCount(albumSummary.getFilesCount());
        artistSummary.setFilesModifiedCount(artistSummary.getFilesModifiedCount() + albumSummary.getFilesModifiedCount());
        artistSummary.totalMbReleases(albumSummary.getMbRelease());
        artistSummary.totalDiscogsReleases(albumSummary.getDiscogsRelease());
        artistSummary.totalBandcampReleases(albumSummary.getBandcampRelease());
        artistSummary.setCoverartCount(artistSummary.getCoverartCount()+albumSummary.getCoverartCount());
        // A null class list marks the first album. It is copied into a new list so the merges
        // below change the artist's list and not the album's.
        if(artistSummary.getClassesToAdd()==null)
        {
            artistSummary.setClassesToAdd(new ArrayList<>(albumSummary.getClassesToAdd()));
        }
        else
        {
            calcMusicBrainzClassForArtistBasedOnAlbums(artistSummary, albumSummary);
            calcDiscogsClassForArtistBasedOnAlbums(artistSummary, albumSummary);
            calcBandcampClassForArtistBasedOnAlbums(artistSummary, albumSummary);
            calcAlbumClassForArtistBasedOnAlbums(artistSummary, albumSummary);
            calcCoverArtClassForArtistBasedOnAlbums(artistSummary, albumSummary);
        }

    }

    /**
     * Create grid style html page(s) for the albums of an album artist, and return the summary for the artist
     *
     */
    private SongGroupSummary createArtistsAlbumsHtmlPage(int counter, String albumArtist)
    {
        SongGroupSummary artistSummary = new SongGroupSummary();
        // Albums are sorted by the same rule as the artists, with "UnknownAlbum" last.
        List<String> albums = getOrderedItems(artistAlbumSummary.row(albumArtist).keySet(), "UnknownAlbum");
        for (String album : albums)
        {
            // Add album
            SongGroupSummary albumSummary = artistAlbumSummary.get(albumArtist, album);
            addAlbumTile(albumSummary, album);
            // The artist image comes from the first album, in sorted order, that has one. Its
            // dimensions are taken at the same time so the URL and size stay paired.
            if(artistSummary.getAlbumArtistImageUrl()==null
                    && albumSummary.getAlbumArtistImageUrl()!=null)
            {
                artistSummary.setAlbumArtistImageUrl(albumSummary.getAlbumArtistImageUrl());
                artistSummary.setAlbumArtistDimensions(albumSummary.getAlbumArtistDimensions());
            }
            // This must follow addAlbumTile, because the merge reads the album classes that call
            // has just set.
            calcArtistClassesBasedOnAlbumClasses(artistSummary, albumSummary);
        }

        // The artist's album page keeps this name whether split or not. When split, it becomes the
        // index, and the letter pages take their names from it.
        String indexFilename = getArtistFilename(counter);
        if (albums.size() <= 1000)
        {
            writeArtistAlbumsPage(indexFilename, counter, albumArtist, albums, null, null);
        }
        else
        {
            Map<String, List<String>> groups = groupItems(albums, "UnknownAlbum");
            for (Map.Entry<String, List<String>> group : groups.entrySet())
            {
                writeArtistAlbumsPage(getGroupFilename(indexFilename, group.getKey()),
                        counter, albumArtist, group.getValue(), groups, group.getKey());
            }
            // The index file count is the artist's combined files count, gathered while folding
            // the albums above.
            writeIndex(indexFilename, createArtistAlbumsBreadCrumbs(albumArtist, counter), albums.size(),
                    artistSummary.getFilesCount().size(), groups, true);
        }
        // The returned summary feeds this artist's tile on the artist list.
        return artistSummary;
    }

    private void writeArtistAlbumsPage(String filename, int counter, String artist, List<String> albums,
                                       Map<String, List<String>> groups, String currentGroup)
    {
        ContainerTag grid = div().withStyle("display:grid;grid-template-columns: repeat(auto-fill, minmax(200px, 1fr));grid-gap: 5px;");
        int fileCount = 0;
        for (String album : albums)
        {
            SongGroupSummary summary = artistAlbumSummary.get(artist, album);
            // The link target comes from the summary, and getItemCaption with true swaps
            // "UnknownAlbum" for its caption. The classes are the ones addAlbumTile stored
            // earlier.
            ContainerTag tile = addImageTile(summary, summary.getHref(), getItemCaption(album, true), summary.getCoverArt(), summary.getCoverArtDimensions());
            tile.withClasses(summary.getClassesToAdd().toArray(new String[0]));
            tile.attr("filecount", summary.getFilesCount().size());
            grid.with(tile);
            // Only the albums on this page are counted, so a split page shows the file count for
            // its own range.
            fileCount += summary.getFilesCount().size();
        }

        ContainerTag breadcrumbs = createArtistAlbumsBreadCrumbs(artist, counter, currentGroup == null ? null : getGroupLabel(currentGroup, true));
        ContainerTag body = BSCard.getCardBody(breadcrumbs);
        String heading = InfoMessage.MSG_BROWSE_BY_ARTIST_ALBUM.getMsg();
        if (groups != null)
        {
            String label = getGroupLabel(currentGroup, true);
            heading += " — " + label;
            // Range links are built from the artist's filename, matching the letter pages written
            // in createArtistsAlbumsHtmlPage.
            body.with(createLetterNavigation(getArtistFilename(counter), groups, currentGroup, true));
        }
        body.with(
            addArtistAlbumFilterPanel(groups != null),
            // Adds a gap
            div().withClasses(BSMargin.margin("b", 4)),
            createItemCountSummary(albums.size(), fileCount, "file_count_summary_top", false),
            grid,
            createItemCountSummary(albums.size(), fileCount, "file_count_summary_bottom", false)
        );
        submitPage(filename, div(
                BSAlert.getInfoAlert(InfoMessage.MSG_BROWSE_BY_ARTIST_ALBUM.getMsg(InfoMessage.MSG_UNKNOWN_ALBUM.getMsg())),
                BSCard.getCard(
                        BSCard.getCardHeader(h3(heading)), body
                )));
    }

    /**
     * Landing page for a split list. It explains that the list was split at 1000 items, shows
     * plain totals without live counters, and links every range because no current group is
     * passed. albumPage chooses the labels and messages for an artist's albums versus the artist
     * list.
     */
    private void writeIndex(String filename, ContainerTag breadcrumbs, int itemCount, int fileCount,
                            Map<String, List<String>> groups, boolean albumPage)
    {
        String itemLabel = albumPage ? ID3TAGNAME_PLURAL_C7.getMsg() : ID3TAGNAME_PLURAL_C6.getMsg();
        InfoMessage tooltip = albumPage ? InfoMessage.MSG_BROWSE_BY_ARTIST_ALBUM : InfoMessage.MSG_BY_ARTIST_TOOLTIP;
        String unknownCaption = albumPage ? InfoMessage.MSG_UNKNOWN_ALBUM.getMsg() : InfoMessage.MSG_UNKNOWN_ARTIST.getMsg();
        submitPage(filename, div(
                BSAlert.getInfoAlert(tooltip.getMsg(unknownCaption)),
                BSCard.getCard(
                        BSCard.getCardHeader(h3(InfoMessage.MSG_BROWSE_BY_ARTIST_ALBUM.getMsg())),
                        BSCard.getCardBody(
                                breadcrumbs,
                                BSAlert.getInfoAlert(String.format(InfoMessage.MSG_SPLIT_PAGES_BECAUSE_HIT_LIMIT.getMsg(), itemLabel, 1000)),
                                createItemCountSummary(itemCount, fileCount, "file_count_summary_top", !albumPage, false),
                                createLetterNavigation(filename, groups, null, albumPage),
                                createItemCountSummary(itemCount, fileCount, "file_count_summary_bottom", !albumPage, false)
                )
        )));
    }

    /**
     * TreeSet orders by String.compareTo, so uppercase sorts before lowercase. The unknown key is
     * taken out and appended only if it was present: {"b", "A", "UnknownArtist"} gives ["A", "b",
     * "UnknownArtist"].
     */
    private List<String> getOrderedItems(Set<String> items, String unknown)
    {
        Set<String> sorted = new TreeSet<>(items);
        sorted.remove(unknown);
        List<String> ordered = new ArrayList<>(sorted);
        if (items.contains(unknown))
        {
            ordered.add(unknown);
        }
        return ordered;
    }

    /**
     * Buckets are created in display order: digits, A to Z, other, unknown. The LinkedHashMap
     * keeps that order through the removal of empty buckets and through packing.
     */
    private Map<String, List<String>> groupItems(List<String> items, String unknown)
    {
        Map<String, List<String>> buckets = new LinkedHashMap<>();
        buckets.put(DIGITS_GROUP, new ArrayList<>());
        for (char letter = 'A'; letter <= 'Z'; letter++)
        {
            buckets.put(String.valueOf(letter), new ArrayList<>());
        }
        buckets.put(OTHER_GROUP, new ArrayList<>());
        buckets.put(UNKNOWN_GROUP, new ArrayList<>());

        for (String item : items)
        {
            // getItemGroup only returns keys created above, so get never returns null here.
            buckets.get(getItemGroup(item, unknown)).add(item);
        }
        buckets.entrySet().removeIf(entry -> entry.getValue().isEmpty());
        return packGroups(buckets);
    }

    /**
     * Greedily joins neighbouring buckets while a page stays at 1000 items or fewer. With A=600,
     * B=300 and C=200, A and B make "A_B" with 900; adding C would reach 1100, so "A_B" is stored
     * and C starts a new page "C". A bucket is always added to an empty page, so a single bucket
     * of 1200 becomes one page of 1200.
     */
    private Map<String, List<String>> packGroups(Map<String, List<String>> buckets)
    {
        Map<String, List<String>> pages = new LinkedHashMap<>();
        List<String> keys = new ArrayList<>();
        List<String> items = new ArrayList<>();
        for (Map.Entry<String, List<String>> bucket : buckets.entrySet())
        {
            // The keys check stops the first bucket, or one larger than 1000, from flushing an
            // empty page.
            if (!keys.isEmpty() && items.size() + bucket.getValue().size() > 1000)
            {
                pages.put(String.join("_", keys), items);
                keys = new ArrayList<>();
                items = new ArrayList<>();
            }
            keys.add(bucket.getKey());
            items.addAll(bucket.getValue());
        }
        // Stores the last page, which the loop never flushes.
        if (!keys.isEmpty())
        {
            pages.put(String.join("_", keys), items);
        }
        return pages;
    }

    /**
     * The unknown key gets its own bucket. Otherwise the first character after trimming and NFD
     * decomposition decides: "émile" decomposes to 'e' plus an accent and files under "E", digits
     * go to "digits", and empty names or any other first character go to "other".
     */
    private String getItemGroup(String item, String unknown)
    {
        if (unknown.equals(item))
        {
            return UNKNOWN_GROUP;
        }
        String normalized = Normalizer.normalize(item.trim(), Normalizer.Form.NFD);
        if (!normalized.isEmpty())
        {
            char initial = Character.toUpperCase(normalized.charAt(0));
            if (initial >= 'A' && initial <= 'Z')
            {
                return String.valueOf(initial);
            }
            if (initial >= '0' && initial <= '9')
            {
                return DIGITS_GROUP;
            }
        }
        return OTHER_GROUP;
    }

    private String getItemCaption(String item, boolean albumPage)
    {
        if ((albumPage ? "UnknownAlbum" : "UnknownArtist").equals(item))
        {
            return (albumPage ? InfoMessage.MSG_UNKNOWN_ALBUM : InfoMessage.MSG_UNKNOWN_ARTIST).getMsg();
        }
        return item;
    }

    /**
     * Label for a single bucket: "0–9" with an en dash for digits, "#" for other, the localized
     * unknown caption, or the letter itself.
     */
    private String getBucketLabel(String group, boolean albumPage)
    {
        if (DIGITS_GROUP.equals(group))
        {
            return "0"+'\u2013'+"9";
        }
        if (OTHER_GROUP.equals(group))
        {
            return "#";
        }
        if (UNKNOWN_GROUP.equals(group))
        {
            return getItemCaption(albumPage ? "UnknownAlbum" : "UnknownArtist", albumPage);
        }
        return group;
    }

    /**
     * Turns a page key into a readable label. Runs of letter buckets collapse into a range, other
     * buckets use getBucketLabel, and the parts join with ", ". "digits_A_B_C" gives "0–9, A–C",
     * and because empty buckets were dropped, "A_C" also gives "A–C".
     */
    private String getGroupLabel(String group, boolean albumPage)
    {
        List<String> labels = new ArrayList<>();
        String firstLetter = null;
        String lastLetter = null;
        for (String bucket : group.split("_"))
        {
            if (bucket.length() == 1 && bucket.charAt(0) >= 'A' && bucket.charAt(0) <= 'Z')
            {
                if (firstLetter == null)
                {
                    firstLetter = bucket;
                }
                lastLetter = bucket;
            }
            else
            {
                // A non-letter bucket closes the open letter run before its own label is added.
                if (firstLetter != null)
                {
                    labels.add(firstLetter.equals(lastLetter) ? firstLetter : firstLetter+'\u2013'+lastLetter);
                    firstLetter = null;
                }
                labels.add(getBucketLabel(bucket, albumPage));
            }
        }
        // Closes a letter run that reaches the end of the key.
        if (firstLetter != null)
        {
            labels.add(firstLetter.equals(lastLetter) ? firstLetter : firstLetter+'\u2013'+lastLetter);
        }
        return String.join(", ", labels);
    }

    private String getRootFilename()
    {
        // Root page name; submitPage compares against it to decide whether a page gets the report
        // page start.
        return reportBase+"_byartistalbum.html";
    }

    private String getArtistFilename(int counter)
    {
        return reportBase+"_byartistalbum"+formatCounter(counter)+".html";
    }

    /**
     * The name must end with ".html". With "r_byartistalbum.html" and group "A_B" this gives
     * "r_byartistalbum_letter_A_B.html".
     */
    private String getGroupFilename(String indexFilename, String group)
    {
        return indexFilename.substring(0, indexFilename.length()-".html".length())+"_letter_"+group+".html";
    }

    /**
     * Sums the file counts of the listed artists. Every listed artist needs a summary, or get
     * returns null and the call on it throws NullPointerException.
     */
    private int getSummaryFileCount(List<String> artists, Map<String, SongGroupSummary> summaries)
    {
        int count = 0;
        for (String artist : artists)
        {
            count += summaries.get(artist).getFilesCount().size();
        }
        return count;
    }

    /**
     * One button per page, showing its label and item count, for example "A–C (850)". The current
     * page is a non-link span marked aria-current; the others link to files named from
     * indexFilename.
     */
    private ContainerTag createLetterNavigation(String indexFilename, Map<String, List<String>> groups, String currentGroup, boolean albumPage)
    {
        ContainerTag navigation = div().withStyle("display:flex;flex-wrap:wrap;gap:8px;margin-bottom:16px;");
        for (Map.Entry<String, List<String>> group : groups.entrySet())
        {
            String label = getGroupLabel(group.getKey(), albumPage)+" ("+group.getValue().size()+")";
            if (group.getKey().equals(currentGroup))
            {
                navigation.with(span(label).withClasses("btn", "btn-primary").attr("aria-current", "page"));
            }
            else
            {
                navigation.with(a(label).withHref(getGroupFilename(indexFilename, group.getKey())).withClasses("btn", "btn-outline-primary"));
            }
        }
        return navigation;
    }

    /**
     * Every page except the root gets the report page start, built with the title, the menu and
     * the "checkFilter();" call, and every page ends with the shared script tag. Files go into a
     * folder named after reportBase inside the platform report folder.
     */
    private void submitPage(String filename, ContainerTag card)
    {
        StringBuilder sb = new StringBuilder();
        if (!filename.equals(getRootFilename()))
        {
            sb.append(BootstrapReports.getReportPageStart(isPreview, reportTitle+" "+currentReportId, menuItems, "checkFilter();"));
        }
        sb.append(Html.rendern(card));
        sb.append(Html.rendern(javascript));

        File file = new File(Platform.getPlatformReportFolder()+File.separator+reportBase, filename);
        ReportWriter.getInstanceOf().submit(file, sb.toString());
    }

    private ContainerTag createItemCountSummary(int itemCount, int fileCount, String id, boolean artistPage)
    {
        // The default shows live counters next to the totals.
        return createItemCountSummary(itemCount, fileCount, id, artistPage, true);
    }

    /**
     * With showVisible false, only the plain totals are printed. Otherwise the message gets the
     * totals plus two spans that start at the same totals and are tagged with the item or file
     * count class, and rawHtml keeps the span markup unescaped.
     */
    private ContainerTag createItemCountSummary(int itemCount, int fileCount, String id, boolean artistPage, boolean showVisible)
    {
        if (!showVisible)
        {
            InfoMessage totalMessage = artistPage ? InfoMessage.MSG_ARTIST_AND_FILE_COUNT : InfoMessage.MSG_ALBUM_AND_FILE_COUNT;
            return p(b(String.format(totalMessage.getMsg(), itemCount, fileCount))).withId(id);
        }

        InfoMessage message = artistPage ? InfoMessage.MSG_ARTIST_AND_FILE_COUNT_WITH_FILTER : InfoMessage.MSG_ALBUM_AND_FILE_COUNT_WITH_FILTER;
        String countClass = artistPage ? "visible-artist-count" : "visible-album-count";
        return p(b(
                rawHtml(String.format(message.getMsg(),
                        itemCount, fileCount,
                        Html.rendern(span(Integer.toString(itemCount)).withClass(countClass)),
                        Html.rendern(span(Integer.toString(fileCount)).withClass("visible-file-count")))
                )
        )).withId(id);
    }

    /**
     * @return javascript that will filter the report view
     */
    private Tag getJavascript()
    {
        // The script path is relative, one level up from the report subfolder that submitPage
        // writes pages into.
        return script().withSrc("../style/browsebyartistalbum.js").withType(HtmlMimeType.MIMETYPE_JAVASCRIPT);
    }
}
