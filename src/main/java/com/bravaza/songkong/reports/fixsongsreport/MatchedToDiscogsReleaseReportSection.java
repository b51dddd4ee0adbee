/*
 * Builds the Discogs section of the fix-songs report. outputReport loads the Discogs match rows
 * for currentReportId and splits them per Discogs release id into track sets. It then fetches any
 * release not yet in DiscogsReleaseCache, in batches of 20. Each set becomes a lightweight
 * grouping that keeps only the release id, the artist credit and the recording numbers, and the
 * groupings are arranged by artist and handed to the superclass page builder.
 * convertToReportGroupings later rebuilds a full grouping from one lightweight grouping, with one
 * table row per release track. call runs outputReport as a task and reports success as a Boolean.
 */
package com.bravaza.songkong.reports.fixsongsreport;

import com.google.common.base.Strings;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Multiset;
import com.bravaza.jthinksearch.client.DiscogsSearchRelease;
import com.bravaza.jthinksearch.client.exception.NetworkRetriesExceededException;
import com.bravaza.jthinksearch.client.schema.ReleaseHelper;
import com.bravaza.musicschema.ArtistCredit;
import com.bravaza.musicschema.LabelInfo;
import com.bravaza.musicschema.Medium;
import com.bravaza.musicschema.NameCredit;
import com.bravaza.musicschema.Release;
import com.bravaza.songkong.analyse.general.ArtistCreditHelper;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.general.TrackFormatter;
import com.bravaza.songkong.analyse.general.TrackHelper;
import com.bravaza.songkong.cache.DiscogsReleaseCache;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.MatchedToDiscogsCache;
import com.bravaza.songkong.fileloader.AudioFormat;
import com.bravaza.songkong.reports.Timings;
import com.bravaza.songkong.reports.groupings.DiscTotalMatched;
import com.bravaza.songkong.reports.groupings.DiscogsTrackAndFolder;
import com.bravaza.songkong.reports.groupings.ReportGrouping;
import com.bravaza.songkong.reports.groupings.ReportGroupingLightweight;
import com.bravaza.songkong.reports.groupings.TrackAndFolder;
import com.bravaza.songkong.reports.utils.HyperlinkMaker;
import com.bravaza.songkong.server.bootstrap.BSColor;
import com.bravaza.songkong.server.bootstrap.BSTable;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.MatchedToDiscogs;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import j2html.tags.ContainerTag;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.logging.Level;

import org.hibernate.Session;

import static j2html.TagCreator.a;
import static j2html.TagCreator.b;
import static j2html.TagCreator.each;
import static j2html.TagCreator.iff;
import static j2html.TagCreator.iffElse;
import static j2html.TagCreator.table;
import static j2html.TagCreator.td;
import static j2html.TagCreator.tr;

/**
 * Creates report of songs matched to a Discogs release.
 */
public class MatchedToDiscogsReleaseReportSection extends MatchedToReleaseReportSection implements Callable<Boolean>
{

    /**
     * Create report
     *
     * @param maxProgress      maxprogress value that corresponds to completion
     * @param fw               writer to write to
     * @param currentReportId  id of current report
     */
    public MatchedToDiscogsReleaseReportSection(int maxProgress, Writer fw, String reportBase, String navbarTitle, int currentReportId,Map<String, File> sections)
    {
        // The writer, report id and section files are all held by the superclass; this class adds
        // only the discogsCount field.
        super(maxProgress, fw, reportBase, navbarTitle, currentReportId,sections);
    }

    /**
     * Number of Discogs releases matched
     */
    private int discogsCount =0;
    /**
     * Create HTML pages
     *
     * @param fw
     * @param count
     * @param artistReleaseMap
     * @throws java.io.IOException
     */
    public void createHtmlPages(Writer fw,int count,Map<String, List<ReportGroupingLightweight>> artistReleaseMap)
        throws IOException
    {
        // Supplies the Discogs summary message and tooltip to the shared page builder;
        // outputReport passes discogsCount as count, which is the number of distinct release ids
        // and not the number of track sets.
        super.createHtmlPages(fw, count, artistReleaseMap, InfoMessage.MSG_REPORT_SUMMARY_DISCOGS.getMsg(), InfoMessage.MSG_REPORT_DISCOGS_TOOLTIP.getMsg());
    }


