/*
 * Renders the settings of a charset-fix run as two headed HTML lists. The basic list holds the
 * target charset, two override switches and the fields to fix, and the save list holds the
 * tag-writing choices. Stored integer preferences are turned into display names by indexing option
 * lists or enum values. outputOptions puts both lists into one div, basic first and then save.
 */
package com.bravaza.songkong.reports.fixcharsetencodingreport;

import com.bravaza.songkong.analyse.multiselectoption.CharsetOption;
import com.bravaza.songkong.analyse.multiselectoption.ID3SaveVersionAction;
import com.bravaza.songkong.analyse.multiselectoption.VorbisAlbumArtistSaveOptions;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.reports.fixsongsreport.FixSongsOptionsReportSection;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.text.TextLabel;

import j2html.tags.ContainerTag;

import static j2html.TagCreator.div;
import static j2html.TagCreator.h4;
import static j2html.TagCreator.iffElse;
import static j2html.TagCreator.ul;

public class FixCharsetEncodingOptionsReportSection extends FixSongsOptionsReportSection
{

    @Override
    protected void addBasicOptions(ContainerTag main)
    {
        main.with(div(h4(TextLabel.MENU_BASIC.getMsg())
                , ul(
                    addTextOption(UserOption.CHARSET, CharsetOption.getOptions().get(UserOption.CHARSET.getIntValue()).getName())
                    , addYesNoOption(UserOption.IS_OVERRIDE_CHARSET_FOR_INFO)
                    , addYesNoOption(UserOption.IS_OVERRIDE_CHARSET_FOR_ID3)
                    , addTextOption(UserOption.FIELDS_FIX_CHARSET, SongFieldName.convertUserPreferenceToCommaSeperatedForHtmlReport(UserOption.FIELDS_FIX_CHARSET.getTextValue()))
                    )
        ));
    }

    @Override
    protected void addSaveOptions(ContainerTag main)
    {
        main.with(div(h4(TextLabel.SAVEBUTTON.getMsg())
                        , ul(
                        addTextOption(UserOption.COMBO_ID3_SAVEVERSION, ID3SaveVersionAction.values()[UserOption.COMBO_ID3_SAVEVERSION.getIntValue()].getName())
                        , addTextOption(UserOption.COMBO_VORBIS_ALBUMARTIST, VorbisAlbumArtistSaveOptions.values()[UserOption.COMBO_VORBIS_ALBUMARTIST.getIntValue()].getName())
                        , addYesNoOption(UserOption.IS_ID3_USE_APPLEMUSIC_GROUPING)
                        , iffElse(SongKong.songKong.config.isMacosMusicSupported(), addYesNoOption(UserOption.IS_SAVE_MUSIC_APP)
                                , addYesNoOption(UserOption.IS_SAVE_ITUNES))
                        , addYesNoOption(UserOption.IS_RESCAN_MINIMSERVER)
                    )
                )
        );
    }

    @Override
    public ContainerTag outputOptions()
    {
        // The call order fixes the order in the output, so the basic options always appear above
        // the save options.
        ContainerTag options = div();
        addBasicOptions(options);
        addSaveOptions(options);
        return options;
    }
}
