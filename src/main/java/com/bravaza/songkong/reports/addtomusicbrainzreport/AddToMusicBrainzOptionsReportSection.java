/*
 * Replaces the inherited options list with one entry, the maximum-number-of-albums setting, shown
 * with its current text value inside a div.
 */
package com.bravaza.songkong.reports.addtomusicbrainzreport;

import com.bravaza.songkong.preferences.TextUserPreference;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.reports.fixsongsreport.FixSongsOptionsReportSection;

import j2html.tags.ContainerTag;

import static j2html.TagCreator.div;
import static j2html.TagCreator.ul;

public class AddToMusicBrainzOptionsReportSection extends FixSongsOptionsReportSection
{
    public ContainerTag outputOptions()
    {
        ContainerTag div =
                div(
                        ul(
                               addTextOption(UserOption.MAX_NO_ALBUMS, TextUserPreference.MAX_NO_ALBUMS.getValue())
                        )
                );
        return div;
    }
}
