/*
 * Builds the MusicBrainz section of the fix-songs HTML report from songs recorded as matched to a
 * MusicBrainz release for the current report id. call() runs outputReport(), which loads the
 * matches, buckets them by release id into sets of track/file pairs, prefetches any uncached
 * releases in batches, and turns each set into a lightweight grouping that holds only the artist
 * credit, release id and record numbers. The groupings are arranged by artist and handed to the
 * inherited page writer, and the writer fw is closed at the end. convertToReportGroupings later
 * rebuilds a full grouping from those record numbers: a summary table plus one table row per
 * release track, with missing tracks marked. The inherited writer fw and currentReportId are
 * shared by these steps, and mbCount carries the release count into the page summary.
 */
package com.bravaza.songkong.reports.fixsongsreport;

import com.google.common.base.Strings;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Multiset;
import com.bravaza.jthinksearch.client.MusicBrainzSearchRelease;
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
import com.bravaza.songkong.cache.MusicBrainzReleaseCache;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.MatchedToMusicBrainzCache;
import com.bravaza.songkong.fileloader.AudioFormat;
import com.bravaza.songkong.reports.Timings;
import com.bravaza.songkong.reports.groupings.DiscTotalMatched;
import com.bravaza.songkong.reports.groupings.MusicBrainzTrackAndFolder;
import com.bravaza.songkong.reports.groupings.ReportGrouping;
import com.bravaza.songkong.reports.groupings.ReportGroupingLightweight;
import com.bravaza.songkong.reports.groupings.TrackAndFolder;
import com.bravaza.songkong.reports.utils.HyperlinkMaker;
import com.bravaza.songkong.server.bootstrap.BSColor;
import com.bravaza.songkong.server.bootstrap.BSTable;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songlayer.MatchedToMusicBrainz;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import j2html.tags.ContainerTag;
import j2html.tags.DomContent;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.logging.Level;

import org.apache.commons.collections4.map.LinkedMap;
import org.hibernate.Session;

import static j2html.TagCreator.*;

/**
 * Creates HMTL Report on Songs that have been matched to a MusicBrainz release
 *
 * Releases grouped/ordered by the artist, same artist but different albums kept together
 */
public class MatchedToMusicBrainzReleaseReportSection extends MatchedToReleaseReportSection implements  Callable<Boolean>
{

    public static final int REPORT_MUSICBRAINZ_PERCENTAGE = 40;

    //For top counts
    private int mbCount = 0;

    public MatchedToMusicBrainzReleaseReportSection(int maxProgress,Writer fw, String reportBase,String navbarTitle,int currentReportId, Map<String, File> sections)
    {
        super(maxProgress, fw,reportBase, navbarTitle,currentReportId,sections);
    }

    /**
     * Factory used for every entry that groupTracksByRelease puts into a set, so a subclass that
     * overrides it changes the element type of all grouped sets.
     */
    protected MusicBrainzTrackAndFolder getTrackAndFolderFromMatched(MatchedToMusicBrainz match)
    {
        return new MusicBrainzTrackAndFolder(match);
    }

    public void createHtmlPages(Writer fw, int count, Map<String,List<ReportGroupingLightweight>> artistReleaseMap) throws IOException
    {
        // Delegates to the shared page writer and supplies the MusicBrainz summary title and
        // tooltip text.
        super.createHtmlPages(fw, count, artistReleaseMap, InfoMessage.MSG_REPORT_SUMMARY_MUSICBRAINZ.getMsg(), InfoMessage.MSG_REPORT_MUSICBRAINZ_TOOLTIP.getMsg());
    }

