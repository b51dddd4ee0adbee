package com.bravaza.songkong.analyse.musicbrainz;

import com.google.common.base.Strings;
import com.bravaza.mb.exception.InvalidMusicBrainzQueryException;
import com.bravaza.mb.exception.MbException;
import com.bravaza.mb.lookup.MBWSParams;
import com.bravaza.mb.parse.BadTrackName;
import com.bravaza.mb.parse.MusicBrainzNameParser;
import com.bravaza.mb.parse.TrackNameVariations;
import com.bravaza.mb.query.FindArtistQuery;
import com.bravaza.mb.query.FindLabelQuery;
import com.bravaza.mb.query.FindRecordingQuery;
import com.bravaza.mb.query.FindReleaseGroupQuery;
import com.bravaza.mb.query.FindReleaseQuery;
import com.bravaza.mb.query.MBTermCreator;
import com.bravaza.mb.query.MusicBrainzServerQuery;
import com.bravaza.mb.queryfields.MBWSArtistQueryFields;
import com.bravaza.mb.queryfields.MBWSLabelQueryFields;
import com.bravaza.mb.queryfields.MBWSRecordingQueryFields;
import com.bravaza.mb.queryfields.MBWSReleaseGroupQueryFields;
import com.bravaza.mb.queryfields.MBWSReleaseQueryFields;
import com.bravaza.mb.release.MBWSReleaseType;
import com.bravaza.songkong.analyse.analyser.MusicBrainzSongMatcher;
import com.bravaza.songkong.analyse.musicbrainz.scoring.CompilationHelper;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.ReleaseCache;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.xml.namespace.QName;

import org.hibernate.Session;
import org.musicbrainz.mmd2.ArtistList;
import org.musicbrainz.mmd2.LabelList;
import org.musicbrainz.mmd2.Metadata;
import org.musicbrainz.mmd2.ObjectFactory;
import org.musicbrainz.mmd2.Recording;
import org.musicbrainz.mmd2.RecordingList;
import org.musicbrainz.mmd2.Release;
import org.musicbrainz.mmd2.ReleaseGroup;
import org.musicbrainz.mmd2.ReleaseGroupList;
import org.musicbrainz.mmd2.ReleaseList;

/**
 * Retrieve data from musicbrainz
 */
public class MusicBrainzRESTQuery {

    /**
     * Only retrieve a maximum of MAX_RELEASES_TO_RETRIEVE_FOR_ONE_RELEASE_SEARCH per query
     */
    private static final int MAX_RELEASES_TO_RETRIEVE_FOR_ONE_RELEASE_SEARCH = 4;

    public static final int NO_OF_RETRYS_TO_MUSICBRAINZ_SERVER   = 10;

    /**
     * Music Brainz client Id
     */
    public static final String MUSICBRAINZ_CLIENT_ID = "SongKong-1.16.0";

    /**
     * Music Brainz Realm
     */
    public static final String MUSICBRAINZ_AUTHORIZATION_REALM = "musicbrainz.org";

    /**
     * Score QName
     */
    public static final QName scoreKey = new QName("http://musicbrainz.org/ns/ext-1.0#", "score");


    /**
     * Whether the service is available for this session
     */
    public static boolean isServiceAvailableForSession = true;

    /**
     * Maximum number of releases to query for by id in one query
     */
    public static final int MAX_NO_OF_RELEASES_TO_QUERY_IN_ONE_QUERY         = 20;

    /**
     * Maximum number of recordings to retrieve in one metadata query
     */
    private static final int MAX_NO_OF_RECORDINGS_TO_RETRIEVE_IN_QUERY       = 80;


    /**
     * Maximum number of releases to look up by id when retrieving releases for recording matches
     */
    public static final int MAX_NO_OF_RELEASES_TO_LOOKUP_FOR_RECORDING_MATCHES = 60;

    /**
     * Logger
     */
    private Logger logger = Logger.getLogger("com.bravaza.songkong.manipulate.musicbrainzhelper.MusicBrainzRESTQuery");


    /**
     * Session
     */
    private Session  session;


    /**
     * Constructor
     *
     * @param session This could be null
     */
    public MusicBrainzRESTQuery(Session session) {
        // The session may be null. It is only passed on when checkReleaseCache builds a new
        // instance.
        this.session = session;
    }


    /**
     * Query for releases matching the artist names and release names (plus variations of the release names)
     * and add them to releaseInfoMap, preferring cached versions of the releases.
     *
     * @param releaseInfoMap
     * @param artistname    artist names to match
     * @param releasename   release names to match
     * @param tracksInRelease
     * @return results
     */
    public ReleaseList releaseByArtistAndRelease(Map<String,Release> releaseInfoMap, Set<String> artistname, Set<String> releasename, List<Song> tracksInRelease) throws MbException {
        MainWindow.logger.severe("Start:ReleaseByArtistAndRelease");

        //If we have different versions of a release in our releaseList we need to check each one
        Set<String> releaseNames = new HashSet<>();
        // Variations go into a set, so a short album name shared by two release names is searched
        // only once.
        for (String next : releasename) {
            releaseNames.addAll(getListOfReleaseVariations(next));
        }

        //Query Musicbrainz for ReleaseList
        ReleaseList releaseList = queryMusicBrainzForReleasesWithNameAndArtist(artistname, releaseNames, 10);
        updateReleaseMapWithAnyCachedReleases(releaseInfoMap, releaseList);
        return releaseList;
    }


    /**
     * Count the number of possible release/track combinations
     *
     * @param tracks
     * @return number of possible track/release combinations
     */
    private int countTrackReleaseCombinations(List<Recording> tracks) {
        int count = 0;
        for (Recording recording : tracks) {
            if(recording.getReleaseList()!=null && recording.getReleaseList().getRelease().size() > 0) {
                count += recording.getReleaseList().getRelease().size();
            } else {
                count ++;
            }
        }
        return count;
    }

    /**
     * Find any matching tracks in Musicbrainz for the tag passed exclude live versions
     *
     * @param tag
     * @param noOfResults Number of results to return
     * @return matching recordings, or empty list
     * @throws  MbException
     */
    public RecordingList queryMusicBrainzRemotelyForRecordingListByTitleAndNotLive(Song tag, Integer noOfResults) throws MbException {
        SongKong.checkIn();
        MainWindow.logger.finest("Started MusicBrainzRestQuery.queryMusicBrainzRemotelyForTrackListByMetaData");
        // A missing title, or one that BadTrackName rejects, gives an empty list without any
        // server call.
        if (tag.isFieldHasValue(SongFieldKey.TITLE) && !BadTrackName.isBadTrackName(tag.getFieldValueOrEmptyString(SongFieldKey.TITLE))) {
            List<String> titles = TrackNameVariations.getVariations(tag.getFieldValueOrEmptyString(SongFieldKey.TITLE));
            RecordingList list = queryMusicBrainzForTrackListByTitlesNotLive(tag, noOfResults, titles);
            // The duration filter runs on the server result, so fewer than noOfResults recordings
            // may be returned.
            MusicBrainzValidation.stripTracksThatArentWithinDuration(tag, list);
            MainWindow.logger.finest("Exited MusicBrainzRestQuery.queryMusicBrainzRemotelyForTrackListByMetaData");
            return list;
        } else {
            //No usable title so return empty list
            RecordingList list =  new ObjectFactory().createRecordingList();
            return list;
        }
    }

