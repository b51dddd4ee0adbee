/*
 * Narrows a set of MusicBrainz releases down to the likely matches for a group of songs. Callers
 * fill a pair of accepted and rejected sets for each filter, plus a set of release names, through
 * the setters. setOptions intersects the accepted sets of the chosen options into
 * filteredSkeletonReleases. orderReleasesByReleaseTitleMatch sorts that set by how well each title
 * matches the release names, limitSkeletonReleases can trim it, and addFullReleasesForOptions
 * turns each remaining entry into a full release in filterMatchingReleases. Because setOptions
 * clears filterMatchingReleases, addFullReleasesForOptions has to run after it, and most setters
 * add to the sets built by init rather than replacing them.
 */
package com.bravaza.songkong.analyse.musicbrainz;

import com.google.common.base.Functions;
import com.google.common.collect.Iterables;
import com.google.common.collect.Ordering;
import com.bravaza.songkong.analyse.general.DismaxAlias;
import com.bravaza.songkong.analyse.general.DismaxSearcher;
import com.bravaza.songkong.db.ReleaseCache;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.Song;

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
import org.musicbrainz.mmd2.Release;

public class MusicBrainzPotentialMatches
{
    /**
     * The id field is stored but not indexed, only so that a search hit can be mapped back to its
     * Release.
     */
    private static String LUCENE_FIELD_ID = "id";
    /**
     * The match field holds the cleaned title; it is analysed for searching but not stored.
     */
    private static String LUCENE_FIELD_NAME = "match";

    private List<Song> songs;

    /**
     * Set of Releases from Musicbrainz that are potential matches
     */
    private Set<Release> filterMatchingReleases;
    /**
     * Holds the releases that pass the current options, before they are swapped for their full
     * versions by id. It is a LinkedHashSet so that the order set by ranking and limiting survives
     * iteration.
     */
    private Set<Release> filteredSkeletonReleases;

    /**
     * Set of Musicbrainz Releases that satisfy different levels of drilldown
     */
    private Set<Release> acceptedCountryReleases;
    /**
     * Each filter has an accepted and a rejected set. Only the accepted sets feed setOptions. The
     * rejected country set is read only when no options are chosen and in getTotalPossibleMatches;
     * the other rejected sets are reached only through their getters.
     */
    private Set<Release>  rejectedCountryReleases;

    private Set<Release> acceptedVACompReleases;
    private Set<Release>  rejectedVACompReleases;

    private Set<Release> acceptedSACompReleases;
    private Set<Release>  rejectedSACompReleases;

    private Set<Release> acceptedTrackTotalReleases;
    private Set<Release>  rejectedTrackTotalReleases;
    
    private Set<Release> acceptedTitleReleasesLow;
    private Set<Release>  rejectedTitleReleasesLow;

    private Set<Release> acceptedTitleReleasesHigh;
    private Set<Release>  rejectedTitleReleasesHigh;
    
    private Set<Release> acceptedSingleReleases;
    private Set<Release>  rejectedSingleReleases;

    /**
     * Set of Full Release Names for searching on Musicbrainz
     */
    private Set<String> releaseNames;

    /**
     * Create the empty sets
     */
    private void init()
    {
        // The first two sets keep insertion order, which the ranking and limiting steps rely on;
        // the others are plain HashSets with no defined order.
        this.filterMatchingReleases = new LinkedHashSet<Release>();
        this.filteredSkeletonReleases = new LinkedHashSet<Release>();
        releaseNames = new HashSet<String>();
        acceptedCountryReleases = new HashSet<Release>();
        rejectedCountryReleases = new HashSet<Release>();
        acceptedVACompReleases = new HashSet<Release>();;
        rejectedVACompReleases = new HashSet<Release>();
        acceptedSACompReleases = new HashSet<Release>();;
        rejectedSACompReleases = new HashSet<Release>();
        acceptedTrackTotalReleases = new HashSet<Release>();;
        rejectedTrackTotalReleases = new HashSet<Release>();
        acceptedTitleReleasesLow = new HashSet<Release>();;
        rejectedTitleReleasesLow = new HashSet<Release>();
        acceptedTitleReleasesHigh = new HashSet<Release>();;
        rejectedTitleReleasesHigh = new HashSet<Release>();
        // The single/EP pair goes through its setters, which assign the given set directly instead
        // of adding to it.
        setAcceptedSingleReleases(new HashSet<Release>());;
        setRejectedSingleReleases(new HashSet<Release>());
    }

