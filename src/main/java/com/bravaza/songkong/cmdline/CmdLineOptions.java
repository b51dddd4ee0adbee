/*
 * Declares the flags JCommander binds from the command line; the decoder reads these public fields
 * directly after parsing. Each boolean is false unless its flag appears, and -p fills a string
 * that stays null when absent. Values given with -o collect into a list, and every remaining
 * argument lands in files.
 */
package com.bravaza.songkong.cmdline;

import com.beust.jcommander.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Command Options
 */
public class CmdLineOptions
{
    @Parameter(names = "-r", description = "run in remote mode, access via browser (i.e http://localhost:4567)")
    public boolean remote;

    @Parameter(names = "-s", description = "create status report for specified files")
    public boolean statusReport;

    @Parameter(names = "-m", description = "fix songs in specified files")
    public boolean fixSongs;

    @Parameter(names = "-c", description = "match one album, must also specify release id using -o musicbrainzOrDiscogsId=url")
    public boolean matchAlbum;

    @Parameter(names = "-n", description = "import naim metadata files for specified files")
    public boolean naimImport;

    @Parameter(names = "-f", description = "rename or move files")
    public boolean renameFiles;

    @Parameter(names = "-a", description = "auto edit")
    public boolean autoEdit;

    @Parameter(names = "-j", description = "run scripter on specified files")
    public boolean scripter;

    @Parameter(names = "-w", description = "watch folder in specified folder")
    public boolean watchSongs;

    @Parameter(names = "-d", description = "delete duplicates in specified files")
    public boolean deleteDuplicates;

    @Parameter(names = "-b", description = "remove specified fields with metagrater")
    public boolean metagrater;

    @Parameter(names = "-u", description = "undo any changes made to songs in specified files by SongKong")
    public boolean revert;

    @Parameter(names = "-e", description = "bandcamp matcher for specified files")
    public boolean bandcamp;

    @Parameter(names = "-i", description = "fix charset encoding for specified files")
    public boolean fixCharsetEncoding;

    /**
     * help = true marks this as JCommander's help option.
     */
    @Parameter(names = "-h", description = "show usage information", help = true)
    public boolean help;

    @Parameter(names = "-g", description = "run in gui")
    public boolean gui;

    @Parameter(names = "-p", description = "profile")
    public String profile;

    /**
     * Each -o takes one name=value entry, and repeated -o flags append to the list. JCommander's
     * default list splitting also breaks one comma-separated value into several entries.
     */
    @Parameter(names = "-o", description = "overrideOption1=value1, overrideOption2=value2")
    public List<String> options = new ArrayList<String>();

    /**
     * Having no names makes this JCommander's main parameter: positional arguments in command-line
     * order.
     */
    @Parameter(description = "file1 file2 file3 ...")
    public List<String> files = new ArrayList<String>();
}