    /**
     * Find any matching tracks in Musicbrainz for the tag passed by title
     *
     * @param tag
     * @param noOfResults Number of results to return
     * @return matching recordings, or empty list
     * @throws  MbException
     */
    public RecordingList queryMusicBrainzRemotelyForRecordingListByTitle(Song tag, Integer noOfResults) throws MbException {
        SongKong.checkIn();
        MainWindow.logger.finest("Started MusicBrainzRestQuery.queryMusicBrainzRemotelyForTrackListByMetaData");
        if (tag.isFieldHasValue(SongFieldKey.TITLE) && !BadTrackName.isBadTrackName(tag.getFieldValueOrEmptyString(SongFieldKey.TITLE))) {
            List<String> titles = TrackNameVariations.getVariations(tag.getFieldValueOrEmptyString(SongFieldKey.TITLE));
            RecordingList list = queryMusicBrainzForTrackListByTitles(tag, noOfResults, titles);
            MusicBrainzValidation.stripTracksThatArentWithinDuration(tag, list);
            MainWindow.logger.finest("Exited MusicBrainzRestQuery.queryMusicBrainzRemotelyForTrackListByMetaData");
            return list;
        } else {
            //No usable title so return empty list
            RecordingList list = new ObjectFactory().createRecordingList();
            return list;
        }
    }


    /**
     * Query MusicBrainz for tracks by title, artist, album and track number
     *
     * @param tag
     * @param noOfResults Number of results to return
     * @return Matching tracks
     * @throws MbException
     */
    private RecordingList queryMusicBrainzForTrackListByMetaDataWithTitleOred(Song tag, Integer noOfResults, List<String> titles) throws MbException {
        SongKong.checkIn();
        //Generate the query string
        MusicBrainzServerQuery query = new FindRecordingQuery();
        StringBuilder queryValue = new StringBuilder();

        //Add Title Term
        if (tag.isFieldHasValue(SongFieldKey.TITLE)) {
            queryValue.append('(');
            for (String next : titles) {
                queryValue.append(MBTermCreator.createFuzzyTerm(MBWSRecordingQueryFields.RECORDING.getFieldname(), next));
            }
            queryValue.append(')');
        } else {
            return new ObjectFactory().createRecordingList();
        }

        //Add Artist Term, Album Term, Track Number Term
        if (tag.isFieldHasValue(SongFieldKey.ARTIST) || tag.isFieldHasValue(SongFieldKey.ALBUM) || tag.isFieldHasValue(SongFieldKey.TRACK)) {
            queryValue.append(" AND ");
            queryValue.append('(');
            if (tag.isFieldHasValue(SongFieldKey.ARTIST)) {
                queryValue.append(MBTermCreator.createFuzzyTerm(MBWSRecordingQueryFields.ARTIST.getFieldname(), tag.getFieldValue(SongFieldKey.ARTIST)));
            }
            if (tag.isFieldHasValue(SongFieldKey.ALBUM)) {
                queryValue.append(MBTermCreator.createFuzzyTerm(MBWSRecordingQueryFields.RELEASE.getFieldname(), tag.getFieldValue(SongFieldKey.ALBUM)));
            }
            if (tag.isFieldHasValue(SongFieldKey.TRACK)) {
                int trackNo = Integer.parseInt(tag.getFieldValue(SongFieldKey.TRACK));
                if (trackNo >= 0) {
                    queryValue.append(MBTermCreator.createNumericTerm(MBWSRecordingQueryFields.TRACKNUM.getFieldname(), String.valueOf(trackNo)));
                }
            }
            queryValue.append(")  ");
        }

        //Set Limit and Query Params
        query.setParam(MBWSParams.LIMIT, String.valueOf(noOfResults));
        query.setParam(MBWSParams.QUERY, queryValue.toString());

        RecordingList list = query.performQuery().getRecordingList();
        if (list == null) {
            return new ObjectFactory().createRecordingList();
        } else {
            return list;
        }
    }


    /**
     * Query MusicBrainz for tracks in the given title and artist
     *
     * @param tag
     * @param noOfResults Number of results to return
     * @return Matching tracks
     * @throws MbException
     */
    private RecordingList queryMusicBrainzForTrackListByTitles(Song tag, Integer noOfResults, List<String> titles) throws MbException {
        // A stopped task gets an empty list instead of a query, so callers cannot tell a stop from
        // no matches.
        if(SongKong.isStopTask()) {
            return new ObjectFactory().createRecordingList();
        }
        SongKong.checkIn();
        //Generate the query string
        MusicBrainzServerQuery query = new FindRecordingQuery();
        StringBuilder queryValue = new StringBuilder();

        //Add Title Term
        if (tag.isFieldHasValue(SongFieldKey.TITLE)) {
            queryValue.append('(');
            // Every title variation goes inside one bracketed group, with no operator appended
            // between them. The artist group below is joined to it with AND.
            for (String next : titles) {
                queryValue.append(MBTermCreator.createFuzzyTerm(MBWSRecordingQueryFields.RECORDING.getFieldname(), next));
            }
            queryValue.append(')');
        } else {
            return new ObjectFactory().createRecordingList();
        }

        //Add Artist Term
        if (tag.isFieldHasValue(SongFieldKey.ARTIST)) {
            queryValue.append(" AND ");
            queryValue.append('(');
            String artist = tag.getFieldValue(SongFieldKey.ARTIST);
            // Only the exact lower case spellings " ft. " and " feat. ", with a space on each
            // side, are replaced. The names on either side are kept. For example, "A feat. B"
            // becomes "A B" and is sent as one fuzzy artist term.
            artist = artist.replace(" ft. ", " ").replace(" feat. ", " ");
            queryValue.append(MBTermCreator.createFuzzyTerm(MBWSRecordingQueryFields.ARTIST.getFieldname(), artist));
            queryValue.append(")  ");
        }

        //Set Limit and Query Params
        query.setParam(MBWSParams.LIMIT, String.valueOf(noOfResults));
        query.setParam(MBWSParams.QUERY, queryValue.toString());

        RecordingList list = query.performQuery().getRecordingList();
        // A response without a recording list becomes an empty list, so these query methods never
        // return null.
        if (list == null) {
            return new ObjectFactory().createRecordingList();
        } else {
            return list;
        }
    }


