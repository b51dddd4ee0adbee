package com.bravaza.songkong.analyse.general;

import com.bravaza.songkong.ui.MainWindow;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.analysis.util.CharArraySet;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.RAMDirectory;
import org.apache.lucene.util.Version;

/**
 * Based on the type of field and value, attempts to return a better score
 *
 * It combines various algorithms together looking for the best score
 */
public class Scorer
{
    //The field to be matched against
    private static String LUCENE_FIELD_NAME = "match";

    /**
     * Take two fields and returns scores
     *
     * @param fieldId
     * @param original
     * @param matched
     * @return
     */
    public static float compareValues(int fieldId, String original, String matched)
    {
        //Ignore
        MainWindow.logger.finer("Starting Compare Records orig:" + original + " matched:" + matched);
        // An empty candidate scores zero before any normalisation.
        if(matched.length()==0)
        {
            return 0.0f;
        }

        //Should be close enough to be an exact match
        String nearExactOriginal = original.toLowerCase().replace(" & ", " and ").replace("(", "[").replace("{", "[").replace(")", "]").replace("}", "]");
        // Both sides get the same normalisation: lower case, "&" as "and", and all brackets as
        // square ones. So "Song (Live)" equals "song [live]".
        String nearExactMatch = matched.toLowerCase().replace(" & ", " and ").replace("(", "[").replace("{", "[").replace(")", "]").replace("}", "]");
        if(nearExactOriginal.equals(nearExactMatch))        
        {
            MainWindow.logger.fine("Matched record:Exact:" + fieldId + ':' + original + ':' + matched);
            return 1.0f;
        }

        // Escaped so brackets and other query syntax in the title are searched as text.
        String luceneEscapedMatch=QueryParser.escape(nearExactMatch);
        //Now use word by word matching, but how likely is this to be a good match, cause otherwise we might match up
        //songs with track names like 'enter the matrix' - "me enter the matrix of my mind"              
        try
        {
            // 1. create the index
            RAMDirectory index = new RAMDirectory();
            // Empty stop set, so words like "the" and "a" still count. A title made only of such
            // words would otherwise yield no terms.
            Analyzer analyzer = new StandardAnalyzer(Version.LUCENE_41, CharArraySet.EMPTY_SET);
            IndexWriterConfig writerConfig = new IndexWriterConfig(Version.LUCENE_41, analyzer);
            // A throwaway in-memory index holding a single document, the original value. The
            // candidate is run against it as the query.
            IndexWriter iw = new IndexWriter(index, writerConfig);
            Document doc = new Document();
            // Indexed but not stored, since only the hit score is read.
            doc.add(new Field(LUCENE_FIELD_NAME, nearExactOriginal, Field.Store.NO, Field.Index.ANALYZED));
            iw.addDocument(doc);
            iw.close();

            // 2. query
            IndexSearcher is = new IndexSearcher(IndexReader.open(index));
            Map<String, DismaxAlias.AliasField> fieldBoosts = new HashMap<String, DismaxAlias.AliasField>(3);
            fieldBoosts.put(LUCENE_FIELD_NAME, new DismaxAlias.AliasField(true, 1.0f));

            DismaxAlias da = new DismaxAlias();
            da.setFields(fieldBoosts);
            //?? might want to adjust this as well
            da.setTie(0.1f);

            DismaxSearcher ds= new DismaxSearcher(da);
            Query q = ds.parseQuery(luceneEscapedMatch, analyzer);
            //Just check if there is one very good match
            TopDocs td = is.search(q, 1);
            if (td.totalHits > 0)
            {
                MainWindow.logger.fine("Matched record:" + fieldId + ':' + nearExactOriginal + ':' + luceneEscapedMatch+":lucene match:"+td.getMaxScore());
                // A strong hit above 1.0 maps to 0.8 and a medium one above 0.5 maps to 0.6.
                // Anything lower falls through to word matching.
                if(td.getMaxScore()>1.0f)
                {
                    return 0.8f;
                }
                else if(td.getMaxScore()>0.5f)
                {
                    return 0.6f;
                }
                //its a poor match, so try other technique
            }

            //All words are present but probably one of them, is mangled
            float similarity=wordByWordMatch(QueryParser.escape(nearExactOriginal),luceneEscapedMatch);
            if(similarity>0)
            {
                MainWindow.logger.fine("Matched record:" + fieldId + ':' + original + ':' + matched+" wordbyword");
                // Scaled by 0.8 so a word match never beats an exact match. For example, 3 of 4
                // words gives 0.75 × 0.8 = 0.6.
                return 0.8f *similarity;
            }
            else
            {
                MainWindow.logger.fine("No Matched record:" + fieldId + ':' + original + ':' + matched);
                return 0.0f;
            }
        }
        catch (Exception e)
        {
            // Any failure is logged and treated as no match.
            MainWindow.logger.log(Level.SEVERE, e.getMessage(), e);
            return 0.0f;
        }
    }

