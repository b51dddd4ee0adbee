package com.bravaza.songkong.musicbrainzhelper;

import com.bravaza.mb.exception.MbException;
import com.bravaza.mb.lookup.MBWSParams;
import com.bravaza.mb.query.FindArtistQuery;
import com.bravaza.mb.query.FindLabelQuery;
import com.bravaza.mb.query.FindReleaseGroupQuery;
import com.bravaza.mb.query.FindReleaseQuery;
import com.bravaza.mb.query.MBTermCreator;
import com.bravaza.mb.queryfields.MBWSArtistQueryFields;
import com.bravaza.mb.queryfields.MBWSLabelQueryFields;
import com.bravaza.mb.queryfields.MBWSReleaseGroupQueryFields;
import com.bravaza.songkong.ui.MainWindow;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.xml.namespace.QName;

import org.musicbrainz.mmd2.ArtistList;
import org.musicbrainz.mmd2.LabelList;
import org.musicbrainz.mmd2.Metadata;
import org.musicbrainz.mmd2.ObjectFactory;
import org.musicbrainz.mmd2.ReleaseGroupList;
import org.musicbrainz.mmd2.ReleaseList;

/**
 * Provides methods to perform queries over the simple search interface
 */
public class MusicBrainzRESTQuery
{
    //How many times to retry queries to MusicBrainz Server
    public static final int NO_OF_RETRYS_TO_MUSICBRAINZ_SERVER = 10;

    //Authorization Realm
    public static final String MUSICBRAINZ_AUTHORIZATION_REALM = "musicbrainz.org";

    //Gets the Score field
    public static final QName scoreKey = new QName("http://musicbrainz.org/ns/ext-1.0#", "score");

    //Gets reset when the query is initialised
    public static boolean isServiceAvailableForSession = true;

    /**
     * Private Constructor so only use the one that takes a key
     */
    private MusicBrainzRESTQuery()
    {

    }

    /**
     * One instance per distinct key, compared by the key's equals and hashCode. Entries are never
     * removed here.
     */
    private static final Map instances = new HashMap();

    /**
     * Get RESTQuery  for given key
     *
     * @param key used to identifiy instance, for use in mulithreaded environment
     * @return instance of RESTQuery
     */
    public static MusicBrainzRESTQuery getInstance(Object key)
    {
        // Locking the shared map makes concurrent callers with the same key receive the same
        // instance.
        synchronized (instances)
        {
            MusicBrainzRESTQuery instance = (MusicBrainzRESTQuery) instances.get(key);
            if (instance == null)
            {
                instance = new MusicBrainzRESTQuery();
                instances.put(key, instance);
            }
            return instance;
        }
    }

    /**
     * Performs a query on a release group name and/or a release group artist, and returns the formatted results
     */
    public ReleaseGroupList queryMusicBrainzForReleaseGroupByNameAndArtist(String sReleaseGroup, String sArtist) throws Exception
    {
        try
        {
            FindReleaseGroupQuery q = new FindReleaseGroupQuery();

            StringBuilder sbQuery = new StringBuilder();
            String releaseGroupName = MBTermCreator.createFuzzyTerm(MBWSReleaseGroupQueryFields.RELEASEGROUP.getFieldname(), sReleaseGroup);
            String releaseGroupArtistName = MBTermCreator.createFuzzyTerm(MBWSReleaseGroupQueryFields.ARTIST.getFieldname(), sArtist);
            //Prepare query
            if ((releaseGroupName.length() > 0) && (releaseGroupArtistName.length() > 0))
            {
                // Both terms are ANDed when present. With neither, no request is sent and an empty
                // list is returned.
                sbQuery.append(releaseGroupName);
                sbQuery.append(" AND ");
                sbQuery.append(releaseGroupArtistName);
            }
            else if (releaseGroupName.length() > 0)
            {
                sbQuery.append(releaseGroupName);
            }
            else if (releaseGroupArtistName.length() > 0)
            {
                sbQuery.append(releaseGroupArtistName);
            }
            else
            {
                //No fields so return empty
                return new ObjectFactory().createReleaseGroupList();
            }

            // The result cap takes the value of NO_OF_RETRYS_TO_MUSICBRAINZ_SERVER, so at most 10
            // release groups are requested.
            q.setParam(MBWSParams.LIMIT, String.valueOf(NO_OF_RETRYS_TO_MUSICBRAINZ_SERVER));
            q.setParam(MBWSParams.QUERY, sbQuery.toString());

            Metadata metadata = q.performQuery();
            ReleaseGroupList rgl = metadata.getReleaseGroupList();
            // A response without a list becomes an empty list, so callers never get null from this
            // method.
            if (rgl == null)
            {
                rgl = new ObjectFactory().createReleaseGroupList();
            }
            return rgl;
        }
        catch (MbException mbe)
        {
            // Only MbException becomes an empty result; other exceptions propagate through the
            // throws clause.
            MainWindow.logger.log(Level.SEVERE, mbe.getMessage(), mbe);
            return new ObjectFactory().createReleaseGroupList();
        }
    }