    /**
     * Query MusicBrainz for tracks in the given title and artist, excluding live versions of the tracks
     *
     * @param tag
     * @param noOfResults Number of results to return
     * @return Matching tracks
     * @throws MbException
     */
    private RecordingList queryMusicBrainzForTrackListByTitlesNotLive(Song tag, Integer noOfResults, List<String> titles) throws MbException {
        if(SongKong.isStopTask()) {
            return new ObjectFactory().createRecordingList();
        }
        SongKong.checkIn();

        //Generate the query string
        MusicBrainzServerQuery query = new FindRecordingQuery();
        StringBuilder queryValue = new StringBuilder();

        //Add Title Term
        if (tag.isFieldHasValue(SongFieldKey.TITLE)) {
            queryValue.append('(');
            for (String next : titles) {
                queryValue.append(MBTermCreator.createFuzzyTerm(MBWSRecordingQueryFields.RECORDING.getFieldname(), next));
            }
            queryValue.append(')');
        } else {
            return new ObjectFactory().createRecordingList();
        }

        //Add Artist Term
        if (tag.isFieldHasValue(SongFieldKey.ARTIST)) {
            queryValue.append(" AND ");
            queryValue.append('(');
            String artist = tag.getFieldValue(SongFieldKey.ARTIST);
            // The same featuring clean-up as in the title and artist query above.
            artist = artist.replace(" ft. ", " ").replace(" feat. ", " ");
            queryValue.append(MBTermCreator.createFuzzyTerm(MBWSRecordingQueryFields.ARTIST.getFieldname(), artist));
            queryValue.append(")  ");
        }

        //Exclude Live Versions
        queryValue.append(" AND NOT (secondarytype:live)");

        //Set Limit and Query Params
        query.setParam(MBWSParams.LIMIT, String.valueOf(noOfResults));
        query.setParam(MBWSParams.QUERY, queryValue.toString());


        RecordingList list = query.performQuery().getRecordingList();
        if (list == null) {
            return new ObjectFactory().createRecordingList();
        } else {
            return list;
        }
    }


    /**
     * Query MusicBrainz for tracks in the given title and artistid
     *
     * @param tag
     * @param title
     * @param artistid
     *
     * @return Matching tracks
     * @throws MbException
     */
    public RecordingList queryMusicBrainzForTrackListByTitleAndArtistId(Song tag, String title, String artistid) throws MbException {
        if (SongKong.isStopTask()) {
            return new ObjectFactory().createRecordingList();
        }
        SongKong.checkIn();

        //Generate the query string
        MusicBrainzServerQuery query = new FindRecordingQuery();
        StringBuilder queryValue = new StringBuilder();

        //Add Title Term
        queryValue.append('(');
        queryValue.append(MBTermCreator.createFuzzyTerm(MBWSRecordingQueryFields.RECORDING.getFieldname(), title));
        queryValue.append(')');

        //Add Artist Term
        queryValue.append(" AND ");
        queryValue.append('(');
        // The artist id is a plain term, not a fuzzy one, so only recordings credited to exactly
        // that id match.
        queryValue.append(MBTermCreator.createTerm(MBWSRecordingQueryFields.ARTISTID.getFieldname(), artistid));
        queryValue.append(")  ");

        //Set Limit and Query Params
        query.setParam(MBWSParams.LIMIT, String.valueOf(5));
        query.setParam(MBWSParams.QUERY, queryValue.toString());

        RecordingList list = query.performQuery().getRecordingList();
        if (list == null) {
            return new ObjectFactory().createRecordingList();
        } else {
            // Unlike the exact title lookup below, this one drops recordings outside the song's
            // duration. The filter only runs when the server returned a list.
            MusicBrainzValidation.stripTracksThatArentWithinDuration(tag,list);
            return list;
        }
    }

    /**
     * Query MusicBrainz for tracks in the given exactmatch title and artistid
     *
     * @param tag
     * @param title wrapped in quoted to perform a phrase search
     * @param artistid
     *
     * @return Matching tracks
     * @throws MbException
     */
    public RecordingList queryMusicBrainzForTrackListByExactTitleAndArtistId(Song tag, String title, String artistid) throws MbException {
        if (SongKong.isStopTask()) {
            return new ObjectFactory().createRecordingList();
        }
        SongKong.checkIn();

        //Generate the query string
        MusicBrainzServerQuery query = new FindRecordingQuery();
        StringBuilder queryValue = new StringBuilder();

        //Add Title Term
        queryValue.append('(');
        // The title is sent as a phrase term rather than a fuzzy one. Up to 100 results are asked
        // for, and none are dropped by duration.
        queryValue.append(MBTermCreator.createPhraseTerm(MBWSRecordingQueryFields.RECORDING.getFieldname(), title));
        queryValue.append(')');

        //Add Artist Term
        queryValue.append(" AND ");
        queryValue.append('(');
        queryValue.append(MBTermCreator.createTerm(MBWSRecordingQueryFields.ARTISTID.getFieldname(), artistid));
        queryValue.append(")  ");

        //Set Limit and Query Params
        query.setParam(MBWSParams.LIMIT, String.valueOf(100));
        query.setParam(MBWSParams.QUERY, queryValue.toString());

        RecordingList list = query.performQuery().getRecordingList();
        if (list == null) {
            return new ObjectFactory().createRecordingList();
        } else {
            return list;
        }
    }

    /**
     * Query MusicBrainz for Releases using the given Artist and Release Titles
     *
     * @param artistname   artist name
     * @param releasename  list of release names
     * @param noOfResults  Number of results to return
     * @return ReleaseList, result of lookup from Musicbrainz
     * @throws MbException
     */
    @SuppressWarnings("deprecation")
    private ReleaseList queryMusicBrainzForReleasesWithNameAndArtist(String artistname, List<String> releasename, Integer noOfResults) throws MbException {
        if (SongKong.isStopTask()) {
            return new ObjectFactory().createReleaseList();
        }
        SongKong.checkIn();

        FindReleaseQuery query = new FindReleaseQuery();
        StringBuilder queryValue = new StringBuilder();

        if (artistname == null || artistname.length() == 0) {
            return new ObjectFactory().createReleaseList();
        }
        if (releasename == null || releasename.size() == 0) {
            return new ObjectFactory().createReleaseList();
        }
        queryValue.append(MBTermCreator.createFuzzyTerm(MBWSReleaseQueryFields.ARTIST.getFieldname(), artistname));
        queryValue.append(" AND (");
        for (String next : releasename) {
            queryValue.append(MBTermCreator.createFuzzyTerm(MBWSReleaseQueryFields.RELEASE.getFieldname(), next));
        }
        queryValue.append(" )");

        query.setParam(MBWSParams.LIMIT, String.valueOf(noOfResults));
        query.setParam(MBWSParams.QUERY, queryValue.toString());

        ReleaseList list = query.performQuery().getReleaseList();
        if (list == null) {
            return new ObjectFactory().createReleaseList();
        } else {
            return list;
        }
    }