    /**
     * First group the tracks together by equivalent release
     *
     * Groups track matched, and the file on which it was matched, so we can display
     * one row for each track,file pairing
     *
     * Could be more than one set so that we have across songs and within song duplicates within each set
     * if exact duplicates have not been removed
     *
     * @param releaseSongSet
     * @param matches
     */
    private void groupTracksByRelease(Map<String, List<TreeSet<TrackAndFolder>>> releaseSongSet,List<MatchedToMusicBrainz> matches)
    {
        for (MatchedToMusicBrainz next : matches)
        {
            // Cancelling returns at once and leaves releaseSongSet holding only the matches
            // processed so far.
            if(SongKong.getTaskMonitor().isReportCancelled())
            {
                return;
            }

            String nextRelease = next.getMusicbrainzId();

            //Put together each track from same release in same set
            //Only create a new set if already another entry for this releaseid, but the track/folder combo is not contained in
            //existing set
            if (releaseSongSet.containsKey(nextRelease))
            {
                // First fit: the match joins the first set for this release that does not already
                // hold an equal TrackAndFolder, as judged by the TreeSet ordering. For example,
                // matches A, A, B for release R give set1 = {A}, then A is already in set1 so set2
                // = {A} is made, then B joins set1, giving {A, B} and {A}.
                boolean matched = false;
                List<TreeSet<TrackAndFolder>> trackSets = releaseSongSet.get(nextRelease);
                for(Iterator<TreeSet<TrackAndFolder>> setIt = trackSets.iterator(); setIt.hasNext();)
                {
                    TreeSet<TrackAndFolder> nextTrackSet = setIt.next();
                    TrackAndFolder tf = getTrackAndFolderFromMatched(next);
                    if (!nextTrackSet.contains(tf))
                    {
                        nextTrackSet.add(tf);
                        matched = true;
                        break;
                    }
                }
                // Every existing set already holds this track/file pair, so a new set is started
                // and the duplicate gets its own grouping.
                if(!matched)
                {
                    TreeSet<TrackAndFolder> newTracks = new TreeSet<TrackAndFolder>();
                    newTracks.add(getTrackAndFolderFromMatched(next));
                    trackSets.add(newTracks);
                }
            }
            else
            {
                // First match seen for this release id starts its list with a single set.
                TreeSet<TrackAndFolder> tracks = new TreeSet<TrackAndFolder>();
                tracks.add(getTrackAndFolderFromMatched(next));
                List<TreeSet<TrackAndFolder>> trackSets = new ArrayList<TreeSet<TrackAndFolder>>();
                trackSets.add(tracks);
                releaseSongSet.put(nextRelease, trackSets);
            }
        }
    }

    private void addMissingFromCache(Map<String, List<TreeSet<TrackAndFolder>>> mbSongs) throws NetworkRetriesExceededException {
        // Collects release ids whose Release is not yet cached so they can be fetched together
        // instead of one lookup per release in outputReport.
        List<String> missingFromCache = new ArrayList<>();
        for(String releaseId: mbSongs.keySet()) {
            if (!MusicBrainzReleaseCache.getInstanceOf().isInCache(releaseId)) {
                missingFromCache.add(releaseId);
            }
        }

        // Logged at severe level so the counts appear in the log whatever the configured
        // threshold.
        MainWindow.logger.severe(String.format("MatchedToMusicBrainzRelease:TotalReleases:%d:MissingFromCache:%d",mbSongs.keySet().size(),missingFromCache.size()));

        //Fetch missing releases in batches rather than one at a time
        long t = Timings.start();
        MusicBrainzSearchRelease searchRelease = new MusicBrainzSearchRelease();
        // Batches of 20 ids per query; for example, 45 missing ids give the ranges 0-20, 20-40 and
        // 40-45. A NetworkRetriesExceededException from any batch ends the loop and propagates to
        // outputReport.
        for(int fromIndex=0;fromIndex<missingFromCache.size();fromIndex+=20)
        {
            int toIndex = Math.min(fromIndex + 20, missingFromCache.size());
            // subList is a view of missingFromCache, which is not changed while the batch is in
            // use.
            List<String> batchReleaseIds = missingFromCache.subList(fromIndex,toIndex);
            MusicBrainzReleaseCache.getInstanceOf().addToCache(searchRelease.queryByReleaseId("", batchReleaseIds));
        }
        Timings.end("6.3!MatchedToMusicBrainzRelease:AddMissingReleaseToCache",t);
    }