    /**
     * Find the list of Artist using the Simple QueryFields
     *
     * @param artist
     * @return matching artists, empty if none
     */
    public ArtistList findArtist(String artist)
    {
        try
        {
            FindArtistQuery query = new FindArtistQuery();
            String terms = MBTermCreator.createFuzzyTerm(MBWSArtistQueryFields.ARTIST.getFieldname(), artist);
            // An empty term means nothing to search for, so no request is made.
            if (terms.length() == 0)
            {
                return new ObjectFactory().createArtistList();
            }
            query.setParam(MBWSParams.QUERY, terms);
            Metadata metadata = query.performQuery();
            ArtistList al = metadata.getArtistList();
            if (al != null)
            {
                return al;
            }
        }
        catch (MbException mbException)
        {
            // Failures are logged without the stack trace and fall through to an empty list. A
            // missing list in the response does the same.
            MainWindow.logger.severe(mbException.getMessage());
        }
        return new ObjectFactory().createArtistList();
    }

    /**
     * Find the list of Labels using the Simple QueryFields
     *
     * @param label
     * @return matching labels, empty if none
     */
    public LabelList findLabel(String label)
    {
        try
        {
            FindLabelQuery query = new FindLabelQuery();
            String terms = MBTermCreator.createFuzzyTerm(MBWSLabelQueryFields.LABEL.getFieldname(), label);
            // Same rules as findArtist: an empty term sends no request, and failures or a missing
            // list give an empty list.
            if (terms.length() == 0)
            {
                return new ObjectFactory().createLabelList();
            }
            query.setParam(MBWSParams.QUERY, terms);
            Metadata metadata = query.performQuery();
            LabelList ll = metadata.getLabelList();
            if (ll != null)
            {
                return ll;
            }
        }
        catch (MbException mbException)
        {
            MainWindow.logger.severe(mbException.getMessage());
        }
        return new ObjectFactory().createLabelList();
    }

    /**
     * Returns a list of releases for the given Release Group ID
     *
     * @return matching releases, empty if none
     */
    public ReleaseList queryMusicBrainzForReleaseByReleaseGroupId(String sReleaseGroupId)
            throws Exception
    {
        try
        {
            FindReleaseQuery q = new FindReleaseQuery();

            // Unlike the name searches, the id is used as a plain term rather than a fuzzy one.
            StringBuilder sbQuery = new StringBuilder(MBTermCreator.createTerm(MBWSReleaseGroupQueryFields.RELEASEGROUP_ID.getFieldname(), sReleaseGroupId));

            // Capped at 10 releases through the same constant.
            q.setParam(MBWSParams.LIMIT, String.valueOf(NO_OF_RETRYS_TO_MUSICBRAINZ_SERVER));
            q.setParam(MBWSParams.QUERY, sbQuery.toString());
            Metadata metadata = q.performQuery();
            ReleaseList rl = metadata.getReleaseList();
            if (rl == null)
            {
                rl = new ObjectFactory().createReleaseList();
            }
            return rl;
        }
        catch (MbException mbe)
        {
            // As above, MbException is logged and yields an empty list rather than an error.
            MainWindow.logger.log(Level.SEVERE, mbe.getMessage(), mbe);
            return new ObjectFactory().createReleaseList();
        }
    }
}