    /**
     * Query MusicBrainz for Releases using the given Artist and Release Titles
     *
     * @param artistnameList  artist names to match
     * @param releasename     release names to match
     * @param noOfResults  Number of results to return
     * @return ReleaseList
     * @throws MbException
     */
    @SuppressWarnings("deprecation")
    public ReleaseList queryMusicBrainzForReleasesWithNameAndArtist(Set<String> artistnameList, Set<String> releasename, Integer noOfResults) throws MbException {
        if (SongKong.isStopTask()) {
            return new ObjectFactory().createReleaseList();
        }
        SongKong.checkIn();

        FindReleaseQuery query = new FindReleaseQuery();
        StringBuilder queryValue = new StringBuilder();

        // Two groups are opened here. They are closed by the two appends after the release name
        // loop, so these appends must stay paired.
        queryValue.append(" (");
        queryValue.append(" (");
        //Artist can match either the artist field or the artist name field
        for(String artist:artistnameList) {
            queryValue.append(MBTermCreator.createFuzzyTerm(MBWSReleaseQueryFields.ARTIST.getFieldname(), artist));
        }
        for(String artist:artistnameList) {
            queryValue.append(MBTermCreator.createFuzzyTerm(MBWSReleaseQueryFields.ARTIST_NAME.getFieldname(), artist));
        }
        queryValue.append(")");
        queryValue.append(" AND (");
        for (String next : releasename) {
            queryValue.append(MBTermCreator.createFuzzyTerm(MBWSReleaseQueryFields.RELEASE.getFieldname(), next));
        }
        queryValue.append(")");
        queryValue.append(")");
        query.setParam(MBWSParams.LIMIT, String.valueOf(noOfResults));
        query.setParam(MBWSParams.QUERY, queryValue.toString());

        Metadata metadata = query.performQuery();
        ReleaseList list = metadata.getReleaseList();
        if (list == null) {
            return new ObjectFactory().createReleaseList();
        } else {
            return list;
        }
    }

    /**
     * Query MusicBrainz for Releases using the given barcode
     *
     * @param barcode
     * @param noOfResults Number of results to return
     * @return ReleaseList, result of lookup from Musicbrainz, or empty list
     * @throws MbException
     */
    public ReleaseList queryMusicBrainzForReleasesByBarcode(String barcode, Integer noOfResults) throws MbException {
        if (SongKong.isStopTask()) {
            return new ObjectFactory().createReleaseList();
        }
        SongKong.checkIn();

        FindReleaseQuery query = new FindReleaseQuery();
        StringBuilder queryValue = new StringBuilder();
        // A null or empty barcode gives an empty list without a query. The stop check and checkIn
        // have already run by this point.
        if (barcode == null || barcode.length() == 0) {
            return new ObjectFactory().createReleaseList();
        }
        queryValue.append(MBTermCreator.createNumericTerm(MBWSReleaseQueryFields.BARCODE.getFieldname(), barcode));

        query.setParam(MBWSParams.LIMIT, String.valueOf(noOfResults));
        query.setParam(MBWSParams.QUERY, queryValue.toString());

        ReleaseList list = query.performQuery().getReleaseList();
        if (list == null) {
            return new ObjectFactory().createReleaseList();
        } else {
            return list;
        }
    }

    /**
     * For a list of release ids retrieve the matching releases from the server, querying in batches
     * of at most MAX_NO_OF_RELEASES_TO_QUERY_IN_ONE_QUERY ids
     *
     * @param ids
     * @return ReleaseList of all retrieved releases
     * @throws MbException
     */
    public ReleaseList queryMusicBrainzForReleasesByReleaseIds(List<String> ids) throws MbException {
        if (SongKong.isStopTask()) {
            return new ObjectFactory().createReleaseList();
        }
        SongKong.checkIn();

        // Up to MAX_NO_OF_RELEASES_TO_QUERY_IN_ONE_QUERY ids go in one query. More ids are split
        // into full batches plus one remainder. For example, 45 ids give queries of 20, 20 and 5,
        // and the releases are concatenated in batch order.
        if (ids.size() <= MAX_NO_OF_RELEASES_TO_QUERY_IN_ONE_QUERY) {
            return queryMusicBrainzForReleasesByListOfReleaseIds(ids);
        } else {
            ReleaseList releaseList = new ObjectFactory().createReleaseList();
            //Break down into smaller number of releases to query for at once, we may have to run the query multiple times
            //however will reduce the chances of long running query forcing timeout or error
            List<String> subList = new ArrayList<String>();
            for (String next : ids) {
                subList.add(next);
                if (subList.size() == MAX_NO_OF_RELEASES_TO_QUERY_IN_ONE_QUERY) {
                    ReleaseList subReleaseList = null;
                    // A full batch that fails with InvalidMusicBrainzQueryException is sent once
                    // more. A second failure, or any other MbException, propagates, and releases
                    // already gathered are not returned.
                    try {
                        subReleaseList = queryMusicBrainzForReleasesByListOfReleaseIds(subList);
                    } catch (InvalidMusicBrainzQueryException ime) {
                        //Try one more time
                        subReleaseList = queryMusicBrainzForReleasesByListOfReleaseIds(subList);
                    }
                    for (Release release : subReleaseList.getRelease()) {
                        releaseList.getRelease().add(release);
                    }
                    // The same list is reused for the next batch once its releases have been
                    // copied out.
                    subList.clear();
                }
            }
            //Query for any remaining
            if (subList.size() > 0) {
                ReleaseList subReleaseList = queryMusicBrainzForReleasesByListOfReleaseIds(subList);
                for (Release release : subReleaseList.getRelease()) {
                    releaseList.getRelease().add(release);
                }
                subList.clear();
            }
            return releaseList;
        }
    }


