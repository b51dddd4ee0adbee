/*
 * String constants for API routes. Paths begin with "/" and action suffixes begin with ".", so
 * joining API, FIXSONGS and START in that order gives "/api/fixsongs.start".
 */
package com.bravaza.songkong.server;

/**
 * Api route paths and path suffixes
 */
public class ApiRoutePath
{
    public final static String API = "/api";
    public final static String FIXSONGS = "/fixsongs";
    public final static String ADDALBUM = "/addalbum";
    public final static String DELETEDUPLICATES = "/deleteduplicates";

    /**
     * Undo, shutdown and preferences are further paths, also starting with "/".
     */
    public final static String UNDO = "/undo";

    public final static String SHUTDOWN = "/shutdown";
    public final static String PREFERENCES = "/preferences";

    /**
     * Suffixes naming the action applied to a path. Each starts with "." rather than "/".
     */
    public final static String START = ".start";
    public final static String FORCE = ".force";
    public final static String CANCEL = ".cancel";
    public final static String PROGRESS = ".progress";
    public final static String REPORT = ".report";
    public final static String GET = ".get";
    public final static String LANGUAGE = ".language";
    public final static String LANGUAGES = ".languages";
    public final static String PROFILE = ".profile";
    public final static String PROFILES = ".profiles";



}