    private TrackAndFolder getTrackAndFolderFromMatched(MatchedToDiscogs mmd)
    {
        // Each row is wrapped so it can sit in a TreeSet, and the contains checks in
        // groupTracksByRelease use that set's ordering of TrackAndFolder.
        return new DiscogsTrackAndFolder(mmd);
    }

    /**
     * Group the matched tracks by Discogs release id, a track already in a set for that release starts a new set
     *
     * @param releaseSongSet
     * @param matches
     */
    private void groupTracksByRelease(Map<String, List<TreeSet<TrackAndFolder>>> releaseSongSet,List<MatchedToDiscogs> matches)
    {
        // A row goes into the first set for its release that does not already hold an equal entry.
        // Example: rows A, A' (equal to A) and B for release 123 give set 1 {A, B} and set 2 {A'}.
        // Each set later becomes a separate grouping for the same release.
        for (MatchedToDiscogs next : matches)
        {
            // Returns with the map only partly filled; the caller carries on with whatever was
            // grouped so far.
            if(SongKong.getTaskMonitor().isReportCancelled())
            {
                return;
            }
            String nextRelease  = next.getDiscogsId();
            if (releaseSongSet.containsKey(nextRelease))
            {
                boolean matched = false;
                List<TreeSet<TrackAndFolder>> trackSets = releaseSongSet.get(nextRelease);
                for(TreeSet<TrackAndFolder> nextTrackSet:trackSets)
                {
                    // A fresh wrapper is built for each set tested, but it is stored in at most
                    // one of them.
                    TrackAndFolder tf =getTrackAndFolderFromMatched(next);
                    if(!nextTrackSet.contains(tf))
                    {
                        //Not already in this set so it can be added to it
                        nextTrackSet.add(tf);
                        matched = true;
                        break;
                    }
                }
                //No place to add it
                if(!matched)
                {
                    // Every existing set already holds an equal entry, so a further set is
                    // appended to the list for this release.
                    TreeSet<TrackAndFolder> newTracks = new TreeSet<TrackAndFolder>();
                    newTracks.add(getTrackAndFolderFromMatched(next));
                    trackSets.add(newTracks);
                }
            }
            else
            {
                // First row seen for this release id, so its list starts with a single one-element
                // set.
                List<TreeSet<TrackAndFolder>> trackSets = new ArrayList<TreeSet<TrackAndFolder>>();
                TreeSet<TrackAndFolder> tracks = new TreeSet<TrackAndFolder>();
                tracks.add(getTrackAndFolderFromMatched(next));
                trackSets.add(tracks);
                releaseSongSet.put(nextRelease,trackSets);
            }
        }
    }

    /**
     * Look up from Discogs any releases not already in the cache and add them to the cache
     *
     * @param discogsSongs
     * @throws NetworkRetriesExceededException
     */
    private void addMissingFromCache(Map<String, List<TreeSet<TrackAndFolder>>> discogsSongs) throws NetworkRetriesExceededException
    {
        // Ids are parsed as integers for the batch query; a non-numeric key makes Integer.parseInt
        // throw, which leaves outputReport and is caught in call.
        List<Integer> missingFromCache = new ArrayList<Integer>();
        for(String releaseId:discogsSongs.keySet())
        {
            //Not in cache so add to list
            if(!DiscogsReleaseCache.getInstanceOf().isInCache(releaseId))
            {
                missingFromCache.add(Integer.parseInt(releaseId));
            }
        }
        // Logs the total number of release ids and how many of them must be fetched.
        MainWindow.logger.severe(String.format("MatchedToDiscogsRelease:TotalReleases:%d:MissingFromCache:%d",discogsSongs.keySet().size(),missingFromCache.size()));

        long t = Timings.start();
        DiscogsSearchRelease searchRelease = new DiscogsSearchRelease();

        //Search 20 releases at a time
        for(int fromIndex=0;fromIndex<missingFromCache.size();fromIndex=fromIndex+20)
        {
            // Example: 45 missing ids give the batches [0,20), [20,40) and [40,45); the last batch
            // is cut short by Math.min.
            int toIndex = Math.min(fromIndex+20,missingFromCache.size());
            // subList is a view backed by missingFromCache and is only read here.
            List<Integer> batchReleaseIds = missingFromCache.subList(fromIndex,toIndex);
            //Run Search
            DiscogsReleaseCache.getInstanceOf().addToCache(searchRelease.queryByReleaseId("",batchReleaseIds));

        }
        // The time spent filling the cache is recorded apart from the overall report timing
        // started in call.
        Timings.end("7.1!MatchedToDiscogsRelease:AddMissingReleaseToCache", t);
    }

