package com.bravaza.songkong.analyse.classical;

import com.bravaza.musicschema.Medium;

/**
 * We need a holder for a track and a work when working out composer/works/part/performer tags,
 * so we pair a work name with a track
  */
public class WorkNameAndTrack
{
    private String workName;
    private String workNameFromTitle;
    private String finalWorkName;

    private Medium.TrackList.Track track;


    //If the workNameFromTitle was ever set
    boolean isWorkSetFromTitle=false;

    public boolean isWorkSetFromTitle()
    {
        return isWorkSetFromTitle;
    }

    /**
     * workNameFromTitle and finalWorkName start as null.
     */
    public WorkNameAndTrack(String workName, Medium.TrackList.Track track)
    {
        this.workName=workName;
        this.track=track;
    }

    public String getWorkName()
    {
        return workName;
    }

    public Medium.TrackList.Track getTrack()
    {
        return track;
    }

    public void setWorkName(String workName)
    {
        this.workName = workName;
    }

    public String getFinalWorkName()
    {
        return finalWorkName;
    }

    public void setFinalWorkName(String finalWorkName)
    {
        this.finalWorkName = finalWorkName;
    }

    public String getWorkNameFromTitle()
    {
        return workNameFromTitle;
    }

    public void setWorkNameFromTitle(String workNameFromTitle)
    {
        this.workNameFromTitle = workNameFromTitle;
        // The flag is set even when the value passed in is null.
        isWorkSetFromTitle = true;
    }


}