    /**
     * For a list of release ids retrieve the matching releases from the server in a single query
     *
     * @param ids
     * @return ReleaseList
     * @throws MbException
     */
    private ReleaseList queryMusicBrainzForReleasesByListOfReleaseIds(List<String> ids) throws MbException {
        if (SongKong.isStopTask()) {
            return new ObjectFactory().createReleaseList();
        }
        SongKong.checkIn();

        FindReleaseQuery query = new FindReleaseQuery();
        StringBuilder queryValue = new StringBuilder();
        for (String next : ids) {
            queryValue.append(MBTermCreator.createTerm(MBWSReleaseQueryFields.RELEASEID.getFieldname(), next));
        }

        // LIMIT equals the number of ids asked for, so at most that many releases come back. The
        // id terms are appended with no operator between them.
        query.setParam(MBWSParams.LIMIT, String.valueOf(ids.size()));
        query.setParam(MBWSParams.QUERY, queryValue.toString());

        ReleaseList list = query.performQuery().getReleaseList();
        if (list == null) {
            return new ObjectFactory().createReleaseList();
        } else {
            return list;
        }
    }

    /**
     * Lookup release groups by name and artist id
     */
    public ReleaseGroupList queryMusicBrainzForReleaseGroupByNameAndArtistId(String name, String artistId) throws MbException {
        if (SongKong.isStopTask()) {
            return new ObjectFactory().createReleaseGroupList();
        }
        SongKong.checkIn();

        MusicBrainzServerQuery query = new FindReleaseGroupQuery();
        StringBuilder queryValue = new StringBuilder();
        // The release group name is fuzzy but the artist id is exact. Up to 10 groups are asked
        // for.
        queryValue.append(MBTermCreator.createFuzzyTerm(MBWSReleaseGroupQueryFields.RELEASEGROUP.getFieldname(), name));
        queryValue.append(" AND ");
        queryValue.append(MBTermCreator.createTerm(MBWSReleaseGroupQueryFields.ARTISTID.getFieldname(), artistId));

        query.setParam(MBWSParams.LIMIT, String.valueOf(10));
        query.setParam(MBWSParams.QUERY, queryValue.toString());

        ReleaseGroupList list = query.performQuery().getReleaseGroupList();
        if (list == null) {
            return new ObjectFactory().createReleaseGroupList();
        } else {
            return list;
        }
    }


    /**
     * Lookup release groups by name and artist
     */
    public ReleaseGroupList queryMusicBrainzForReleaseGroupByNameAndArtist(String name, String artistName) throws MbException {
        if (SongKong.isStopTask()) {
            return new ObjectFactory().createReleaseGroupList();
        }
        SongKong.checkIn();

        MusicBrainzServerQuery query = new FindReleaseGroupQuery();
        StringBuilder queryValue = new StringBuilder();
        // Both the release group name and the artist name are fuzzy here. Up to 10 groups are
        // asked for.
        queryValue.append(MBTermCreator.createFuzzyTerm(MBWSReleaseGroupQueryFields.RELEASEGROUP.getFieldname(), name));
        queryValue.append(" AND ");
        queryValue.append(MBTermCreator.createFuzzyTerm(MBWSReleaseGroupQueryFields.ARTIST.getFieldname(), artistName));

        query.setParam(MBWSParams.LIMIT, String.valueOf(10));
        query.setParam(MBWSParams.QUERY, queryValue.toString());

        ReleaseGroupList list = query.performQuery().getReleaseGroupList();
        if (list == null) {
            return new ObjectFactory().createReleaseGroupList();
        } else {
            return list;
        }
    }


    /**
     * For any releases in the ReleaseList not already in releaseInfoMap, add the cached version of the
     * release if there is one, otherwise the release itself
     *
     * @param releaseInfoMap
     * @param releaseList
     */
    private void updateReleaseMapWithAnyCachedReleases(Map<String, Release> releaseInfoMap, ReleaseList releaseList) {
        if(SongKong.isStopTask()) {
            return ;
        }
        SongKong.checkIn();

        MainWindow.logger.severe("updateReleaseMapWithAnyCachedReleases:" + releaseList.getRelease().size());
        for (Release release : releaseList.getRelease()) {
            // Only ids with no release yet are added. An id mapped to null counts as missing and
            // is filled. An existing release is never replaced.
            if (releaseInfoMap.get(release.getId()) != null) {
                continue;
            } else {
                // The cached copy is preferred over the release from the search result.
                Release cachedRelease = ReleaseCache.get(release.getId());
                if (cachedRelease != null) {
                    releaseInfoMap.put(release.getId(), cachedRelease);
                } else {
                    releaseInfoMap.put(release.getId(), release);
                }
            }
        }
    }

    /**
     * Get list of release variations, the release name plus its short album name if different
     *
     * @param releasename
     * @return release name variations
     */
    public List<String> getListOfReleaseVariations(String releasename) {
        List<String> releaseNames = new ArrayList<String>();
        releaseNames.add(releasename);
        String shortAlbumName = MusicBrainzNameParser.getShortAlbum(releasename);
        // The short album name is added only when it differs, so a name with no short form yields
        // a one-element list. getShortAlbum must not return null here.
        if (!shortAlbumName.equals(releasename)) {
            releaseNames.add(shortAlbumName);
        }
        return releaseNames;
    }


    /**
     * Get the full release from the release cache (adding it if necessary) and if found add to the collection.
     *
     * @param next
     * @param releases
     */
    public void addReleaseToReleases(Release next, Set<Release> releases) {
            // getOrAdd may give null, in which case releases is left unchanged.
            Release fullRelease  = ReleaseCache.getOrAdd(next.getId());
            if (fullRelease != null) {
                MainWindow.logger.fine("Released was retrieved");
                releases.add(fullRelease);
            }
    }


    /**
     * Query MusicBrainz server for releases matching the release titles
     *
     * @param albums      list of release names and variations to match on
     * @param noOfResults number of results to get
     */
    private ReleaseList queryMusicBrainzForReleasesMatchingName(List<String> albums, Integer noOfResults) throws MbException {
        if (SongKong.isStopTask()) {
            return new ObjectFactory().createReleaseList();
        }
        SongKong.checkIn();

        FindReleaseQuery query = new FindReleaseQuery();
        StringBuilder queryValue = new StringBuilder();


        if (albums == null) {
            return new ObjectFactory().createReleaseList();
        }

        if (albums.size() == 0) {
            return new ObjectFactory().createReleaseList();
        }

        if (albums.size() > 0) {
            queryValue.append(" ( ");

            for (String next : albums) {
                queryValue.append(MBTermCreator.createFuzzyTerm(MBWSRecordingQueryFields.RELEASE.getFieldname(), next));
            }
            queryValue.append(" ) ");
        }
        query.setParam(MBWSParams.LIMIT, String.valueOf(noOfResults));
        query.setParam(MBWSParams.QUERY, queryValue.toString());

        ReleaseList list = query.performQuery().getReleaseList();
        if (list == null) {
            return new ObjectFactory().createReleaseList();
        } else {
            return list;
        }
    }


