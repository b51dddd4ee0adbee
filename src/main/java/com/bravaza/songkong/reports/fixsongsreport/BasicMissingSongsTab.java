/*
 * Builds the basic tag-consistency section of a missing-songs report from per-folder song
 * summaries. Each folder that breaks a rule becomes one HTML list item, and each kind of problem
 * has its own list. createTabContent drives the work: getInconsistentMetadata fills the lists
 * through the process helpers, and then each non-empty list becomes a tab, a pane with a danger
 * alert, and a summary line. Apart from the card it returns, createTabContent also appends a
 * heading and either a summary list or a no-issues note to the inherited textReport. Summary links
 * run inline JavaScript that clicks 'basic_issues_tab' first and then the sub-tab for the problem.
 */
package com.bravaza.songkong.reports.fixsongsreport;

import com.google.common.collect.Multiset;
import com.google.common.collect.Table;
import com.bravaza.songkong.reports.browseby.SongGroupSummary;
import com.bravaza.songkong.reports.groupings.ReportGrouping;
import com.bravaza.songkong.server.bootstrap.BSAlert;
import com.bravaza.songkong.server.bootstrap.BSCard;
import com.bravaza.songkong.server.bootstrap.BSMargin;
import com.bravaza.songkong.server.bootstrap.BSNav;
import com.bravaza.songkong.server.bootstrap.BSText;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.util.Html;

import j2html.tags.ContainerTag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

import static j2html.TagCreator.*;

/**
 * Supplies the basic checks for the parent tab: its data-source label, album artists as the value
 * multiset, and the tab content built from folder summaries.
 */
public class BasicMissingSongsTab extends MissingSongsTab
{

    /**
     * Id suffixes, one per problem kind. The caller's prefix is put in front of each to build the
     * tab id and the pane id. The same prefix plus suffix is embedded in the onclick scripts with
     * "_tab" appended, so all three places must stay in step.
     */
    public static final String NO_METADATA_ID   = "no_metadata_id";
    public static final String INCOMPLETE_ALBUM_ID   = "incomplete_album_id";
    public static final String SPLIT_ALBUM_ID        = "split_album_id";
    public static final String INCOMPLETE_ALBUM_ARTIST_ID        = "incomplete_albumartist_id";
    public static final String SPLIT_ALBUM_ARTIST_ID             = "split_albumartist_id";
    public static final String MISSING_ARTIST_ID                 = "missing_artist_id";
    public static final String MISSING_TITLE_ID                  = "missing_title_id";
    public static final String MISSING_TRACKNO_ID                = "missing_trackno_id";
    public static final String NON_CONTIGUOUS_TRACKS_ID          = "non_contiguous_tracks_id";

    @Override
    protected String getDataSource()
    {
        // Reports this tab's data source to the parent as the basic checks.
        return "Basic";
    }


    public BasicMissingSongsTab(ContainerTag textReport)
    {
        super(textReport);
    }

    @Override
    protected Multiset<String> getIds(SongGroupSummary summary)
    {
        // Each occurrence in the multiset is counted, so size() gives the number of album-artist
        // values and elementSet().size() gives the number of distinct ones.
        return summary.getAlbumArtists();
    }

