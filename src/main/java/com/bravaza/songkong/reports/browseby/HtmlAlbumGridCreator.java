/*
 * Builds the static browse-by-album HTML report pages from a table whose column keys are album
 * names and whose cells are SongGroupSummary objects, with one tile per cell. The constructor
 * stores its inputs and at once runs createAlbumsHtmlPage. That method sorts the album names and
 * moves "UnknownAlbum" to the end. If the table holds at most 1000 cells it writes one page;
 * otherwise it buckets albums by initial, packs the buckets into pages and adds an index page.
 * Each page is assembled from j2html tags and handed to ReportWriter by submitPage, while one
 * ReportProgressCalc is advanced per tile and once at the end.
 */
package com.bravaza.songkong.reports.browseby;

import com.google.common.collect.Table;
import com.bravaza.songkong.reports.BootstrapReports;
import com.bravaza.songkong.reports.filters.AlbumMatchFilter;
import com.bravaza.songkong.reports.filters.BandcampAlbumMatchFilter;
import com.bravaza.songkong.reports.filters.CoverArtFilter;
import com.bravaza.songkong.reports.filters.DiscogsAlbumMatchFilter;
import com.bravaza.songkong.reports.filters.MusicBrainzAlbumMatchFilter;
import com.bravaza.songkong.reports.filters.UpdatedMatchFilter;
import com.bravaza.songkong.reports.utils.ReportProgressCalc;
import com.bravaza.songkong.server.bootstrap.BSForm;
import com.bravaza.songkong.server.bootstrap.BSMargin;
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

import static com.bravaza.songkong.server.bootstrap.BSAlert.getInfoAlert;
import static com.bravaza.songkong.server.bootstrap.BSBreadcrumb.bsBreadcrumb;
import static com.bravaza.songkong.server.bootstrap.BSBreadcrumb.bsBreadcrumbItem;
import static com.bravaza.songkong.server.bootstrap.BSButton.bsButton;
import static com.bravaza.songkong.server.bootstrap.BSButton.bsButtonPrimary;
import static com.bravaza.songkong.server.bootstrap.BSCard.getCard;
import static com.bravaza.songkong.server.bootstrap.BSCard.getCardBody;
import static com.bravaza.songkong.server.bootstrap.BSCard.getCardHeader;
import static com.bravaza.songkong.server.bootstrap.BSForm.BS_FORM_LABEL;
import static com.bravaza.songkong.server.bootstrap.BSForm.BS_FORM_SELECT;
import static com.bravaza.songkong.server.bootstrap.BSGrid.COL_AUTO_XSMALL;
import static com.bravaza.songkong.text.InfoMessage.MSG_ALBUM_AND_FILE_COUNT;
import static com.bravaza.songkong.text.InfoMessage.MSG_ALBUM_AND_FILE_COUNT_WITH_FILTER;
import static com.bravaza.songkong.text.InfoMessage.MSG_BROWSE_BY_ALBUM;
import static com.bravaza.songkong.text.InfoMessage.MSG_BY_ALBUM_TOOLTIP;
import static com.bravaza.songkong.text.InfoMessage.MSG_SEARCH_THIS_PAGE;
import static com.bravaza.songkong.text.InfoMessage.MSG_SPLIT_PAGES_BECAUSE_HIT_LIMIT;
import static com.bravaza.songkong.text.InfoMessage.MSG_UNKNOWN_ALBUM;
import static com.bravaza.songkong.text.TextLabel.ID3TAGNAME_PLURAL_C7;
import static com.bravaza.songkong.text.TextLabel.SEARCHBUTTON;
import static com.bravaza.songkong.util.Html.rendern;
import static j2html.TagCreator.a;
import static j2html.TagCreator.b;
import static j2html.TagCreator.div;
import static j2html.TagCreator.h3;
import static j2html.TagCreator.label;
import static j2html.TagCreator.li;
import static j2html.TagCreator.nav;
import static j2html.TagCreator.ol;
import static j2html.TagCreator.option;
import static j2html.TagCreator.p;
import static j2html.TagCreator.rawHtml;
import static j2html.TagCreator.script;
import static j2html.TagCreator.select;
import static j2html.TagCreator.span;

/**
 * Create Album Grid HTML Files
 *
 *
 */