    private Map<String, List<TreeSet<TrackAndFolder>>> groupSongsMatchedToMusicBrainzRelease()
    {
        // LinkedMap keeps insertion order, so releases are later processed in the order their
        // first match appears in the query result.
        Map<String, List<TreeSet<TrackAndFolder>>> mbSongs = new LinkedMap<String, List<TreeSet<TrackAndFolder>>>();
        long t = Timings.start();
        List<MatchedToMusicBrainz> musicbrainzMatches = MatchedToMusicBrainzCache.findReleaseReportByReportId(currentReportId);
        // A null result yields an empty map, so outputReport still writes the pages but with no
        // releases; the 6.1 timing is not recorded in that case.
        if(musicbrainzMatches==null)
        {
            MainWindow.logger.severe("Unable to retrieve MusicBrainz matches");
            return mbSongs;
        }
        Timings.end("6.1!MatchedToMusicBrainzRelease:GetMatchedToMusicBrainz",t);

        t = Timings.start();
        groupTracksByRelease(mbSongs, musicbrainzMatches);
        Timings.end("6.2!MatchedToMusicBrainzRelease:GroupTracksByRelease",t);
        return mbSongs;

    }

    /**
     * Output report
     *
     * @throws IOException
     */
    public void outputReport() throws IOException, NetworkRetriesExceededException
    {

        long t;

        List<ReportGroupingLightweight> reportGroupings = new ArrayList<>();
        // TreeMap keeps the artist keys sorted, which puts releases by the same artist next to
        // each other in the output.
        Map<String,List<ReportGroupingLightweight>> mbArtistcreditReleasesMap = new TreeMap<>();

        final Map<String, List<TreeSet<TrackAndFolder>>> mbReleaseIdTrackSets = groupSongsMatchedToMusicBrainzRelease();
        // With no matches, the cache work and grouping are skipped, but empty pages are still
        // written and fw is still closed.
        if(mbReleaseIdTrackSets.size() > 0)
        {
            // Counts release ids, not sets, so a release split into several duplicate sets counts
            // once.
            mbCount=mbReleaseIdTrackSets.size();

            //Add missing releases into cache more efficiently than doing one at a time
            this.addMissingFromCache(mbReleaseIdTrackSets);

            //Now do actual report
            for (Iterator<Map.Entry<String, List<TreeSet<TrackAndFolder>>>> it = mbReleaseIdTrackSets.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, List<TreeSet<TrackAndFolder>>> next = it.next();
                // Cancelling closes fw and returns before the HTML pages are written.
                if (SongKong.getTaskMonitor().isReportCancelled()) {
                    fw.close();
                    return;
                }
                t = Timings.start();

                // getOrAdd fetches the release if the batch prefetch did not cache it.
                Release release = MusicBrainzReleaseCache.getInstanceOf().getOrAdd(next.getKey());
                Timings.end("6.4!MatchedToMusicBrainzRelease:GetRelease",t);

                t = Timings.start();
                // If a release cannot be obtained, its tracks are left out of the report without a
                // log entry here.
                if (release != null) {
                    // One lightweight grouping per set, so a release with duplicate track/file
                    // pairs appears as several groupings with the same release id.
                    for(int i=0;i<next.getValue().size();i++)
                    {
                        Set<TrackAndFolder> trackSet = next.getValue().get(i);
                        String artistCredit = ArtistCreditHelper.getArtistNameFromArtistCredit(release.getArtistCredit());
                        ReportGroupingLightweight rgl = new ReportGroupingLightweight(release.getId(), artistCredit);
                        reportGroupings.add(rgl);
                        for(TrackAndFolder nextTrack:trackSet)
                        {
                            // Only record numbers are kept; convertToReportGroupings reloads the
                            // full match rows from the database using these numbers.
                            rgl.addRecNos(nextTrack.getRecNo());
                        }
                    }
                }
                Timings.end("6.5!MatchedToMusicBrainzRelease:ConvertToReportGroupings",t);
            }
            // Inherited step that fills mbArtistcreditReleasesMap from the flat list of groupings.
            groupReleasesByArtist(reportGroupings, mbArtistcreditReleasesMap);
        }

        t = Timings.start();
        createHtmlPages(fw, mbCount, mbArtistcreditReleasesMap);
        Timings.end("6.6!MatchedToMusicBrainzRelease:CreateHtmlPages",t);

        // The writer is closed here on success, so nothing more can be written through fw once
        // this method returns.
        fw.close();
    }