    /**
     * Query MusicBrainz server for releases matching the release titles
     *
     * @param albums      list of release titles and variations
     * @param noOfResults number of results to get
     */
    private ReleaseList queryMusicBrainzForReleasesWithName(List<String> albums, Integer noOfResults) throws MbException {
        if (SongKong.isStopTask()) {
            return new ObjectFactory().createReleaseList();
        }
        SongKong.checkIn();

        FindReleaseQuery query = new FindReleaseQuery();
        StringBuilder queryValue = new StringBuilder();


        if (albums == null) {
            return new ObjectFactory().createReleaseList();
        }

        // Null or empty albums give an empty list without a query.
        if (albums.size() == 0) {
            return new ObjectFactory().createReleaseList();
        }

        for (String next : albums) {
            queryValue.append(MBTermCreator.createFuzzyTerm(MBWSRecordingQueryFields.RELEASE.getFieldname(), next));
        }
        query.setParam(MBWSParams.LIMIT, String.valueOf(noOfResults));
        query.setParam(MBWSParams.QUERY, queryValue.toString());

        ReleaseList list = query.performQuery().getReleaseList();
        if (list == null) {
            return new ObjectFactory().createReleaseList();
        } else {
            return list;
        }
    }

    /**
     * Find artists in MusicBrainz by alias
     *
     * @param artist
     * @return artist List
     */
    public ArtistList findArtistByAlias(String artist) throws MbException {
        FindArtistQuery artistQuery = new FindArtistQuery();
        StringBuffer queryValue = new StringBuffer();

        // No LIMIT is set and no stop check is made, unlike the recording and release queries.
        queryValue.append(MBTermCreator.createFuzzyTerm(MBWSArtistQueryFields.ALIAS.getFieldname(), artist));
        artistQuery.setParam(MBWSParams.QUERY, queryValue.toString());

        ArtistList list = artistQuery.performQuery().getArtistList();
        if (list == null) {
            return new ObjectFactory().createArtistList();
        } else {
            return list;
        }
    }


    /**
     * Find artists in MusicBrainz
     *
     * @param artist
     * @return artist List
     */
    public ArtistList findArtist(String artist) throws MbException {
        FindArtistQuery artistQuery = new FindArtistQuery();
        StringBuffer queryValue = new StringBuffer();

        // No LIMIT is set and no stop check is made. A response with no artist list becomes an
        // empty list.
        queryValue.append(MBTermCreator.createFuzzyTerm(MBWSArtistQueryFields.ARTIST.getFieldname(), artist));
        artistQuery.setParam(MBWSParams.QUERY, queryValue.toString());

        ArtistList list = artistQuery.performQuery().getArtistList();
        if (list == null) {
            return new ObjectFactory().createArtistList();
        } else {
            return list;
        }
    }

    /**
     * Find Label in MusicBrainz
     *
     * @param label
     * @return label List
     * @throws MbException
     */
    public LabelList findLabel(String label) throws MbException {
        FindLabelQuery labelQuery = new FindLabelQuery();
        StringBuffer queryValue = new StringBuffer();

        // No LIMIT is set and no stop check is made. A response with no label list becomes an
        // empty list.
        queryValue.append(MBTermCreator.createFuzzyTerm(MBWSLabelQueryFields.LABEL.getFieldname(), label));
        labelQuery.setParam(MBWSParams.QUERY, queryValue.toString());

        LabelList list = labelQuery.performQuery().getLabelList();
        if (list == null) {
            return new ObjectFactory().createLabelList();
        } else {
            return list;
        }
    }

    /**
     * Query MusicBrainz for tracks on the releases of the release group
     *
     * @param releaseGroup
     * @param noOfResults  Number of results to return
     * @return Matching tracks
     * @throws MbException
     */
    public RecordingList queryMusicBrainzForTrackListByReleaseGroup(ReleaseGroup releaseGroup, Integer noOfResults) throws MbException {
        //Generate the query string
        MusicBrainzServerQuery query = new FindRecordingQuery();
        StringBuilder queryValue = new StringBuilder();
        // One exact release id term is added per release in the group, separated by spaces. The
        // group must have a non-null release list. Unlike most queries here, no stop check is
        // made.
        for (Release next : releaseGroup.getReleaseList().getRelease()) {
            queryValue.append(MBTermCreator.createTerm(MBWSRecordingQueryFields.RELEASEID.getFieldname(), next.getId())).append(' ');
        }

        //Set Limit and Query Params
        query.setParam(MBWSParams.LIMIT, String.valueOf(noOfResults));
        query.setParam(MBWSParams.QUERY, queryValue.toString());

        RecordingList list = query.performQuery().getRecordingList();
        if (list == null) {
            return new ObjectFactory().createRecordingList();
        } else {
            return list;
        }
    }


    /**
     * Query Musicbrainz server for releases matching the release names (plus variations of the names)
     * and add them to releaseInfoMap, preferring cached versions of the releases.
     *
     * @param releaseInfoMap
     * @param possibleReleases list of possible release names
     * @param tracksInRelease    tracks we believe belong to the same release
     */
    public void releaseByRelease(Map<String, Release> releaseInfoMap, Set<String> possibleReleases, List<Song> tracksInRelease) throws MbException {
        List<String> possibleReleaseWithVariations = new ArrayList<String>();

        for (String next : possibleReleases) {
            possibleReleaseWithVariations.addAll(getListOfReleaseVariations(next));
        }
        // Searches each release name, plus its short form when different, with up to 10 results.
        // New release ids are added to releaseInfoMap.
        ReleaseList releaseList = queryMusicBrainzForReleasesWithName(possibleReleaseWithVariations, 10);
        updateReleaseMapWithAnyCachedReleases(releaseInfoMap, releaseList);
    }

