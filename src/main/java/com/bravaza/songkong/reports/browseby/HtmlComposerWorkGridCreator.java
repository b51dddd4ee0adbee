/*
 * Builds the browse-by-composer-and-work HTML report from a table keyed by composer, then by work.
 * It writes a tiled grid page of composers and, for each composer, a grid page of that composer's
 * works. All of the work happens in the constructor, which calls createComposersHtmlPage. That
 * method walks the composers in sorted order and, for each one, first writes its works pages
 * through createWorksHtmlPage and keeps the summed SongGroupSummary that call returns. The
 * composer grid is written last, from those totals. When a list has more than 1000 entries,
 * groupItems splits it into initial-letter pages, each with letter navigation, and writeIndex puts
 * an index page at the base filename. Every page goes through submitPage to ReportWriter, and tile
 * CSS classes come from match checks that compare file multisets with release multisets.
 */
package com.bravaza.songkong.reports.browseby;

import com.google.common.collect.Multiset;
import com.google.common.collect.Table;
import com.bravaza.songkong.reports.BootstrapReports;
import com.bravaza.songkong.reports.filters.AlbumMatchWithoutSplitFilter;
import com.bravaza.songkong.reports.filters.BandcampAlbumMatchWithoutSplitFilter;
import com.bravaza.songkong.reports.filters.ComposerArtworkFilter;
import com.bravaza.songkong.reports.filters.DiscogsAlbumWithoutSplitMatchFilter;
import com.bravaza.songkong.reports.filters.MusicBrainzAlbumWithoutSplitMatchFilter;
import com.bravaza.songkong.reports.filters.UpdatedMatchFilter;
import com.bravaza.songkong.reports.utils.ReportProgressCalc;
import com.bravaza.songkong.server.bootstrap.BSAlert;
import com.bravaza.songkong.server.bootstrap.BSBadge;
import com.bravaza.songkong.server.bootstrap.BSBreadcrumb;
import com.bravaza.songkong.server.bootstrap.BSCard;
import com.bravaza.songkong.server.bootstrap.BSForm;
import com.bravaza.songkong.server.bootstrap.BSMargin;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.util.Html;
import com.bravaza.songkong.util.HtmlMimeType;
import com.bravaza.songkong.util.Platform;

import j2html.TagCreator;
import j2html.tags.ContainerTag;
import j2html.tags.Tag;