    protected ContainerTag createSummaryHeader(Release release,String artistCredit,Set<TrackAndFolder> trackSet,int trackSetCount,Map<Integer, DiscTotalMatched> discMatchCounts)
    {
        // Message, disc, country, media, label and catalog values come from inherited helpers; the
        // label info below can override label and catalog number.
        String matchMsg = getMatchMsg(release,trackSet,trackSetCount);
        String discMsg = getMatchToDiscMsg(discMatchCounts);
        String countryName = getCountry(release);
        Multiset<String> mediaCount = getMedia(release);
        String labelName = getLabel(release);
        String catNo = getCatNo(release);

        //Display the label and catalog number from the release's label info if present, there can be more than one
        //and there is no way of telling which one to choose so just use the first in the list
        if(release.getLabelInfoList()!=null)
        {
            // Each level may be null, so each is checked before use; label name and catalog number
            // are replaced independently, each only when present in the first label info.
            if(release.getLabelInfoList().getLabelInfo()!=null)
            {
                if(release.getLabelInfoList().getLabelInfo().size()>0)
                {
                    LabelInfo li = release.getLabelInfoList().getLabelInfo().get(0);
                    if(li.getLabel()!=null)
                    {
                        if(li.getLabel().getName()!=null)
                        {
                            labelName=li.getLabel().getName();
                        }
                    }
                    if(!Strings.isNullOrEmpty(li.getCatalogNumber()))
                    {
                        catNo=li.getCatalogNumber();
                    }
                }
            }
        }


        // Each row wrapped in iff is left out when its value is null. The release id is linked to
        // its page on the MusicBrainz website.
        ContainerTag summaryTable = table(
                tr(
                        td(b(TextLabel.ID3TAGNAME_ALBUM_ARTIST.getMsg())),
                        td(artistCredit)
                ),
                tr(
                        td(b(TextLabel.AUDIOTAGNAME_ALBUM.getMsg())),
                        td(release.getTitle())
                ),
                tr(
                        td(b(TextLabel.AUDIOTAGNAME_MUSICBRAINZ_RELEASEID.getMsg())),
                        td(a(release.getId()).withHref("http://musicbrainz.org/release/" + release.getId()))
                ),
                tr(
                        td(b(TextLabel.REPORT_SONGS_MATCHED_LABEL.getMsg())),
                        td(matchMsg)
                ),
                iff(discMsg != null,
                        tr(
                                td(b("Discs Matched")),
                                td(discMsg)
                        )
                 ),
                iff(countryName != null,
                        tr(
                                td(b(TextLabel.AUDIOTAGNAME_COUNTRY.getMsg())),
                                td(countryName)
                        )
                ),
                iff(labelName != null,
                        tr(
                                td(b(TextLabel.AUDIOTAGNAME_RECORD_LABEL.getMsg())),
                                td(labelName)
                        )
                ),
               iff(catNo != null,
                       tr(
                               td(b(TextLabel.AUDIOTAGNAME_CATALOG_NO.getMsg())),
                               td(catNo)
                       )
                ),
                each(mediaCount.elementSet(), media ->
                                iffElse(mediaCount.count(media) == 1,
                                                tr(
                                                        td(b(TextLabel.ID3TAGNAME_MEDIA.getMsg())),
                                                        td(media)
                                                ),
                                                tr(
                                                        td(b(TextLabel.ID3TAGNAME_MEDIA.getMsg())),
                                                        td(mediaCount.count(media) +" x "+media)
                                                )
                                )
                )
        ).withClass(BSTable.BS_TABLE);
        return summaryTable;
    }

