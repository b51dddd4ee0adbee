package com.bravaza.songkong.analyse.discogs;

import com.google.common.base.Functions;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Ordering;
import com.bravaza.discogs.discogsschema.Release;
import com.bravaza.discogs.discogsschema.Result;
import com.bravaza.songkong.analyse.general.DismaxAlias;
import com.bravaza.songkong.analyse.general.DismaxSearcher;
import com.bravaza.songkong.db.DiscogsReleaseCache;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.Song;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.analysis.util.CharArraySet;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.RAMDirectory;
import org.apache.lucene.util.Version;

/**
 * Possible matches from one or more tracks
 */
public class DiscogsPotentialMatches
{
    private static String LUCENE_FIELD_ID = "id";
    private static String LUCENE_FIELD_NAME = "match";

    private List<Song> songs;


    private Set<Release> filterMatchingReleases;

    /**
     * This contains a skeleton Discogs Release object indicating a possible match, in a sense we have partially
     * completed the search in that we have identified possible matching but not queried to
     * get the complete Release.
     *<p>
     * If the user wants it can be filter to releases that are similarly titled, by the same artist etc,
     * once the user has done this we will then fully query those releases.
     */
    private Set<Result> filterSkeletonReleases; //Set of skeleton Discogs releases that match options


    /**
     * Set of skeleton releases that match the country.
     */
    private Set<Result> acceptedCountryReleases;

    /**
     * Set of skeleton releases that match all other criteria except for country.
     */
    private Set<Result> rejectedCountryReleases;

    /**
     * Set of releases that are either variousartists compilations or not depending upon songs.
     */
    private Set<Result> acceptedVACompReleases;

    /**
     * Set of skeleton releases that match all other criteria except the artist might be wrong.
     */
    private Set<Result> rejectedVACompReleases;

    /**
     * Set of releases that are single artist compilations.
     */
    private Set<Result> acceptedSACompReleases;

    /**
     * Set of skeleton releases that match all other criteria except the artist might be wrong.
     */
    private Set<Result> rejectedSACompReleases;

    /**
     * Set of releases that match same track totals.
     */
    private Set<Result> acceptedTrackTotalReleases;

    /**
     * Set of skeleton releases that match all other criteria except for track totals.
     */
    private Set<Result> rejectedTrackTotalReleases;


    /**
     * Set of releases that match title  etc
     */
    private  Set<Result> acceptedTitleReleases;

    /** Set of skeleton releases that match all other criteria except for Title etc
     *
     */
    private Set<Result> rejectedTitleReleases;


    /**
     * Set of releases that match video format
     */
    private  Set<Result> acceptedVideoReleases;

    /** Set of skeleton releases that match all other criteria except for video format
     *
     */
    private Set<Result> rejectedVideoReleases;

    /**
     * Set of release names
     */
    private Set<String> releaseNames;


    /**
     * Creates every set empty. The set* methods add into these sets rather than replacing them, so
     * both constructors must call this before any setter is used.
     */
    private void init()
    {
        filterMatchingReleases = new HashSet<Release>();
        filterSkeletonReleases = new HashSet<Result>();
        releaseNames = new HashSet<String>();

        acceptedCountryReleases = new HashSet<Result>();
        rejectedCountryReleases = new HashSet<Result>();

        acceptedVACompReleases = new HashSet<Result>();
        rejectedVACompReleases = new HashSet<Result>();

        acceptedSACompReleases = new HashSet<Result>();
        rejectedSACompReleases = new HashSet<Result>();

        acceptedTrackTotalReleases = new HashSet<Result>();
        rejectedTrackTotalReleases = new HashSet<Result>();

        acceptedTitleReleases = new HashSet<Result>();
        rejectedTitleReleases = new HashSet<Result>();


        acceptedVideoReleases = new HashSet<Result>();
        rejectedVideoReleases = new HashSet<Result>();
    }


    /**
     * Keeps the caller's list itself, so later changes to that list show up in getSongs().
     */
    public DiscogsPotentialMatches(List<Song> songs)
    {
        this.songs = songs;
        init();
    }

