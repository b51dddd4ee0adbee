/*
 * Builds the j2html markup for a report section that shows where a data source's matches disagree
 * with the user's folders, albums and releases. Subclasses supply the source's display name and
 * how to read matched IDs from a SongGroupSummary. createTabContent drives the work: it runs three
 * classifiers that fill bullet lists and counts, appends a heading and per-kind summaries to the
 * shared textReport, and returns a tab header with panes, or null when no list got items. Summary
 * links find their tabs through element ids built from the caller's prefix. Two instance flags
 * make the first tab and pane created the active ones.
 */
package com.bravaza.songkong.reports.fixsongsreport;

import com.google.common.collect.Multiset;
import com.google.common.collect.Table;
import com.bravaza.songkong.reports.browseby.SongGroupSummary;
import com.bravaza.songkong.reports.groupings.DiscTotalMatched;
import com.bravaza.songkong.reports.groupings.ReportGrouping;
import com.bravaza.songkong.server.bootstrap.BSCard;
import com.bravaza.songkong.server.bootstrap.BSMargin;
import com.bravaza.songkong.server.bootstrap.BSNav;

import j2html.tags.ContainerTag;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

import static com.bravaza.songkong.server.bootstrap.BSAlert.getDangerAlert;
import static com.bravaza.songkong.server.bootstrap.BSMargin.wrapDiv;
import static com.bravaza.songkong.server.bootstrap.BSText.BS_TEXT_DANGER;
import static com.bravaza.songkong.text.InfoMessage.*;
import static com.bravaza.songkong.util.Html.ONCLICK;
import static com.bravaza.songkong.util.Html.rendern;
import static j2html.TagCreator.*;

/**
 * For the folders, files and tracks retrieved from a data source
 */
public abstract class MissingSongsTab
{
    /**
     * Suffixes appended directly to the caller's prefix to form each sub-tab's pane id. addTab
     * then adds "_tab" to make the header's element id, which createSubTabArefLink clicks.
     */
    public static final String INCOMPLETE_FOLDERS = "incomplete_folders";
    public static final String SPLIT_FOLDERS = "split_folders";

    /**
     * Album sub-tab suffixes, used with the prefix in the same way as the folder ones.
     */
    public static final String INCOMPLETE_ALBUMS = "incomplete_albums";
    public static final String MULTIPLE_ALBUMS = "multiple_albums";
    public static final String SPLIT_ALBUMS = "split_albums";

    /**
     * Release sub-tab suffixes for the disc-missing, one-song and songs-missing lists.
     */
    public static final String DISC_MISSING = "disc_missing";
    public static final String ONE_SONG_MATCHED = "one_song_matched";
    public static final String SONGS_MISSING = "songs_missing";

    /**
     * Becomes true on the first addTab call, so only that header is created active. It is never
     * reset, so later calls on the same instance, including a second createTabContent, create only
     * inactive headers.
     */
    boolean isActiveHeader = false;
    /**
     * Does for addTabPane what isActiveHeader does for addTab. Headers and panes are created in
     * the same order, so the active pane belongs to the active header.
     */
    boolean isActive = false;

    /**
     * Data source name as displayed on report
     */
    protected abstract String getDataSource();

    /**
     * Get IDs stored in summary
     */
    protected abstract Multiset<String> getIds(SongGroupSummary summary);

    /**
     * Parent tag to add to
     */
    protected ContainerTag textReport;

    /**
     * Everything createTabContent builds, apart from the returned tabs, is appended to this tag.
     */
    public MissingSongsTab(ContainerTag textReport)
    {
        this.textReport = textReport;
    }