    public MusicBrainzPotentialMatches(List<Song> songs)
    {
        // The caller's list is kept as given, and every set starts out empty.
        this.songs = songs;
        init();
    }

    /**
     * Used to get releases for individual filter option
     */
    Set<Release> getPotentialReleases(PotentialMatchesOptions option)
    {
        // Maps each option to its live accepted set, so changing the returned set changes this
        // object. An option not handled here gives null.
        if(option==PotentialMatchesOptions.COUNTRY)
        {
            return acceptedCountryReleases;
        }
        else if(option==PotentialMatchesOptions.RELEASE_TITLE_LOW)
        {
            return acceptedTitleReleasesLow;
        }

        else if(option==PotentialMatchesOptions.RELEASE_TITLE_HIGH)
        {
            return acceptedTitleReleasesHigh;
        }
        else if(option==PotentialMatchesOptions.TRACK_TOTAL)
        {
            return acceptedTrackTotalReleases;
        }
        else if(option==PotentialMatchesOptions.VARIOUS_ARTIST_COMPILATIONS)
        {
            return acceptedVACompReleases;
        }
        else if(option==PotentialMatchesOptions.SINGLE_ARTIST_COMPILATIONS)
        {
            return acceptedSACompReleases;
        }
        else if(option==PotentialMatchesOptions.SINGLE_OR_EP)
        {
            return getAcceptedSingleReleases();
        }
        return null;
    }

    /**
     * Clear filterMatchingReleases and rebuild filteredSkeletonReleases from the releases accepted by all the
     * given filter options
     */
    public void setOptions(EnumSet<PotentialMatchesOptions> options)
    {
        // Both result sets are emptied first, so full releases from an earlier run are gone until
        // addFullReleasesForOptions is called again.
        filteredSkeletonReleases.clear();
        filterMatchingReleases.clear();

        //Just base Matches
        if(options.isEmpty())
        {
            // With no options, every base match counts, whether country accepted or rejected it.
            filteredSkeletonReleases.addAll(acceptedCountryReleases);
            filteredSkeletonReleases.addAll(rejectedCountryReleases);
        }
       //Get all releases that are accepted for each filter
        else
        {
            //Initialise with all the accepted for the first filter
            PotentialMatchesOptions[] pmo = new PotentialMatchesOptions[options.size()];
            // EnumSet.toArray yields options in declaration order, so pmo[0] is the first-declared
            // chosen option. The result is the intersection of all accepted sets: COUNTRY {A,B,C}
            // with TRACK_TOTAL {B,C,D} leaves {B,C}, iterated in the first set's order.
            options.toArray(pmo);
            filteredSkeletonReleases.addAll(getPotentialReleases(pmo[0]));
            //Now retain what is accepted by everyone
            for(int i=1;i<pmo.length;i++)
            {
                filteredSkeletonReleases.retainAll(getPotentialReleases(pmo[i]));
            }
        }

        MainWindow.logger.severe("Have " + filteredSkeletonReleases.size() + " good potential matches");

    }