public class HtmlAlbumGridCreator extends AbstractGridCreator
{
   /** Stub of the report filenames */
    private String reportBase;
    private String reportTitle;
    private boolean isPreview;
    private ContainerTag menuItems;
    private int currentReportId;

    private int maxProgress;

    /**
     * Each album column's size is the number of tiles for that album, and size() of the whole
     * table is the total tile count that drives the 1000 threshold.
     */
    private Table<String, String, SongGroupSummary> artistAlbumSummary;

    /**
     * Initialised at declaration, so it is already set when the constructor body calls
     * createAlbumsHtmlPage.
     */
    private Tag javascript = getJavascript();

    /**
     * Bucket keys for albums starting with a digit, another character, or the unknown album; like
     * single letters they contain no "_", so page keys joined with "_" can be split back into
     * buckets.
     */
    private static final String DIGITS_GROUP = "digits";
    private static final String OTHER_GROUP = "other";
    private static final String UNKNOWN_GROUP = "unknown";
    
    /**
     * Create Grid View for Browse By Artist Album Tag name
     *
     * @param reportBase           stub of filename
     * @param reportTitle          the reports tab name
     * @param menuItems            menu items for the tab
     * @param currentReportId      used by reports tab to identify which report is active
     * @param maxProgress          progress allotted to creating the grid
     * @param artistAlbumSummary   summaries keyed by artist and album
     */
    public HtmlAlbumGridCreator(String reportBase,
                                String reportTitle,
                                boolean isPreview,
                                ContainerTag menuItems,
                                int currentReportId,
                                int maxProgress,
                                Table<String,String,SongGroupSummary> artistAlbumSummary)
    {
        this.reportBase         = reportBase;
        this.reportTitle        = reportTitle;
        this.isPreview          = isPreview;
        this.menuItems          = menuItems;
        this.currentReportId    = currentReportId;
        this.maxProgress        = maxProgress;
        this.artistAlbumSummary = artistAlbumSummary;

        // All page building happens here, so every field above must be assigned before this call
        // because the page methods read them.
        createAlbumsHtmlPage();
    }

    /**
     * Create BreadCrumbs
     *
     */
    private ContainerTag createRootBreadCrumbs(String currentGroup)
    {
        ContainerTag bc = nav().attr("aria-label", bsBreadcrumb());
        ContainerTag ol = ol().withClass(bsBreadcrumb());
        bc.with(ol);
        // This root link targets the same name as getRootFilename, which is the single page or, in
        // split mode, the index page.
        ol.with(li(a(TextLabel.ID3TAGNAME_PLURAL_C7.getMsg()).withHref(reportBase + "_byalbum.html")).withClass(bsBreadcrumbItem()));
        // Null is passed for the single page and the index, so those show only the root crumb;
        // split pages add their coalesced group label as the current item.
        if(currentGroup!=null)
        {
            ol.with(li(getGroupLabel(currentGroup)).withClass(bsBreadcrumbItem()).attr("aria-current", "page"));
        }
        return bc;
    }

    /**
     * Filters for cover art
     *
     */
    protected void addCoverArtFilter(ContainerTag filters)
    {
        // The "no filter" option is preselected, and every select routes its change to the same
        // browseByAlbumFilter() call so one client function applies all filters together.
        filters.with(div(
                        label(TextLabel.FILTER_COVERART_TITLE.getMsg()).attr(Html.FOR, "selectCoverArtFilter").withId("selectCoverArtFilterLabel").withClass(BS_FORM_LABEL),
                        select(
                                option(CoverArtFilter.NO_FILTER.getLabel().getMsg()).withValue(CoverArtFilter.NO_FILTER.getIndex()).attr(Html.SELECTED,Html.SELECTED),
                                option(CoverArtFilter.WITHOUT_COVERART.getLabel().getMsg()).withValue(CoverArtFilter.WITHOUT_COVERART.getIndex()),
                                option(CoverArtFilter.WITH_COVERART.getLabel().getMsg()).withValue(CoverArtFilter.WITH_COVERART.getIndex()))
                                .withId("selectCoverArtFilter").withClasses(BS_FORM_SELECT)
                                .attr("aria-labelledby", "selectCoverArtFilterLabel")
                                .attr(Html.ONCHANGE, String.format("browseByAlbumFilter();", "selectAlbumMatchFilter"))).withClasses(COL_AUTO_XSMALL));
    }