    /**
     * Find folders that are partially matched or split matched
     *
     * @param fullyMatchedCount number fully Matched folders count
     * @param unmatchedCount    unmatched folders count
     */
    protected void getInconsistentFolders(final Map<String, SongGroupSummary> folderSummary
            , final ContainerTag incompleteFolders
            , final ContainerTag splitFolders
            , final AtomicInteger fullyMatchedCount
            , final AtomicInteger unmatchedCount)
    {
        // Counted locally and written to the AtomicInteger holders only at the end, so any earlier
        // values there are replaced, not added to.
        int fullMatchCount = 0;
        int unmatchedMatchCount = 0;
        for (String folder : folderSummary.keySet())
        {
            final SongGroupSummary summary = folderSummary.get(folder);
            // IDs come from the subclass. Their total and distinct counts are compared with the
            // summary's file-count multiset.
            Multiset<String> ids = getIds(summary);
            // A full match has as many IDs as file entries and as many distinct IDs as distinct
            // file entries. For example, 12 entries over 1 value with 12 identical IDs is counted
            // here.
            if (summary.getFilesCount().size() == ids.size() && summary.getFilesCount().elementSet().size() == ids.elementSet().size())
            {
                fullMatchCount++;
            }
            else if (summary.getFilesCount().size() == ids.size() && summary.getFilesCount().elementSet().size() < ids.elementSet().size())
            {
                // Same totals, but more distinct IDs than distinct file entries. For example, 12
                // entries over 1 value against 12 IDs over 2 values is listed, and the message
                // gets 12 and 2.
                splitFolders.with(
                        li(
                                span(a(folder).withHref(summary.getHref())
                                        .withClass(BS_TEXT_DANGER)),
                                p(
                                        rawHtml(String.format(MSG_SPLIT_FOLDER_ITEM.getMsg(), ids.size(), ids.elementSet().size(), getDataSource()))
                                )
                        )
                );
            }
            else if (ids.size() > 0 && summary.getFilesCount().size() > ids.size())
            {
                // Only some entries have IDs. For example, 12 file entries and 9 IDs lists the
                // folder, and the message gets 12 and 9.
                incompleteFolders.with(
                        li(
                                span(a(folder).withHref(summary.getHref())
                                        .withClass(BS_TEXT_DANGER)),
                                p(
                                        rawHtml(String.format(MSG_INCOMPLETE_FOLDER_ITEM.getMsg(),summary.getFilesCount().size() , ids.size(), getDataSource()))
                                )
                        )
                );
            }
            else
            {
                // Reached when there are no IDs, more IDs than entries, or equal totals with fewer
                // distinct IDs than distinct entries.
                unmatchedMatchCount++;

            }
        }
        // The results go out through the holders because the method returns nothing.
        fullyMatchedCount.set(fullMatchCount);
        unmatchedCount.set(unmatchedMatchCount);
    }

    /**
     * Find albums that are partially matched or split matched or matched to multiple albums
     *
     * @param fullyMatchedCount number fully Matched albums count
     * @param unmatchedCount    unmatched albums count
     */
    protected void getInconsistentAlbums(final Table<String, String, SongGroupSummary> artistAlbumSummary
            , final ContainerTag incompleteAlbums
            , final ContainerTag multipleAlbums
            , final ContainerTag splitAlbums
            , final AtomicInteger fullyMatchedCount
            , final AtomicInteger unmatchedCount)
    {
        // Copying the column keys into a TreeSet visits album titles in natural string order, so
        // the list items come out sorted by title.
        Set<String> uniqueAlbums = new TreeSet<>();
        uniqueAlbums.addAll(artistAlbumSummary.columnKeySet());
        int fullMatchCount = 0;
        int unmatchedMatchCount = 0;
        for (String album : uniqueAlbums)
        {
            // Each artist row holding this title is classified on its own, so one title can be
            // listed or counted more than once.
            final Map<String, SongGroupSummary> artistsForAlbum = artistAlbumSummary.column(album);
            for (Map.Entry<String, SongGroupSummary> entry : artistsForAlbum.entrySet())
            {
                SongGroupSummary summary = entry.getValue();
                Multiset<String> ids = getIds(summary);
                // For albums, a full match needs exactly one distinct ID, whereas folders compare
                // distinct counts. For example, 10 files with 10 identical IDs is a full match,
                // while 10 IDs over 2 values goes to the split branch.
                if (summary.getFilesCount().size() == ids.size() && ids.elementSet().size() == 1)
                {
                    fullMatchCount++;
                }
                else if (summary.getFilesCount().size() == ids.size() && ids.elementSet().size() > 1)
                {
                    splitOrMultiple(album, summary, ids,splitAlbums, multipleAlbums);
                    continue;
                }
                else if (ids.size() > 0 && summary.getFilesCount().size() > ids.size())
                {
                    // Partial: for example, 10 files and 7 IDs goes to partialOrMultiple, whose
                    // message gets 10 and 7.
                    partialOrMultiple(album, summary, ids, incompleteAlbums, multipleAlbums);
                    continue;
                }
                else
                {
                    // Covers cells with no IDs and cells with more IDs than files. An empty cell
                    // with 0 files and 0 IDs also lands here, because its zero distinct IDs fail
                    // both the equal-one and greater-than-one tests.
                    unmatchedMatchCount++;
                }
            }
        }
        fullyMatchedCount.set(fullMatchCount);
        unmatchedCount.set(unmatchedMatchCount);
    }