    /**
     * Groups the songs matched to Discogs for the current report by release, groups the releases by artist
     * and outputs the html pages.
     *
     * @throws java.io.IOException
     * @throws com.bravaza.jthinksearch.client.exception.NetworkRetriesExceededException
     */
    public void outputReport()
        throws IOException, NetworkRetriesExceededException
    {

        /**
         * Releases grouped by artist
         */
        Map<String, List<ReportGroupingLightweight>> artistReleaseMap = new TreeMap<String, List<ReportGroupingLightweight>>();
        int pmcount = 40;
        int count = 0;
        // If the first lookup returns null, one more identical lookup is made before giving up.
        List<MatchedToDiscogs> discogsMatches = MatchedToDiscogsCache.findReportByReportId(currentReportId);
        if(discogsMatches==null)
        {
            discogsMatches = MatchedToDiscogsCache.findReportByReportId(currentReportId);
        }
        if(discogsMatches==null)
        {
            MainWindow.logger.warning("Unable to retrieve details of Discogs matches");
            // Returns before any pages are written.
            return;
        }

        //Group the Discogs matches by release
        Map<String, List<TreeSet<TrackAndFolder>>> discogSongs = new HashMap<String, List<TreeSet<TrackAndFolder>>>();
        List<ReportGroupingLightweight> reportGroupingList = new ArrayList<ReportGroupingLightweight>();
        int noOfDiscogsMatches = discogsMatches.size();
        // Integer division, so fewer than 30 matches give 0.
        int oneMatch = noOfDiscogsMatches / 30;
        groupTracksByRelease(discogSongs,discogsMatches);

        //Now output each group found
        if (discogSongs.size() > 0)
        {
            // Set only when there is at least one release; with no matches it stays 0 and an empty
            // artist map is still rendered below.
            discogsCount=discogSongs.size();
            // Filling the cache up front in batches means the per-release get below normally finds
            // the release without a single-id network query.
            addMissingFromCache(discogSongs);
            for (Map.Entry<String, List<TreeSet<TrackAndFolder>>> next : discogSongs.entrySet())
            {
                if(SongKong.getTaskMonitor().isReportCancelled())
                {
                    // Cancelling closes fw and returns before createHtmlPages.
                    fw.close();
                    // The writer is closed here because this return skips the close at the end of
                    // the method.
                    return;
                }
                //Use cached release, otherwise look it up
                Release release = DiscogsReleaseCache.getInstanceOf().get(next.getKey());
                // Fallback single-id query for a release the batch did not supply.
                if(release==null)
                {
                    DiscogsSearchRelease dsr = new DiscogsSearchRelease();
                    release = dsr.queryByReleaseId(next.getKey(),Integer.valueOf(next.getKey()));
                }


                // A release that still cannot be found is skipped, so its tracks appear nowhere in
                // this section.
                if(release!=null)
                {
                    // Each track set of the release becomes its own lightweight grouping with the
                    // same release id and artist credit. Only recording numbers are kept;
                    // convertToReportGroupings rebuilds the heavy data from them later.
                    for (int i = 0; i < next.getValue().size(); i++)
                    {
                        Set<TrackAndFolder> trackSet = next.getValue().get(i);
                        String artistCredit = ArtistCreditHelper.getArtistNameFromArtistCredit(release.getArtistCredit());
                        ReportGroupingLightweight rgl = new ReportGroupingLightweight(release.getId(),artistCredit);
                        reportGroupingList.add(rgl);
                        for (TrackAndFolder nextTrack : trackSet)
                        {
                            rgl.addRecNos(nextTrack.getRecNo());
                        }
                    }
                }
            }
            // artistReleaseMap is a TreeMap, so artists come out in natural String order.
            groupReleasesByArtist(reportGroupingList,artistReleaseMap);
        }
        createHtmlPages(fw,discogsCount,artistReleaseMap);
        // The writer is closed after the pages are written, so this section must be output last on
        // fw.
        fw.close();
    }