import java.io.File;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class HtmlComposerWorkGridCreator extends AbstractGridCreator
{
    /**
     * Bucket key for items starting with a digit. It has no underscore, so it survives the "_"
     * join in packGroups and the split in getGroupLabel.
     */
    private static final String DIGITS_GROUP = "digits";
    /**
     * Bucket key for items whose first character is not A–Z or 0–9, or that are empty after
     * trimming.
     */
    private static final String OTHER_GROUP = "other";
    private String                              reportBase;
    private String                              reportTitle;
    private boolean                             isPreview;
    private ContainerTag menuItems;
    private int                                 currentReportId;
    private int                                 maxProgress;
    /**
     * Summaries keyed by composer (row) and work (column). Each cell feeds one work tile, and each
     * row is summed into one composer tile.
     */
    private Table<String, String, SongGroupSummary> aas;
    /**
     * Field initialisers run before the constructor body, so this script tag is already set when
     * the constructor's page writing reaches submitPage.
     */
    private Tag                                 javascript     = getJavascript();

    /**
     * Every field must be assigned before the last statement, because createComposersHtmlPage
     * reads them while writing every page of the report.
     */
    public HtmlComposerWorkGridCreator(String reportBase, String reportTitle, boolean isPreview, ContainerTag menuItems, int currentReportId, int maxProgress, Table<String, String, SongGroupSummary> aas)
    {
        this.reportBase = reportBase;
        this.reportTitle = reportTitle;
        this.isPreview = isPreview;
        this.currentReportId = currentReportId;
        this.menuItems = menuItems;
        this.maxProgress = maxProgress;
        this.aas = aas;
        createComposersHtmlPage();
    }

    /**
     * @return breadcrumbs for the composer grid, with no page range selected
     */
    private ContainerTag createComposerBreadCrumbs()
    {
        return createComposerBreadCrumbs(null);
    }

    /**
     * Builds the root breadcrumb linking to the composer grid. When a range label is given, a
     * second, unlinked item marked aria-current names the letter page being shown.
     */
    private ContainerTag createComposerBreadCrumbs(String rangeLabel)
    {
        ContainerTag bc = TagCreator.nav().attr("aria-label", BSBreadcrumb.bsBreadcrumb());
        ContainerTag  ol = TagCreator.ol().withClass(BSBreadcrumb.bsBreadcrumb());
        bc.with(ol);
        ol.with(TagCreator.li(TagCreator.a(TextLabel.ID3TAGNAME_PLURAL_C14.getMsg()).withHref(this.reportBase + "_bycomposerwork.html")).withClass(BSBreadcrumb.bsBreadcrumbItem()));
        if (rangeLabel != null)
        {
            ol.with(TagCreator.li(rangeLabel).withClass(BSBreadcrumb.bsBreadcrumbItem()).attr("aria-current", "page"));
        }
        return bc;
    }

    private ContainerTag createComposerWithWorksBreadCrumbs(String composer, int counter)
    {
        return createComposerWithWorksBreadCrumbs(composer, counter, null);
    }

    /**
     * The composer link is built with the same formatCounter pattern as getComposerFilename, so it
     * points at that composer's works page or works index.
     */
    private ContainerTag createComposerWithWorksBreadCrumbs(String composer, int counter, String rangeLabel)
    {
        ContainerTag bc = TagCreator.nav().attr("aria-label", BSBreadcrumb.bsBreadcrumb());
        ContainerTag  ol = TagCreator.ol().withClass(BSBreadcrumb.bsBreadcrumb());
        bc.with(ol);
        ol.with(TagCreator.li(TagCreator.a(TextLabel.ID3TAGNAME_PLURAL_C14.getMsg()).withHref(this.reportBase + "_bycomposerwork.html")).withClass(BSBreadcrumb.bsBreadcrumbItem()),
                TagCreator.li(TagCreator.a(composer).withHref(this.reportBase +"_bycomposerwork" + formatCounter(counter) + ".html")).withClass(BSBreadcrumb.bsBreadcrumbItem()));
        if (rangeLabel != null)
        {
            ol.with(TagCreator.li(rangeLabel).withClass(BSBreadcrumb.bsBreadcrumbItem()).attr("aria-current", "page"));
        }
        return bc;
    }

    /**
     * Add buttons for composer page
     */
    protected ContainerTag addComposerFilters()
    {
        ContainerTag filters = BSForm.makeFormInlineDiv();
        ComposerArtworkFilter.addFilter(filters);
        AlbumMatchWithoutSplitFilter.addFilter(filters, "browseByComposerWorkPageFilter();");
        MusicBrainzAlbumWithoutSplitMatchFilter.addFilter(filters, "browseByComposerWorkPageFilter();");
        DiscogsAlbumWithoutSplitMatchFilter.addFilter(filters, "browseByComposerWorkPageFilter();");
        BandcampAlbumMatchWithoutSplitFilter.addFilter(filters, "browseByComposerWorkPageFilter();");
        UpdatedMatchFilter.addFilter(filters, "browseByComposerWorkPageFilter();");
        return filters;
    }

    /**
     * Add buttons for Work pages
     */
    protected ContainerTag addWorksFilters()
    {
        // Same match filters as the composer page, without the artwork filter, each calling
        // browseByWorkPageFilter() instead.
        ContainerTag filters = BSForm.makeFormInlineDiv();
        AlbumMatchWithoutSplitFilter.addFilter(filters, "browseByWorkPageFilter();");
        MusicBrainzAlbumWithoutSplitMatchFilter.addFilter(filters, "browseByWorkPageFilter();");
        DiscogsAlbumWithoutSplitMatchFilter.addFilter(filters, "browseByWorkPageFilter();");
        BandcampAlbumMatchWithoutSplitFilter.addFilter(filters, "browseByWorkPageFilter();");
        UpdatedMatchFilter.addFilter(filters, "browseByWorkPageFilter();");
        return filters;
    }

    /**
     * Add text filters for composer
     *
     */

    protected ContainerTag addComposersTextFilters()
    {
        return addComposersTextFilters(false);
    }

    /**
     * On a split page the search button takes the "search this page" message, because each letter
     * group is a separate file holding only its own tiles.
     */
    protected ContainerTag addComposersTextFilters(boolean splitPage)
    {
        ContainerTag textFilters = BSForm.makeFormInlineDiv();
        textFilters.with(addSearch("browseByComposerWorkPageFilter();", splitPage ? InfoMessage.MSG_SEARCH_THIS_PAGE.getMsg() : TextLabel.SEARCHBUTTON.getMsg()));
        textFilters.with(addShowLabelsFilter());
        return textFilters;
    }

    /**
     * Add all the filters
     *
     */
    protected ContainerTag addComposerFilterPanel()
    {
        return addComposerFilterPanel(false);
    }

    /**
     * Add all the filters, optionally for a split composer page
     *
     */
    protected ContainerTag addComposerFilterPanel(boolean splitPage)
    {
        // One card holds both rows: the text search and labels toggle first, then the match filter
        // buttons.
        return BSCard.getCard(BSCard.getCardBody(addComposersTextFilters(splitPage), addComposerFilters()));
    }

    /**
     * Add text filters for Works page
     *
     */
    protected ContainerTag addWorksTextFilters()
    {
        return addWorksTextFilters(false);
    }

    /**
     * Add text filters, optionally for a split Works page
     *
     */
    protected ContainerTag addWorksTextFilters(boolean splitPage)
    {
        // Mirrors addComposersTextFilters(boolean), but the search calls the works page filter
        // function.
        ContainerTag textFilters = BSForm.makeFormInlineDiv();
        textFilters.with(addSearch("browseByWorkPageFilter();", splitPage ? InfoMessage.MSG_SEARCH_THIS_PAGE.getMsg() : TextLabel.SEARCHBUTTON.getMsg()));
        textFilters.with(addShowLabelsFilter());
        return textFilters;
    }

    /**
     * Add all the filters
     *
     */
    protected ContainerTag addWorksFilterPanel()
    {
        return addWorksFilterPanel(false);
    }

    /**
     * Add all the filters, optionally for a split Works page
     */
    protected ContainerTag addWorksFilterPanel(boolean splitPage)
    {
        return BSCard.getCard(BSCard.getCardBody(addWorksTextFilters(splitPage), addWorksFilters()));
    }

    /**
     * Composers are sorted by TreeSet natural String order, which is case-sensitive: every
     * uppercase initial sorts before any lowercase one. Counters start at 1 and give each
     * composer's page filename. The works pages for a composer are written inside this loop,
     * before any composer page, because the composer tiles need the totals that
     * createWorksHtmlPage returns.
     */
    private void createComposersHtmlPage()
    {
        List<String> composers = new ArrayList<>(new TreeSet<String>(aas.rowKeySet()));

        Map<String, SongGroupSummary> summaries = new LinkedHashMap<>();
        Map<String, Integer> composerIds = new LinkedHashMap<>();
        ReportProgressCalc rpc = new ReportProgressCalc();
        // Progress is spread across the composer count, one step per composer, with addProgress
        // called once after every page is submitted.
        rpc.init(composers.size(), maxProgress, "ComposerGrid");

        int counter = 1;
        for (String composer : composers)
        {
            composerIds.put(composer, counter);
            summaries.put(composer, createWorksHtmlPage(counter++, composer));
            rpc.incProgress();
        }

        // With exactly 1000 composers there is still a single page. At 1001, group pages named
        // root_letter_KEY.html are written and the root filename becomes the index instead.
        if (composers.size() <= 1000)
        {
            writeComposersPage(getRootFilename(), composers, summaries, composerIds, null, null);
        }
        else
        {
            Map<String, List<String>> groups = groupItems(composers);
            for (Map.Entry<String, List<String>> group : groups.entrySet())
            {
                writeComposersPage(getGroupFilename(getRootFilename(), group.getKey()), group.getValue(), summaries, composerIds, groups, group.getKey());
            }
            writeIndex(getRootFilename(), createComposerBreadCrumbs(), composers.size(), getSummaryFileCount(composers, summaries), groups, false);
        }

        rpc.addProgress();
    }

    /**
     * Used for both the single unsplit page (groups and currentGroup null) and each letter page.
     * On a letter page the heading gets the group's label and letter navigation is added relative
     * to the root filename, so its links match the names written in createComposersHtmlPage.
     */
    private void writeComposersPage(String filename, List<String> composers, Map<String, SongGroupSummary> summaries, Map<String, Integer> composerIds, Map<String, List<String>> groups, String currentGroup)
    {
        ContainerTag grid = TagCreator.div().withStyle("display:grid;grid-template-columns: repeat(auto-fill, minmax(200px, 1fr));grid-gap: 5px;");
        for (String composer : composers)
        {
            // summaries and composerIds were filled for every composer before this is called, so
            // neither lookup can miss for a composer in this list.
            grid.with(addComposerTile(summaries.get(composer), getComposerFilename(composerIds.get(composer)), composer));
        }

        ContainerTag breadcrumbs = createComposerBreadCrumbs(currentGroup == null ? null : getGroupLabel(currentGroup));
        ContainerTag body = BSCard.getCardBody(breadcrumbs);
        String heading = InfoMessage.MSG_BROWSE_BY_COMPOSER_WORK.getMsg();
        if (groups != null)
        {
            String label = getGroupLabel(currentGroup);
            heading += " — " + label;
            body.with(createLetterNavigation(getRootFilename(), groups, currentGroup));
        }
        // The file total counts only the composers on this page, so a letter page reports its own
        // share rather than the whole library.
        int fileCount = getSummaryFileCount(composers, summaries);

        body.with(addComposerFilterPanel(groups != null),
                TagCreator.div().withClasses(BSMargin.margin("b", 4)),
                createItemCountSummary(composers.size(), fileCount, "file_count_summary_top", true),
                grid,
                createItemCountSummary(composers.size(), fileCount, "file_count_summary_bottom", true));
        submitPage(filename, TagCreator.div(
                BSAlert.getInfoAlert(InfoMessage.MSG_BY_COMPOSER_TOOLTIP.getMsg()),
                BSCard.getCard(
                        BSCard.getCardHeader(TagCreator.h3(heading)),
                        body)));

    }

    /**
     * Grid pages always take the variant with visible-count spans, since they carry tiles the page
     * filters act on.
     */
    private ContainerTag createItemCountSummary(int itemCount, int fileCount, String id, boolean composerPage)
    {
        return createItemCountSummary(itemCount, fileCount, id, composerPage, true);
    }

    /**
     * With showVisible false, as on index pages, only the plain totals are printed. Otherwise the
     * message gets four arguments: the two totals plus two spans holding the same numbers, with
     * class names marking them as visible counts. rawHtml is needed because the span markup is
     * inserted through String.format and must not be escaped. For example, 12 works with 40 files
     * gives spans reading 12 and 40.
     */
    private ContainerTag createItemCountSummary(int itemCount, int fileCount, String id, boolean composerPage, boolean showVisible)
    {
        if (!showVisible)
        {
            InfoMessage totalMessage = composerPage ? InfoMessage.MSG_COMPOSER_AND_FILE_COUNT : InfoMessage.MSG_WORK_AND_FILE_COUNT;
            return TagCreator.p(TagCreator.b(String.format(totalMessage.getMsg(), itemCount, fileCount)))
                    .withId(id);
        }

        InfoMessage message = composerPage ? InfoMessage.MSG_COMPOSER_AND_FILE_COUNT_WITH_FILTER : InfoMessage.MSG_WORK_AND_FILE_COUNT_WITH_FILTER;
        String countClass = composerPage ? "visible-composer-count" : "visible-work-count";
        return TagCreator.p(TagCreator.b(TagCreator.rawHtml(String.format(
                        message.getMsg(), itemCount, fileCount,
                        Html.rendern(TagCreator.span(Integer.toString(itemCount)).withClass(countClass)),
                        Html.rendern(TagCreator.span(Integer.toString(fileCount)).withClass("visible-file-count"))))))
                .withId(id);

    }

    /**
     * Add javascript
     */
    private Tag getJavascript()
    {
        // The path is relative, one folder up into style, which fits pages being written into a
        // per-report subfolder by submitPage.
        return TagCreator.script()
                .withSrc("../style/browsebycomposerwork.js")
                .withType(HtmlMimeType.MIMETYPE_JAVASCRIPT);
    }

    /**
     * Add a Work representing all the songs for this combination
     */
    private ContainerTag addWorkTile(SongGroupSummary fs, String work)
    {
        // The list always starts with "tile", so toArray(new String[1]) gets an array of exactly
        // the right size and never leaves a null slot.
        List<String> classesToAdd = new ArrayList<>();

        classesToAdd.add("tile");

        addCoverartBadges(fs, classesToAdd);
        addAlbumMatchClasses(fs, classesToAdd);
        addMusicBrainzMatchClasses(fs, classesToAdd);
        addDiscogsMatchClasses(fs, classesToAdd);
        addBandcampMatchClasses(fs, classesToAdd);
        addModifiedClasses(fs, classesToAdd);
        // The classes are stored on the summary before addImageTile is called, so anything that
        // reads them back from fs sees the full set.
        fs.setClassesToAdd(classesToAdd);

        ContainerTag div = addImageTile(fs, fs.getHref(), work, fs.getCoverArt(), fs.getCoverArtDimensions());
        div.withClasses(classesToAdd.toArray(new String[1]));
        // filecount is the multiset size, so duplicate entries count towards it, matching the
        // totals printed by createItemCountSummary.
        div.attr("filecount", fs.getFilesCount().size());
        return div;
    }

    /**
     * Add a Composer tile to represent a composer, we only use the composer information on the first summary we come
     * across.
     */
    private ContainerTag addComposerTile(SongGroupSummary fs, String href, String composer)
    {
        // fs here is the combined summary from createWorksHtmlPage. Its composer image and
        // dimensions come from the first work, in sorted order, that had an image.
        List<String> classesToAdd = new ArrayList<>();

        classesToAdd.add("tile");
        // The image/noimage class depends only on the composer image URL. Work tiles never get
        // either class.
        if (fs.getComposerImageUrl() != null)
        {
            classesToAdd.add("image");
        }
        else
        {
            classesToAdd.add("noimage");
        }
        addCoverartBadges(fs, classesToAdd);
        addAlbumMatchClasses(fs, classesToAdd);
        addMusicBrainzMatchClasses(fs, classesToAdd);
        addDiscogsMatchClasses(fs, classesToAdd);
        addBandcampMatchClasses(fs, classesToAdd);
        addModifiedClasses(fs, classesToAdd);

        fs.setClassesToAdd(classesToAdd);
        ContainerTag div = addImageTile(fs, href, composer, fs.getComposerImageUrl(), fs.getComposerDimensions());
        div.withClasses(classesToAdd.toArray(new String[1]));
        div.attr("filecount", fs.getFilesCount().size());
        return div;
    }



    /**
     * Sums every work summary for the composer into one SongGroupSummary, writes that composer's
     * works page or pages, and returns the sum for the composer tile. Works are sorted the same
     * way as composers.
     */
    private SongGroupSummary createWorksHtmlPage(int counter, String composer)
    {
        SongGroupSummary totalGrouping = new SongGroupSummary();

        List<String> works = new ArrayList<>(new TreeSet<String>(aas.row(composer).keySet()));
        for (String work: works)
        {
            SongGroupSummary fs = aas.get(composer, work);
            // Only the first non-null composer image is kept. The URL and dimensions are copied
            // together so the pair always comes from the same work.
            if (totalGrouping.getComposerImageUrl() == null)
            {
                if (fs.getComposerImageUrl() != null)
                {
                    totalGrouping.setComposerImageUrl(fs.getComposerImageUrl());
                    totalGrouping.setComposerDimensions(fs.getComposerDimensions());
                }
            }
            // File and release multisets are folded in through the total methods. The modified and
            // cover art counts are plain running sums.
            totalGrouping.totalFilesCount(fs.getFilesCount());
            totalGrouping.setFilesModifiedCount(totalGrouping.getFilesModifiedCount() + fs.getFilesModifiedCount());
            totalGrouping.totalMbReleases(fs.getMbRelease());
            totalGrouping.totalDiscogsReleases(fs.getDiscogsRelease());
            totalGrouping.totalBandcampReleases(fs.getBandcampRelease());
            totalGrouping.setCoverartCount(totalGrouping.getCoverartCount() + fs.getCoverartCount());
        }

        String indexFilename = getComposerFilename(counter);

        // Same 1000 threshold as the composer grid. When split, the composer's own filename
        // becomes the letter index, so composer tiles and breadcrumbs link to it either way.
        if (works.size() <= 1000)
        {
            writeWorksPage(indexFilename, counter, composer, works, null, null);
        }
        else
        {
            Map<String, List<String>> groups = groupItems(works);
            for (Map.Entry<String, List<String>> group : groups.entrySet())
            {
                writeWorksPage(getGroupFilename(indexFilename, group.getKey()), counter, composer, group.getValue(), groups, group.getKey());
            }
            // The index file count comes from the summed multiset, so it equals the sum of the
            // per-work counts written on the letter pages.
            writeIndex(indexFilename, createComposerWithWorksBreadCrumbs(composer, counter), works.size(), totalGrouping.getFilesCount().size(), groups, true);
        }
        return totalGrouping;
    }

    private void writeWorksPage(String filename, int counter, String composer, List<String> works, Map<String, List<String>> groups, String currentGroup)
    {
        ContainerTag grid = TagCreator.div().withStyle("display:grid;grid-template-columns: repeat(auto-fill, minmax(200px, 1fr));grid-gap: 5px;");
        // Counted per page, so a letter page shows only the files of the works it lists.
        int fileCount = 0;
        for (String work : works)
        {
            SongGroupSummary summary = aas.get(composer, work);
            grid.with(addWorkTile(summary, work));
            fileCount += summary.getFilesCount().size();
        }

        ContainerTag breadcrumbs = createComposerWithWorksBreadCrumbs(composer, counter, currentGroup == null ? null : getGroupLabel(currentGroup));
        ContainerTag body = BSCard.getCardBody(breadcrumbs);
        String heading = InfoMessage.MSG_BROWSE_BY_COMPOSER_WORK.getMsg();
        if (groups != null)
        {
            String label = getGroupLabel(currentGroup);
            heading += " — " + label;
            // Navigation is based on the composer filename, so group files are named like
            // reportBase_bycomposerworkN_letter_KEY.html and sit beside the index for that
            // composer.
            body.with(createLetterNavigation(getComposerFilename(counter), groups, currentGroup));
        }

        body.with(
                addWorksFilterPanel(groups != null),
                TagCreator.div().withClasses(BSMargin.margin("b", 4)),
                createItemCountSummary(works.size(), fileCount, "file_count_summary_top", false),
                grid,
                createItemCountSummary(works.size(), fileCount, "file_count_summary_bottom", false));

        submitPage(filename, TagCreator.div(
                BSAlert.getInfoAlert(InfoMessage.MSG_BY_WORK_TOOLTIP.getMsg()),
                BSCard.getCard(
                        BSCard.getCardHeader(TagCreator.h3(heading)),
                        body)));
    }

    /**
     * Writes a page with no tiles: an alert naming the 1000-item limit, plain totals above and
     * below, and letter navigation linking to every group page. No group is marked current.
     * workPage picks the message texts, and its negation is passed as composerPage.
     */
    private void writeIndex(String filename, ContainerTag breadcrumbs, int itemCount, int fileCount, Map<String, List<String>> groups, boolean workPage)
    {
        String itemLabel = workPage ? InfoMessage.MSG_BROWSE_WORKS.getMsg() : TextLabel.ID3TAGNAME_PLURAL_C14.getMsg();
        InfoMessage tooltip = workPage ? InfoMessage.MSG_BY_WORK_TOOLTIP : InfoMessage.MSG_BY_COMPOSER_TOOLTIP;
        submitPage(filename, TagCreator.div(
                BSAlert.getInfoAlert(tooltip.getMsg()),
                BSCard.getCard(
                        BSCard.getCardHeader(TagCreator.h3(InfoMessage.MSG_BROWSE_BY_COMPOSER_WORK.getMsg())),
                        BSCard.getCardBody(
                                breadcrumbs,
                                BSAlert.getInfoAlert(String.format(InfoMessage.MSG_SPLIT_PAGES_BECAUSE_HIT_LIMIT.getMsg(), itemLabel, 1000)),
                                createItemCountSummary(itemCount, fileCount, "file_count_summary_top", !workPage, false),
                                createLetterNavigation(filename, groups, null),
                                createItemCountSummary(itemCount, fileCount, "file_count_summary_bottom", !workPage, false)))));
    }

    /**
     * Buckets are created in a fixed order (digits, A–Z, other), and LinkedHashMap keeps that
     * order for the pages. Items keep their sorted order inside each bucket. Empty buckets are
     * removed, so no page or navigation button is made for a letter with no entries.
     */
    private Map<String, List<String>> groupItems(List<String> items)
    {
        Map<String, List<String>> buckets = new LinkedHashMap<>();
        buckets.put(DIGITS_GROUP, new ArrayList<String>());
        for (char letter = 'A'; letter <= 'Z'; letter++)
        {
            buckets.put(String.valueOf(letter), new ArrayList<String>());
        }
        buckets.put(OTHER_GROUP, new ArrayList<String>());

        for (String item : items)
        {
            buckets.get(getItemGroup(item)).add(item);
        }

        buckets.entrySet().removeIf(entry -> entry.getValue().isEmpty());
        return packGroups(buckets);
    }

    /**
     * Packs neighbouring buckets greedily into pages. For example, with A=600, B=300 and C=200, A
     * and B together make 900, adding C would make 1100, so page "A_B" is closed and C starts page
     * "C". A single bucket over 1000 still becomes one page of its own, because the check needs at
     * least one key already on the current page.
     */
    private Map<String, List<String>> packGroups(Map<String, List<String>> buckets)
    {
        Map<String, List<String>> pages = new LinkedHashMap<>();
        List<String> keys = new ArrayList<>();
        List<String> items = new ArrayList<>();
        for (Map.Entry<String, List<String>> bucket : buckets.entrySet())
        {
            // Start a new page when adding this bucket would exceed the page limit
            if (!keys.isEmpty() && (items.size() + bucket.getValue().size()) > 1000)
            {
                pages.put(String.join("_", keys), items);
                keys = new ArrayList<>();
                items = new ArrayList<>();
            }
            keys.add(bucket.getKey());
            items.addAll(bucket.getValue());
        }
        // Flushes the final page. When the bucket map is empty, no page is added and an empty map
        // is returned.
        if (!keys.isEmpty())
        {
            pages.put(String.join("_", keys), items);
        }
        return pages;
    }

    /**
     * Trims the item, then reads its first character after upper-casing. A–Z maps to that letter,
     * 0–9 to the digits bucket, and anything else, including an empty or whitespace-only item, to
     * the other bucket.
     */
    private String getItemGroup(String item)
    {
        //Decompose accented characters so the first character is the base letter
        String normalized = Normalizer.normalize(item.trim(), Normalizer.Form.NFD);
        if (!normalized.isEmpty())
        {
            // After NFD, "émile" starts with 'e' followed by a combining accent, so it upper-cases
            // to 'E' and lands in bucket E. A non-Latin first letter falls through to the other
            // bucket.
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

    /**
     * Display text for a single non-letter bucket key. Letter keys are shown as they are.
     */
    private String getBucketLabel(String group)
    {
        if (DIGITS_GROUP.equals(group))
        {
            return "0–9";
        }
        if (OTHER_GROUP.equals(group))
        {
            return "#";
        }
        return group;
    }

    /**
     * Turns a packed key back into a readable label by merging runs of letter keys into a range.
     * For example, "digits_A_B_C" gives "0–9, A–C", and "X_Y_Z_other" gives "X–Z, #". Ranges are
     * built from neighbouring keys, so "A_C", where the B bucket was empty and removed, shows as
     * "A–C".
     */
    private String getGroupLabel(String group)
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
                // A non-letter key ends any open letter run, so that range is written before the
                // key's own label.
                if (firstLetter != null)
                {
                    labels.add(firstLetter.equals(lastLetter) ? firstLetter : firstLetter + "–" + lastLetter);
                    firstLetter = null;
                }
                labels.add(getBucketLabel(bucket));
            }
        }
        // Closes a letter run that reaches the end of the key.
        if (firstLetter != null)
        {
            labels.add(firstLetter.equals(lastLetter) ? firstLetter : firstLetter + "–" + lastLetter);
        }
        return String.join(", ", labels);
    }

    private String getRootFilename()
    {
        return reportBase + "_bycomposerwork.html";
    }

    private String getComposerFilename(int counter)
    {
        return reportBase + "_bycomposerwork" + formatCounter(counter) + ".html";
    }

    /**
     * Assumes the index name ends in ".html". For example, reportBase_bycomposerwork.html with
     * group "A_B" becomes reportBase_bycomposerwork_letter_A_B.html.
     */
    private String getGroupFilename(String indexFilename, String group)
    {
        return indexFilename.substring(0, indexFilename.length() - ".html".length()) + "_letter_" + group + ".html";
    }

    /**
     * Sums multiset sizes across the given composers. Each one must be present in summaries, which
     * createComposersHtmlPage ensures before calling this.
     */
    private int getSummaryFileCount(List<String> composers, Map<String, SongGroupSummary> summaries)
    {
        int count = 0;
        for (String composer : composers)
        {
            count += summaries.get(composer).getFilesCount().size();
        }
        return count;
    }

    /**
     * Makes one button per group, labelled with its range and item count, for example "A–C (850)".
     * The current group is a plain span marked aria-current, and the rest are links. Links are
     * bare filenames, which resolve because submitPage writes every page into the same folder.
     */
    private ContainerTag createLetterNavigation(String indexFilename, Map<String, List<String>> groups, String currentGroup)
    {
        ContainerTag navigation = TagCreator.div().withStyle("display:flex;flex-wrap:wrap;gap:8px;margin-bottom:16px;");
        for (Map.Entry<String, List<String>> group : groups.entrySet())
        {
            String label = getGroupLabel(group.getKey()) + " (" + group.getValue().size() + ")";
            if (group.getKey().equals(currentGroup))
            {

                navigation.with(TagCreator.span(label).withClasses("btn", "btn-primary")
                        .attr("aria-current", "page"));
            }
            else
            {
                navigation.with(TagCreator.a(label)
                        .withHref(getGroupFilename(indexFilename, group.getKey()))
                        .withClasses("btn", "btn-outline-primary"));
            }
        }
        return navigation;
    }

    /**
     * The report page start, with its title, menu and checkFilter() hook, is added to every page
     * except the root file. The root page gets only the card and the script tag. Each page is
     * written to the platform report folder, under a subfolder named after reportBase.
     */
    private void submitPage(String filename, ContainerTag card)
    {
        StringBuilder sb = new StringBuilder();
        if (!filename.equals(getRootFilename()))
        {
            sb.append(BootstrapReports.getReportPageStart(this.isPreview, reportTitle + " " + currentReportId, menuItems, "checkFilter();"));
        }
        sb.append(Html.rendern(card));
        sb.append(Html.rendern(javascript));
        File file = new File(Platform.getPlatformReportFolder() + File.separator + reportBase, filename);
        ReportWriter.getInstanceOf().submit(file, sb.toString());
    }

    /**
     * Add Album or EP Match Classes
     */
    @Override
    protected void addAlbumMatchClasses(SongGroupSummary fs, List<String> classesToAdd)
    {
        // A group counts as an album match if any one of MusicBrainz, Discogs or Bandcamp passes
        // the same two-part test used by the single-source methods below.
        if (
                ((fs.getFilesCount().size() == fs.getMbRelease().size()) && (fs.getFilesCount().elementSet().size() >= fs.getMbRelease().elementSet().size())) ||
                ((fs.getFilesCount().size() == fs.getDiscogsRelease().size()) && (fs.getFilesCount().elementSet().size() >= fs.getDiscogsRelease().elementSet().size())) ||
                ((fs.getFilesCount().size() == fs.getBandcampRelease().size()) && (fs.getFilesCount().elementSet().size() >= fs.getBandcampRelease().elementSet().size())))
        {
            classesToAdd.add("album_match");
        }
        else
        {
            classesToAdd.add("no_album_match");
        }
    }

    /**
     * MusicBrainz Match Classes
     */
    @Override
    protected void addMusicBrainzMatchClasses(SongGroupSummary fs, List<String> classesToAdd)
    {
        // Two conditions must hold: the number of file entries equals the number of release
        // entries, and there are at least as many distinct file values as distinct release values.
        // For example, 10 files over 10 distinct values against 10 release entries over 1 distinct
        // value is a match, while 8 release entries for the same 10 files is not.
        if (((fs.getFilesCount().size() == fs.getMbRelease().size()) && (fs.getFilesCount().elementSet().size() >= fs.getMbRelease().elementSet().size())))
        {
            classesToAdd.add("musicbrainz_match");
        }
        else
        {
            classesToAdd.add("no_musicbrainz_match");
        }
    }

    /**
     * Discogs Match Classes
     */
    @Override
    protected void addDiscogsMatchClasses(SongGroupSummary fs, List<String> classesToAdd)
    {
        // Same test as MusicBrainz, against the Discogs release multiset.
        if (((fs.getFilesCount().size() == fs.getDiscogsRelease().size()) && (fs.getFilesCount().elementSet().size() >= fs.getDiscogsRelease().elementSet().size())))
        {
            classesToAdd.add("discogs_match");
        }
        else
        {
            classesToAdd.add("no_discogs_match");
        }
    }

    /**
     * Bandcamp Match Classes
     */
    @Override
    protected void addBandcampMatchClasses(SongGroupSummary fs, List<String> classesToAdd)
    {
        // Same test as MusicBrainz, against the Bandcamp release multiset.
        if (((fs.getFilesCount().size() == fs.getBandcampRelease().size()) && (fs.getFilesCount().elementSet().size() >= fs.getBandcampRelease().elementSet().size())))
        {
            classesToAdd.add("bandcamp_match");
        }
        else
        {
            classesToAdd.add("no_bandcamp_match");
        }
    }

    /**
     * Output Badge
     */
    protected ContainerTag calcBadge(String text, Multiset<String> fileSet, Multiset<String> otherSet)
    {
        // Uses the same test as the match classes. The badge always shows the size of otherSet,
        // styled as success when the sets match and as a warning otherwise.
        if (((fileSet.size() == otherSet.size()) && (fileSet.elementSet().size() >= otherSet.elementSet().size())))
        {
            return getBadgeDiv(otherSet.size(), text, BSBadge.bsBadgeSuccess());
        }
        else
        {
            return getBadgeDiv(otherSet.size(), text, BSBadge.bsBadgeWarning());
        }
    }


}