    /**
     * Filters for click and callbacks
     *
     */
    protected ContainerTag addFilters()
    {
        ContainerTag filters = BSForm.makeFormInlineDiv();

        addCoverArtFilter(filters);
        // Each match filter adds its own control and is wired to the same callback as the cover
        // art select.
        AlbumMatchFilter.addFilter(filters,"browseByAlbumFilter();");
        MusicBrainzAlbumMatchFilter.addFilter(filters,"browseByAlbumFilter();");
        DiscogsAlbumMatchFilter.addFilter(filters,"browseByAlbumFilter();");
        BandcampAlbumMatchFilter.addFilter(filters,"browseByAlbumFilter();");
        UpdatedMatchFilter.addFilter(filters,"browseByAlbumFilter();");
        return filters;
    }

    /**
     * Filters for text
     *
     */
    protected ContainerTag addTextFilters()
    {
        ContainerTag textFilters = BSForm.makeFormInlineDiv();

        // Above 1000 cells the albums are split across pages, so the search label changes to say
        // it only covers the current page.
        String searchLabel = artistAlbumSummary.size() > 1000 ? MSG_SEARCH_THIS_PAGE.getMsg() : SEARCHBUTTON.getMsg();
        textFilters.with(addSearch("browseByAlbumFilter();", searchLabel));

        textFilters.with(addShowLabelsFilter());
        
        return textFilters;
    }

    /**
     * Filter Panel
     *
     */
    protected ContainerTag addFilterPanel()
    {
        // Text filters come first in the card body, followed by the dropdown filters.
        return getCard(getCardBody(addTextFilters(), addFilters()));
    }

    /**
     * Create the Albums Page(s)
     *
     * This is the main method which creates the file(s) and it calls all other relevant methods
     */
    private void createAlbumsHtmlPage()
    {
        // The TreeSet removes duplicates and sorts names in natural String order, which is
        // case-sensitive, so "Zebra" sorts before "abba".
        Set<String> uniqueAlbums = new TreeSet<>(artistAlbumSummary.columnKeySet());

        // "UnknownAlbum" is taken out of the sort and appended afterwards, but only if that column
        // exists, so it is always the last album.
        uniqueAlbums.remove("UnknownAlbum");
        List<String> albums = new ArrayList<>(uniqueAlbums);
        if (artistAlbumSummary.containsColumn("UnknownAlbum"))
        {
            albums.add("UnknownAlbum");
        }

        ReportProgressCalc rpc = new ReportProgressCalc();
        // The total is the cell count, which matches the one incProgress call per tile in
        // writeAlbumPage.
        rpc.init(artistAlbumSummary.size(), maxProgress, "AlbumGrid");

        if(artistAlbumSummary.size() <= 1000)
        {
            writeAlbumPage(getRootFilename(), albums, null, null, rpc);
        }
        else
        {
            // LinkedHashMap keeps the insertion order digits, A–Z, other, unknown, and that order
            // drives both page packing and the navigation buttons.
            Map<String, List<String>> groups = new LinkedHashMap<>();
            groups.put(DIGITS_GROUP, new ArrayList<>());
            for(char letter = 'A'; letter <= 'Z'; letter++)
            {
                groups.put(String.valueOf(letter), new ArrayList<>());
            }
            groups.put(OTHER_GROUP, new ArrayList<>());
            groups.put(UNKNOWN_GROUP, new ArrayList<>());
            
            for(String album : albums)
            {
                // getAlbumGroup only returns keys created above, so get never yields null here.
                groups.get(getAlbumGroup(album)).add(album);
            }
            // Empty buckets are dropped before packing so that no empty page or navigation button
            // is produced.
            groups.entrySet().removeIf(entry -> entry.getValue().isEmpty());
            groups = packAlbumGroups(groups);
            
            for(Map.Entry<String, List<String>> group : groups.entrySet())
            {
                // In split mode the grid pages use letter filenames, leaving the root filename
                // free for the index written next.
                writeAlbumPage(getGroupFilename(group.getKey()), group.getValue(), groups, group.getKey(), rpc);
            }
            writeAlbumIndex(groups, albums);
        }
        // A final step after all pages are written, on top of the per-tile increments.
        rpc.addProgress();
    }