    protected String getPrefix()
    {
        return "musicbrainz";
    }

    protected String getTitle()
    {
        return InfoMessage.MSG_REPORT_SUMMARY_MUSICBRAINZ.getMsg();
    }

    /**
     * Generate the musicbrainz report
     *
     * @return
     */
    public Boolean call() throws Exception {
        try
        {
            long t = Timings.start();
            outputReport();
            Timings.end("6!MatchedToMusicBrainzRelease",t);
            return true;
        }
        catch(Exception ex)
        {
            Errors.addError(ex.getMessage(),ex);
            return false;
        }
    }

    /**
     * This is the main method of this report it generates an html table that shows the files
     * and status matched up against a particular release in MusicBrainz
     *
     * It places a row for each song, if more than one file has the same track number only one
     * is shown. If the song is missing, display empty row
     *
     * @param rgl
     * @return
     */
    protected ReportGrouping convertToReportGroupings(ReportGroupingLightweight rgl)
    {
        // Uses get rather than getOrAdd, so the release must already be cached; this relies on
        // outputReport having fetched it. A null result is logged and null is returned.
        Release release = MusicBrainzReleaseCache.getInstanceOf().get(rgl.getReleaseId());
        if (release == null)
        {
            MainWindow.logger.severe("Unable to retrieve release for:"+rgl.getReleaseId());
            return null;
        }
        Set<TrackAndFolder> trackSet = new TreeSet<TrackAndFolder>();
        List<MatchedToMusicBrainz> songsInReportGrouping = null;

        Session session = null;
        try
        {
            // The session is closed in finally whether the query succeeds or fails; a failure is
            // logged and null is returned.
            session = HibernateUtil.getSession();

            songsInReportGrouping = MatchedToMusicBrainzCache.findReportByReportIdAndRecNos(session,currentReportId,new ArrayList<>(rgl.getRecNos()));
        }
        catch (Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            return null;
        }
        finally
        {
            HibernateUtil.closeSession(session);
        }

        // Convert to appropriate classes to handle the given tracks matched up to
        // this release
        for(MatchedToMusicBrainz mmb: songsInReportGrouping)
        {
            MusicBrainzTrackAndFolder mbtf = new MusicBrainzTrackAndFolder(mmb);
            trackSet.add(mbtf);
        }

        Timings.start();
        // Total across all media of the release, used below as the denominator for the matched
        // count.
        int totalTracks = ReleaseHelper.countTracksInRelease(release);



        // Matches are bucketed by disc number; a null or empty disc number is treated as disc "1".
        // Keys are normalised with the same formatter call used for the medium number below, so
        // both sides are compared in the same form.
        LinkedListMultimap<String, TrackAndFolder> discnoList = LinkedListMultimap.create();
        for (TrackAndFolder trackAndFolder : trackSet)
        {
            MusicBrainzTrackAndFolder tf = (MusicBrainzTrackAndFolder)trackAndFolder;
            if (tf.getMatchInfo().getDiscNo() == null || tf.getMatchInfo().getDiscNo().equals(""))
            {
                discnoList.put("1", trackAndFolder);
            }
            else
            {
                discnoList.put(TrackFormatter.getInstanceOf().stripZeroesFormatValueForPathName(tf.getMatchInfo().getDiscNo()), trackAndFolder);
            }
        }

        Map<Integer,DiscTotalMatched> discMatchCounts = new LinkedHashMap<Integer, DiscTotalMatched>();
        // Inherited calculation that fills discMatchCounts per disc and reports whether only whole
        // discs are missing; LinkedHashMap keeps the discs in the order they were added.
        boolean isOnlyDiscsMissing = calcDiscMatching(release, trackSet, totalTracks, discnoList, discMatchCounts);

        String artistCredit = ArtistCreditHelper.getArtistNameFromArtistCredit(release.getArtistCredit());

        // The number of record numbers is passed as the set count, while the matched count for the
        // grouping below is taken from the reloaded trackSet.
        ContainerTag summaryTable = createSummaryHeader(release, artistCredit, trackSet, rgl.getRecNos().size(), discMatchCounts);
        ContainerTag folderSummary = createFolderSummary(trackSet);

        ReportGrouping rg = new ReportGrouping(release.getId(), artistCredit, release.getTitle(),
                summaryTable, folderSummary,
                trackSet.size(), totalTracks);
        rg.setOnlyDiscsMissing(isOnlyDiscsMissing);
        rg.setDiscMatchCounts(discMatchCounts);

        //Display cover art and artist image
        MatchedToMusicBrainz mmb = songsInReportGrouping.get(0);
        rg.setReleaseImage(mmb.getReleaseImageUrl());
        rg.setArtistImage(mmb.getReleaseArtistImageUrl());

        addTableHeader(rg);

        // Disc numbers from the matches are compared with this 1-based position in the release's
        // medium list, not with any number stored on the medium itself.
        int mediumCount = 1;
        for (Medium medium : release.getMediumList().getMedium())
        {
            addTableDiscHeader(mediumCount,rg);

            // Guava's LinkedListMultimap returns an empty list for an absent key, so a disc with
            // no matched files produces only missing rows.
            List<TrackAndFolder> tracksMatchedOnDisc = discnoList.get(TrackFormatter.getInstanceOf().stripZeroesFormatValueForPathName(String.valueOf(mediumCount)));
            Map<String,MusicBrainzTrackAndFolder> trackNoTrackAndFolder = new HashMap<String,MusicBrainzTrackAndFolder>();
            for(TrackAndFolder next:tracksMatchedOnDisc)
            {
                // Keyed by normalised track number; if two files claim the same number, the later
                // one replaces the earlier one, so only one is shown per track.
                trackNoTrackAndFolder.put(TrackFormatter.getInstanceOf().stripZeroesFormatValueForPathName(((MusicBrainzTrackAndFolder) next).getMatchInfo().getTrackNo()),(MusicBrainzTrackAndFolder)next);
            }

            // Second index, by lower-cased recording title, for use when the track number lookup
            // finds nothing; equal titles also overwrite each other.
            Map<String,MusicBrainzTrackAndFolder> titleTrackAndFolder = new HashMap<String,MusicBrainzTrackAndFolder>();
            for(TrackAndFolder next:tracksMatchedOnDisc)
            {
                String recordingTitle = ((MusicBrainzTrackAndFolder) next).getMatchInfo().getRecordingTitle();
                if(recordingTitle!=null)
                {
                    titleTrackAndFolder.put(recordingTitle.toLowerCase(), (MusicBrainzTrackAndFolder) next);
                }
                else
                {
                    // A match without a recording title cannot be found by title; it is reported
                    // as a warning, counted as an error and the progress display is refreshed.
                    Errors.addWarning(String.format("Recording Title for Release %s was missing", release.getId()));
                    Counters.getErrors().increment();
                    SongKong.refreshProgress(12);
                }
            }

            for (Medium.TrackList.Track track : medium.getTrackList().getDefTrack())
            {
                //Try to match by track number, if no match then fallback to matching by title
                MusicBrainzTrackAndFolder mbtfByTrackNo = trackNoTrackAndFolder.get(track.getPosition().toString());
                // Title lookup is case-insensitive because both sides are lower-cased.
                MusicBrainzTrackAndFolder mbtfByTitle = titleTrackAndFolder.get(TrackHelper.getTitle(track).toLowerCase());

                //No match was found
                if ((mbtfByTrackNo == null) && (mbtfByTitle == null))
                {
                    // Builds the "track of total" text from this track's position and the number
                    // of tracks on this medium, for example position 3 of 12 tracks.
                    String msg = InfoMessage.MSG_TRACK_OF_TOTAL.getMsg(TrackFormatter.getInstanceOf().stripZeroesFormatValueForPathName(Strings.nullToEmpty(track.getPosition().toString())), TrackFormatter.getInstanceOf().stripZeroesFormatValueForPathName(Strings.nullToEmpty(String.valueOf(medium.getTrackList().getDefTrack().size()))));
                    ArtistCredit trackArtistCredit = ArtistCreditHelper.getSongArtistCredit(track,release);
                    List<NameCredit> nameCredits = ArtistCreditHelper.getNameCreditFromArtistCreditConsiderFeaturedArtistOption(trackArtistCredit);
                    String trackArtist = ArtistCreditHelper.getArtistNameFromNameCredits(nameCredits);

                    // Missing rows carry the danger table style plus the missingrow class and
                    // leave the file and player cells empty.
                    ContainerTag summary =
                            tr(
                                    td(msg),
                                    td(Strings.nullToEmpty(trackArtist)),
                                    td(Strings.nullToEmpty(TrackHelper.getTitle(track))),
                                    td(),
                                    td()
                            ).withClasses(BSColor.DANGER.getTable(), "missingrow");
                    rg.getSongs().add(summary);
                }
                //A match was found
                else
                {
                    // Set to the record number of the first entry of trackSet in its sorted order;
                    // every matched track sets the same value.
                    rg.setFirstSongInGrouping(trackSet.iterator().next().getRecNo());
                    String msg = InfoMessage.MSG_TRACK_OF_TOTAL.getMsg(TrackFormatter.getInstanceOf().stripZeroesFormatValueForPathName(Strings.nullToEmpty(track.getPosition().toString())), TrackFormatter.getInstanceOf().stripZeroesFormatValueForPathName(Strings.nullToEmpty(String.valueOf(medium.getTrackList().getDefTrack().size()))));

                    //Prefer the match by track number
                    MatchedToMusicBrainz matchInfo = null;
                    // When both lookups succeed and point to different files, the track number
                    // match wins.
                    if(mbtfByTrackNo!=null)
                    {
                        matchInfo = mbtfByTrackNo.getMatchInfo();
                    }
                    else
                    {
                        matchInfo = mbtfByTitle.getMatchInfo();
                    }

                    // Only the part after the last path separator is shown, while the full path is
                    // still used for the audio player link.
                    String filename = matchInfo.getFilename().substring(matchInfo.getFilename().lastIndexOf(File.separator) + 1);
                    ContainerTag audioTd = td();

                    //hyper link to file playable in browser
                    if (AudioFormat.isBrowserSupportsFormat(new File(filename)))
                    {
                        audioTd = td(HyperlinkMaker.addAudioPlayerToTableRemote(matchInfo.getFilename()));
                    }

                    ArtistCredit trackArtistCredit = ArtistCreditHelper.getSongArtistCredit(track,release);
                    List<NameCredit> nameCredits = ArtistCreditHelper.getNameCreditFromArtistCreditConsiderFeaturedArtistOption(trackArtistCredit);
                    String trackArtist = ArtistCreditHelper.getArtistNameFromNameCredits(nameCredits);

                    ContainerTag summary =
                            tr(
                                    td(msg),
                                    td(Strings.nullToEmpty(trackArtist)),
                                    td(Strings.nullToEmpty(TrackHelper.getTitle(track))),
                                    td(filename),
                                    audioTd
                            );
                    rg.getSongs().add(summary);

                    // Counts matched rows only; missing rows do not increase it.
                    rg.incCount();
                }
            }
            // Moves to the next disc so its matches are looked up under the next number.
            mediumCount++;
        }

        return rg;
    }
}
