/*
 * Abstract contract for an item that gives a summary tag, a folder and a record number.
 */
package com.bravaza.songkong.reports.groupings;

import j2html.tags.ContainerTag;

public abstract class TrackAndFolder
{
    public abstract ContainerTag getSummary();

    public abstract String getFolder();

    public abstract Integer getRecNo();
}
