/*
 * Field names found in AcousticBrainz high-level JSON. Each mood and type constant also carries
 * the label that counts as positive and the label that counts as negative for its value.
 */
package com.bravaza.songkong.analyse.acousticbrainz;

public enum JsonHighFieldName
{
    METADATA("metadata"),
    VALUE("value"),

    MUSICBRAINZ_RECORDINGID("musicbrainz_recordingid"),
    /**
     * AcousticBrainz compares a value only with getPositive; any other value, such as
     * "not_aggressive" at 0.7, is stored as 1 minus its probability, here 0.3.
     */
    MOOD_AGGRESSIVE("mood_aggressive","aggressive","not_aggressive"),
    MOOD_HAPPY("mood_happy","happy","not_happy"),
    MOOD_PARTY("mood_party","party","not_party"),
    MOOD_RELAXED("mood_relaxed","relaxed","not_relaxed"),
    MOOD_SAD("mood_sad","sad","not_sad"),
    MOOD_DANCEABILITY("danceability","danceable","not_danceable"),

    TYPE_ACOUSTIC("mood_acoustic","acoustic","not_acoustic"),
    TYPE_INSTRUMENTAL("voice_instrumental","instrumental","voice"),
    TYPE_ELECTRONIC("mood_electronic","electronic","not_electronic"),
    TYPE_TIMBRE("timbre","bright","dark"),
    TYPE_TONAL("tonal_atonal","tonal","atonal"),
    HIGHLEVEL("highlevel"),

    PROBABILITY("probability"),
    TAGS("tags");

    private String fieldName;
    private String positive;
    private String negative;

    /**
     * Constants built with this constructor leave positive and negative null, so getPositive and
     * getNegative return null for them.
     */
    JsonHighFieldName(String fieldName)
    {
        this.fieldName = fieldName;
    }

    JsonHighFieldName(String fieldName,String positive,String negative)
    {
        this.fieldName = fieldName;
        this.positive = positive;
        this.negative = negative;
    }

    public String getFieldName()
    {
        return fieldName;
    }

    public String getPositive()
    {
        return positive;
    }

    public String getNegative()
    {
        return negative;
    }
}