    /**
     * Greedy packing that walks the buckets in order and adds each one to the current page until
     * adding it would push the tile count past 1000. For example A=600, B=300, C=200 gives "A_B"
     * (900 tiles) and "C" (200). The !pageKeys.isEmpty() check means a bucket that alone exceeds
     * 1000 still becomes its own page instead of an empty flush. Joined keys become both the page
     * key and part of the filename, e.g. reportBase_byalbum_letter_A_B.html.
     */
    private Map<String, List<String>> packAlbumGroups(Map<String, List<String>> buckets)
    {
        Map<String, List<String>> pages = new LinkedHashMap<>();
        List<String> pageKeys = new ArrayList<>();
        List<String> pageAlbums = new ArrayList<>();
        int pageCount = 0;
        for(Map.Entry<String, List<String>> bucket : buckets.entrySet())
        {
            int bucketCount = getTileCount(bucket.getValue());
            if(!pageKeys.isEmpty() && pageCount + bucketCount > 1000)
            {
                pages.put(String.join("_", pageKeys), pageAlbums);
                pageKeys = new ArrayList<>();
                pageAlbums = new ArrayList<>();
                pageCount = 0;
            }
            pageKeys.add(bucket.getKey());
            pageAlbums.addAll(bucket.getValue());
            pageCount += bucketCount;
        }
        // Flushes the last partially filled page, which the loop itself never writes.
        if(!pageKeys.isEmpty())
        {
            pages.put(String.join("_", pageKeys), pageAlbums);
        }
        return pages;
    }

    private String getRootFilename()
    {
        return reportBase + "_byalbum.html";
    }

    private String getGroupFilename(String group)
    {
        return reportBase + "_byalbum_letter_" + group + ".html";
    }

    private String getAlbumGroup(String album)
    {
        if("UnknownAlbum".equals(album))
        {
            return UNKNOWN_GROUP;
        }
        // The name is trimmed and NFD-decomposed so that an accented capital splits into its base
        // letter plus a combining mark, e.g. "Élan" buckets under E. The first character is
        // upper-cased, so "abba" buckets under A.
        String normalized = Normalizer.normalize(album.trim(), Normalizer.Form.NFD);
        if(!normalized.isEmpty())
        {
            char initial = Character.toUpperCase(normalized.charAt(0));
            if(initial >= 'A' && initial <= 'Z')
            {
                return String.valueOf(initial);
            }
            else if(initial >= '0' && initial <= '9')
            {
                return DIGITS_GROUP;
            }
        }
        // Empty or whitespace-only names, and names starting with any character outside A–Z and
        // 0–9, fall into the other bucket.
        return OTHER_GROUP;
    }
    
    /**
     * Turns a single bucket key into display text; plain letters are returned unchanged.
     */
    private String getBucketLabel(String group)
    {
        if(DIGITS_GROUP.equals(group))
        {
            return "0–9";
        }
        else if(OTHER_GROUP.equals(group))
        {
            return "#";
        }
        else if(UNKNOWN_GROUP.equals(group))
        {
            return MSG_UNKNOWN_ALBUM.getMsg();
        }
        return group;
    }

    private String getGroupLabel(String group)
    {
        // Coalesce runs of plain A–Z letters into ranges, keep named buckets (digits, #, Unknown) separate
        List<String> labels = new ArrayList<>();
        String firstLetter = null;
        String lastLetter = null;
        // Example: "digits_A_B_C_other" adds "0–9", gathers A through C, flushes "A–C" when
        // "other" arrives, then adds "#", giving "0–9, A–C, #". Because empty buckets were
        // removed, "A_C" would also show as "A–C".
        for(String bucket : group.split("_"))
        {
            if(bucket.length() == 1 && bucket.charAt(0) >= 'A' && bucket.charAt(0) <= 'Z')
            {
                if(firstLetter == null)
                {
                    firstLetter = bucket;
                }
                lastLetter = bucket;
            }
            else
            {
                if(firstLetter != null)
                {
                    labels.add(firstLetter.equals(lastLetter) ? firstLetter : firstLetter + "–" + lastLetter);
                    firstLetter = null;
                }
                labels.add(getBucketLabel(bucket));
            }
        }
        // A letter run at the end of the key is never flushed inside the loop, so it is closed
        // here.
        if(firstLetter != null)
        {
            labels.add(firstLetter.equals(lastLetter) ? firstLetter : firstLetter + "–" + lastLetter);
        }
        return String.join(", ", labels);
    }
    