    /**
     * Ranks filteredSkeletonReleases best first by how closely each title matches any of the
     * release names. The titles go into a throwaway in-memory Lucene index, and every release name
     * is run as a query against it. Each release keeps its highest score over all names.
     */
    public void orderReleasesByReleaseTitleMatch()
    {
        //Contains the list of releases ordered by their release title match
        Map<Release, Float> map = new LinkedHashMap<Release, Float>();

        // Maps the stored id text back to its Release; releases that share an id collapse to the
        // last one added.
        HashMap<String,Release> releaseMap = new HashMap<String,Release>();
        // The analyzer has an empty stop-word set, so words such as "the" are kept and count in
        // matching. The same analyzer both indexes the titles and parses the queries, so their
        // tokens line up.
        try
        {
            //Holder to store lucene index
            RAMDirectory index = new RAMDirectory();
            //Analyzer to use
            Analyzer analyzer = new StandardAnalyzer(Version.LUCENE_41, CharArraySet.EMPTY_SET);
            //Config for index
            IndexWriterConfig writerConfig = new IndexWriterConfig(Version.LUCENE_41, analyzer);
            //Create writer to write to index
            IndexWriter iw = new IndexWriter(index, writerConfig);

            //Create an document for each release and add to lucene index
            for (Release next : filteredSkeletonReleases )
            {
                //Same processing as used in query below
                String cleanedTitle = next.getTitle().toLowerCase().replace(" & "," and ").replace("(","[").replace("{","[").replace(")","]").replace("}","]");

                // Each title is lower-cased, " & " becomes " and " and all round and curly
                // brackets become square ones. For example, "Rock & Roll (Live)" becomes "rock and
                // roll [live]", so titles written either way tokenise alike.
                Document doc = new Document();
                doc.add( new Field(LUCENE_FIELD_ID, String.valueOf(next.getId()), Field.Store.YES, Field.Index.NO));
                doc.add( new Field(LUCENE_FIELD_NAME, cleanedTitle, Field.Store.NO, Field.Index.ANALYZED));
                iw.addDocument(doc);
                releaseMap.put(next.getId(), next);
            }
            // The writer has to be closed before the reader is opened; otherwise the added
            // documents are not committed and the search would not see them.
            iw.close();

            //now search index
            IndexSearcher is =  new IndexSearcher( IndexReader.open(index) );
            // The dismax query covers only the match field, at boost 1.0.
            Map<String, DismaxAlias.AliasField> fieldBoosts = new HashMap<String,DismaxAlias.AliasField>(1);
            fieldBoosts.put(LUCENE_FIELD_NAME, new DismaxAlias.AliasField(true,1.0f));
            DismaxAlias da = new DismaxAlias();
            da.setFields(fieldBoosts);
            da.setTie(0.1f);
            DismaxSearcher ds = new DismaxSearcher(da);

            //Each Title
            for(String releaseTitle:getReleaseNames())
            {
                MainWindow.logger.severe("--Searching for:" + releaseTitle);
                //Same processing as used on documents that is added to the index
                String cleanedReleaseTitle = releaseTitle.toLowerCase().replace(" & "," and ").replace("(","[").replace("{","[").replace(")","]").replace("}","]");
                // Each name is cleaned exactly as the indexed titles were, then parsed with the
                // same analyzer.
                Query q = ds.parseQuery(cleanedReleaseTitle,analyzer);
                // Passing Integer.MAX_VALUE as the hit limit returns every release that matches at
                // all, not just a top few.
                TopDocs td = is.search(q,Integer.MAX_VALUE);
                ScoreDoc[] docs = td.scoreDocs;
                for ( int count = 0; count < docs.length; count++)
                {
                    // The hit's stored id is looked up in releaseMap to get the Release back.
                    Release release = releaseMap.get(is.doc( docs[count].doc ).get( LUCENE_FIELD_ID ));

                    //Score of this release for this title
                    Float score = docs[count].score;

                    //Max score:
                    if(!map.containsKey(release))
                    {
                        // Keeps the best score across names: a release that scores 0.4 for one
                        // name and 0.9 for another ends with 0.9.
                        map.put(release,score);
                    }
                    else if(map.get(release)<score)
                    {
                        map.put(release,score);
                    }
                }
            }

            is.getIndexReader().close();
            index.close();

            //If release not found still need to add it to map, its score zero
            for (Release next : filteredSkeletonReleases )
            {
                // Releases that no name matched get 0, so they still appear and sort last.
                if(!map.containsKey(next))
                {
                    map.put(next,0f);
                }
            }

            //Order
            Iterable<Release> result = Ordering.natural().onResultOf(Functions.forMap(map)).reverse().immutableSortedCopy(map.keySet());

            //Replace filtered skeleton releases with those in correct order
            filteredSkeletonReleases.clear();
            // The sort above orders by score, highest first. Guava's sorted copy is stable, so
            // equal scores keep the map's order: matched releases in the order they were first
            // hit, then the zero-score ones.
            for(Release next:result)
            {
                filteredSkeletonReleases.add(next);
            }
        }
        catch (Exception e)
        {
            // Any failure is logged and swallowed. filteredSkeletonReleases is rewritten only in
            // the last step, so an earlier failure leaves its previous order.
            MainWindow.logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }



    /**
     * Use the list of filtered skeleton releases to get the full releases
     */
    public void addFullReleasesForOptions()
    {
        // Earlier results are dropped, so the set then holds one full release per skeleton entry
        // that the cache resolves, in skeleton order.
        filterMatchingReleases.clear();
        //Use list of name/id and go get full release
        for(Release release:filteredSkeletonReleases)
        {
            addFullMusicbrainzRelease(release);
        }
    }

    /**
     * Get total number of possible matches, accepted and rejected by country
     */
    public int getTotalPossibleMatches()
    {
        // A release present in both sets counts twice.
        return acceptedCountryReleases.size() + rejectedCountryReleases.size();
    }

    /**
     * Attempt to get full release details from the release cache based on id and add to list
     */
    private void addFullMusicbrainzRelease(Release release)
    {
        // Resolves the full release by id through ReleaseCache. A null result is skipped, so
        // filterMatchingReleases can end up smaller than the skeleton set.
        Release fullRelease = ReleaseCache.getOrAdd(release.getId());
        if(fullRelease!=null)
        {
            filterMatchingReleases.add(fullRelease);
        }
    }

    public Set<Release> getMusicbrainzAcceptedCountryReleases()
    {
        return acceptedCountryReleases;
    }

    public void setMusicbrainzAcceptedCountryReleases(Set<Release> musicbrainzReleases)
    {
        // Adds to filterMatchingReleases; acceptedCountryReleases itself is left unchanged.
        filterMatchingReleases.addAll(musicbrainzReleases);
    }

    public List<Song> getSongs()
    {
        return songs;
    }

    public Set<Release> getFilterMatchingReleases()
    {
        return filterMatchingReleases;
    }

    public void setFilterMatchingReleases(Set<Release> filterMatchingReleases)
    {
        // Adds to the existing set rather than replacing it.
        this.filterMatchingReleases.addAll(filterMatchingReleases);
    }

    public void clearMatches()
    {
        // Replaces the set with a new empty HashSet instead of clearing it. References handed out
        // earlier keep their old contents, and later additions no longer follow insertion order.
        filterMatchingReleases = new HashSet<Release>();
    }

    public Set<String> getReleaseNames()
    {
        // Returns a read-only view: later addReleaseNames calls show through it, but callers
        // cannot change the names.
        return Collections.unmodifiableSet(this.releaseNames);
    }

    public void addReleaseNames(String key)
    {
        releaseNames.add(key);
    }

    public String getFirstReleaseName()
    {
        if(!releaseNames.isEmpty())
        {
            // With the HashSet from init, which name comes first does not follow insertion order.
            // An empty string is returned when there are no names.
            return releaseNames.iterator().next();
        }
        return "";
    }

    Set<Release> getAcceptedCountryReleases()
    {
        return acceptedCountryReleases;
    }

    public Set<Release> getRejectedCountryReleases()
    {
        return rejectedCountryReleases;
    }

    public void setAcceptedCountryReleases(Set<Release> acceptedCountryReleases)
    {
        // Like the other paired setters up to the title-high pair, this adds to the existing set,
        // so repeated calls accumulate.
        this.acceptedCountryReleases.addAll(acceptedCountryReleases);
    }

    public void setRejectedCountryReleases(Set<Release> rejectedCountryReleases)
    {
        this.rejectedCountryReleases.addAll(rejectedCountryReleases);
    }

    Set<Release> getAcceptedVACompReleases()
    {
        return acceptedVACompReleases;
    }

    public void setAcceptedVACompReleases(Set<Release> acceptedVACompReleases)
    {
        this.acceptedVACompReleases.addAll(acceptedVACompReleases) ;
    }

    Set<Release> getRejectedVACompReleases()
    {
        return rejectedVACompReleases;
    }

    public void setRejectedVACompReleases(Set<Release> rejectedVACompReleases)
    {
        this.rejectedVACompReleases.addAll(rejectedVACompReleases);
    }

    Set<Release> getAcceptedSACompReleases()
    {
        return acceptedSACompReleases;
    }

    public void setAcceptedSACompReleases(Set<Release> acceptedSACompReleases)
    {
        this.acceptedSACompReleases.addAll(acceptedSACompReleases);
    }

    Set<Release> getRejectedSACompReleases()
    {
        return rejectedSACompReleases;
    }

    public void setRejectedSACompReleases(Set<Release> rejectedSACompReleases)
    {
        this.rejectedSACompReleases.addAll(rejectedSACompReleases);
    }

    Set<Release> getAcceptedTrackTotalReleases()
    {
        return acceptedTrackTotalReleases;
    }

    public void setAcceptedTrackTotalReleases(Set<Release> acceptedTrackTotalReleases)
    {
        this.acceptedTrackTotalReleases.addAll(acceptedTrackTotalReleases);
    }

    Set<Release> getRejectedTrackTotalReleases()
    {
        return rejectedTrackTotalReleases;
    }

    public void setRejectedTrackTotalReleases(Set<Release> rejectedTrackTotalReleases)
    {
        this.rejectedTrackTotalReleases.addAll(rejectedTrackTotalReleases);
    }

    Set<Release> getAcceptedTitleReleasesLow()
    {
        return acceptedTitleReleasesLow;
    }

    public void setAcceptedTitleReleasesLow(Set<Release> acceptedTitleReleasesLow)
    {
        this.acceptedTitleReleasesLow.addAll(acceptedTitleReleasesLow);
    }

    Set<Release> getRejectedTitleReleasesLow()
    {
        return rejectedTitleReleasesLow;
    }

    public void setRejectedTitleReleasesLow(Set<Release> rejectedTitleReleasesLow)
    {
        this.rejectedTitleReleasesLow.addAll(rejectedTitleReleasesLow);
    }

    Set<Release> getAcceptedTitleReleasesHigh()
    {
        return acceptedTitleReleasesHigh;
    }

    public void setAcceptedTitleReleasesHigh(Set<Release> acceptedTitleReleasesHigh)
    {
        this.acceptedTitleReleasesHigh.addAll(acceptedTitleReleasesHigh);
    }

    Set<Release> getRejectedTitleReleasesHigh()
    {
        return rejectedTitleReleasesHigh;
    }

    public void setRejectedTitleReleasesHigh(Set<Release> rejectedTitleReleasesHigh)
    {
        this.rejectedTitleReleasesHigh.addAll(rejectedTitleReleasesHigh);
    }

    public void setReleaseNames(Set<String> releaseNames)
    {
        // Keeps the caller's set itself, so later changes made by either side are shared.
        this.releaseNames = releaseNames;
    }

    public Set<Release> getAcceptedSingleReleases()
    {
        return acceptedSingleReleases;
    }

    public void setAcceptedSingleReleases(Set<Release> acceptedSingleReleases)
    {
        // Unlike most filter setters, this replaces the set, dropping anything held before.
        this.acceptedSingleReleases = acceptedSingleReleases;
    }

    public Set<Release> getRejectedSingleReleases()
    {
        return rejectedSingleReleases;
    }

    public void setRejectedSingleReleases(Set<Release> rejectedSingleReleases)
    {
        this.rejectedSingleReleases = rejectedSingleReleases;
    }

    public Set<Release> getFilteredSkeletonReleases()
    {
        return filteredSkeletonReleases;
    }
    
    /**
     * Keeps only the first size releases in their current order; after ranking, a size of 3 keeps
     * the top three. A set already within size is left alone. The field is reassigned to a new
     * set, so a set obtained earlier from getFilteredSkeletonReleases keeps all its entries, and a
     * negative size makes Iterables.limit throw.
     */
    public void limitSkeletonReleases(int size)
    {
        Set<Release> limitedBySizeList = new LinkedHashSet<Release>();
        if(filteredSkeletonReleases.size()>size)
        {
            for (Release release : Iterables.limit(filteredSkeletonReleases, size))
            {
                limitedBySizeList.add(release);
            }
            filteredSkeletonReleases = limitedBySizeList;
        }        
    }
}