    /**
     * Appends an item labelled with the album title only, linked to the summary's href. The
     * file-entry total and the ID total are formatted into the incomplete-album message. This
     * version writes only to incompleteAlbums.
     */
    protected void partialOrMultiple(final String album, final SongGroupSummary summary, final Multiset<String> ids, final ContainerTag incompleteAlbums, final ContainerTag multipleAlbums)
    {
        incompleteAlbums.with(
                li(
                        span(a(album).withHref(summary.getHref())
                                .withClass(BS_TEXT_DANGER)),
                        p(
                                rawHtml(String.format(MSG_INCOMPLETE_ALBUM_ITEM.getMsg(), summary.getFilesCount().size(), ids.size(), getDataSource()))
                        )
                )
        );
    }

    /**
     * Appends to splitAlbums with the total ID count and the distinct ID count, for example 10 and
     * 2. This version writes only to splitAlbums.
     */
    protected void splitOrMultiple(final String album, final SongGroupSummary summary, final Multiset<String> ids, final ContainerTag splitAlbums, final ContainerTag multipleAlbums)
    {
        splitAlbums.with(
                li(
                        span(a(album).withHref(summary.getHref())
                                .withClass(BS_TEXT_DANGER)),
                        p(
                                rawHtml(String.format(MSG_ALBUM_SPLIT_ITEM.getMsg(), ids.size(), ids.elementSet().size(), getDataSource()))
                        )
                )
        );
    }

    /**
     * Displays which releases are missing songs and details on the missing songs
     *
     * @param incompleteReleases  releases where SongKong missing songs
     */
    protected void getIncompleteAlbums(final List<ReportGrouping> incompleteMatches
            , final ContainerTag incompleteReleases
            , final ContainerTag oneSongMatchedReleases
            , final ContainerTag discMissingReleases
    )
    {
        // Keyed by artist credit, "/", release, so items come out sorted by that string. When two
        // groupings share a key, only the last one put is kept.
        TreeMap<String, ReportGrouping> sorted = new TreeMap<String, ReportGrouping>();
        for (ReportGrouping rg : incompleteMatches)
        {
            sorted.put(rg.getArtistCredit() + "/" + rg.getRelease(), rg);
        }

        for (String artistRelease : sorted.keySet())
        {
            ReportGrouping rg = sorted.get(artistRelease);
            // Disc-only gaps go to their own list and are checked before the one-track case, so
            // such a release never reaches the branches below.
            if(rg.isOnlyDiscsMissing())
            {
                Collection<DiscTotalMatched> discs = rg.getDiscMatchCounts().values();
                // Counts discs whose matched count equals their total, comparing the values
                // returned by the DiscTotalMatched getters.
                int fullyMatchedDiscs=0;
                for(Iterator<DiscTotalMatched> it=discs.iterator();it.hasNext();)
                {
                    DiscTotalMatched next  = it.next();
                    if(next.getMatched()==next.getTotal())
                    {
                        fullyMatchedDiscs++;
                    }
                }
                // Exactly one fully matched disc selects the singular message; zero or several
                // select the plural one. For example, 3 discs with only one complete formats the
                // source, 3 and 1.
                if(fullyMatchedDiscs==1)
                {
                    // The paragraph goes through p(String), not rawHtml, so j2html escapes its
                    // text, unlike the folder and album items.
                    discMissingReleases.with(
                            li(
                                    span(
                                            a(String.format("%s / %s", rg.getArtistCredit(), rg.getRelease()))
                                                    .withHref(rg.getHref())
                                                    .withClass(BS_TEXT_DANGER)
                                    ),
                                    p(
                                            String.format(MSG_DISC_MISSING_ITEM.getMsg()
                                                    , getDataSource()
                                                    , rg.getDiscMatchCounts().size()
                                                    , fullyMatchedDiscs)
                                    )
                            )
                    );
                }
                else
                {
                    discMissingReleases.with(
                            li(
                                    span(
                                            a(String.format("%s / %s", rg.getArtistCredit(), rg.getRelease()))
                                                    .withHref(rg.getHref())
                                                    .withClass(BS_TEXT_DANGER)
                                    ),
                                    p(
                                            String.format(MSG_DISCS_MISSING_ITEM.getMsg()
                                                    , getDataSource()
                                                    , rg.getDiscMatchCounts().size()
                                                    , fullyMatchedDiscs)
                                    )
                            )
                    );
                }
            }
            else if(rg.getTracksMatched()==1)
            {
                // A release with exactly one matched track; its message shows the source and the
                // release's track total.
                oneSongMatchedReleases.with(
                        li(
                                span(
                                        a(String.format("%s / %s",rg.getArtistCredit(),rg.getRelease()))
                                                .withHref(rg.getHref())
                                                .withClass(BS_TEXT_DANGER)
                                ),
                                p(
                                        String.format(MSG_ONE_SONG_MATCHED_ITEM.getMsg()
                                                , getDataSource()
                                                , rg.getTracksTotal())
                                )
                        )
                );
            }
            else
            {
                // Any other incomplete grouping. For example, 14 tracks with 9 matched formats the
                // source, 14 and 9.
                incompleteReleases.with(
                        li(
                                span(
                                        a(String.format("%s / %s", rg.getArtistCredit(), rg.getRelease()))
                                                .withHref(rg.getHref())
                                                .withClass(BS_TEXT_DANGER)
                                ),
                                p(
                                        String.format(MSG_SONGS_MISSING_ITEM.getMsg()
                                                , getDataSource()
                                                , rg.getTracksTotal()
                                                , rg.getTracksMatched())
                                )
                        )
                );
            }
        }
    }


