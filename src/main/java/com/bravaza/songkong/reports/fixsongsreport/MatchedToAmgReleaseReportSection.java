/*
 * Builds the HTML report section for songs matched to AllMusicGuide releases for one report id.
 * call() runs outputReport, which loads the matches, groups them into track sets by release title
 * and turns each set into a lightweight grouping that holds the artist credit and record numbers.
 * It then groups those by artist and passes them to the parent's page writer. When a grouping is
 * rendered, convertToReportGroupings reloads its rows by record number in its own Hibernate
 * session and builds the summary table, folder summary and song rows. The shared writer fw is
 * closed by outputReport both on completion and on cancellation.
 */
package com.bravaza.songkong.reports.fixsongsreport;

import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.MatchedToAllMusicGuideCache;
import com.bravaza.songkong.db.ReportCache;
import com.bravaza.songkong.reports.groupings.AllMusicGuideTrackAndFolder;
import com.bravaza.songkong.reports.groupings.ReportGrouping;
import com.bravaza.songkong.reports.groupings.ReportGroupingLightweight;
import com.bravaza.songkong.reports.groupings.TrackAndFolder;
import com.bravaza.songkong.server.bootstrap.BSTable;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.MatchedToAllMusicGuide;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import j2html.tags.ContainerTag;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.logging.Level;

import org.hibernate.Session;

import static j2html.TagCreator.*;

public class MatchedToAmgReleaseReportSection extends MatchedToReleaseReportSection implements Callable<Boolean>
{
    /**
     * Number of distinct release titles found; it stays 0 when there are no matches and is passed
     * to createHtmlPages as the count.
     */
    private int amgCount = 0;

    public MatchedToAmgReleaseReportSection(int maxProgress, Writer fw, String reportBase, String navbarTitle, int currentReportId, Map<String,File> sections)
    {
        super(maxProgress, fw, reportBase, navbarTitle, currentReportId, sections);
    }

    /**
     * Wraps a single match; groupTracksByRelease calls this for every match it groups.
     */
    protected AllMusicGuideTrackAndFolder getTrackAndFolderFromMatched(MatchedToAllMusicGuide match)
    {
        return new AllMusicGuideTrackAndFolder(match);
    }


    /**
     * Supplies the AllMusicGuide section title and tooltip to the parent's page builder.
     */
    public void createHtmlPages(Writer fw, int count, Map<String, List<ReportGroupingLightweight>> artistReleaseMap) throws IOException
    {
        super.createHtmlPages(fw,count,artistReleaseMap,TextLabel.PARSE_AMG_NAME.getMsg(), InfoMessage.MSG_REPORT_NAIM_TOOLTIP.getMsg());
    }

    public void outputReport() throws IOException
    {
        Map<String, List<ReportGroupingLightweight>> artistReleaseMap = new TreeMap<String, List<ReportGroupingLightweight>>();

        List<MatchedToAllMusicGuide> matches = MatchedToAllMusicGuideCache.findReleaseReportByReportId(currentReportId);

        //Get list of songs for each release
        Map<String, List<TreeSet<TrackAndFolder>>> amgSongs = new HashMap<String, List<TreeSet<TrackAndFolder>>>();
        List<ReportGroupingLightweight> reportGroupingList = new ArrayList<ReportGroupingLightweight>();
        // Fills amgSongs keyed by release title; if the report is cancelled mid-loop, the map
        // holds only the matches grouped so far.
        groupTracksByRelease(amgSongs, matches);

        //If there is at least one release available
        if (amgSongs.size() > 0)
        {
            // For example, matches titled A, A and B give two entries, so amgCount is 2.
            amgCount = amgSongs.size();
            //For each release
            for (Map.Entry<String, List<TreeSet<TrackAndFolder>>> next : amgSongs.entrySet())
            {
                // Cancelling closes the writer and returns before any pages are written.
                if(SongKong.getTaskMonitor().isReportCancelled())
                {
                    fw.close();
                    return;
                }
                //Each release might contain several tracksets
                for (int i = 0; i < next.getValue().size(); i++)
                {
                    Set<TrackAndFolder> trackSet = next.getValue().get(i);
                    // Takes the first track in the TreeSet's ordering; each set was created
                    // holding one track, so it is never empty here.
                    AllMusicGuideTrackAndFolder matchedFolder = (AllMusicGuideTrackAndFolder) new ArrayList<TrackAndFolder>(trackSet).get(0);
                    String artistCredit = matchedFolder.getMatchInfo().getReleaseArtist();
                    // The key is the release title, and the artist comes from the first track
                    // only, so same-titled tracks by different artists are all credited to that
                    // artist.
                    ReportGroupingLightweight rgl = new ReportGroupingLightweight(next.getKey(), artistCredit);
                    reportGroupingList.add(rgl);
                    for (TrackAndFolder nextTrack : trackSet)
                    {
                        rgl.addRecNos(nextTrack.getRecNo());
                    }
                }
            }
            groupReleasesByArtist(reportGroupingList,artistReleaseMap);
        }

        //Output the html pages
        createHtmlPages(fw,amgCount,artistReleaseMap);
        // Reached also when no releases were found, in which case pages are written with a count
        // of 0 and an empty map.
        fw.close();
    }

