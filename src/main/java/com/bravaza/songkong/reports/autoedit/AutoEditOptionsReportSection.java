/*
 * Builds the HTML options block of the auto-edit report with j2html. A basic list shows whether
 * each of the three edit kinds (capitalize, find and replace, trim) is enabled, and a detail list
 * follows for each enabled kind. The inherited addYesNoOption or addTextOption helpers build every
 * row. All values are read from user preferences when the method is called, so the block shows the
 * settings held at that moment.
 */
package com.bravaza.songkong.reports.autoedit;

import com.bravaza.songkong.analyse.multiselectoption.Capitalize;
import com.bravaza.songkong.analyse.multiselectoption.FindAndReplaceMatchAs;
import com.bravaza.songkong.preferences.BooleanUserPreference;
import com.bravaza.songkong.preferences.IntegerUserPreference;
import com.bravaza.songkong.preferences.TextUserPreference;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.reports.fixsongsreport.FixSongsOptionsReportSection;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.text.TextLabel;

import j2html.tags.ContainerTag;

import static j2html.TagCreator.*;

public class AutoEditOptionsReportSection extends FixSongsOptionsReportSection
{
    /** Write the options used to produce report */
    @Override
    public ContainerTag outputOptions()
    {
        //Basic Options
        ContainerTag main = div();
        // The three yes/no rows are always written, even for kinds that are off, so a reader can
        // see what was disabled; only the detail sections below depend on the flags.
        main.with(div(h4(TextLabel.MENU_BASIC.getMsg()), ul(
                this.addYesNoOption(UserOption.IS_CAPITALIZER),
                this.addYesNoOption(UserOption.IS_FIND_AND_REPLACE),
                this.addYesNoOption(UserOption.IS_TRIM)
        )));

        //Capitalizer
        if(BooleanUserPreference.IS_CAPITALIZER.getValue())
        {
           // The stored capitalize mode is used as an index into Capitalize.values(), so it must
           // lie within the enum's ordinal range or the lookup throws
           // ArrayIndexOutOfBoundsException. Each iff row appears only when its matching yes/no
           // flag is set, and j2html skips the null that iff returns otherwise. Java evaluates
           // arguments first, so the addTextOption argument is still built either way.
           main.with(div(h4(TextLabel.CAPITALIZER_TITLE.getMsg()), ul(
              this.addTextOption(UserOption.FIELDS_CAPITALIZER, SongFieldName.convertUserPreferenceToCommaSeperatedForHtmlReport(TextUserPreference.FIELDS_CAPITALIZER.getValue())),

              this.addTextOption(UserOption.COMBO_CAPITALIZE, Capitalize.values()[IntegerUserPreference.CAPITALIZER.getValue()].getName()),

              this.addYesNoOption(UserOption.IS_CAPITALIZER_LOWERCASE),
              iff(UserOption.IS_CAPITALIZER_LOWERCASE.getBooleanValue(), addTextOption(UserOption.CAPITALIZER_LOWERCASE, TextUserPreference.CAPITALIZER_LOWERCASE_LIST.getAsDisplayListForReport())),

              this.addYesNoOption(UserOption.IS_CAPITALIZER_UPPERCASE),
              iff(UserOption.IS_CAPITALIZER_UPPERCASE.getBooleanValue(),addTextOption(UserOption.CAPITALIZER_UPPERCASE, TextUserPreference.CAPITALIZER_UPPERCASE_LIST.getAsDisplayListForReport())),

              this.addYesNoOption(UserOption.IS_CAPITALIZER_KEEP),
              iff(UserOption.IS_CAPITALIZER_KEEP.getBooleanValue(), addTextOption(UserOption.CAPITALIZER_KEEP, TextUserPreference.CAPITALIZER_KEEP_LIST.getAsDisplayListForReport()))
           )));
        }

        //Find and replace
        if(BooleanUserPreference.IS_FIND_AND_REPLACE.getValue())
        {
           // As in the capitalizer block, the match-as preference is an ordinal into
           // FindAndReplaceMatchAs.values(), and it must be in range for that lookup to succeed.
           main.with(div(h4(TextLabel.FIND_AND_REPLACE_TITLE.getMsg()),ul(
              this.addTextOption(UserOption.FIELDS_FIND_AND_REPLACE, SongFieldName.convertUserPreferenceToCommaSeperatedForHtmlReport(TextUserPreference.FIELDS_FIND_AND_REPLACE.getValue())),
              this.addTextOption(UserOption.FIND, TextUserPreference.FIND.getValue()),
              this.addTextOption(UserOption.COMBO_FIND_AND_REPLACE_MATCH_AS,  FindAndReplaceMatchAs.values()[IntegerUserPreference.FIND_AND_REPLACE_MATCH_AS.getValue()].getName()),
              this.addYesNoOption(UserOption.IS_MATCH_CASE),
              this.addTextOption(UserOption.REPLACE,  TextUserPreference.REPLACE.getValue())
           )));
        }

        //Trim
        if(BooleanUserPreference.IS_TRIM.getValue())
        {
        // Trim lists its field selection followed by its three trim flags, each shown as yes or
        // no.
        main.with(div(h4(TextLabel.TRIM_TITLE.getMsg()), ul(
           this.addTextOption(UserOption.FIELDS_TRIM, SongFieldName.convertUserPreferenceToCommaSeperatedForHtmlReport(TextUserPreference.FIELDS_TRIM.getValue())),
           this.addYesNoOption(UserOption.IS_TRIM_START),
           this.addYesNoOption(UserOption.IS_TRIM_END),
           this.addYesNoOption(UserOption.IS_TRIM_DOUBLE)
        )));
        }
        // The container holds one to four child divs: the basic list, then one div for each
        // enabled kind, always in the order capitalize, find and replace, trim.
        return main;
    }

}