    /**
     * Create summary details for the release
     *
     * @param release
     * @param artistCredit
     * @param trackSet
     * @param trackSetCount
     * @param discMatchCounts
     * @return
     */
    @Override
    protected ContainerTag createSummaryHeader(Release release, String artistCredit,Set<TrackAndFolder> trackSet,int trackSetCount,Map<Integer,DiscTotalMatched>discMatchCounts)
    {
        // The label and catalog number from the helpers are defaults that the first LabelInfo
        // below can override.
        String matchMsg  = getMatchMsg(release,trackSet,trackSetCount);
        String discMsg   = getMatchToDiscMsg(discMatchCounts);
        String countryName = getCountry(release);
        Multiset<String> mediaCount = getMedia(release);
        String labelName = getLabel(release);
        String catNo     = getCatNo(release);

        //Use label and catalog no from first label info if available
        if(release.getLabelInfoList()!=null && release.getLabelInfoList().getLabelInfo()!=null && release.getLabelInfoList().getLabelInfo().size()>0)
        {
            // Only the first label entry is used, even when a release lists several.
            LabelInfo li = release.getLabelInfoList().getLabelInfo().get(0);
            // The label name is replaced only when the entry actually names a label; the catalog
            // number only when it is non-empty.
            if(li.getLabel()!=null && li.getLabel().getName()!=null)
            {
                labelName = li.getLabel().getName();
            }
            if(!Strings.isNullOrEmpty(li.getCatalogNumber()))
            {
                catNo=li.getCatalogNumber();
            }
        }
        Set<String> folders = new HashSet<String>();
        for(TrackAndFolder track:trackSet)
        {
            folders.add(track.getFolder());
        }
        // Optional rows are added only when their value is non-null, because iff renders nothing
        // when false. Media rows come from the Multiset: two CD media give "2 x CD", while a
        // single Vinyl gives just "Vinyl".
        ContainerTag table = table
                (
                        tr
                        (
                            td(b(TextLabel.ID3TAGNAME_ALBUM_ARTIST.getMsg())),
                            td(artistCredit)
                        ),
                        tr
                        (
                            td(b(TextLabel.AUDIOTAGNAME_ALBUM.getMsg())),
                            td(release.getTitle())
                        ),
                        tr
                        (
                            td(b(TextLabel.REPORT_DISOCGS_RELEASEID.getMsg())),
                            td(a(release.getId()).withHref("http://www.discogs.com/release/"+release.getId()))
                        ),
                        tr
                        (
                            td(b(TextLabel.REPORT_SONGS_MATCHED_LABEL.getMsg())),
                            td(matchMsg.toString())
                        ),
                        iff(discMsg!=null,
                        tr
                        (
                            td(b("Discs Matched")),
                            td(discMsg)
                        )
                        ),
                        iff(countryName!=null,
                        tr
                        (
                            td(b(TextLabel.AUDIOTAGNAME_COUNTRY.getMsg())),
                            td(countryName)
                        )
                        ),
                        iff(labelName!=null,
                        tr
                        (
                            td(b(TextLabel.AUDIOTAGNAME_RECORD_LABEL.getMsg())),
                            td(labelName)
                        )
                        ),
                        iff(catNo!=null,
                        tr
                        (
                            td(b(TextLabel.AUDIOTAGNAME_CATALOG_NO.getMsg())),
                            td(catNo)
                        )
                        ),
                        each(mediaCount.elementSet(),
                            media ->
                                iffElse(mediaCount.count(media)==1,
                                    tr
                                    (
                                        td(b(TextLabel.ID3TAGNAME_MEDIA.getMsg())),
                                        td(media)
                                    ),
                                    tr
                                    (
                                        td(b(TextLabel.ID3TAGNAME_MEDIA.getMsg())),
                                        td(mediaCount.count(media) + " x " + media)
                                    )
                                )
                        )

                ).withClass(BSTable.BS_TABLE);

            return table;
    }