    /**
     * Counts cells, meaning artist/album tiles, not distinct album names; this number is shown as
     * the album count.
     */
    private int getTileCount(List<String> albums)
    {
        int count = 0;
        for(String album : albums)
        {
            count += artistAlbumSummary.column(album).size();
        }
        return count;
    }
    
    private int getFileCount(List<String> albums)
    {
        int count = 0;
        for(String album : albums)
        {
            for(SongGroupSummary fs : artistAlbumSummary.column(album).values())
            {
                // Adds the size of each summary's getFilesCount() collection across every tile of
                // the listed albums.
                count += fs.getFilesCount().size();
            }
        }
        return count;
    }
    
    /**
     * One button per page, labelled with its coalesced range and tile count, e.g. "A–C (912)".
     */
    private ContainerTag createLetterNavigation(Map<String, List<String>> groups, String currentGroup)
    {
        ContainerTag navigation = div().withStyle("display:flex;flex-wrap:wrap;gap:8px;margin-bottom:16px;");
        for(Map.Entry<String, List<String>> group : groups.entrySet())
        {
            String label = getGroupLabel(group.getKey()) + " (" + getTileCount(group.getValue()) + ")";
            // The current page is rendered as a non-link span marked aria-current; the index
            // passes null, so every button there is a link.
            if(group.getKey().equals(currentGroup))
            {
                navigation.with(span(label).withClasses(bsButton(), bsButtonPrimary()).attr("aria-current", "page"));
            }
            else
            {
                navigation.with(a(label).withHref(getGroupFilename(group.getKey())).withClasses(bsButton(), bsButtonPrimary()));
            }
        }
        return navigation;
    }

    /**
     * Create File Count summary
     *
     */
    private ContainerTag createAlbumCountSummary(int albumCount, int fileCount, String id, boolean showVisible)
    {
        ContainerTag summary = b(String.format(MSG_ALBUM_AND_FILE_COUNT.getMsg(), albumCount, fileCount));
        // The filtered variant wraps both figures in spans with the visible-album-count and
        // visible-file-count classes, which start at the full totals.
        if (showVisible)
        {
            summary = b(rawHtml(
                        String.format(MSG_ALBUM_AND_FILE_COUNT_WITH_FILTER.getMsg(),
                                    albumCount,
                                    fileCount,
                                    rendern(span(Integer.toString(albumCount)).withClass("visible-album-count")),
                                    rendern(span(Integer.toString(fileCount)).withClass("visible-file-count")))));
        }

        //Create File Count Summary
        return p(summary).withId(id);
    }
    
    /**
     * The index page carries only the breadcrumb, the split notice, the counts and the navigation;
     * it has no grid or filters because the tiles live on the group pages.
     */
    private void writeAlbumIndex(Map<String, List<String>> groups, List<String> albums)
    {
        int fileCount = getFileCount(albums);
        int albumCount = getTileCount(albums);

        // Create HTML Page
        ContainerTag card = div(
                getInfoAlert(MSG_BY_ALBUM_TOOLTIP.getMsg(MSG_UNKNOWN_ALBUM.getMsg())),
                getCard(
                        getCardHeader(h3(MSG_BROWSE_BY_ALBUM.getMsg())),
                        getCardBody(
                                createRootBreadCrumbs(null),
                                getInfoAlert(String.format(MSG_SPLIT_PAGES_BECAUSE_HIT_LIMIT.getMsg(), ID3TAGNAME_PLURAL_C7.getMsg(), 1000)),
                                createAlbumCountSummary(albumCount, fileCount, "file_count_summary_top", false),
                                createLetterNavigation(groups, null),
                                createAlbumCountSummary(albumCount, fileCount, "file_count_summary_bottom", false))));

        submitPage(getRootFilename(), card);
    }
    