    /**
     * Adds one item that links the folder name to the summary's page and shows how many entries
     * the summary's file-count multiset holds.
     */
    protected void  processFolderWithNoMetadata(String folder,SongGroupSummary summary,ContainerTag noMetadataFolders)
    {
        noMetadataFolders.with(li(
            span(
                    a(rawHtml(folder))
                            .withHref(summary.getHref())
                            .withClass(BSText.BS_TEXT_DANGER)),
            p(rawHtml(String.format(
                    InfoMessage.MSG_NO_METADATA_IN_FOLDER_ITEM.getMsg(),summary.getFilesCount().size())))));
    }
    /**
     * Sorts a folder into the split list or the incomplete list for one field (album or album
     * artist), using the field's value multiset. A folder whose field has no values at all gets no
     * entry from this method.
     */
    protected void  processFolder(String folder,SongGroupSummary summary,Multiset<String> ids,ContainerTag incompleteFolders,ContainerTag splitFolders, String field)
    {
        // Split means the folder has as many field values as files-count entries, but more
        // distinct field values than distinct files-count elements. Example: 10 entries with 1
        // distinct element, and 10 values with 2 distinct albums, gives a split item that reports
        // 10 and 2.
        if(summary.getFilesCount().size()==ids.size() &&  summary.getFilesCount().elementSet().size() <  ids.elementSet().size())
        {
            splitFolders.with(li(
                    span(a(rawHtml(folder)).withHref(summary.getHref()).withClass(BSText.BS_TEXT_DANGER)),
                    p(rawHtml(String.format(InfoMessage.MSG_SPLIT_FIELD_ITEM.getMsg(), ids.size(), ids.elementSet().size(),field)))));
        }
        else if(ids.size()>0)
        {
            // Incomplete means there are fewer values than files-count entries. Example: 12
            // entries and 9 album values gives a missing-field item that shows 12 and 9. A folder
            // with equal counts and no extra distinct values matches neither branch and gets no
            // entry.
            if(summary.getFilesCount().size()>ids.size())
            //Not every track
            {
                incompleteFolders.with(li(
                        span(a(rawHtml(folder)).withHref(summary.getHref()).withClass(BSText.BS_TEXT_DANGER)),
                        p(rawHtml(String.format(InfoMessage.MSG_MISSING_FIELD_ITEM.getMsg(), summary.getFilesCount().size(),ids.size(),field)))));
            }
        }
    }

    /**
     * Records a folder where only some files, or none, carry a simple field. fieldCount is the
     * number of values the summary counted for that field.
     */
    protected void  processFolderFieldsMissing(String folder,SongGroupSummary summary,int fieldCount,ContainerTag folders, String field)
    {
        // A zero count gets the "none" message with only the file total. Otherwise the item is
        // added only when the files outnumber the values, for example 12 files with 9 artists.
        // Equal or higher counts add nothing.
        if(fieldCount==0)
        {
            folders.with(li(
                    span(a(rawHtml(folder)).withHref(summary.getHref()).withClass(BSText.BS_TEXT_DANGER)),
                    p(rawHtml(String.format(InfoMessage.MSG_NO_VALUES_NONE_ITEM.getMsg(), summary.getFilesCount().size(),field)))));
        }
        else if(summary.getFilesCount().size()>fieldCount)
        {
            // Reports both numbers, for example 12 and 9, along with the field's label.
            folders.with(li(
                    span(a(rawHtml(folder)).withHref(summary.getHref()).withClass(BSText.BS_TEXT_DANGER)),
                    p(rawHtml(String.format(InfoMessage.MSG_NO_VALUES_ITEM.getMsg(), summary.getFilesCount().size(),fieldCount,field)))));
        }
    }


