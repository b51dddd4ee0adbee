package com.bravaza.songkong.analyse.general;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.DisjunctionMaxQuery;
import org.apache.lucene.search.FuzzyQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Builds dismax style queries: the text is split into terms by the analyzer, each field of the {@link DismaxAlias}
 * gets a query that any of the terms may match, and the field queries are combined so the best field decides the
 * score, the others adding only the tie breaker's share.
 */
public class DismaxSearcher
{
    private final DismaxAlias alias;

    public DismaxSearcher(DismaxAlias alias)
    {
        this.alias = alias;
    }

    /**
     * @param text     the text to search for
     * @param analyzer the analyzer the index was built with
     * @return the query
     */
    public Query parseQuery(String text, Analyzer analyzer) throws IOException
    {
        DisjunctionMaxQuery query = new DisjunctionMaxQuery(alias.getTie());
        for (Map.Entry<String, DismaxAlias.AliasField> field : alias.getFields().entrySet())
        {
            BooleanQuery fieldQuery = new BooleanQuery();
            for (String term : analyze(field.getKey(), text, analyzer))
            {
                Term t = new Term(field.getKey(), term);
                fieldQuery.add(field.getValue().isFuzzy() ? new FuzzyQuery(t) : new TermQuery(t), BooleanClause.Occur.SHOULD);
            }
            fieldQuery.setBoost(field.getValue().getBoost());
            query.add(fieldQuery);
        }
        return query;
    }

    private List<String> analyze(String field, String text, Analyzer analyzer) throws IOException
    {
        List<String> terms = new ArrayList<>();
        try (TokenStream ts = analyzer.tokenStream(field, new StringReader(text)))
        {
            CharTermAttribute termAtt = ts.addAttribute(CharTermAttribute.class);
            ts.reset();
            while (ts.incrementToken())
            {
                terms.add(termAtt.toString());
            }
            ts.end();
        }
        return terms;
    }
}
