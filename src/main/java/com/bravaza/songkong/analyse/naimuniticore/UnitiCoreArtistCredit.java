/*
 * Lists the artist credit roles the metadata may carry, each paired with the lower-case string
 * used in the data. UnitiCoreArtistRelationships compares credit attributes with these strings to
 * file artists under specific roles. exists tells whether a string names any role.
 */
package com.bravaza.songkong.analyse.naimuniticore;

/**
 * Artist credit roles
 */
public enum UnitiCoreArtistCredit
{
    CHOIR("choir"),
    ENSEMBLE("ensemble"),
    COMPOSER("composer"),
    CONDUCTOR("conductor"),
    INSTRUMENT("instrument"),
    PERFORMING_ORCHESTRA("performing orchestra"),
    REMIXER("remixer"),
    LYRICIST("lyricist"),
    PRODUCER("producer"),
    MIXER("mixer"),
    MIXING("mixing"),
    ENGINEER("engineer"),
    /**
     * Lookups compare the string value, so this role is found by "mix-dj" and not by the
     * constant's name.
     */
    DJMIXER("mix-dj"),
    PHOTOGRAPHY("photography"),
    TRAVEL("travel"),
    MERCHANDISE("merchandise"),
    LEGAL_REPRESENTATION("legal representation"),
    BOOKING("booking"),
    PUBLISHING("publishing"),
    AUDIO("audio"),
    ARRANGER("arranger"),
    PERFORMER("performer"),
    VOCAL("vocal"),
    CHORUS_MASTER("chorus master"),
    MASTERING("mastering"),
    MISC("misc"),
    MIX("mix"),
    WRITER("writer"),
    EXECUTIVE_PRODUCER("executive producer"),
    CHOIR_ARRANGEMENT("choir arrangement"),
    MASTERRING_CONSULTANT("mastering consultant"),
    RECORD_LABEL("record label"),
    TECHNICAL_ASSISTANCE("technical assistance"),
    TECHNICAL_COORDINATOR("technical coordinator"),
    ASSISTANT_ENGINEER("assistant engineer"),
    ASSISTANT("assistant"),
    GUEST_ARTIST("guest artist"),
    LINER_NOTES("liner notes"),
    TRANSFERS("transfers"),
    PRIMARY_ARTIST("primary artist"),
    ORCHESTRA("orchestra"),
    TRANSLATION("translation"),
    SCORE_RECONSTRUCTION("score reconstruction"),
    ARCHIVIST("archivist"),
    ADAPTION("adaption"),
    REMASTERING("remastering"),
    PROGRAMMING("programming");

    /**
     * Every value is written in lower case, which exists relies on because it lower-cases only its
     * argument.
     */
    private String value;

    UnitiCoreArtistCredit(String val)
    {
        this.value = val;
    }

    public String getValue()
    {
        return value;
    }

    /**
     * Check Credit is valid one
     */
    public static boolean exists(String artistCredit)
    {
        for (UnitiCoreArtistCredit next : UnitiCoreArtistCredit.values())
        {
            // Only the argument is lower-cased, so "Composer" and "COMPOSER" both match COMPOSER's
            // "composer", but " composer" with a space does not. A null argument throws
            // NullPointerException here.
            if (next.getValue().equals(artistCredit.toLowerCase()))
            {
                return true;
            }
        }
        // Reached only when no role's value matched, including for an empty string.
        return false;
    }
}