    /**
     * Runs every basic check on each folder and routes the results into the given lists. One call
     * appends at most one item per list for each folder.
     */
    protected void getInconsistentMetadata(Map<String, SongGroupSummary> folderSummary,ContainerTag incompleteAlbumFolders,ContainerTag splitAlbumFolders,ContainerTag incompleteAlbumArtistFolders,ContainerTag splitAlbumArtistFolders,ContainerTag missingArtistFolders,
    ContainerTag missingTitleFolders, ContainerTag missingTrackNoFolders,ContainerTag nonContiguousTrackFolders,ContainerTag noMetadataFolders)
    {

        for (String folder : folderSummary.keySet())
        {
            SongGroupSummary summary = folderSummary.get(folder);

            // A folder counts as having no metadata only when it has no artist, title or
            // track-number counts and empty album and album-artist multisets. Such a folder is
            // listed once there and skips every other check, so it never shows up in the per-field
            // lists.
            if(summary.getArtistCount()==0 && summary.getTitleCount()==0 && summary.getTrackNoCount()==0 && summary.getAlbums().size()==0 && summary.getAlbumArtists().size()==0)
            {
                processFolderWithNoMetadata(folder, summary, noMetadataFolders);
            }
            else
            {
                // These checks are independent, so one folder can appear in several lists at once,
                // for example as both a split album and a folder missing titles.
                processFolder(folder,summary,summary.getAlbums(),incompleteAlbumFolders,splitAlbumFolders,TextLabel.AUDIOTAGNAME_ALBUM.getMsg());
                processFolder(folder,summary,summary.getAlbumArtists(),incompleteAlbumArtistFolders,splitAlbumArtistFolders,TextLabel.ID3TAGNAME_ALBUM_ARTIST.getMsg());
                processFolderFieldsMissing(folder,summary,summary.getArtistCount(),missingArtistFolders,TextLabel.AUDIOTAGNAME_ARTIST.getMsg());
                processFolderFieldsMissing(folder,summary,summary.getTitleCount(),missingTitleFolders,TextLabel.AUDIOTAGNAME_TITLE.getMsg());
                processFolderFieldsMissing(folder,summary,summary.getTrackNoCount(),missingTrackNoFolders,TextLabel.AUDIOTAGNAME_TRACK_NO.getMsg());
                processNonContiguousTracks(folder, summary, nonContiguousTrackFolders);
            }
        }
    }

    /**
     * Returns null when the list is empty, so callers can tell whether a tab was made. Otherwise
     * it registers a tab labelled with the field name under prefix+id.
     */
    private ContainerTag addMissingFieldTab(ContainerTag incompleteList, String fieldName, String prefix, String id)
    {
        ContainerTag incompleteFieldTab=null;
        // The panel helper checks the same condition, so a tab and its pane are either both
        // created or both null.
        if(incompleteList.getNumChildren()>0)
        {
            incompleteFieldTab = addTab(
                    String.format(InfoMessage.MSG_MISSING_FIELD_TAB.getMsg(),
                            fieldName),
                    prefix+id);
        }
        return incompleteFieldTab;
    }

    /**
     * Builds the pane for a missing-field list and writes its summary sentence, including a link
     * to the sub-tab, into sb. Returns null and leaves sb untouched when the list is empty.
     */
    private ContainerTag addMissingFieldPanel(ContainerTag incompleteList, String fieldName, String prefix,
                                              StringBuilder sb, String id)
    {
        ContainerTag incompleteFieldPanel=null;
        if(incompleteList.getNumChildren()>0)
        {
            // The script opens the basic issues tab first and then the sub-tab whose element id is
            // prefix+id followed by "_tab". Returning false stops the browser from following the
            // "#" href.
            String showTabAndSubTabs = String.format("document.getElementById('basic_issues_tab').click();" +
                    "document.getElementById('%s" +
                    "_tab').click();return false;", prefix + id);


            ContainerTag subtabLink = a(rawHtml(String.format(InfoMessage.MSG_MISSING_FIELD_TAB.getMsg(), fieldName))).withClass(BSText.BS_TEXT_DANGER).withHref("#").attr(Html.ONCLICK, showTabAndSubTabs);
            String msg = String.format(InfoMessage.MSG_MISSING_FIELD_TITLE.getMsg(),incompleteList.getNumChildren(),fieldName);
            ContainerTag titleIncompleteAlbum = BSAlert.getDangerAlert(msg);
            // The count in the message is the number of folders listed, which is the list's child
            // count, not a number of songs.
            sb.append(msg + String.format(InfoMessage.MSG_VIEW_BASIC_TAB.getMsg(),Html.rendern(subtabLink)));
            // The pane id must be the same prefix+id given to addMissingFieldTab so that the tab
            // and the pane pair up.
            incompleteFieldPanel = addTabPane(prefix+id, incompleteList, titleIncompleteAlbum);
        }
        return incompleteFieldPanel;
    }

