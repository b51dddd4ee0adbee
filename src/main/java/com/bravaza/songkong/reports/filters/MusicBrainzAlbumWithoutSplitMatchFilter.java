/*
 * Renders a three-choice album-match dropdown with the same none, without-match and with-match
 * choices, indexes and label texts as MusicBrainzAlbumMatchFilter's first three. It does not
 * implement DataSourceFilter, so addFilter builds each option directly from the constant's label
 * message and index. It marks NO_FILTER as the preselected option. The label's for and id come
 * from MusicBrainzAlbumMatchFilter's constants, which hold the same strings as this enum's own, so
 * the label and the select still pair up.
 */
package com.bravaza.songkong.reports.filters;

import com.bravaza.songkong.server.bootstrap.BSForm;
import com.bravaza.songkong.server.bootstrap.BSGrid;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.util.Html;

import j2html.tags.ContainerTag;

import static j2html.TagCreator.div;
import static j2html.TagCreator.label;
import static j2html.TagCreator.option;
import static j2html.TagCreator.select;

public enum MusicBrainzAlbumWithoutSplitMatchFilter
{
    NO_FILTER(TextLabel.FILTER_ALBUMMATCH_OPTION1, "1")
    , WITHOUT_MUSICBRAINZ_MATCH (TextLabel.FILTER_ALBUMMATCH_OPTION2,  "2")
    , WITH_MUSICBRAINZ_MATCH (TextLabel.FILTER_ALBUMMATCH_OPTION3, "3");

    /**
     * Associated Label
     */
    private TextLabel label;

    /**
     * String Index
     */
    private String index;

    MusicBrainzAlbumWithoutSplitMatchFilter(TextLabel label, String index)
    {
        this.label = label;
        this.index = index;
    }

    public TextLabel getLabel()
    {
        return label;
    }

    public String getName()
    {
        return label.getMsg();
    }

    @Override
    public String toString()
    {
        return getName();
    }

    public String getIndex()
    {
        return index;
    }

    /**
     * This holds the same id string as MusicBrainzAlbumMatchFilter.FILTER_NAME, so page script
     * that looks the select up by id finds it whichever of the two variants was rendered.
     */
    public static final String FILTER_NAME = "selectMusicBrainzAlbumMatchFilter";
    public static final String FILTER_LABEL = FILTER_NAME + "Label";

    public static void addFilter(ContainerTag filters, String javascriptFunction)
    {
        filters.with(div(label(TextLabel.CHART_MUSICBRAINZ_RELEASE.getMsg()).attr(Html.FOR,MusicBrainzAlbumMatchFilter.FILTER_NAME).withId(MusicBrainzAlbumMatchFilter.FILTER_LABEL)
                .withClass(BSForm.BS_FORM_LABEL)
                , select(
                    option(NO_FILTER.getLabel().getMsg()).withValue(NO_FILTER.getIndex())
                        .attr(Html.SELECTED,Html.SELECTED)
                   ,option(WITHOUT_MUSICBRAINZ_MATCH.getLabel().getMsg()).withValue(WITHOUT_MUSICBRAINZ_MATCH.getIndex())
                   ,option(WITH_MUSICBRAINZ_MATCH.getLabel().getMsg()).withValue(WITH_MUSICBRAINZ_MATCH.getIndex())
                ).withId(FILTER_NAME).withClasses(BSForm.BS_FORM_SELECT)
                .attr("aria-labelledby",FILTER_LABEL)
                .attr(Html.ONCHANGE, String.format(javascriptFunction))
            ).withClasses(BSGrid.COL_AUTO_XSMALL)
        );
    }

}
