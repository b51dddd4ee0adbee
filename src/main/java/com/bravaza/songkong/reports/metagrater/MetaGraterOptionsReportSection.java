/*
 * Builds the HTML fragment that lists the user's chosen options for this report. It makes one div
 * holding two headed lists: the song fields and artwork fields chosen for deletion, then the
 * action taken when the report finishes, the MinimServer rescan flag and the force-save flag. The
 * report's options page uses this class through outputOptions(Writer).
 */
package com.bravaza.songkong.reports.metagrater;

import com.bravaza.songkong.analyse.artist.ArtistArtworkField;
import com.bravaza.songkong.analyse.multiselectoption.ReportActionOnFinish;
import com.bravaza.songkong.preferences.TextUserPreference;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.reports.fixsongsreport.FixSongsOptionsReportSection;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.text.TextLabel;

import j2html.tags.ContainerTag;

import static j2html.TagCreator.*;

public class MetaGraterOptionsReportSection extends FixSongsOptionsReportSection
{
    /**
     * Output details options from UserPreferences when creating report
     */
    @Override
    public ContainerTag outputOptions()
    {
        // Every group is appended to this single root div, so the groups appear in the order the
        // with calls run.
        ContainerTag main = div();
        // The stored deletion preferences are turned into comma-separated lists, one converter for
        // song fields and one for artist artwork fields.
        main.with(
                div(
                h4(TextLabel.MENU_BASIC.getMsg()),
                ul(
                     this.addTextOption(UserOption.FIELDS_DELETE, SongFieldName.convertUserPreferenceToCommaSeperatedForHtmlReport(TextUserPreference.FIELDS_DELETE.getValue())),
                     this.addTextOption(UserOption.FIELDS_ARTWORK_DELETE,ArtistArtworkField.convertUserPreferenceToCommaSeperatedForHtmlReport(TextUserPreference.FIELDS_ARTWORK_DELETE.getValue())
                     )
                )
               )
        );


        // The finish action is stored as an int used as an index into
        // ReportActionOnFinish.values(). The stored value must be a valid ordinal: 0 shows the
        // name of the first constant.
        main.with(
                div(
                h4(TextLabel.SAVEBUTTON.getMsg()),
                ul(
                    addTextOption(UserOption.COMBO_REPORT_ACTION_ON_FINISH, ReportActionOnFinish.values()[UserPreferences.getInstance().getReportActionOnFinish()].getName()),
                    addYesNoOption(UserOption.IS_RESCAN_MINIMSERVER),
                    addYesNoOption(UserOption.IS_FORCE_SAVE)
                ))
        );
        return main;

    }
}
