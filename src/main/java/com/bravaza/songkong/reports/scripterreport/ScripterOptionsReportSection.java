/*
 * Builds the HTML options section of the scripter report with j2html. outputOptions returns one
 * div with two blocks: the overall script text under the basic menu heading, and a list of save
 * settings read from UserOption. The script goes through escapeHtml before it is inserted as raw
 * HTML, because j2html's rawHtml does not escape its content.
 */
package com.bravaza.songkong.reports.scripterreport;

import com.bravaza.songkong.analyse.multiselectoption.ID3SaveVersionAction;
import com.bravaza.songkong.analyse.multiselectoption.VorbisAlbumArtistSaveOptions;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.reports.fixsongsreport.FixSongsOptionsReportSection;
import com.bravaza.songkong.text.TextLabel;

import j2html.TagCreator;
import j2html.tags.ContainerTag;
import j2html.tags.Text;

/**
 * Create the options section of the report
 *
 *
 */
public class ScripterOptionsReportSection extends FixSongsOptionsReportSection
{
    /**
     * Build the options content
     *
     * @return
     */
    @Override
    public ContainerTag outputOptions()
    {
        ContainerTag main = TagCreator.div();
        // The script is escaped first and only then has its newlines turned into "<br>", so the
        // added tags stay markup while any markup typed in the script shows as text.
        main        .with(TagCreator.div(
                TagCreator.h4(TextLabel.MENU_BASIC.getMsg()),
                TagCreator.ul(TagCreator.li(new Text(UserOption.OVERALL_SCRIPT.getLabelMsg()+":"), TagCreator.rawHtml("<br><pre>"+escapeHtml(UserOption.OVERALL_SCRIPT.getTextValue()).replace("\n","<br>")+"</pre>")))
                ));
        main
                .with(TagCreator.div(TagCreator.h4(TextLabel.SAVEBUTTON.getMsg())
                ,TagCreator.ul(
                        addTextOption(UserOption.COMBO_ID3_SAVEVERSION, ID3SaveVersionAction.values()[UserOption.COMBO_ID3_SAVEVERSION.getIntValue()].getName()),
                        addTextOption(UserOption.COMBO_VORBIS_ALBUMARTIST, VorbisAlbumArtistSaveOptions.values()[UserOption.COMBO_VORBIS_ALBUMARTIST.getIntValue()].getName()),
                        addYesNoOption(UserOption.IS_ID3_USE_APPLEMUSIC_GROUPING),
                        TagCreator.iffElse(SongKong.songKong.config.isMacosMusicSupported(), addYesNoOption(UserOption.IS_SAVE_MUSIC_APP), addYesNoOption(UserOption.IS_SAVE_ITUNES)),
                        addYesNoOption(UserOption.IS_SAVE_GENRE_AS_TEXT),
                        addYesNoOption(UserOption.IS_RESCAN_MINIMSERVER)
                )));

        return main;

    }

    private static String escapeHtml(String text)
    {
        // Ampersands must be replaced first: "<" becomes "&lt;", but replacing "&" last would turn
        // that into "&amp;lt;". A null text throws NullPointerException.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