    /**
     * Find best matching track for the tag based on metadata match by title, if isPreferAlbum is set first only
     * accepts matches on releases whose primary type is album, then falls back to checking all matches
     *
     *
     * @param tag
     * @param isPreferAlbum
     * @return best match, or null if no good match
     * @throws MbException
     */
    public TrackWithUnnormalizationScore findMatchByMetadata(Song tag, boolean isPreferAlbum, Map<String, Release> releaseInfoMap) throws MbException {
        //Remote search by title
        MainWindow.logger.severe("FindMatchByMetadata:start");

            RecordingList recordingList = null;
            // Asks for up to MAX_NO_OF_RECORDINGS_TO_RETRIEVE_IN_QUERY recordings by title
            // variations and artist. Those outside the song's duration are then dropped, so fewer
            // may remain.
            recordingList = queryMusicBrainzRemotelyForRecordingListByTitle(tag, MAX_NO_OF_RECORDINGS_TO_RETRIEVE_IN_QUERY);

            // Scores every recording and release pair. When the song has no album, releases
            // excluded as possible compilations never reach the loops below.
            List<TrackWithUnnormalizationScore> metaMatches = sortTracksByScore(tag, recordingList.getRecording(), releaseInfoMap);
            if (!metaMatches.isEmpty()) {
                MainWindow.logger.severe(tag.getRecNo() + ":" + tag.getFieldValueOrEmptyString(SongFieldKey.TITLE) + " Scored matches for:" + metaMatches.size());
                for (TrackWithUnnormalizationScore match : metaMatches) {
                    if (match.getRelease() != null) {
                        MainWindow.logger.severe("Song:" + tag.getRecNo() + ":" + tag.getFieldValueOrEmptyString(SongFieldKey.TITLE) + ':' + tag.getFilename() + ":Metadata Score was:" + match.getUnNormalisedScore() + ':' + match.getRecording().getTitle() + ':' + match.getRelease().getTitle() + ":releaseid:" + match.getRelease().getId());
                    } else {
                        MainWindow.logger.severe("Song:" + tag.getRecNo() + ":" + tag.getFieldValueOrEmptyString(SongFieldKey.TITLE) + ':' + tag.getFilename() + ":Metadata Score was:" + match.getUnNormalisedScore() + ':' + match.getRecording().getTitle());
                    }
                    //If preferring albums then skip releases whose known primary type is not album
                    if (isPreferAlbum) {
                        // With isPreferAlbum set, a match without a release is skipped. So is a
                        // release whose group has a primary type other than album. A null or empty
                        // primary type is not skipped and goes on to the threshold check.
                        if (match.getRelease() != null) {
                            // The release group is taken to be present whenever a release is.
                            if (!Strings.isNullOrEmpty(match.getRelease().getReleaseGroup().getPrimaryType())) {
                                String releaseType = match.getRelease().getReleaseGroup().getPrimaryType().toLowerCase(Locale.UK);
                                if (!releaseType.equalsIgnoreCase(MBWSReleaseType.ALBUM.getName())) {
                                    continue;
                                }
                            }
                        }
                        //No release to check so skip
                        else {
                            continue;
                        }

                    }
                    // isPreferAlbum is passed as preferReleaseMatch. In the album-only pass, a
                    // score reaching TRACK_METAMATCH_WITHOUT_ALBUM_THRESHOLD is therefore enough
                    // even when the song has an album.
                    if (isScoreBeatThreshold(tag, match.getUnNormalisedScore(), isPreferAlbum)) {
                        MainWindow.logger.severe("FindMatchByMetadata matched:" + match.getRecording().getId() + ":");
                        return match;
                    }
                }
            }

        //Single Tracks
        if (!metaMatches.isEmpty()) {

            // This second pass over the same sorted list gives a different result only when
            // isPreferAlbum was set. It then also accepts non-album releases and matches with no
            // release, using the threshold chosen by whether the song has an album.
            MainWindow.logger.severe("Tag:" + tag.getRecNo() + ":Checking Singles Tracks");
            for (TrackWithUnnormalizationScore match : metaMatches) {
                if (match.getRelease() != null) {
                    MainWindow.logger.severe("Tag:" + tag.getRecNo() + ':' + tag.getFilename() + ":Score Was:" + match.getUnNormalisedScore() + ':' + match.getRecording().getTitle() + ':' + match.getRelease().getTitle());
                } else {
                    MainWindow.logger.severe("Tag:" + tag.getRecNo() + ':' + tag.getFilename() + ":Score Was:" + match.getUnNormalisedScore() + ':' + match.getRecording().getTitle());
                }
                if (isScoreBeatThreshold(tag, match.getUnNormalisedScore(), false)) {
                    MainWindow.logger.finest("findMatchByMetadata matched");
                    return match;
                }

            }
        }

        //No good match
        MainWindow.logger.finest("findMatchByMetadata no good match");
        // Null when nothing passes. This includes the case where the title was missing or unusable
        // and the query gave an empty list.
        return null;
    }


    /**
     * Score all possible matches in tracks using MetaData
     *
     * @param song
     * @param tracks
     * @return scored and sorted tracks with associated releases
     * @throws MbException
     */
    private List<TrackWithUnnormalizationScore> sortTracksByScore(Song song, List<Recording> tracks,  Map<String, Release> releaseInfoMap) throws MbException {
        // With no album on the song, candidates are narrowed step by step: first all possible
        // compilations are excluded, then only various artist ones, then nothing. It stops at the
        // first step that leaves any match. With an album, no release is excluded.
        if (song.getFieldValueOrEmptyString(SongFieldKey.ALBUM).isEmpty()) {
            List<TrackWithUnnormalizationScore> matches = sortTracksByScore(song, tracks, true, true, releaseInfoMap);
            MainWindow.logger.severe("-----Song:" + song.getRecNo() + ":MetadataMatches:true:true:" + matches.size());
            if (matches.size() == 0) {
                matches = sortTracksByScore(song, tracks, true, false, releaseInfoMap);
                MainWindow.logger.severe("-----Song:" + song.getRecNo() + ":MetadataMatches:true:false:" + matches.size());
                if (matches.size() == 0) {
                    matches = sortTracksByScore(song, tracks, false, false, releaseInfoMap);
                    MainWindow.logger.severe("-----Song:" + song.getRecNo() + ":MetadataMatches:false:false:" + matches.size());
                }
            }
            return matches;
        }
        else {
            List<TrackWithUnnormalizationScore> matches = sortTracksByScore(song, tracks, false, false, releaseInfoMap);
            MainWindow.logger.severe("-----Song:" + song.getRecNo() + ":MetadataMatches:false:false:" + matches.size());
            return matches;
        }
    }

