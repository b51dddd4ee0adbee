package com.bravaza.songkong.ui.startdialog.metagrater;

import com.bravaza.songkong.analyse.general.PictureTypeLabel;
import com.bravaza.songkong.server.bootstrap.BSBadge;
import com.bravaza.songkong.server.bootstrap.BSMargin;
import com.bravaza.songkong.text.FieldName;
import com.bravaza.songkong.ui.MainWindow;

import j2html.TagCreator;
import j2html.tags.ContainerTag;

import java.util.ArrayList;
import java.util.List;

/**
 * Enum for views used to create a List of Fields to write artwork
 */
public enum AllArtworkField implements FieldName {
    /**
     * The int is the id returned by getPictureType. Constants are listed in display order, not id
     * order, so ordinal() must never be used as the picture type.
     */
    FRONT_COVER(PictureTypeLabel.FRONT_COVER,3),
    BACK_COVER(PictureTypeLabel.BACK_COVER,4),
    ALBUM_ARTIST(PictureTypeLabel.ALBUM_ARTIST,8),
    ARTIST(PictureTypeLabel.ARTIST,7),
    COMPOSER(PictureTypeLabel.COMPOSER,11),
    CONDUCTOR(PictureTypeLabel.CONDUCTOR,9),
    ORCHESTRA(PictureTypeLabel.ORCHESTRA,10),
    LYRICIST(PictureTypeLabel.LYRICIST, 12),
    PERFORMER(PictureTypeLabel.PERFORMANCE,15),

    LABEL(PictureTypeLabel.LABEL_LOGO,20),
    BAND_LOGO(PictureTypeLabel.BAND_LOGO,19),
    ILLUSTRATION(PictureTypeLabel.ILLUSTRATION,18),
    LEAFLET(PictureTypeLabel.LEAFLET,5),
    MEDIA(PictureTypeLabel.MEDIA,6);

    // Label used to display
    private PictureTypeLabel name;

    // Corresponding id used for the artwork
    private int pictureType;

    /**
     * Create field
     */
    AllArtworkField(PictureTypeLabel name, int pictureType) {
        this.name = name;
        this.pictureType = pictureType;
    }

    @Override
    public String getName() {
        return name.getMsg();
    }

    @Override
    public String toString() {
        return getName();
    }

    /**
     * @return the picture type used to identify this artwork
     */
    public int getPictureType() {
        return pictureType;
    }

    /**
     * Allow conversion from the field preference as stored as a String to a List of Fields
     */
    public static List<AllArtworkField> convertUserPreferenceToList(String fieldPreference) {
        List<AllArtworkField> result = new ArrayList<AllArtworkField>();
        // "".split(",") gives one empty element, so the length check below is what catches empty
        // input. "," gives zero elements. A null preference throws before any check.
        String[] fields = fieldPreference.split(",");
        if ((fieldPreference.length() == 0) || fields.length == 0) {
            return result;
        } else {
            for (String field : fields) {
                try {
                    // Entries match constant names, not display labels, after trimming, so
                    // "FRONT_COVER, MEDIA" gives two fields. Duplicates are kept in stored order.
                    AllArtworkField artworkField = AllArtworkField.valueOf(field.trim());
                    if (artworkField != null) {
                        result.add(artworkField);
                    }
                }
                //Stored keys may refer to options that no longer exist, so log and skip them
                catch (IllegalArgumentException iae) {
                    MainWindow.logger.severe(iae.getMessage());
                }
            }
            return result;
        }
    }

    /**
     * Allow conversion from the field preference as stored as a String to a comma-seperated String
     * Used for drawing on the Java preferences panels
     */
    public static String convertUserPreferenceToCommaSeperatedForJavaPrefsPanels(String fieldPreference) {
        final int MAX_LINE_LENGTH = 180;

        List<AllArtworkField> list = convertUserPreferenceToList(fieldPreference);
        StringBuilder sb = new StringBuilder();
        if (list.size() > 0) {
            StringBuilder nextline = new StringBuilder();
            for (AllArtworkField next : list) {
                // A name goes on the current line only if the line stays under 180 characters.
                // Each name adds its text plus ", ", and each closed line ends with "<br>".
                if ((nextline.length() + next.getName().length() + 1) < MAX_LINE_LENGTH) {
                    nextline.append(next.getName() + ", ");
                } else {
                    sb.append(nextline + "<br>");
                    nextline = new StringBuilder();
                    nextline.append(next.getName() + ", ");
                }
            }

            // Make sure last line included
            if (nextline.length() > 0) {
                sb.append(nextline);
            }

            // The list is non-empty here, so the text always ends with ", ". Removing the last two
            // characters drops it. Separators before each "<br>" stay.
            sb.setLength(sb.length() - 2);
        }
        return sb.toString();
    }

    /**
     * Allow conversion from a List of Fields to a HTML string to display on reports
     */
    public static ContainerTag convertUserPreferenceListToCommaSeperatedForHtmlReport(List<AllArtworkField> list) {
        // An empty list gives an empty span. Each name becomes a warning badge with an end margin
        // of 1, in list order.
        ContainerTag span = TagCreator.span();

        for (AllArtworkField next : list) {
            span.with(
                    TagCreator.span(next.getName()).withClasses(BSBadge.bsBadge(), BSBadge.bsBadgeWarning(), BSMargin.margin("e", 1))
            );
        }

        return span;
    }

    /**
     * Allow conversion from the field preference as stored as a String to a HTML string to display on reports
     */
    public static ContainerTag convertUserPreferenceToCommaSeperatedForHtmlReport(String fieldPreference) {
        List<AllArtworkField> list = convertUserPreferenceToList(fieldPreference);
        return convertUserPreferenceListToCommaSeperatedForHtmlReport(list);
    }
}