    /**
     * Works like addMissingFieldTab but uses the split label. It returns null for an empty list.
     */
    private ContainerTag addSplitFieldTab(ContainerTag splitList, String fieldName, String prefix, String id)
    {
        ContainerTag splitFieldTab=null;
        if(splitList.getNumChildren()>0)
        {
            splitFieldTab = addTab(
                    String.format(InfoMessage.MSG_SPLIT_FIELD_TAB.getMsg(),
                            fieldName),
                    prefix+id);
        }
        return  splitFieldTab;
    }

    /**
     * Works like addMissingFieldPanel but uses the split title and split link text. It appends to
     * sb and returns a pane only when the list has items.
     */
    private ContainerTag addSplitFieldPanel(ContainerTag splitList, String fieldName, String prefix,
                                            StringBuilder sb,String id)
    {
        ContainerTag splitFieldPanel=null;
        if(splitList.getNumChildren()>0)
        {
            String showTabAndSubTabs = String.format("document.getElementById('basic_issues_tab').click();" +
                    "document.getElementById('%s" +
                    "_tab').click();return false;", prefix + id);
            ContainerTag subtabLink = a(rawHtml(String.format(InfoMessage.MSG_SPLIT_FIELD_TAB.getMsg(), fieldName))).withClass(BSText.BS_TEXT_DANGER).withHref("#").attr(Html.ONCLICK, showTabAndSubTabs);
            String msg = String.format(InfoMessage.MSG_SPLIT_FIELD_TITLE.getMsg(),splitList.getNumChildren(),fieldName);
            ContainerTag titleIncompleteAlbum = BSAlert.getDangerAlert(msg);
            sb.append(msg + String.format(InfoMessage.MSG_VIEW_BASIC_TAB.getMsg(), Html.rendern(subtabLink)));
            splitFieldPanel = addTabPane(prefix+id, splitList, titleIncompleteAlbum);
        }
        return splitFieldPanel;
    }