    /**
     * Score all possible matches in tracks using MetaData
     *
     * @param tag
     * @param tracks
     * @param preferExcludeVa if true exclude releases that may be Various Artist Compilations
     * @param preferExcludeSa if true exclude releases that may be Single Artist Compilations
     * @return scored and sorted tracks with associated releases
     * @throws MbException
     */
    private List<TrackWithUnnormalizationScore> sortTracksByScore(Song tag, List<Recording> tracks, boolean preferExcludeVa, boolean preferExcludeSa, Map<String, Release> releaseInfoMap) throws MbException {
        List<TrackWithUnnormalizationScore> sortedMatches = new ArrayList<TrackWithUnnormalizationScore>();

        //Flatten matches against release so that each match and release combination
        //is a sibling:
        for (Recording match : tracks) {
            // A recording with a null release list still yields one entry, with a null release. A
            // recording with an empty release list yields none.
            if (match.getReleaseList() != null) {
                for (Release nextRelease : match.getReleaseList().getRelease()) {
                    // With both flags set, any possible compilation is dropped. With only
                    // preferExcludeVa, possible various artist compilations are dropped. With only
                    // preferExcludeSa, possible single artist compilations are dropped. With
                    // neither flag, every release is kept.
                    if (preferExcludeVa && preferExcludeSa) {
                        if (CompilationHelper.isMaybeCompilation(nextRelease)) {
                            continue;
                        }
                    } else if (preferExcludeVa) {
                        if (CompilationHelper.isMaybeVACompilation(nextRelease)) {
                            continue;
                        }
                    } else if (preferExcludeSa) {
                        if (CompilationHelper.isMaybeSACompilation(nextRelease)) {
                            continue;
                        }
                    }
                    TrackWithUnnormalizationScore tus = new TrackWithUnnormalizationScore(match, tag, nextRelease);
                    sortedMatches.add(tus);

                }
            } else {
                TrackWithUnnormalizationScore tus = new TrackWithUnnormalizationScore(match, tag, null);
                sortedMatches.add(tus);
            }
        }
        // Sorting then reversing gives the reverse of TrackWithUnnormalizationScore's natural
        // order. findMatchByMetadata returns the first entry that passes its checks, so this order
        // decides which match wins.
        Collections.sort(sortedMatches);
        Collections.reverse(sortedMatches);
        return sortedMatches;
    }


    /**
     * For this list of tracks obtain the release info from the cache or MusicBrainz
     *
     * @param tracks
     * @param releaseInfoMap
     * @return releaseInfoMap
     * @throws MbException
     */
    private Map<String, Release> checkReleaseCache(List<Recording> tracks, Map<String, Release> releaseInfoMap) throws MbException {
        Set<String> releases = new HashSet<String>();
        for (Recording next : tracks) {
            if (next.getReleaseList() != null) {
                if (next.getReleaseList().getRelease().size() > 0) {
                    for (Release nextRelease : next.getReleaseList().getRelease()) {
                        releases.add(nextRelease.getId());
                    }
                }
            }
        }
        return checkReleaseCache(session, releases,releaseInfoMap);
    }

    /**
     * Get the release information for a list of releases
     *
     * @param session
     * @param releases
     * @return releaseInfoMap
     * @throws MbException
     */
    public static Map<String, Release> checkReleaseCache(Session session, Set<String> releases,Map<String, Release> releaseInfoMap) throws MbException {
        // When the task is stopped the map is returned as given, with no cache or server lookups.
        if(SongKong.isStopTask()) {
            return releaseInfoMap;
        }
        SongKong.checkIn();

        // An id already in the map is left as it is, even when it is mapped to null. A new id is
        // mapped to its cached release, or to null when the cache has none. A null value marks the
        // id for the remote lookup below.
        for(String next:releases) {
            if (!releaseInfoMap.containsKey(next)) {
                releaseInfoMap.put(next, ReleaseCache.get(next));
            }
        }

        List<String> requiredReleases = new ArrayList<String>();
        // This scans the whole map, not only the ids passed in. Any entry still mapped to null,
        // including one left over from an earlier call, is requested again here.
        for (Map.Entry<String, Release> entry : releaseInfoMap.entrySet()) {
            if (entry.getValue() == null) {
                requiredReleases.add(entry.getKey());
            }
        }
        if(requiredReleases.size() == 0) {
            return releaseInfoMap;
        }
        else if(requiredReleases.size() == 1) {
            // A single missing release goes through the cache's getOrAdd rather than a search
            // query. The value stored may still be null if getOrAdd gives null.
            releaseInfoMap.put(requiredReleases.get(0), ReleaseCache.getOrAdd(requiredReleases.get(0)));
            return releaseInfoMap;
        }
        else {
            //Limit the number of releases retrieved to avoid very large queries
            if(requiredReleases.size()>MAX_NO_OF_RELEASES_TO_LOOKUP_FOR_RECORDING_MATCHES) {
                MainWindow.logger.severe("+Reducing Query Releases Down from:" + requiredReleases.size() + ":to:" + MAX_NO_OF_RELEASES_TO_LOOKUP_FOR_RECORDING_MATCHES);
                // Keeps the first MAX_NO_OF_RELEASES_TO_LOOKUP_FOR_RECORDING_MATCHES ids in the
                // map's iteration order. The rest stay mapped to null. For example, 75 required
                // ids give one lookup of 60, and 15 ids stay null.
                requiredReleases = requiredReleases.subList(0,MAX_NO_OF_RELEASES_TO_LOOKUP_FOR_RECORDING_MATCHES);
            }
            MainWindow.logger.severe("Querying for Releases By Id:" + requiredReleases.size());
            // A new instance with the same session does the batched lookup, so this static method
            // needs no instance of its own.
            ReleaseList queryForReleasesByReleaseId = new MusicBrainzRESTQuery(session).queryMusicBrainzForReleasesByReleaseIds(requiredReleases);
            // Only releases the server returns are stored. A requested id with no returned release
            // keeps its null value, so callers of this method must handle null values in the
            // returned map.
            for (Release nextRelease : queryForReleasesByReleaseId.getRelease()) {
                releaseInfoMap.put(nextRelease.getId(), nextRelease);
            }
        }

        MainWindow.logger.severe("End:Retrieve releases for Recordings");
        return releaseInfoMap;
    }


    /**
     * Check whether track match using MetaData has a score high enough to be accepted
     *
     * @param tag
     * @param trackScore
     * @param preferReleaseMatch   if true the lower without album threshold is used
     * @return whether meets threshold or not
     */
    private boolean isScoreBeatThreshold(Song tag, Integer trackScore, boolean preferReleaseMatch) {
        // With preferReleaseMatch set, a score at or above TRACK_METAMATCH_WITHOUT_ALBUM_THRESHOLD
        // is accepted at once. Otherwise the threshold is picked by whether the song has an album.
        // For a song with no album, preferReleaseMatch therefore makes no difference.
        if (preferReleaseMatch && trackScore.intValue() >= MusicBrainzSongMatcher.TRACK_METAMATCH_WITHOUT_ALBUM_THRESHOLD) {
            return true;
        }
        if (tag.getFieldValueOrEmptyString(SongFieldKey.ALBUM).length() > 0) {
            if (trackScore.intValue() >= MusicBrainzSongMatcher.TRACK_METAMATCH_THRESHOLD) {
                return true;
            }
        } else {
            if (trackScore.intValue() >= MusicBrainzSongMatcher.TRACK_METAMATCH_WITHOUT_ALBUM_THRESHOLD) {
                return true;
            }
        }
        return false;
    }
}
