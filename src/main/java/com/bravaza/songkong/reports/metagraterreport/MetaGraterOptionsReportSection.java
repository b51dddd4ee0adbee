/*
 * Builds the HTML panel listing the settings a MetaGrater run used, as a j2html tree.
 * outputOptions adds two blocks in order, basic field-deletion settings and then save settings,
 * each a heading over a bulleted list. The addTextOption and addYesNoOption helpers turn each
 * UserOption into one list item.
 */
package com.bravaza.songkong.reports.metagraterreport;

import com.bravaza.songkong.analyse.multiselectoption.ID3SaveVersionAction;
import com.bravaza.songkong.analyse.multiselectoption.VorbisAlbumArtistSaveOptions;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.preferences.TextUserPreference;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.reports.fixsongsreport.FixSongsOptionsReportSection;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.startdialog.metagrater.AllArtworkField;

import j2html.tags.ContainerTag;

import static j2html.TagCreator.*;

public class MetaGraterOptionsReportSection extends FixSongsOptionsReportSection {
        /**
         * Output the options used to analyse these files
         */
        @Override
        public ContainerTag outputOptions() {
            // Outer container; the two blocks appear in the order they are added with main.with.
            ContainerTag main = div();


            // The deletion settings are each stored as one text preference and turned into a
            // comma-separated display string before listing.
            main.with(div( h4(TextLabel.MENU_BASIC.getMsg()),
                    ul(
                            //Config Input Fields
                            addTextOption(UserOption.FIELDS_DELETE,SongFieldName.convertUserPreferenceToCommaSeperatedForHtmlReport(TextUserPreference.FIELDS_DELETE.getValue())),
                            addTextOption(UserOption.FIELDS_ARTWORK_DELETE, AllArtworkField.convertUserPreferenceToCommaSeperatedForHtmlReport(TextUserPreference.FIELDS_ARTWORK_DELETE.getValue()))
                    )));
            // The two combo options store an int that picks the enum constant by position in
            // values(), so stored numbers must follow enum order; a value outside that range
            // throws ArrayIndexOutOfBoundsException. iffElse shows the Music app option when macOS
            // Music is supported and the iTunes option otherwise. Java builds both list items
            // before iffElse picks one.
            main.with(div( h4(TextLabel.SAVEBUTTON.getMsg()),
            ul(
                        //Config Save
                    addTextOption(UserOption.COMBO_ID3_SAVEVERSION,ID3SaveVersionAction.values()[UserOption.COMBO_ID3_SAVEVERSION.getIntValue()].getName()),
                    addTextOption(UserOption.COMBO_VORBIS_ALBUMARTIST,VorbisAlbumArtistSaveOptions.values()[UserOption.COMBO_VORBIS_ALBUMARTIST.getIntValue()].getName()),
                    addYesNoOption(UserOption.IS_ID3_USE_APPLEMUSIC_GROUPING),
                    iffElse(SongKong.songKong.config.isMacosMusicSupported(),addYesNoOption(UserOption.IS_SAVE_MUSIC_APP),
                    addYesNoOption(UserOption.IS_SAVE_ITUNES)),
                    addYesNoOption(UserOption.IS_RESCAN_MINIMSERVER),
                    addYesNoOption(UserOption.IS_FORCE_SAVE)
            )));
            return main;
        }
    }