    public DiscogsPotentialMatches(Song song)
    {
        this.songs = new ArrayList<Song>(1);
        songs.add(song);
        init();
    }

    /**
     * Returns Set of  Releases that match the selection criteria given by the DiscogsPotentialMatchesOptions
     *
     * @param option
     * @return
     */
    Set<Result> getPotentialReleases(DiscogsPotentialMatchesOptions option)
    {
        // Each option maps to its accepted set. Every enum value has a branch. A value without one
        // would return null, and setOptions would then throw on addAll or retainAll.
        if (option == DiscogsPotentialMatchesOptions.COUNTRY)
        {
            return acceptedCountryReleases;
        }
        else if (option == DiscogsPotentialMatchesOptions.RELEASE_TITLE)
        {
            return acceptedTitleReleases;
        }
        else if (option == DiscogsPotentialMatchesOptions.VARIOUS_ARTIST_COMPILATIONS)
        {
            return acceptedVACompReleases;
        }
        else if (option == DiscogsPotentialMatchesOptions.SINGLE_ARTIST_COMPILATIONS)
        {
            return acceptedSACompReleases;
        }
        else if (option == DiscogsPotentialMatchesOptions.VIDEO)
        {
            return acceptedVideoReleases;
        }
        else return null;
    }


    /**
     * This method is used when the user wants to add or take away an option .
     *
     * @param options
     */
    public void setOptions(EnumSet<DiscogsPotentialMatchesOptions> options)
    {

        // A candidate is held in either the accepted or the rejected country set, so their sizes
        // add up to the total before any option is applied.
        MainWindow.logger.severe("Potential:no of releases:" + (acceptedCountryReleases.size() + rejectedCountryReleases.size()));

        //Rebuild the filtered releases from scratch
        filterSkeletonReleases = new HashSet<Result>();

        //No options selected, return all releases
        if (options.isEmpty())
        {
            // With no options selected, the result is every candidate, whether or not the country
            // matched.
            filterSkeletonReleases.addAll(acceptedCountryReleases);
            filterSkeletonReleases.addAll(rejectedCountryReleases);
        }
        //Some options selected, so intersect the results in order
        else
        {
            //Convert to array to make accessing easier, and starting with first one gradually go through
            //reducing possible matches at each point
            DiscogsPotentialMatchesOptions[] pmo = new DiscogsPotentialMatchesOptions[options.size()];
            options.toArray(pmo);
            // The first option seeds the set and each later option intersects it. The result is
            // therefore the same in any order. For example, {A,B,C} retained against {B,C,D}
            // leaves {B,C}.
            filterSkeletonReleases.addAll(getPotentialReleases(pmo[0]));
            for (int i = 1; i < pmo.length; i++)
            {
                filterSkeletonReleases.retainAll(getPotentialReleases(pmo[i]));
            }
        }

        MainWindow.logger.severe("After Setting options:noofreleases:" + filterSkeletonReleases.size());
    }

    /**
     * Fill filtered matches with full discogs Release object
     */
    public void addFullReleasesForOptions()
    {
        //Clear existing
        filterMatchingReleases.clear();

        //Add new releases
        for (Result result : filterSkeletonReleases)
        {
            // Results whose URI has no "release/" part are skipped rather than fetched.
            String releaseId = parseReleaseId(result.getUri());
            if (releaseId != null)
            {
                MainWindow.logger.severe("Potential Release:" + releaseId + ':' + result.getTitle());
                // Each release is fetched through the cache. A release that cannot be retrieved is
                // left out, so this set can be smaller than filterSkeletonReleases.
                addFullDiscogsRelease(releaseId);
            }

        }
    }

    /**
     * @return the total no of possible matches for tracks across all albums, before option filters are applied
     */
    public int getTotalPossibleMatches()
    {
        return acceptedCountryReleases.size() + rejectedCountryReleases.size();
    }

