/*
 * Lists the two completeness settings used by the Status Report as an HTML bullet list, replacing
 * the option output of the fix songs options section.
 */
package com.bravaza.songkong.reports.statusreport;

import com.bravaza.songkong.preferences.TextUserPreference;
import com.bravaza.songkong.reports.fixsongsreport.FixSongsOptionsReportSection;
import com.bravaza.songkong.text.SongFieldName;

import j2html.tags.ContainerTag;

import static com.bravaza.songkong.preferences.UserOption.*;
import static j2html.TagCreator.*;

/**
 * Report to output the chosen options
 */
public class StatusReportOptionsReportSection extends FixSongsOptionsReportSection {

    @Override
    public ContainerTag outputOptions()
    {
        ContainerTag div;
        // The completeness fields preference is converted to a comma separated display string,
        // while the artwork minimum width is shown as its raw text value.
        div = div(
            ul(
                addTextOption(FIELDS_COMPLETENESS, SongFieldName.convertUserPreferenceToCommaSeperatedForHtmlReport(TextUserPreference.FIELDS_COMPLETENESS.getValue())),
                addTextOption(ARTWORK_COMPLETENESS_MIN_WIDTH, TextUserPreference.ARTWORK_COMPLETENESS_MIN_WIDTH.getValue())
            )
        );
        return div;
    }
}