    /**
     * Displays details of releases that user must check
     *
     * @return the issues tabs, or null if there are no issues to show
     */
    protected ContainerTag createTabContent(final Map<String, SongGroupSummary> folderSummary
            , final List<ReportGrouping> incompleteMatches
            , final Table<String, String, SongGroupSummary> artistAlbumSummary
            , final String prefix
            , final int releaseCount
    )
    {
        // Set whenever a category gets a sub tab. It decides both whether the report gets the
        // extra issues link and whether anything is returned.
        boolean isConsistencyTabRequired = false;

        // Each classifier fills fresh lists and holders. Below, the input maps are consulted again
        // only for their sizes.
        final ContainerTag incompleteFolders = ul();
        final ContainerTag splitFolders  = ul();
        final AtomicInteger fullMatchedCount = new AtomicInteger();
        final AtomicInteger notMatchedCount = new AtomicInteger();
        getInconsistentFolders(folderSummary, incompleteFolders, splitFolders, fullMatchedCount, notMatchedCount);

        final ContainerTag incompleteAlbums = ul();
        final ContainerTag multipleAlbums  = ul();
        final ContainerTag splitAlbums = ul();
        final AtomicInteger fullMatchedAlbumCount = new AtomicInteger();
        final AtomicInteger notMatchedAlbumCount = new AtomicInteger();
        getInconsistentAlbums(artistAlbumSummary, incompleteAlbums, multipleAlbums, splitAlbums, fullMatchedAlbumCount, notMatchedAlbumCount);

        final ContainerTag songsMissingReleases = ul();
        final ContainerTag oneSongMatchedReleases = ul();
        final ContainerTag discMissingReleases = ul();
        getIncompleteAlbums(incompleteMatches, songsMissingReleases, oneSongMatchedReleases, discMissingReleases);

        ContainerTag incompleteFolderTab = null;
        ContainerTag incompleteFolderPane = null;

        // Expects an element with id prefix + "_issues_tab" on the page, which this class does not
        // create. Returning false keeps the "#" href from navigating.
        String showTab = String.format("document.getElementById('%s_issues_tab').click(); return false;",prefix);
        ContainerTag tabLink = a(String.format(MSG_INCONSISTENCIES.getMsg(), getDataSource()))
                .withClass(BS_TEXT_DANGER)
                .withHref("#")
                .attr(ONCLICK, showTab);

        ContainerTag folderTag = null;
        ContainerTag splitFolderTab = null;
        ContainerTag splitFolderPane = null;

        // The folder section appears only when some folder was summarised. It opens with the total
        // folder count, then adds one line per outcome that has any folders.
        if(folderSummary.keySet().size()>0)
        {
            folderTag=div();
            folderTag.with(p(rawHtml(String.format(MSG_FOLDER_MATCH_SUMMARY.getMsg(),getDataSource())))
                    .withClass(BSMargin.marginBottom(1)));

            final ContainerTag ulTag =ul();
            folderTag.with(ulTag);
            ulTag.with(
                    li(
                        rawHtml(String.format(MSG_FOLDER_MATCHED_TO_SOURCE_START.getMsg(),folderSummary.keySet().size()))
                    )
            );
            if(fullMatchedCount.get()>0){
                ulTag.with(
                        li(
                            rawHtml(String.format(MSG_FOLDER_MATCHED_TO_SOURCE_FOLDR_MATCHED.getMsg(),fullMatchedCount.get(),getDataSource()))
                        )
                );
            }
            // Each problem line embeds a link that opens the issues tab and then the matching sub
            // tab. The link is rendered into the message string by rendern, so the line goes
            // through rawHtml.
            if(incompleteFolders.getNumChildren()>0)
            {
                ContainerTag subtabLink = createSubTabArefLink(prefix, INCOMPLETE_FOLDERS,MSG_INCOMPLETE_FOLDER_TAB.getMsg());
                ulTag.with(
                        li(
                            rawHtml(String.format(MSG_FOLDER_MATCHED_TO_SOURCE_FOLDER_PARTIAL.getMsg(),incompleteFolders.getNumChildren(),rendern(subtabLink)))
                        )
                );
            }
            if(splitFolders.getNumChildren()>0)
            {
                ContainerTag subtabLink = createSubTabArefLink(prefix, SPLIT_FOLDERS,MSG_SPLIT_FOLDER_TAB.getMsg());
                ulTag.with(
                        li(
                            rawHtml(String.format(MSG_FOLDER_MATCHED_TO_SOURCE_FOLDER_SPLIT.getMsg(),splitFolders.getNumChildren(),rendern(subtabLink)))
                        )
                );
            }
            if(notMatchedCount.get()>0){
                ulTag.with(
                        li(
                            rawHtml(String.format(MSG_FOLDER_MATCHED_TO_SOURCE_FOLDER_NONE.getMsg(),notMatchedCount.get(),getDataSource()))
                        )
                );
            }


            // Tabs and panes are always created in this fixed order, so the first non-empty
            // category gets both the active header and the active pane.
            if(incompleteFolders.getNumChildren()>0)
            {
                isConsistencyTabRequired=true;
                incompleteFolderTab = addTab(MSG_INCOMPLETE_FOLDER_TAB.getMsg(),prefix + INCOMPLETE_FOLDERS);
                String msg = String.format(MSG_INCOMPLETE_FOLDER_TITLE.getMsg(), incompleteFolders.getNumChildren(), getDataSource());
                incompleteFolderPane = addTabPane(prefix + INCOMPLETE_FOLDERS, incompleteFolders,getDangerAlert(msg));
            }

            if(splitFolders.getNumChildren()>0)
            {
                isConsistencyTabRequired=true;
                splitFolderTab = addTab(MSG_SPLIT_FOLDER_TAB.getMsg(),prefix + SPLIT_FOLDERS);
                String msg = String.format(MSG_SPLIT_FOLDER_TITLE.getMsg(), splitFolders.getNumChildren(), getDataSource());
                splitFolderPane = addTabPane(prefix + SPLIT_FOLDERS, splitFolders,getDangerAlert(msg));
            }
        }

        ContainerTag albumTag = null;

        ContainerTag incompleteAlbumTab = null;
        ContainerTag incompleteAlbumPane = null;
        ContainerTag multipleAlbumTab = null;
        ContainerTag multipleAlbumPane = null;
        ContainerTag splitAlbumTab = null;
        ContainerTag splitAlbumPane = null;

        // values().size() counts artist/album cells, not distinct titles, so an album under two
        // artists counts twice in the total.
        if(artistAlbumSummary.values().size()>0)
        {
            albumTag=div();
            albumTag.with(p(rawHtml(String.format(MSG_ALBUM_MATCH_SUMMARY.getMsg(),getDataSource())))
                    .withClass(BSMargin.marginBottom(1)));

            final ContainerTag ulTag =ul();
            albumTag.with(ulTag);
            ulTag.with(
                li(
                    rawHtml(String.format(MSG_ALBUM_MATCHED_TO_SOURCE_START.getMsg(),artistAlbumSummary.values().size()))
                )
            );
            if(fullMatchedAlbumCount.get()>0)
            {
                ulTag.with(
                    li(
                        rawHtml(String.format(MSG_ALBUM_MATCHED_TO_SOURCE_FOLDER_MATCHED.getMsg(),fullMatchedAlbumCount.get(),getDataSource()))
                    )
                );
            }
            if(incompleteAlbums.getNumChildren()>0)
            {
                ContainerTag subtabLink = createSubTabArefLink(prefix, INCOMPLETE_ALBUMS,MSG_INCOMPLETE_ALBUM_TAB.getMsg());
                ulTag.with(
                    li(
                        rawHtml(String.format(MSG_ALBUM_MATCHED_TO_SOURCE_FOLDER_PARTIAL.getMsg(),incompleteAlbums.getNumChildren(),rendern(subtabLink)))
                    )
                );

                // Unlike the folder section, each album category creates its tab and pane in the
                // same block as its summary line.
                isConsistencyTabRequired=true;
                incompleteAlbumTab = addTab(MSG_INCOMPLETE_ALBUM_TAB.getMsg(),prefix + INCOMPLETE_ALBUMS);
                String msg = String.format(MSG_INCOMPLETE_ALBUM_TITLE.getMsg(), incompleteAlbums.getNumChildren(), getDataSource());
                incompleteAlbumPane = addTabPane(prefix + INCOMPLETE_ALBUMS, incompleteAlbums,getDangerAlert(msg));
            }
            if(multipleAlbums.getNumChildren()>0)
            {
                ContainerTag subtabLink = createSubTabArefLink(prefix, MULTIPLE_ALBUMS,MSG_MULTIPLE_ALBUM_TAB.getMsg());
                ulTag.with(
                        li(
                            rawHtml(String.format(MSG_ALBUM_MATCHED_TO_SOURCE_FOLDER_MULTIPLE.getMsg(),multipleAlbums.getNumChildren(),rendern(subtabLink)))
                        )
                );
                isConsistencyTabRequired=true;
                multipleAlbumTab = addTab(MSG_MULTIPLE_ALBUM_TAB.getMsg(),prefix + MULTIPLE_ALBUMS);
                String msg = String.format(MSG_MULTIPLE_ALBUM_TITLE.getMsg(), multipleAlbums.getNumChildren(), getDataSource());
                multipleAlbumPane = addTabPane(prefix + MULTIPLE_ALBUMS, multipleAlbums,getDangerAlert(msg));
            }
            if(splitAlbums.getNumChildren()>0)
            {
                ContainerTag subtabLink = createSubTabArefLink(prefix, SPLIT_ALBUMS,MSG_SPLIT_ALBUM_TAB.getMsg());
                ulTag.with(
                    li(
                        rawHtml(String.format(MSG_ALBUM_MATCHED_TO_SOURCE_FOLDER_SPLIT.getMsg(),splitAlbums.getNumChildren(),rendern(subtabLink)))
                    )
                );
                isConsistencyTabRequired=true;
                splitAlbumTab = addTab(MSG_SPLIT_ALBUM_TAB.getMsg(),prefix + SPLIT_ALBUMS);
                String msg = String.format(MSG_SPLIT_ALBUM_TITLE.getMsg(), splitAlbums.getNumChildren(), getDataSource());
                splitAlbumPane = addTabPane(prefix + SPLIT_ALBUMS, splitAlbums,getDangerAlert(msg));
            }

            // The unmatched line comes after the problem lines and has no tab.
            if(notMatchedAlbumCount.get()>0){
                ulTag.with(
                    li(
                        rawHtml(String.format(MSG_ALBUM_MATCHED_TO_SOURCE_FOLDER_NONE.getMsg(),notMatchedAlbumCount.get(),getDataSource()))
                    )
                );
            }

        }






        ContainerTag discMissingTab = null;
        ContainerTag discMissingPane = null;
        ContainerTag oneSongsMatchedTab = null;
        ContainerTag oneSongsMatchedPane = null;
        ContainerTag songsMissingTab = null;
        ContainerTag songsMissingPane = null;

        ContainerTag releaseTag=null;
        // The release section also appears when releaseCount is zero but one of the release lists
        // has items.
        if (releaseCount > 0 || discMissingReleases.getNumChildren() > 0 || oneSongMatchedReleases.getNumChildren() > 0|| songsMissingReleases.getNumChildren()>0)
        {
            releaseTag=div();
            releaseTag.with(p(rawHtml(String.format(MSG_RELEASE_MATCH_SUMMARY.getMsg(),releaseCount,getDataSource())))
                    .withClass(BSMargin.marginBottom(1)));

            final ContainerTag ulTag =ul();
            releaseTag.with(ulTag);
            // The matched count is releaseCount minus the number of incompleteMatches entries, for
            // example 50 - 4 = 46. It uses the list size, not the number of items left after
            // same-key groupings collapse.
            ulTag.with(
                li(
                    rawHtml(String.format(MSG_MATCHED_TO_RELEASE_COUNT.getMsg(),releaseCount-incompleteMatches.size(),getDataSource(), getDataSource()))
                )
            );

            /////////////////////////////////////////////
            // Tracks Incomplete
            /////////////////////////////////////////////
            if (discMissingReleases.getNumChildren() > 0)
            {
                // Disc-missing, one-song and songs-missing each add a tab, a summary line with its
                // link and a pane, in that order.
                ContainerTag subtabLink = createSubTabArefLink(prefix, DISC_MISSING,MSG_DISCS_MISSING.getMsg());
                isConsistencyTabRequired=true;
                discMissingTab = addTab(MSG_DISCS_MISSING.getMsg(),prefix + DISC_MISSING);

                String msg = String.format(MSG_DISCS_MISSING_LINK.getMsg(),discMissingReleases.getNumChildren(),getDataSource(),rendern(subtabLink));
                ulTag.with(
                        li(
                            rawHtml(msg)
                        )
                );
                String title = String.format(MSG_DISCS_MISSING_TITLE.getMsg(), discMissingReleases.getNumChildren(), getDataSource());
                discMissingPane = addTabPane(prefix + DISC_MISSING, discMissingReleases,getDangerAlert(title));
            }

            if (oneSongMatchedReleases.getNumChildren() > 0)
            {
                ContainerTag subtabLink = createSubTabArefLink(prefix, ONE_SONG_MATCHED,MSG_ONE_SONG_MATCHED_TAB.getMsg());
                isConsistencyTabRequired=true;
                oneSongsMatchedTab = addTab(MSG_ONE_SONG_MATCHED_TAB.getMsg(),prefix + ONE_SONG_MATCHED);
                String msg = String.format(MSG_ONE_SONG_MATCHED_LINK.getMsg(),oneSongMatchedReleases.getNumChildren(),getDataSource(),rendern(subtabLink));
                ulTag.with(
                        li(
                            rawHtml(msg)
                        )
                );
                String title = String.format(MSG_ONE_SONG_MATCHED_TITLE.getMsg(), oneSongMatchedReleases.getNumChildren(), getDataSource());
                oneSongsMatchedPane = addTabPane(prefix + ONE_SONG_MATCHED, oneSongMatchedReleases,getDangerAlert(title));
            }

            if (songsMissingReleases.getNumChildren() > 0)
            {
                ContainerTag subtabLink = createSubTabArefLink(prefix, SONGS_MISSING,MSG_SONGS_MISSING_TAB.getMsg());
                isConsistencyTabRequired=true;
                songsMissingTab = addTab(MSG_SONGS_MISSING_TAB.getMsg(),prefix + SONGS_MISSING);
                String msg = String.format(MSG_SONGS_MISSING_LINK.getMsg(),songsMissingReleases.getNumChildren(),getDataSource(),rendern(subtabLink));
                ulTag.with(
                        li(
                            rawHtml(msg)
                        )
                );
                String title = String.format(MSG_SONGS_MISSING_TITLE.getMsg(), songsMissingReleases.getNumChildren(), getDataSource());
                songsMissingPane = addTabPane(prefix + SONGS_MISSING, songsMissingReleases,getDangerAlert(title));
            }
        }

        // The heading and summaries are appended to textReport even when the method goes on to
        // return null.
        textReport.with(
                h5(String.format(MSG_INCONSISTENCIES.getMsg(), getDataSource())));
        if(isConsistencyTabRequired)
        {
            // Only when some sub tab exists does the report get this link that opens the issues
            // tab.
            textReport.with(rawHtml(String.format(MSG_PARTIAL_SPLIT_MATCHED.getMsg()+"<br>",rendern(tabLink))));
        }
        if(folderTag!=null)
        {
            textReport.with(folderTag);
        }

        if(albumTag!=null)
        {
           textReport.with(albumTag);
        }

        if(releaseTag!=null)
        {
            textReport.with(releaseTag);
        }

        // Null tells the caller there is no issues tab; the text above is already in textReport.
        if(isConsistencyTabRequired==false)
        {
            return null;
        }


        // j2html's iff yields the tag when its condition holds and null otherwise. Headers and
        // panes list the categories in the same order in which the active flags were consumed.
        final ContainerTag consistencyTabitem =
                BSNav.createTabHeader(iff(incompleteFolderTab != null, incompleteFolderTab)
                        , iff(splitFolderTab != null, splitFolderTab)

                        , iff(incompleteAlbumTab != null, incompleteAlbumTab)
                        , iff(multipleAlbumTab != null, multipleAlbumTab)
                        , iff(splitAlbumTab != null, splitAlbumTab)

                        , iff(discMissingTab != null, discMissingTab)
                        , iff(oneSongsMatchedTab != null, oneSongsMatchedTab)
                        , iff(songsMissingTab != null, songsMissingTab)
                );

        final ContainerTag consistencyTabpane =
                BSNav.createTabContent(
                iff(incompleteFolderPane != null, incompleteFolderPane)
                , iff(splitFolderPane != null, splitFolderPane)

                , iff(incompleteAlbumPane != null, incompleteAlbumPane)
                , iff(multipleAlbumPane != null, multipleAlbumPane)
                , iff(splitAlbumPane != null, splitAlbumPane)

                , iff(discMissingPane != null, discMissingPane)
                , iff(oneSongsMatchedPane != null, oneSongsMatchedPane)
                , iff(songsMissingPane != null, songsMissingPane)
        );

        // The header comes first and the panes second, in one div for the caller to place.
        return div(
                consistencyTabitem
               ,consistencyTabpane


        );
    }