    /**
     * Add full Discogs Release to the list of Discogs Releases that match the criteria (still based on the
     * user options at this time).
     *
     * @param releaseId
     */
    private void addFullDiscogsRelease(String releaseId)
    {
        //May return null if the release could not be retrieved
        Release fullRelease = DiscogsReleaseCache.getOrAdd(releaseId);

        if (fullRelease != null)
        {
            filterMatchingReleases.add(fullRelease);
        }
    }

    public List<Song> getSongs()
    {
        return songs;
    }

    public Set<Result> getFilterSkeletonReleases()
    {
        return filterSkeletonReleases;
    }

    public Set<Release> getFilterMatchingReleases()
    {
        return filterMatchingReleases;
    }

    public void setFilterMatchingReleases(Set<Release> filterMatchingReleases)
    {
        // Adds to the current set rather than replacing it, so repeated calls merge.
        this.filterMatchingReleases.addAll(filterMatchingReleases);
    }

    public void clearMatches()
    {
        // Replaces the set with a new one, so a set returned earlier by getFilterMatchingReleases
        // keeps its old contents.
        this.filterMatchingReleases= new HashSet<Release>();
    }



    public void reprocessRejectedDiscogsMatches()
    {
        //TODO add code to allow reuse of previous search results
    }

    public Set<String> getReleaseNames()
    {
        // A read-only view that still reflects later addReleaseNames calls.
        return Collections.unmodifiableSet(releaseNames);
    }

    public void addReleaseNames(String key)
    {
        releaseNames.add(key);
    }

    public String getFirstReleaseName()
    {
        if(!releaseNames.isEmpty())
        {
            // Names are held in a HashSet, so with more than one name, which one is "first" is not
            // defined. With no names this returns an empty string.
            return releaseNames.iterator().next();
        }

        return "";

    }

    Set<Result> getAcceptedCountryReleases()
    {
        return acceptedCountryReleases;
    }

    Set<Result> getRejectedCountryReleases()
    {
        return rejectedCountryReleases;
    }

    /**
     * Like the other accepted and rejected setters, this merges into the existing set and never
     * removes entries.
     */
    public void setAcceptedCountryReleases(Set<Result> acceptedCountryReleases)
    {
        this.acceptedCountryReleases.addAll(acceptedCountryReleases);
    }

    public void setRejectedCountryReleases(Set<Result> rejectedCountryReleases)
    {
        this.rejectedCountryReleases.addAll(rejectedCountryReleases);
    }

    Set<Result> getAcceptedVACompReleases()
    {
        return acceptedVACompReleases;
    }

    public void setAcceptedVACompReleases(Set<Result> acceptedVACompReleases)
    {
        this.acceptedVACompReleases.addAll(acceptedVACompReleases) ;
    }

    Set<Result> getRejectedVACompReleases()
        {
            return rejectedVACompReleases;
        }

    public void setRejectedVACompReleases(Set<Result> rejectedVACompReleases)
        {
            this.rejectedVACompReleases.addAll(rejectedVACompReleases);
        }

    Set<Result> getAcceptedSACompReleases()
    {
        return acceptedSACompReleases;
    }

    public void setAcceptedSACompReleases(Set<Result> acceptedSACompReleases)
    {
        this.acceptedSACompReleases.addAll(acceptedSACompReleases) ;
    }

    Set<Result> getRejectedSACompReleases()
        {
            return rejectedSACompReleases;
        }

    public void setRejectedSACompReleases(Set<Result> rejectedSACompReleases)
        {
            this.rejectedSACompReleases.addAll(rejectedSACompReleases);
        }


    public Set<Result> getAcceptedTrackTotalReleases()
    {
        return acceptedTrackTotalReleases;
    }

    public void setAcceptedTrackTotalReleases(Set<Result> acceptedTrackTotalReleases)
    {
        this.acceptedTrackTotalReleases.addAll(acceptedTrackTotalReleases);
    }

    public Set<Result> getRejectedTrackTotalReleases()
    {
        return rejectedTrackTotalReleases;
    }

    public void setRejectedTrackTotalReleases(Set<Result> rejectedTrackTotalReleases)
    {
        this.rejectedTrackTotalReleases.addAll(rejectedTrackTotalReleases);
    }