    /**
     * Runs all basic checks over folderSummary and returns a card of tabs and panes, one pair per
     * non-empty problem list. It returns null when nothing was found. In both cases it appends its
     * findings to textReport, so each call adds another heading there.
     */
    protected ContainerTag createTabContent(Map<String, SongGroupSummary> folderSummary,
                                            List<ReportGrouping> incompleteMatches,
                                            Table<String,String,SongGroupSummary> artistAlbumSummary,
                                            String prefix)
    {
        // Set whenever any problem list has items. It decides between the null result and the
        // card.
        boolean isConsistencyTabRequired = false;
            
        ContainerTag incompleteAlbum         = ul();
        ContainerTag splitAlbum              = ul();
        ContainerTag incompleteAlbumArtists  = ul();
        ContainerTag splitAlbumArtists       = ul();
        ContainerTag missingArtists          = ul();
        ContainerTag missingTitle            = ul();
        ContainerTag missingTrackNo          = ul();
        ContainerTag nonContiguousTracks     = ul();
        ContainerTag noMetadataFolders       = ul();
        // Gathers one summary line per problem kind, which is added to textReport later when any
        // issue exists.
        ContainerTag listTag                 = ul();
        
        // Every list has to be filled before the tabs are built, because each block below depends
        // on the list's child count.
        getInconsistentMetadata(folderSummary,incompleteAlbum,splitAlbum,incompleteAlbumArtists,splitAlbumArtists,missingArtists,missingTitle,missingTrackNo,nonContiguousTracks,noMetadataFolders);

        ContainerTag noMetadataTab = null;
        ContainerTag noMetadataPanel = null;
        // This block builds its tab and pane inline rather than through the helpers. Its summary
        // line is the title message plus ". " and has no link to the sub-tab.
        if(noMetadataFolders.getNumChildren()>0)
        {
            isConsistencyTabRequired = true;
            noMetadataTab = addTab(
                    InfoMessage.MSG_NO_METADATA_IN_FOLDER_TAB.getMsg(),
                    prefix+NO_METADATA_ID);

            String msg = String.format(InfoMessage.MSG_NO_METADATA_IN_FOLDER_TITLE.getMsg(),noMetadataFolders.getNumChildren());
            ContainerTag titleNoMetadataFolders = BSAlert.getDangerAlert(msg);
            noMetadataPanel = addTabPane(prefix+NO_METADATA_ID, noMetadataFolders, titleNoMetadataFolders);
            // The format string is built by concatenation before formatting, so the folder count
            // fills the title message's placeholder and the period is appended afterwards.
            listTag.with(li(rawHtml((String.format(InfoMessage.MSG_NO_METADATA_IN_FOLDER_TITLE.getMsg() + ". ",noMetadataFolders.getNumChildren())))));
        }

        ContainerTag incompleteAlbumTab =null;
        ContainerTag incompleteAlbumPanel = null;
        // Each block from here on follows the same pattern: a fresh StringBuilder collects the
        // helper's summary text, which becomes one item in listTag. Because the helpers repeat
        // this child-count check, the tab and the pane are never null inside the block.
        if(incompleteAlbum.getNumChildren()>0)
        {
            StringBuilder summaryText = new StringBuilder();
            isConsistencyTabRequired=true;
            incompleteAlbumTab = addMissingFieldTab(incompleteAlbum,
                                                    TextLabel.AUDIOTAGNAME_ALBUM.getMsg(),
                                                    prefix,
                                                    INCOMPLETE_ALBUM_ID);
            incompleteAlbumPanel = addMissingFieldPanel(incompleteAlbum,
                                                        TextLabel.AUDIOTAGNAME_ALBUM.getMsg(),
                                                        prefix,
                                                        summaryText,
                                                        INCOMPLETE_ALBUM_ID);
            // Adds the summary sentence, including its link to the sub-tab, that
            // addMissingFieldPanel wrote into summaryText.
            listTag.with(li(rawHtml(summaryText.toString())));
        }

        ContainerTag splitAlbumTab =null;
        ContainerTag splitAlbumPanel = null;
        if(splitAlbum.getNumChildren()>0)
        {
            StringBuilder summaryText = new StringBuilder();
            isConsistencyTabRequired=true;
            splitAlbumTab = addSplitFieldTab(splitAlbum,
                                             TextLabel.AUDIOTAGNAME_ALBUM.getMsg(),
                                             prefix,
                                             SPLIT_ALBUM_ID);
            splitAlbumPanel = addSplitFieldPanel(splitAlbum,
                                                 TextLabel.AUDIOTAGNAME_ALBUM.getMsg(),
                                                 prefix,
                                                 summaryText,
                                                 SPLIT_ALBUM_ID);
            listTag.with(li(rawHtml(summaryText.toString())));
        }
        ContainerTag incompleteAlbumArtistTab =null;
        ContainerTag incompleteAlbumArtistPanel = null;
        if(incompleteAlbumArtists.getNumChildren() >0)
        {
            StringBuilder summaryText = new StringBuilder();
            isConsistencyTabRequired=true;
            incompleteAlbumArtistTab = addMissingFieldTab(incompleteAlbumArtists,
                                                          TextLabel.ID3TAGNAME_ALBUM_ARTIST.getMsg(),
                                                          prefix,
                                                          INCOMPLETE_ALBUM_ARTIST_ID);
            incompleteAlbumArtistPanel = addMissingFieldPanel(incompleteAlbumArtists,
                                                              TextLabel.ID3TAGNAME_ALBUM_ARTIST.getMsg(),
                                                              prefix,
                                                              summaryText,
                                                              INCOMPLETE_ALBUM_ARTIST_ID);
            listTag.with(li(rawHtml(summaryText.toString())));
        }
        ContainerTag splitAlbumArtistTab =null;
        ContainerTag splitAlbumArtistPanel = null;
        if(splitAlbumArtists.getNumChildren()>0)
        {
            StringBuilder summaryText = new StringBuilder();
            isConsistencyTabRequired=true;
            splitAlbumArtistTab = addSplitFieldTab(splitAlbumArtists,
                                                   TextLabel.ID3TAGNAME_ALBUM_ARTIST.getMsg(),
                                                   prefix,
                                                   SPLIT_ALBUM_ARTIST_ID);
            splitAlbumArtistPanel = addSplitFieldPanel(splitAlbumArtists,
                                                       TextLabel.ID3TAGNAME_ALBUM_ARTIST.getMsg(),
                                                       prefix,
                                                       summaryText,
                                                       SPLIT_ALBUM_ARTIST_ID);
            listTag.with(li(rawHtml(summaryText.toString())));
        }
        ContainerTag missingArtistTab =null;
        ContainerTag missingArtistPanel = null;
        if(missingArtists.getNumChildren()>0)
        {
            StringBuilder summaryText = new StringBuilder();
            isConsistencyTabRequired=true;
            missingArtistTab  = addMissingFieldTab(missingArtists,
                                                   TextLabel.AUDIOTAGNAME_ARTIST.getMsg(),
                                                   prefix,
                                                   MISSING_ARTIST_ID);
            missingArtistPanel = addMissingFieldPanel(missingArtists,
                                                      TextLabel.AUDIOTAGNAME_ARTIST.getMsg(),
                                                      prefix,
                                                      summaryText,
                                                      MISSING_ARTIST_ID);
            listTag.with(li(rawHtml(summaryText.toString())));
        }
        ContainerTag missingTitleTab =null;
        ContainerTag missingTitlePanel = null;
        if(missingTitle.getNumChildren()>0)
        {
            StringBuilder summaryText = new StringBuilder();
            isConsistencyTabRequired=true;
            missingTitleTab  = addMissingFieldTab(missingTitle,
                                                  TextLabel.AUDIOTAGNAME_TITLE.getMsg(),
                                                  prefix,
                                                  MISSING_TITLE_ID);
            missingTitlePanel = addMissingFieldPanel(missingTitle,
                                                     TextLabel.AUDIOTAGNAME_TITLE.getMsg(),
                                                     prefix,
                                                     summaryText,
                                                     MISSING_TITLE_ID);
            listTag.with(li(rawHtml(summaryText.toString())));
        }
        ContainerTag missingTrackNoTab =null;
        ContainerTag missingTrackNoPanel = null;
        if(missingTrackNo.getNumChildren()>0)
        {
            StringBuilder summaryText = new StringBuilder();
            isConsistencyTabRequired=true;
            missingTrackNoTab  = addMissingFieldTab(missingTrackNo,
                                                    TextLabel.AUDIOTAGNAME_TRACK_NO.getMsg(),
                                                    prefix,
                                                    MISSING_TRACKNO_ID);
            missingTrackNoPanel = addMissingFieldPanel(missingTrackNo,
                                                       TextLabel.AUDIOTAGNAME_TRACK_NO.getMsg(),
                                                       prefix,
                                                       summaryText,
                                                       MISSING_TRACKNO_ID);
            listTag.with(li(rawHtml(summaryText.toString())));
        }
        ContainerTag nonContiguousTracksTab = null;
        ContainerTag nonContiguousTracksPanel = null;
        // Handled inline because its labels take no field name. It follows the same pattern as the
        // helpers: a tab, a script link to the sub-tab, a danger alert and a pane.
        if (nonContiguousTracks.getNumChildren() > 0)
        {
            isConsistencyTabRequired = true;
            nonContiguousTracksTab = addTab(
                    InfoMessage.MSG_NON_CONTIGUOUS_TRACKS_TAB.getMsg(),
                    prefix + NON_CONTIGUOUS_TRACKS_ID);

            // Uses the same two-click script as the helpers, aimed at prefix plus
            // NON_CONTIGUOUS_TRACKS_ID followed by "_tab".
            String showTabAndSubTabs = String.format("document.getElementById('basic_issues_tab').click();" +
                    "document.getElementById('%s" +
                    "_tab').click();return false;", prefix + NON_CONTIGUOUS_TRACKS_ID);

            ContainerTag subtabLink = a(rawHtml(InfoMessage.MSG_NON_CONTIGUOUS_TRACKS_TAB.getMsg()))
                    .withClass(BSText.BS_TEXT_DANGER).withHref("#").attr(Html.ONCLICK, showTabAndSubTabs);
            String msg = String.format(InfoMessage.MSG_NON_CONTIGUOUS_TRACKS_TITLE.getMsg(), nonContiguousTracks.getNumChildren());
            ContainerTag title = BSAlert.getDangerAlert(msg);
            nonContiguousTracksPanel = addTabPane(prefix + NON_CONTIGUOUS_TRACKS_ID, nonContiguousTracks, title);
            listTag.with(li(rawHtml(msg + String.format(InfoMessage.MSG_VIEW_BASIC_TAB.getMsg(), Html.rendern(subtabLink)))));
        }
        // When no list has items, no tab card is built. textReport gets a heading and a no-issues
        // message, and the caller receives null.
        if(!isConsistencyTabRequired)
        {
            textReport.with(h5(InfoMessage.MSG_BASIC_INCONSISTENCIES.getMsg()));
            textReport.with(p(rawHtml(InfoMessage.MSG_NO_BASIC_INCONSISTENCIES_FOUND.getMsg())));
            // Callers must handle a null result here, because no tab content exists.
            return null;
        }
        else
        {
            // This link only switches to the basic issues tab, not to any sub-tab. Returning false
            // again stops the "#" navigation.
            ContainerTag tabLink = a(i(InfoMessage.MSG_BASIC_INCONSISTENCIES.getMsg())).withClass(BSText.BS_TEXT_DANGER).withHref("#").attr(Html.ONCLICK, "document.getElementById('basic_issues_tab').click(); return false;");
            String linkMsg = String.format(InfoMessage.MSG_BASIC_INCONSISTENCIES_FOUND.getMsg(), Html.rendern(tabLink));
            textReport.with(h5(InfoMessage.MSG_BASIC_INCONSISTENCIES.getMsg()));
            textReport.with(p(rawHtml(linkMsg)).withClass(BSMargin.marginBottom(1)));
            textReport.with(listTag);
            // Tabs and panes appear in the same fixed order: no metadata, album, album artist,
            // artist, title, track number, non-contiguous. Each pair is included only when its
            // pane was built. Since a tab and its pane are created together, the header and the
            // content always line up.
            return BSCard.getCardBody(
                BSNav.createTabHeader(
                        iff(noMetadataPanel!=null,noMetadataTab),
                        iff(incompleteAlbumPanel!=null,incompleteAlbumTab),
                        iff(splitAlbumPanel!=null,splitAlbumTab),
                        iff(incompleteAlbumArtistPanel!=null,incompleteAlbumArtistTab),
                        iff(splitAlbumArtistPanel!=null,splitAlbumArtistTab),
                        iff(missingArtistPanel!=null,missingArtistTab),
                        iff(missingTitlePanel!=null,missingTitleTab),
                        iff(missingTrackNoPanel!=null,missingTrackNoTab),
                        iff(nonContiguousTracksPanel!=null,nonContiguousTracksTab)
                ),
                BSNav.createTabContent(
                        iff(noMetadataPanel!=null,noMetadataPanel),
                        iff(incompleteAlbumPanel!=null,incompleteAlbumPanel),
                        iff(splitAlbumPanel!=null,splitAlbumPanel),
                        iff(incompleteAlbumArtistPanel!=null,incompleteAlbumArtistPanel),
                        iff(splitAlbumArtistPanel!=null,splitAlbumArtistPanel),
                        iff(missingArtistPanel!=null,missingArtistPanel),
                        iff(missingTitlePanel!=null,missingTitlePanel),
                        iff(missingTrackNoPanel!=null,missingTrackNoPanel),
                        iff(nonContiguousTracksPanel!=null,nonContiguousTracksPanel)
                )
                );
        }
    }

