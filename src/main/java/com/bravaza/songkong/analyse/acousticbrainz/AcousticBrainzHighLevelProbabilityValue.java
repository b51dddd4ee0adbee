/*
 * Serializable holder for one AcousticBrainz high-level feature: the label string the classifier
 * chose and its probability as a BigDecimal, both set through plain setters.
 */
package com.bravaza.songkong.analyse.acousticbrainz;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One high-level AcousticBrainz feature: the label the classifier chose and its probability.
 */
public class AcousticBrainzHighLevelProbabilityValue implements Serializable
{
    private String value;
    /**
     * Null until set, and no range check is made, so any value passed in is stored as given.
     */
    private BigDecimal probability;

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public BigDecimal getProbability()
    {
        return probability;
    }

    public void setProbability(BigDecimal probability)
    {
        this.probability = probability;
    }
}