    Set<Result> getRejectedVideoReleases()
        {
            return rejectedVideoReleases;
        }

    public void setRejectedVideoReleases(Set<Result>rejectedVideoReleases)
    {
        this.rejectedVideoReleases.addAll(rejectedVideoReleases);
    }

    Set<Result> getAcceptedVideoReleases()
    {
        return acceptedVideoReleases;
    }

    public void setAcceptedVideoReleases(Set<Result> resVideoReleases)
    {
        this.acceptedVideoReleases.addAll(resVideoReleases);
    }

    Set<Result> getAcceptedTitleReleases()
        {
            return acceptedTitleReleases;
        }

    public void setAcceptedTitleReleases(Set<Result> resTitleReleases)
          {
              this.acceptedTitleReleases.addAll(resTitleReleases);
          }

    Set<Result> getRejectedTitleReleases()
    {
        return rejectedTitleReleases;
    }

    public void setRejectedTitleReleases(Set<Result> rejectedTitleReleases)
    {
        this.rejectedTitleReleases.addAll(rejectedTitleReleases);
    }

    public void setReleaseNames(Set<String> releaseNames)
    {
        // Unlike the other setters, this replaces the set with the caller's own set, so later
        // addReleaseNames calls write into that set.
        this.releaseNames = releaseNames;
    }

    /**
     * Merges only the accepted and rejected sets for VA, single-artist, country, title and video.
     * Track-total sets, songs, release names and filtered sets stay as they are.
     */
    public void copyMatches(DiscogsPotentialMatches match)
     {
         setAcceptedVACompReleases(match.getAcceptedVACompReleases());
         setAcceptedSACompReleases(match.getAcceptedSACompReleases());
         setAcceptedCountryReleases(match.getAcceptedCountryReleases());
         setAcceptedTitleReleases(match.getAcceptedTitleReleases());
         setAcceptedVideoReleases(match.getAcceptedVideoReleases());

         setRejectedVACompReleases(match.getRejectedVACompReleases());
         setRejectedSACompReleases(match.getRejectedSACompReleases());
         setRejectedCountryReleases(match.getRejectedCountryReleases());
         setRejectedTitleReleases(match.getRejectedTitleReleases());
         setRejectedVideoReleases(match.getRejectedVideoReleases());
     }

    public  static String parseReleaseId(String url)
        {
            // Takes everything after the last "release/". The 8 added below is the length of
            // "release/", so ".../release/12345" gives "12345". Any trailing text after the id is
            // kept. A null url throws.
            int matchIndex = url.lastIndexOf("release/");
            if (matchIndex == -1)
            {
                return null;
            }
            String releaseid = url.substring(matchIndex + 8);
            return releaseid;
        }