    /**
     * By Artist Summary page prefix
     *
     * @return
     */
    @Override
    protected String getPrefix()
    {
        // Prefix used by the superclass to tell this section's by-artist pages apart from the
        // other sections'.
        return "discogs";
    }


    /**
     * By Artist Summary page title
     *
     * @return
     */
    @Override
    protected String getTitle()
    {
        return InfoMessage.MSG_REPORT_SUMMARY_DISCOGS.getMsg();
    }

      /**
       * Create Report
       *
       * @return
       * @throws Exception
       */
      @Override
      public Boolean call() throws Exception
      {
          try
          {
              // Timing is recorded only on success, because an exception skips Timings.end.
              long t = Timings.start();
              outputReport();
              Timings.end("7!MatchedToDiscogsRelease", t);
              return true;
          }
          catch (Exception ex)
          {
              // The exception is recorded together with its message and false is returned, so the
              // caller learns of the failure from the result and does not have to catch anything.
              Errors.addError(ex.getMessage(), ex);
              return false;
          }
      }

    /**
     * Rebuilds the full grouping for one lightweight grouping. The release must already be in the
     * cache, because no network lookup is made here; it relies on outputReport having filled the
     * cache. If the release is absent, null is returned.
     */
    @Override
    protected ReportGrouping convertToReportGroupings(ReportGroupingLightweight rgl)
    {
        //Get the release
        Release release = DiscogsReleaseCache.getInstanceOf().get(rgl.getReleaseId());
        if(release==null)
        {
            MainWindow.logger.severe("Unable to retrieve release for:"+rgl.getReleaseId());
            return null;
        }
        //Create set of songs using TrackAndFolder in the correct order
        Set<TrackAndFolder> trackSet = new TreeSet<TrackAndFolder>();

        // The recording numbers are used to reload the matching rows for this report, and the
        // session is used only for that one query.
        List<MatchedToDiscogs> songsInReportGrouping = null;
        Session session = null;
        try
        {
            session = HibernateUtil.getSession();
            // The recording numbers are copied into a list for the query. If the query fails, the
            // exception is logged, the session is still closed in finally, and no grouping is
            // produced.
            songsInReportGrouping = MatchedToDiscogsCache.findReportByReportIdAndRecNos(session,currentReportId, new ArrayList<Integer>(rgl.getRecNos()));
        }
        catch (Exception ex)
        {
            //catches session exception
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            return null;
        }
        finally {
            // Runs on both success and failure paths, so the session is closed before the rows are
            // processed.
            HibernateUtil.closeSession(session);
        }
        // Rows are re-wrapped into a TreeSet, so rows that compare equal collapse into one entry
        // and the set keeps TrackAndFolder order.
        for(MatchedToDiscogs mmb:songsInReportGrouping)
        {
            DiscogsTrackAndFolder mbtf = new DiscogsTrackAndFolder(mmb);
            trackSet.add(mbtf);
        }

        long t = Timings.start();
        // Counts the tracks across all media of the release; this is the total the grouping
        // reports against.
        int totalTracks = ReleaseHelper.countTracksInRelease(release);

        //Group tracks by their disc number. If they don't have one assume disc 1
        LinkedListMultimap<String, TrackAndFolder> discnoList = LinkedListMultimap.create();
        for (TrackAndFolder trackAndFolder : trackSet)
        {
            DiscogsTrackAndFolder tf = (DiscogsTrackAndFolder) trackAndFolder;
            // Non-empty disc numbers are normalised with the same formatter later applied to the
            // medium counter, so both sides of the lookup agree. Missing or empty disc numbers go
            // straight to key "1".
            if (tf.getMatchInfo().getDiscNo() != null && !tf.getMatchInfo().getDiscNo().equals(""))
            {
                discnoList.put(TrackFormatter.getInstanceOf().stripZeroesFormatValueForPathName(tf.getMatchInfo().getDiscNo()), trackAndFolder);
            }
            else
            {
                discnoList.put("1", trackAndFolder);
            }
        }

        //Calculate Disc Matching information, how discs on this release are matched to the songs
        Map<Integer, DiscTotalMatched> discMatchCounts = new LinkedHashMap<Integer, DiscTotalMatched>();
        // Fills discMatchCounts, which keeps insertion order because it is a LinkedHashMap, and
        // returns the flag stored on the grouping below.
        boolean isOnlyDiscsMissing = calcDiscMatching(release, trackSet, totalTracks, discnoList, discMatchCounts);


        String artistCredit = ArtistCreditHelper.getArtistNameFromArtistCredit(release.getArtistCredit());
        // The header's set count comes from the recording numbers, while the grouping itself uses
        // trackSet.size(). These differ when rows collapse in the TreeSet or the query returns
        // fewer rows.
        ContainerTag summaryTable = createSummaryHeader(release,artistCredit,trackSet,rgl.getRecNos().size(),discMatchCounts);
        ContainerTag folderSummary = createFolderSummary(trackSet);
        ReportGrouping rg = new ReportGrouping(release.getId(),artistCredit,release.getTitle(),summaryTable,folderSummary,trackSet.size(),totalTracks);
        rg.setOnlyDiscsMissing(isOnlyDiscsMissing);
        rg.setDiscMatchCounts(discMatchCounts);
        //Next add in the Cover art
        MatchedToDiscogs md = songsInReportGrouping.get(0);
        rg.setReleaseImage(md.getReleaseImageUrl());
        rg.setArtistImage(md.getReleaseArtistImageUrl());


        //Create Header Row
        addTableHeader(rg);

        //Process each disc of the release
        int mediumCount = 1;
        // mediumCount counts media by their position in the list, starting at 1. A track's disc
        // number therefore has to equal the medium's position to be found; the third medium looks
        // up the key built from "3".
        for (Medium medium : release.getMediumList().getMedium())
        {
            addTableDiscHeader(mediumCount, rg);
            // LinkedListMultimap.get returns an empty list for an absent key, so a medium with no
            // matched songs produces only missing rows.
            List<TrackAndFolder> tracksMatchedOnDisc = discnoList.get(TrackFormatter.getInstanceOf().stripZeroesFormatValueForPathName(String.valueOf(mediumCount)));

            //Build hashmaps of these tracks, so can compare match maps against tracks on discogs
            Map<String, DiscogsTrackAndFolder> trackNoTrackAndFolder = new HashMap<String, DiscogsTrackAndFolder>();
            // Keyed by the normalised track number; two songs with the same number overwrite each
            // other and the last one wins.
            for (TrackAndFolder next : tracksMatchedOnDisc)
            {
                trackNoTrackAndFolder.put(TrackFormatter.getInstanceOf().stripZeroesFormatValueForPathName(((DiscogsTrackAndFolder) next).getMatchInfo().getTrackNo()), (DiscogsTrackAndFolder) next);
            }
            // A second index by lower-cased title lets a track be matched even when its number
            // differs; a null title becomes the key "".
            Map<String, DiscogsTrackAndFolder> titleTrackAndFolder = new HashMap<String, DiscogsTrackAndFolder>();
            for (TrackAndFolder next : tracksMatchedOnDisc)
            {
                String title = Strings.nullToEmpty(((DiscogsTrackAndFolder) next).getMatchInfo().getTitle()).toLowerCase();
                titleTrackAndFolder.put(title, (DiscogsTrackAndFolder) next);
            }

            //Now compare each track in the release against the tracks matched on this disc
            for (Medium.TrackList.Track track : medium.getTrackList().getDefTrack())
            {
                // The release position is looked up by its plain toString without the normaliser,
                // while the title lookup is case-insensitive.
                DiscogsTrackAndFolder mbtfByTrackNo = trackNoTrackAndFolder.get(track.getPosition().toString());
                DiscogsTrackAndFolder mbtfByTitle = titleTrackAndFolder.get(TrackHelper.getTitle(track).toLowerCase());

                //Track Not Matched on disc
                if (mbtfByTrackNo == null && mbtfByTitle == null)
                {
                    // Builds a "track of total" label in which the total is the track count of
                    // this medium only.
                    String msg = InfoMessage.MSG_TRACK_OF_TOTAL.getMsg(
                            TrackFormatter.getInstanceOf().stripZeroesFormatValueForPathName(Strings.nullToEmpty(track.getPosition().toString())),
                            TrackFormatter.getInstanceOf().stripZeroesFormatValueForPathName(Strings.nullToEmpty(String.valueOf(medium.getTrackList().getDefTrack().size()))));

                    //Always use same rules to work out which artist credit consists of, so we can match same songs to same release group
                    ArtistCredit trackArtistCredit = ArtistCreditHelper.getSongArtistCredit(track, release);
                    List<NameCredit> nameCredits = ArtistCreditHelper.getNameCreditFromArtistCreditConsiderFeaturedArtistOption(trackArtistCredit);
                    String trackArtist = ArtistCreditHelper.getArtistNameFromNameCredits(nameCredits);
                    ContainerTag summary = tr
                            (
                                    td(msg),
                                    td(Strings.nullToEmpty(trackArtist)),
                                    td(Strings.nullToEmpty(TrackHelper.getTitle(track))),
                                    td(),
                                    td()
                            ).withClasses(BSColor.DANGER.getTable(),"missingrow");

                    // Unmatched release tracks get the danger colour and the missingrow class,
                    // with empty filename and player cells.
                    rg.getSongs().add(summary);
                }
                //Match by Track No OR match by name
                else
                {
                    // Set to the first recording number in trackSet order; the value is the same
                    // for every matched track.
                    rg.setFirstSongInGrouping(trackSet.iterator().next().getRecNo());
                    String msg = InfoMessage.MSG_TRACK_OF_TOTAL.getMsg(
                            TrackFormatter.getInstanceOf().stripZeroesFormatValueForPathName(Strings.nullToEmpty(track.getPosition().toString())),
                            TrackFormatter.getInstanceOf().stripZeroesFormatValueForPathName(Strings.nullToEmpty(String.valueOf(medium.getTrackList().getDefTrack().size()))));

                    MatchedToDiscogs matchInfo;
                    // A track-number match takes precedence over a title match when both exist.
                    if (mbtfByTrackNo != null)
                    {
                        matchInfo = mbtfByTrackNo.getMatchInfo();
                    }
                    else
                    {
                        matchInfo = mbtfByTitle.getMatchInfo();
                    }
                    // Keeps the part after the last separator. Example: "/music/a/01 Song.flac"
                    // gives "01 Song.flac". With no separator, lastIndexOf returns -1 and the
                    // whole name is kept.
                    String filename   = matchInfo.getFilename().substring(matchInfo.getFilename().lastIndexOf(File.separator)+1);
                    ContainerTag audioTd   = td();
                    // An in-page audio player is added only for formats the browser can play,
                    // judged from the bare filename; otherwise the cell stays empty.
                    if(AudioFormat.isBrowserSupportsFormat(new File(filename)))
                    {
                        audioTd   = td(HyperlinkMaker.addAudioPlayerToTableRemote(matchInfo.getFilename()));
                    }

                    //Always use same rules to work out which artist credit consists of, so we can match same songs to same release group
                    ArtistCredit trackArtistCredit = ArtistCreditHelper.getSongArtistCredit(track,release);
                    List<NameCredit> nameCredits = ArtistCreditHelper.getNameCreditFromArtistCreditConsiderFeaturedArtistOption(trackArtistCredit);
                    String trackArtist = ArtistCreditHelper.getArtistNameFromNameCredits(nameCredits);

                    ContainerTag summary = tr
                            (
                                    td(msg),
                                    td(Strings.nullToEmpty(trackArtist)),
                                    td(Strings.nullToEmpty(TrackHelper.getTitle(track))),
                                    td(filename),
                                    audioTd
                            );
                    rg.getSongs().add(summary);
                    // The count is raised only for release tracks that found a match, never for
                    // missing rows.
                    rg.incCount();
                }
            }
            // Advances to the next disc position, so the header and the disc-number lookup follow
            // the medium order.
            mediumCount++;
        }

        return rg;
    }
}