    protected ContainerTag createSummaryHeader(AllMusicGuideTrackAndFolder matchedFolder, String artistCredit, Set<TrackAndFolder> trackSet)
    {
        // Because the total is the set size, the matched row always shows the same number twice,
        // such as 12 of 12.
        int totalTracks = trackSet.size();
        Set<String> folders = new HashSet<String>();
        for (TrackAndFolder track : trackSet)
        {
            folders.add(track.getFolder());
        }

        ContainerTag summaryTable = table(tr(td(b(TextLabel.ID3TAGNAME_ALBUM_ARTIST.getMsg())), td(artistCredit)),
            tr(td(b(TextLabel.AUDIOTAGNAME_ALBUM.getMsg())), td(matchedFolder.getMatchInfo().getReleaseTitle())),
            iff(matchedFolder.getMatchInfo().getCatNo() != null,
                tr(td(b(TextLabel.AUDIOTAGNAME_CATALOG_NO.getMsg())), td(matchedFolder.getMatchInfo().getCatNo()))
            ),
            tr(td(b(TextLabel.REPORT_SONGS_MATCHED_LABEL.getMsg())),
                td(TextLabel.REPORT_SONGS_MATCHED.getMsg(trackSet.size(), totalTracks)))
        ).withClass(BSTable.BS_TABLE);
        return summaryTable;
    }

    @Override
    protected ReportGrouping convertToReportGroupings(ReportGroupingLightweight rgl)
    {
        Set<TrackAndFolder> trackSet = new TreeSet<TrackAndFolder>();

        List<MatchedToAllMusicGuide> songsInReportGrouping = null;
        Session session = null;
        try
        {
            // The session is opened per grouping, so each rendered release runs its own query.
            session = HibernateUtil.getSession();
            songsInReportGrouping = MatchedToAllMusicGuideCache.findReportByReportIdAndRecNos(session, currentReportId, new ArrayList<>(rgl.getRecNos()));//TODO Need order band then Catno
        }
        catch(Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE,ex.getMessage(),ex);
            // A failed query yields null instead of a grouping.
            return null;
        }
        finally
        {
            // The session is closed even when the query throws; the exception is logged and no
            // grouping is produced.
            HibernateUtil.closeSession(session);
        }
        for(MatchedToAllMusicGuide mmb:songsInReportGrouping)
        {
            AllMusicGuideTrackAndFolder amgtf = new AllMusicGuideTrackAndFolder(mmb);
            trackSet.add(amgtf);
        }
        // If the query returned no rows, get(0) throws IndexOutOfBoundsException.
        AllMusicGuideTrackAndFolder matchedFolder = (AllMusicGuideTrackAndFolder) new ArrayList<TrackAndFolder>(trackSet).get(0);
        String artistCredit = matchedFolder.getMatchInfo().getReleaseArtist();
        ContainerTag summaryTable = createSummaryHeader(matchedFolder, artistCredit, trackSet);
        ContainerTag folderSummary = createFolderSummary(trackSet);
        // Both count arguments are the set size, so matched and total always agree.
        ReportGrouping rg = new ReportGrouping(null, artistCredit, matchedFolder.getMatchInfo().getReleaseTitle(),
                summaryTable, folderSummary,
                trackSet.size(),
                trackSet.size());
        addTableHeader(rg);
        // The guard checks the requested record numbers, not the rows returned, and the first song
        // is the first track in set order.
        if(rgl.getRecNos().size()>0)
        {
            rg.setFirstSongInGrouping(trackSet.iterator().next().getRecNo());
        }

        // Each track adds one summary row and bumps the grouping's count by one.
        for (TrackAndFolder track : trackSet)
        {
            rg.getSongs().add(track.getSummary());
            rg.incCount();
        }
        return rg;
    }

    @Override
    protected ContainerTag createFolderSummaryPage(Set<ContainerTag> foldersLink)
    {
        // Shows the folder links as a bulleted list under a heading.
        return div(
                h6(InfoMessage.MSG_SONGS_FROM_FOLDERS.getMsg()),
                        ul(each(foldersLink, folder-> li(folder)))
        );
    }


    /**
     * Group songs by release title
     * <p/>
     * There can actually be several releases with the same title, so we use a list
     */
    private void groupTracksByRelease(Map<String, List<TreeSet<TrackAndFolder>>> releaseSongSet, List<MatchedToAllMusicGuide> matches)
    {
        for (MatchedToAllMusicGuide next : matches)
        {
            if(SongKong.getTaskMonitor().isReportCancelled())
            {
                return;
            }

            // Tracks are grouped by title alone, so different releases sharing a title land in one
            // entry.
            String nextRelease = next.getReleaseTitle();
            if(releaseSongSet.containsKey(nextRelease))
            {
                List<TreeSet<TrackAndFolder>> trackSets = releaseSongSet.get(nextRelease);
                //Always add to the first trackset for this release
                TrackAndFolder tf = getTrackAndFolderFromMatched(next);
                // Only the else branch creates a list, and it adds exactly one set, so every
                // same-titled track goes into that single set. The TreeSet drops any track that
                // compares equal to one already present.
                trackSets.iterator().next().add(tf);
            }
            else
            {
                List<TreeSet<TrackAndFolder>> trackSets = new ArrayList<TreeSet<TrackAndFolder>>();
                TreeSet<TrackAndFolder> tracks = new TreeSet<TrackAndFolder>();
                tracks.add(getTrackAndFolderFromMatched(next));
                trackSets.add(tracks);
                releaseSongSet.put(nextRelease, trackSets);
            }
        }
    }

    @Override
    protected String getPrefix()
    {
        // Returned to the parent as this section's prefix.
        return "amg";
    }

    @Override
    protected String getTitle()
    {
        return TextLabel.PARSE_AMG_NAME.getMsg();
    }

    @Override
    public java.lang.Boolean call() throws Exception
    {
        // Logs with the id from ReportCache rather than the currentReportId field.
        MainWindow.logger.warning("Report "+ReportCache.getCurrentReportId()+":start");

        outputReport();

        MainWindow.logger.warning("Report "+ReportCache.getCurrentReportId()+":end");
        // Returns true whenever outputReport returns without throwing, including after a
        // cancellation.
        return true;
    }
}
