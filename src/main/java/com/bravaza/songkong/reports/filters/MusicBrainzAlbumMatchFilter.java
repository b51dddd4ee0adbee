/*
 * Defines the five choices of a report filter on an album's match state and renders them as a
 * labelled dropdown in a report's filter bar. Each constant pairs a translatable label with a
 * string index, and the index becomes the option value the select reports when a choice is made.
 * addFilter wraps a label and a select in a grid column. DataSourceFilter.addOption builds each
 * option from a constant, and the select's onchange runs the script text passed in by the caller.
 */
package com.bravaza.songkong.reports.filters;

import com.bravaza.songkong.server.bootstrap.BSForm;
import com.bravaza.songkong.server.bootstrap.BSGrid;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.util.Html;

import j2html.tags.ContainerTag;

import static j2html.TagCreator.div;
import static j2html.TagCreator.label;
import static j2html.TagCreator.select;

public enum MusicBrainzAlbumMatchFilter implements DataSourceFilter
{
    /**
     * The indexes "1" to "5" are the option values the page sees, so renumbering or reordering
     * them changes what a chosen option reports.
     */
    NO_FILTER(TextLabel.FILTER_ALBUMMATCH_OPTION1, "1")
    , WITHOUT_MUSICBRAINZ_MATCH (TextLabel.FILTER_ALBUMMATCH_OPTION2,  "2")
    , WITH_MUSICBRAINZ_MATCH (TextLabel.FILTER_ALBUMMATCH_OPTION3, "3")
    , WITH_SPLIT_MATCH (TextLabel.FILTER_ALBUMMATCH_OPTION4, "4")
    , WITH_PARTIAL_MATCH (TextLabel.FILTER_ALBUMMATCH_OPTION5, "5");

    /**
     * Associated Label
     */
    private TextLabel label;

    /**
     * String Index
     */
    private String index;

    MusicBrainzAlbumMatchFilter(TextLabel label, String index)
    {
        this.label = label;
        this.index = index;
    }

    @Override
    public TextLabel getLabel()
    {
        return label;
    }

    @Override
    public String getName()
    {
        // The name is the translated label text, and toString returns it too, so using a constant
        // as a string shows the label rather than the constant's name.
        return label.getMsg();
    }

    @Override
    public String toString()
    {
        return getName();
    }

    @Override
    public String getIndex()
    {
        return index;
    }

    /**
     * FILTER_NAME is both the select's id and the label's for target, and FILTER_LABEL
     * ("selectMusicBrainzAlbumMatchFilterLabel") is the label id that the select names in
     * aria-labelledby.
     */
    public static final String FILTER_NAME = "selectMusicBrainzAlbumMatchFilter";
    public static final String FILTER_LABEL = FILTER_NAME + "Label";

    /**
     * javascriptFunction goes through String.format with no arguments, so any format specifier
     * such as %s inside it throws MissingFormatArgumentException, and %% is reduced to a single %.
     */
    public static void addFilter(ContainerTag filters, String javascriptFunction)
    {
        filters.with(div(label(TextLabel.CHART_MUSICBRAINZ_RELEASE.getMsg()).attr(Html.FOR,MusicBrainzAlbumMatchFilter.FILTER_NAME).withId(MusicBrainzAlbumMatchFilter.FILTER_LABEL)
                .withClass(BSForm.BS_FORM_LABEL)
                , select(
                    DataSourceFilter.addOption(NO_FILTER)
                   ,DataSourceFilter.addOption(WITHOUT_MUSICBRAINZ_MATCH)
                   ,DataSourceFilter.addOption(WITH_MUSICBRAINZ_MATCH)
                   ,DataSourceFilter.addOption(WITH_SPLIT_MATCH)
                   ,DataSourceFilter.addOption(WITH_PARTIAL_MATCH)
                ).withId(FILTER_NAME).withClasses(BSForm.BS_FORM_SELECT)
                .attr("aria-labelledby",FILTER_LABEL)
                .attr(Html.ONCHANGE, String.format(javascriptFunction))
            ).withClasses(BSGrid.COL_AUTO_XSMALL)
        );
    }

}
