package com.bravaza.songkong.fileloader;

import java.util.HashSet;
import java.util.Set;

/**
 * Used to track the recnos of songs that are being processed by tasks
 *
 */
public class TaskSongs
{
    /**
     * Plain HashSet shared by all users, so threads must coordinate access themselves.
     */
    public static Set<Integer> taskSongs=new HashSet<Integer>();
}