    /**
     * Create link that can be used to show the issues tab and the sub tab
     */
    protected ContainerTag createSubTabArefLink(String prefix, String tabId, String hyperlinkLabel)
    {
        // Makes two clicks: first the outer issues tab, then the sub tab whose element id addTab
        // built. For example, prefix "p1" with SPLIT_ALBUMS targets "p1_issues_tab" and then
        // "p1split_albums_tab", with no separator between the prefix and the suffix.
        String showTabAndSubTabs = String.format("document.getElementById('%s_issues_tab').click();document.getElementById('%s%s_tab').click();return false;", prefix,prefix,tabId);
        ContainerTag subtabLink = a(hyperlinkLabel)
                                      .withClass(BS_TEXT_DANGER)
                                      .withHref("#")
                                      .attr(ONCLICK, showTabAndSubTabs);
        return subtabLink;
    }

    /**
     * Add tab
     */
    protected ContainerTag addTab(String tabTitle, String tabId)
    {
        // The href "#" + tabId points at the pane addTabPane creates with that id, and the element
        // id tabId + "_tab" is what createSubTabArefLink clicks. Only the first call on an
        // instance passes true for active.
        final ContainerTag tab = BSNav.createTabItem(tabTitle, "#" + tabId, tabId+"_tab", !isActiveHeader, true);
        isActiveHeader = true;
        return tab;
    }

    /**
     * Add tab pane
     */
    protected ContainerTag addTabPane(String id, ContainerTag list, ContainerTag title)
    {
        // A card wraps the danger-alert title and the list. iff yields null for an empty list,
        // though the flag is set either way; the callers here only pass non-empty lists.
        ContainerTag pane = iff(list.getNumChildren() > 0, BSNav.createTabPane(id, !isActive, wrapDiv(BSCard.getCard(title, list), "b", 2)));
        isActive = true;
        return pane;
    }


}
