package com.bravaza.songkong.analyse.general;

import java.util.Map;

/**
 * The fields a dismax query searches, each with its boost, and the tie breaker that decides how much the fields that
 * do not score best add to the score.
 */
public class DismaxAlias
{
    private Map<String, AliasField> fields;
    private float tie;

    public Map<String, AliasField> getFields()
    {
        return fields;
    }

    public void setFields(Map<String, AliasField> fields)
    {
        this.fields = fields;
    }

    public float getTie()
    {
        return tie;
    }

    public void setTie(float tie)
    {
        this.tie = tie;
    }

    /**
     * How one field is searched: with fuzzy matching of terms or not, and its boost.
     */
    public static class AliasField
    {
        private final boolean fuzzy;
        private final float boost;

        public AliasField(boolean fuzzy, float boost)
        {
            this.fuzzy = fuzzy;
            this.boost = boost;
        }

        public boolean isFuzzy()
        {
            return fuzzy;
        }

        public float getBoost()
        {
            return boost;
        }
    }
}
