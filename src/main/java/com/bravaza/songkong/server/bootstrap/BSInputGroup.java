/*
 * Supplies Bootstrap input group class names; bsInputGroup returns the group class, not the text
 * one.
 */
package com.bravaza.songkong.server.bootstrap;

/**
 * Bootstrap Input Group
 */
public class BSInputGroup
{
    public static String BS_INPUT_GROUP_TEXT = "input-group-text";
    public static String BS_INPUT_GROUP = "input-group";

    public static String bsInputGroup()
    {
        return BS_INPUT_GROUP;
    }
}
