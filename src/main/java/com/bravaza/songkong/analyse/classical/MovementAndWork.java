/*
 * Mutable holder describing where a song sits in a classical work: its part, movement, work and
 * overall work, with their numbers, movement total, work type and composer. Every field except one
 * starts at its default (null, 0 or false) until a setter fills it. Whether the tracks are
 * contiguous is fixed by the constructor, which has no setter.
 */
package com.bravaza.songkong.analyse.classical;

import com.google.common.base.Strings;

public class MovementAndWork
{
    private String part;
    private String movement;
    private String work;
    private String overallWork;
    private String overallWorkType;
    /**
     * Movement and part numbers are kept as strings; only the movement total is an int, which
     * reads 0 until it is set.
     */
    private String movementNo;
    private String partNo;
    private int movementTotal;
    private String composer;
    private boolean isContiguousTracks;
    private boolean hasMultiLevelMusicBrainzWorks;

    /**
     * The contiguity flag is supplied once here and cannot change afterwards.
     */
    public MovementAndWork(boolean isContiguousTracks)
    {
        this.isContiguousTracks = isContiguousTracks;
    }

    @Override
    public String toString()
    {
        // Unset string fields print as empty rather than "null". The composer field and the
        // multi-level works flag are not included in this text.
        return "isContiguousTrack:s" + isContiguousTracks +
                ":part:" + Strings.nullToEmpty(part) +
                ":movement:" + Strings.nullToEmpty(movement) +
                ":partNo:" + Strings.nullToEmpty(partNo) +
                ":movementNo:" + Strings.nullToEmpty(movementNo) +
                ":movementTotal:" + movementTotal +
                ":Work:" + Strings.nullToEmpty(work) +
                ":overallWork:" + Strings.nullToEmpty(overallWork) +
                ":overallWorkType:" + Strings.nullToEmpty(overallWorkType);
    }

    public String getMovementNo()
    {
        return movementNo;
    }

    public void setMovementNo(String movementNo)
    {
        this.movementNo = movementNo;
    }

    public int getMovementTotal()
    {
        return movementTotal;
    }

    public void setMovementTotal(int movementTotal)
    {
        this.movementTotal = movementTotal;
    }

    public String getMovement()
    {
        return movement;
    }

    public void setMovement(String movement)
    {
        this.movement = movement;
    }

    public String getWork()
    {
        return work;
    }

    public void setWork(String work)
    {
        this.work = work;
    }

    public String getOverallWork()
    {
        return overallWork;
    }

    public void setOverallWork(String overallWork)
    {
        this.overallWork = overallWork;
    }

    public String getOverallWorkType()
    {
        return overallWorkType;
    }

    public void setOverallWorkType(String overallWorkType)
    {
        this.overallWorkType = overallWorkType;
    }

    public String getPartNo()
    {
        return partNo;
    }

    public void setPartNo(String partNo)
    {
        this.partNo = partNo;
    }

    public boolean isHasMultiLevelMusicBrainzWorks()
    {
        return hasMultiLevelMusicBrainzWorks;
    }

    public void setHasMultiLevelMusicBrainzWorks(boolean hasMultiLevelMusicBrainzWorks)
    {
        this.hasMultiLevelMusicBrainzWorks = hasMultiLevelMusicBrainzWorks;
    }

    public String getPart()
    {
        return part;
    }

    public void setPart(String part)
    {
        this.part = part;
    }

    public boolean isContiguousTracks()
    {
        return isContiguousTracks;
    }

    public String getComposer()
    {
        return composer;
    }

    public void setComposer(String composer)
    {
        this.composer = composer;
    }
}
