/*
 * Holds two lists of MusicBrainz name credits, one for a track and one for its recording, through
 * plain getters and setters; neither list is initialised, so each is null until set.
 */
package com.bravaza.songkong.analyse.analyser.task;

import java.util.List;

import org.musicbrainz.mmd2.NameCredit;

public class TrackAndRecordingNameCredits {
    
    private List<NameCredit> trackCredits;
    private List<NameCredit> recordingCredits;

    public List<NameCredit> getTrackCredits() {
        return trackCredits;
    }

    public void setTrackCredits(List<NameCredit> trackCredits) {
        this.trackCredits = trackCredits;
    }

    public List<NameCredit> getRecordingCredits() {
        return recordingCredits;
    }

    public void setRecordingCredits(List<NameCredit> recordingCredits) {
        this.recordingCredits = recordingCredits;
    }
}
