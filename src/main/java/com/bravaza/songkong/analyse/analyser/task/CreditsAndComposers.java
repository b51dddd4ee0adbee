/*
 * Holds a list of name credits, replaced as a whole and null until set, plus a list of composer
 * strings that starts empty and grows by one per addComposers call.
 */
package com.bravaza.songkong.analyse.analyser.task;

import java.util.ArrayList;
import java.util.List;

import org.musicbrainz.mmd2.NameCredit;

/**
 * Class for handling Credits and Composer Info
 */
public class CreditsAndComposers {
    //Credits
    private List<NameCredit> credits;
    //Composers
    private List<String> composers = new ArrayList<String>();

    public List<NameCredit> getCredits() {
        return credits;
    }

    public void setCredits(List<NameCredit> credits) {
        this.credits = credits;
    }

    public List<String> getComposers() {
        return composers;
    }

    /**
     * Appends one entry; duplicates are kept.
     */
    public void addComposers(String composers) {
        this.composers.add(composers);
    }
}