    /**
     * Do a simple comparison after cleaning up both values, falling back to word by word matching
     * if they are not identical.
     *
     * @param original
     * @param matched
     * @return
     */
    public static float simpleCompareValues(String original, String matched)
    {
        //Ignore
        if(matched.length()==0)
        {
            return 0.0f;
        }

        //Just Clean up both to try and get a predictable result
        matched=QueryParser.escape(matched.replace(" & ", " and "));
        // Both sides are escaped the same way, so equality is unaffected. Case is not folded here;
        // only the word match lowercases.
        original=QueryParser.escape(original.replace(" & ", " and "));
        if(original.equals(matched))
        {
            return 1.0f;
        }

        //Now use word by word matching, but how likely is this to be a good match, cause otherwise we might match up
        //songs with track names like 'enter the matrix' - "me enter the matrix of my mind"
        float similarity=wordByWordMatch(original,matched);
        if(similarity>0)
        {
            return 0.8f *similarity;
        }
        else
        {
            return 0.0f;
        }
    }
    /**
     * Use simple word matching to determine difference, can deal with only slightly different values.
     *
     * @param original
     * @param matched
     * @return
     */
    private static float wordByWordMatch(String original, String matched)
    {
        // A fixed locale keeps lowercasing independent of the default locale. Splitting is on
        // single spaces, so double spaces give empty words, and these can match each other.
        String[] matchedSplit = matched.toLowerCase(Locale.UK).split("[ ]");
        String[] originalSplit = original.toLowerCase(Locale.UK).split("[ ]");
        int countOfMatches = 0;
        int length;

        //Go through all original words and see how many exist in matched words
        for (String originalWord : originalSplit)
        {
            for (String matchedWord : matchedSplit)
            {
                if (originalWord.equals(matchedWord))
                {
                    countOfMatches++;
                    // Each original word counts at most once, but one matched word may satisfy
                    // several original words. For example, "la la la" against "la" counts 3.
                    break;
                }
            }
        }

        //What can go wrong with this algorithm ? If we have odd number of words in both
        //e..g 3 in original and 4 in matched, but the one extra word in the matched one is a good hit
        //wheras only ever 1 of 3 in the originals was a hit. thatsay score as 1.0f. ?todo should only count original hits.

         //Use the larger number of words from both original and matched
        length = originalSplit.length;
        // Dividing by the longer word count penalises extra words on either side. "enter the
        // matrix" against "me enter the matrix of my mind" gives 3/7, about 0.43.
        if(matchedSplit.length>length)
        {
            length=matchedSplit.length;
        }

        // Split always returns at least one element, so length is never zero here.
        if(countOfMatches > 0)
        {
            float similarity = (float)(countOfMatches) / (float) (length);
            MainWindow.logger.finest("Word by Word Match record:Lucene:" + original + ':' + matched+"count:"+countOfMatches+":total:"+originalSplit.length+":similarity:"+similarity);
            return similarity;
        }
        return 0.0f;
    }
}