    /**
     * Write the Album Grid page for the supplied albums
     *
     * @param filename
     * @param albums
     * @param groups  if page is part of a multi page set, the set of page (keys are used for navigation)
     * @param currentGroup current group (for multi page sets)
     * @param rpc  for progress bar
     */
    private void writeAlbumPage(String filename, List<String> albums, Map<String, List<String>> groups, String currentGroup, ReportProgressCalc rpc)
    {
        // Create Tileset
        ContainerTag grid = div().withStyle("display:grid;grid-template-columns: repeat(auto-fill, minmax(200px, 1fr));grid-gap: 5px;");
        // Each album yields one tile per cell in its column, all sharing the album caption.
        for (String album : albums)
        {
            // Display label for special nulls
            String caption = "UnknownAlbum".equals(album) ? MSG_UNKNOWN_ALBUM.getMsg() : album;

            for (SongGroupSummary fs : artistAlbumSummary.column(album).values())
            {
                grid.with(addAlbumTile(fs, caption));
                // One increment per tile, matching the cell total given to rpc.init.
                rpc.incProgress();
            }
        }

        int fileCount = getFileCount(albums);
        int albumCount = getTileCount(albums);

        // Create HTML Page
        ContainerTag breadcrumbs = createRootBreadCrumbs(currentGroup);
        ContainerTag body = getCardBody(breadcrumbs);
        String heading = MSG_BROWSE_BY_ALBUM.getMsg();
        // A null groups value means single-page mode, so the heading stays plain and no page
        // navigation is added.
        if(groups!=null)
        {
            String label = getGroupLabel(currentGroup);
            heading = heading + " — " + label;
            body.with(createLetterNavigation(groups, currentGroup));
        }
        // Order on the page is filter panel, spacer, top count, tile grid, bottom count; the ids
        // separate the two summaries.
        body.with(
                addFilterPanel(),
                div().withClasses(BSMargin.margin("b", 4)),
                createAlbumCountSummary(albumCount, fileCount, "file_count_summary_top", true),
                grid,
                createAlbumCountSummary(albumCount, fileCount, "file_count_summary_bottom", true));
        ContainerTag card = div(
                getInfoAlert(MSG_BY_ALBUM_TOOLTIP.getMsg(MSG_UNKNOWN_ALBUM.getMsg())),
                getCard(
                        getCardHeader(h3(heading)),
                        body));

        submitPage(filename, card);
    }

    /**
     * Create and submit the full HTML page
     *
     * @param filename
     * @param card
     */
    private void submitPage(String filename, ContainerTag card)
    {
        // Pages go into a folder named after reportBase inside the platform report folder.
        File file = new File(Platform.getPlatformReportFolder()+ File.separator + reportBase,filename);
        StringBuilder sb = new StringBuilder();
        // Only non-root pages are prefixed with the report page start, which sets the
        // checkFilter() callback. The root file, whether the single page or the index, gets no
        // prefix.
        if(!filename.equals(getRootFilename()))
        {
            sb.append(BootstrapReports.getReportPageStart(isPreview, reportTitle + " " + currentReportId, menuItems, "checkFilter();"));
        }
        sb.append(rendern(card));
        // The same script tag is appended after the card on every page.
        sb.append(rendern(javascript));
        ReportWriter.getInstanceOf().submit(file, sb.toString());
    }

    /**
     * Add an Album tile
     *
     * @param fs
     * @param album
     */
    private ContainerTag addAlbumTile(SongGroupSummary fs, String album)
    {
        // "tile" comes first, and each helper appends the classes for its own filter state so the
        // client filters can show or hide tiles by class.
        List<String> classesToAdd = new ArrayList<>();
        classesToAdd.add("tile");
        addImageMatchClasses(fs, classesToAdd);
        addAlbumMatchClasses(fs, classesToAdd);
        addMusicBrainzMatchClasses(fs, classesToAdd);
        addDiscogsMatchClasses(fs, classesToAdd);
        addBandcampMatchClasses(fs, classesToAdd);
        addModifiedClasses(fs, classesToAdd);
        // The same class list is stored on the summary and applied to the tile div below.
        fs.setClassesToAdd(classesToAdd);

        ContainerTag div = addImageTile(fs, fs.getHref(), album, fs.getCoverArt(), fs.getCoverArtDimensions());
        div.withClasses(classesToAdd.toArray(new String[0]));
        // Stores this tile's file count on the element for use in page-side counting.
        div.attr("filecount", fs.getFilesCount().size());
        return div;
    }

    /**
     * reference the javascript used by html page
     *
     */
    private Tag getJavascript()
    {
        // The path is relative to the page file, so it resolves to the style folder next to the
        // reportBase folder in the report folder.
        return script().withSrc("../style/browsebyalbum.js").withType(HtmlMimeType.MIMETYPE_JAVASCRIPT);
    }
}