    /** Order the releases by their release titles relevance to the release names
     */
    public void orderReleasesByReleaseTitleMatch()
    {
        // Holds the best score found for each release across all release names.
        Map<Result, Float> map=new LinkedHashMap<Result, Float>();
        HashMap<Integer, Result> releaseMap = new HashMap<Integer, Result>();
        IndexWriter iw = null;
        IndexReader reader = null;
        try
        {
            //In-memory Lucene index
            RAMDirectory index = new RAMDirectory();
            // The empty stop-word set keeps words such as "the" in both index and query, so short
            // titles made of common words can still score.
            Analyzer analyzer = new StandardAnalyzer(Version.LUCENE_41, CharArraySet.EMPTY_SET);
            IndexWriterConfig writerConfig = new IndexWriterConfig(Version.LUCENE_41, analyzer);
            iw = new IndexWriter(index, writerConfig);

            //Create Document for each Release and add it to the index
            for (Result next : filterSkeletonReleases)
            {
                //Strip the leading "Artist - " part of the title
                int separatorIndex = next.getTitle().indexOf(" - ");
                String cleanedTitle = next.getTitle().toLowerCase().substring(separatorIndex == -1 ? 0 : separatorIndex + 3);


                // The id is stored but not indexed, so hits can be mapped back to their Result.
                // The title is indexed but not stored, since only its score is needed.
                Document doc = new org.apache.lucene.document.Document();
                doc.add(new Field(LUCENE_FIELD_ID, String.valueOf(next.getId()), Field.Store.YES, Field.Index.NO));
                doc.add(new Field(LUCENE_FIELD_NAME, cleanedTitle, Field.Store.NO, Field.Index.ANALYZED));
                iw.addDocument(doc);
                // Keyed by id. Two results sharing an id leave only the later one here, and both
                // documents map to it.
                releaseMap.put(next.getId(), next);
            }
            // The writer must be closed before the reader opens, or the reader would not see the
            // added documents.
            iw.close();

            reader = IndexReader.open(index);
            IndexSearcher is = new IndexSearcher(reader);

            //Specify the fields we should search, just release titles, and add it to DismaxAlias
            Map<String, DismaxAlias.AliasField> fieldBoosts = new HashMap<String, DismaxAlias.AliasField>(1);
            fieldBoosts.put(LUCENE_FIELD_NAME, new DismaxAlias.AliasField(true, 1.0f));
            DismaxAlias da = new DismaxAlias();
            da.setFields(fieldBoosts);
            da.setTie(0.1f);

            //Create the search using the dismax alias
            DismaxSearcher ds = new DismaxSearcher(da);

           //Search by each release name, keeping the highest score found for each release
            for(String releaseTitle : getReleaseNames())
                {
                    //Convert to set so that automatically filtered to unique elements
                    Set<Result>sortedReleases = new LinkedHashSet<Result>();

                   //Create a query to search using dismax and search index
                    String cleanedReleaseTitle = releaseTitle.toLowerCase();

                   Query q = ds.parseQuery(cleanedReleaseTitle, analyzer);

                   // Integer.MAX_VALUE asks for every hit, so no matching release is cut off.
                   TopDocs td = is.search(q, Integer.MAX_VALUE);

                    //Record search score for each
                    ScoreDoc[] docs = td.scoreDocs;
                    for (int count = 0; count < docs.length; count++)
                    {
                        int docId = docs[count].doc;
                        Document doc = is.doc(docId);
                        Result result = releaseMap.get(Integer.parseInt(doc.get(LUCENE_FIELD_ID)));
                            sortedReleases.add(result);
                        Float score = docs[count].score;

                        // Keeps the maximum over all release names. For example, scores of 0.4 and
                        // 0.9 for one release keep 0.9.
                        if (!map.containsKey(result) || (map.get(result) < score))
                        {
                            map.put(result, score);
                        }
                    }
                }

            // Sorts by best score, highest first. Only releases that scored against at least one
            // release name are in the map, so releases with no hit are dropped from
            // filterSkeletonReleases below.
            final Iterable<Result> result =
                        Ordering.natural().onResultOf(Functions.forMap(map)).reverse().immutableSortedCopy(map.keySet());

            filterSkeletonReleases.clear();
            for (final Result next : result)
                {
                    filterSkeletonReleases.add(next);
                }


            }
        catch (Exception e)
        {
            // Errors are logged and not rethrown. Callers carry on with the set as it stood, or as
            // partly refilled if the failure came after the clear.
            MainWindow.logger.log(Level.SEVERE, e.getMessage(), e);

        }
        finally
        {
            try
            {
                if (iw != null)
                {
                    iw.close();
                }
            }
            catch (Exception e)
            {
                MainWindow.logger.log(Level.SEVERE, e.getMessage(), e);
            }
            try
            {
                if (reader != null)
                {
                    reader.close();
                }
            }
            catch (Exception e)
            {
                MainWindow.logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }

    /**
     * Used to truncate the no of releases to improve performance
     */
    public void limitSkeletonReleases(int size)
    {
        // Which releases survive depends on the set's iteration order. The result is an
        // ImmutableSet, so it cannot be changed in place until setOptions replaces it with a new
        // set.
        if (filterSkeletonReleases.size() > size)
        {
            //Use guava to limit the sample
            filterSkeletonReleases = ImmutableSet.copyOf(Iterables.limit(filterSkeletonReleases, size));

        }
    }


}