    /**
     * Finds gaps in the track numbering on each disc and adds one item per folder that has any
     * gaps. Only gaps between the lowest and highest number present are reported, so missing
     * tracks before the first number or after the last one are not detected.
     */
    private void processNonContiguousTracks(String folder, SongGroupSummary summary,
            ContainerTag nonContiguousTrackFolders)
    {
        // Every file must have a numeric track number. For example, 10 files with only 9 numeric
        // track numbers gives no result at all.
        if (summary.getNumericTrackNoCount() != summary.getFilesCount().size())
        {
            // Not every track has a numeric track number, so gaps cannot be judged reliably.
            return;
        }

        Map<Integer, Set<Integer>> trackNosByDisc = summary.getTrackNosByDisc();
        // Stops quietly when there is no per-disc data, so no item is added.
        if (trackNosByDisc.isEmpty())
        {
            return;
        }

        // Disc labels are shown when there are several discs or when the only disc is not numbered
        // 1. A plain single disc 1 gets just the list of missing numbers.
        boolean showDisc = trackNosByDisc.size() > 1 || !trackNosByDisc.containsKey(1);

        List<String> missingDescriptions = new ArrayList<>();
        for (Map.Entry<Integer, Set<Integer>> entry : trackNosByDisc.entrySet())
        {
            Set<Integer> trackNos = entry.getValue();
            // A disc with fewer than two numbers has no pair to compare, so it is skipped.
            if (trackNos.size() < 2)
            {
                continue;
            }
            // The set is copied into a list and sorted so that neighbouring numbers can be
            // compared in ascending order. Because the values come from a set, no number repeats.
            List<Integer> sortedTrackNos = new ArrayList<>(trackNos);
            Collections.sort(sortedTrackNos);
            StringJoiner missing = new StringJoiner(", ");
            for (int k = 1; k < sortedTrackNos.size(); k++)
            {
                // The arithmetic is done in long, so adding 1 to a track number of
                // Integer.MAX_VALUE cannot wrap around to a negative value.
                long gapStart = (long) sortedTrackNos.get(k - 1) + 1;
                long gapEnd = (long) sortedTrackNos.get(k) - 1;
                // Consecutive numbers such as 4 and 5 give a start of 5 and an end of 4, which
                // means no gap.
                if (gapStart > gapEnd)
                {
                    continue;
                }
                // A single missing number, for example between 4 and 6, is listed as "5".
                if (gapStart == gapEnd)
                {
                    missing.add(String.valueOf(gapStart));
                }
                else if (gapEnd == gapStart + 1)
                {
                    // A gap of exactly two numbers is listed as two entries, for example "5, 6"
                    // between 4 and 7, not as a range.
                    missing.add(String.valueOf(gapStart));
                    missing.add(String.valueOf(gapEnd));
                }
                else
                {
                    // Longer gaps become a range. Example: tracks {1, 2, 4, 7, 12} give "3, 5, 6,
                    // 8-11".
                    missing.add(gapStart + "-" + gapEnd);
                }
            }
            // A disc with no gaps adds nothing, so only discs with missing numbers show up in the
            // description.
            if (missing.length() > 0)
            {
                // With labels on, the result looks like "Disc 2: 3, 8-11".
                if (showDisc)
                {
                    missingDescriptions.add("Disc " + entry.getKey() + ": " + missing);
                }
                else
                {
                    missingDescriptions.add(missing.toString());
                }
            }
        }

        // A folder where every disc is contiguous, or has fewer than two numbers, adds no item.
        if (missingDescriptions.isEmpty())
        {
            return;
        }

        // Descriptions for several discs are joined with "; ", for example "Disc 1: 5; Disc 2:
        // 2-4", and the whole string is passed as the item message's single argument.
        String missing = String.join("; ", missingDescriptions);
        nonContiguousTrackFolders.with(li(
                span(a(rawHtml(folder)).withHref(summary.getHref()).withClass(BSText.BS_TEXT_DANGER)),
                p(rawHtml(String.format(InfoMessage.MSG_NON_CONTIGUOUS_TRACKS_ITEM.getMsg(), missing)))));
    }
}
