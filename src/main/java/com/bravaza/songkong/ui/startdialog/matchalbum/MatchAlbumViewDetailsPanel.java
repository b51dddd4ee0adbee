/*
 * Shows one album match read-only: a summary of the matched release (title, id, artist, score,
 * year, country, label, track count, catalogue number, media, barcode) above three side-by-side
 * tables for the user's files, the release tracks they matched, and per-track match quality. The
 * constructor walks the match's song-to-track-position map once and fills three parallel row
 * vectors, so row n of every table describes the same song. The tables share one row height and
 * one vertical scroll model owned by the quality table's scroll bar, so they scroll together, and
 * wheel events over the other two are redirected to it. Two renderers colour the quality cells by
 * threshold, with a darker palette when the appearance preference contains "Dark".
 */
package com.bravaza.songkong.ui.startdialog.matchalbum;

import com.google.common.base.Strings;
import com.bravaza.jthinksearch.client.schema.ReleaseHelper;
import com.bravaza.musicschema.Medium;
import com.bravaza.musicschema.Release;
import com.bravaza.songkong.analyse.general.ArtistCreditHelper;
import com.bravaza.songkong.analyse.general.DiscAndTrack;
import com.bravaza.songkong.analyse.general.ReleaseEventHelper;
import com.bravaza.songkong.analyse.general.TrackFormatter;
import com.bravaza.songkong.analyse.general.TrackHelper;
import com.bravaza.songkong.match.Score;
import com.bravaza.songkong.preferences.GeneralPreferences;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.OptionsPanel;
import com.bravaza.songkong.util.DesktopHtml;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseWheelEvent;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * Panel containing a grid view of match details.
 */
public class MatchAlbumViewDetailsPanel extends OptionsPanel
{
    /**
     * Summary label showing release title, id, artist and overall score; it is the first row of
     * the layout.
     */
    private JLabel helpLabel;

    /**
     * Upper bound on the rows used for each table's preferred viewport height; tables with more
     * rows need the shared scroll bar.
     */
    private static final int MAX_VISIBLE_ROWS = 15;

    /**
     * Construct Panel contains file and Release track details and quality metrics
     */
    public MatchAlbumViewDetailsPanel(Score match)
    {
        // Laid out with GroupLayout below and handed to wrapContentsPanel as the last step of the
        // constructor.
        JPanel contentsPanel = new JPanel();

        //Group Layout Setup
        GroupLayout groupLayout = new GroupLayout(contentsPanel);
        contentsPanel.setLayout(groupLayout);
        // hG holds the single parallel column hGrows2, so every label and the tables panel share
        // one left edge; hGline1 adds container gaps around it. vGline1 stacks the label sequence
        // vGrows2 above vGTable.
        GroupLayout.SequentialGroup hG = groupLayout.createSequentialGroup();
        GroupLayout.SequentialGroup hGline1 = groupLayout.createSequentialGroup();
        GroupLayout.ParallelGroup hGrows2 = groupLayout.createParallelGroup();
        GroupLayout.SequentialGroup vG = groupLayout.createSequentialGroup();
        GroupLayout.SequentialGroup vGline1 = groupLayout.createSequentialGroup();
        GroupLayout.SequentialGroup vGrows2 = groupLayout.createSequentialGroup();
        GroupLayout.SequentialGroup vGTable = groupLayout.createSequentialGroup();

        //Release and Score Summary
        Release release = match.getRelease();
        // The four arguments fill the message's format placeholders in this order: title, id,
        // artist name, score.
        this.helpLabel = new JLabel(DesktopHtml.wrapHtml(String.format(InfoMessage.MSG_MATCH_TO_ALBUM_RELEASE_SUMMARY2.getMsg(),
                release.getTitle(),
                release.getId(),
                ArtistCreditHelper.getArtistNameFromArtistCredit(release.getArtistCredit()),
                match.getScore())));
        // Year, country, label and catalogue number go through unknownIfEmpty and show the unknown
        // message when null or empty. Barcode and media use nullToEmpty instead and show blank.
        JLabel yearLabel = new JLabel("<html><i>" + TextLabel.AUDIOTAGNAME_YEAR.getMsg() + ":</i> " + unknownIfEmpty(ReleaseEventHelper.getReleaseYear(release)) + "</html>");
        JLabel countryLabel = new JLabel("<html><i>" + TextLabel.AUDIOTAGNAME_COUNTRY.getMsg() + ":</i> " + unknownIfEmpty(ReleaseEventHelper.getReleaseCountry(release)) + "</html>");
        JLabel labelName = new JLabel("<html><i>" + TextLabel.AUDIOTAGNAME_RECORD_LABEL.getMsg() + ":</i> " + unknownIfEmpty(ReleaseEventHelper.getReleaseLabel(release)) + "</html>");
        // This count comes from the search-client ReleaseHelper, not the songkong ReleaseHelper
        // used for the track list further down.
        JLabel nofTracksLabel = new JLabel("<html><i>" + TextLabel.AUDIOTAGNAME_NO_TRACKS.getMsg() + ":</i> " + ReleaseHelper.countTracksInRelease(release) + "</html>");
        JLabel catNoLabel = new JLabel("<html><i>" + TextLabel.AUDIOTAGNAME_CATALOG_NO.getMsg() + ":</i> " + unknownIfEmpty(ReleaseEventHelper.getReleaseCatno(release)) + "</html>");
        JLabel barcodeLabel = new JLabel("<html><i>" + TextLabel.AUDIOTAGNAME_BARCODE.getMsg() + ":</i> " + Strings.nullToEmpty(release.getBarcode()) + "</html>");
        JLabel mediaLabel = new JLabel("<html><i>" + TextLabel.ID3TAGNAME_MEDIA.getMsg() + ":</i> " + Strings.nullToEmpty(ReleaseEventHelper.getReleaseMedia(release)) + "</html>");

        // In a parallel group the order of adding has no effect on display; the vertical sequence
        // below decides the on-screen order.
        hGrows2.addComponent(helpLabel);
        hGrows2.addComponent(yearLabel);
        hGrows2.addComponent(countryLabel);
        hGrows2.addComponent(nofTracksLabel);
        hGrows2.addComponent(labelName);
        hGrows2.addComponent(catNoLabel);
        hGrows2.addComponent(barcodeLabel);
        hGrows2.addComponent(mediaLabel);

        hG.addGroup(hGrows2);
        // Display order is summary, year, country, label, track count, catalogue number, media,
        // barcode. UNRELATED gaps set the summary apart from the details and the details apart
        // from the tables.
        vGrows2
                .addComponent(helpLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(yearLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(countryLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(labelName)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(nofTracksLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(catNoLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(mediaLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(barcodeLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED);

        //Column Headers
        Vector<String> sourcetableColumnHeader = new Vector<String>();
        // Only the files table has the "#" column, which holds the counter i. Each header list
        // must match, in order, the values added to its row vector in the loop.
        sourcetableColumnHeader.add("#");
        sourcetableColumnHeader.add(TextLabel.AUDIOTAGNAME_FILENAME.getMsg());
        sourcetableColumnHeader.add(TextLabel.AUDIOTAGNAME_DISCNO.getMsg());
        sourcetableColumnHeader.add(TextLabel.AUDIOTAGNAME_TRACK_NO.getMsg());
        sourcetableColumnHeader.add(TextLabel.AUDIOTAGNAME_ARTIST.getMsg());
        sourcetableColumnHeader.add(TextLabel.AUDIOTAGNAME_TITLE.getMsg());
        sourcetableColumnHeader.add(TextLabel.AUDIOTAGNAME_DURATION.getMsg());

        Vector<String> targetTableColumnHeader = new Vector<String>();
        targetTableColumnHeader.add(TextLabel.AUDIOTAGNAME_DISCNO.getMsg());
        targetTableColumnHeader.add(TextLabel.AUDIOTAGNAME_TRACK_NO.getMsg());
        targetTableColumnHeader.add(TextLabel.AUDIOTAGNAME_ARTIST.getMsg());
        targetTableColumnHeader.add(TextLabel.AUDIOTAGNAME_TITLE.getMsg());
        targetTableColumnHeader.add(TextLabel.AUDIOTAGNAME_DURATION.getMsg());

        Vector<String> matchTableColumnHeader = new Vector<String>();
        matchTableColumnHeader.add(InfoMessage.MSG_DURATION_DIFF.getMsg());
        matchTableColumnHeader.add(InfoMessage.MSG_SCORE.getMsg());

        //Table Data
        Vector<Vector<Object>> sourceTableData = new Vector<Vector<Object>>();
        Vector<Vector<Object>> targetTableData = new Vector<Vector<Object>>();
        Vector<Vector<Object>> matchTableData = new Vector<Vector<Object>>();

        // Each map value is used as an index into this list, so it must be a 0-based position in
        // it; an out-of-range value makes List.get throw.
        List<DiscAndTrack> tracksFromRelease = com.bravaza.songkong.analyse.general.ReleaseHelper.createListOfDiscTracksInRelease(release);
        Map<Song, Integer> trackMatches = match.getMatchedSongsToTrackPositionMap();
        // Row number for the "#" column, starting at 1. Rows follow the map's iteration order.
        int i = 1;
        for(Map.Entry<Song, Integer> matchKeyValue:trackMatches.entrySet())
        {
            //Source Table
            DiscAndTrack discAndTrack = tracksFromRelease.get(matchKeyValue.getValue());
            Medium.TrackList.Track matchedTrack = discAndTrack.getTrack();
            Song matchedSong = matchKeyValue.getKey();

            // The file's duration must be a plain whole number to be parsed; anything else becomes
            // null. The difference is computed only when both sides are known and assumes both are
            // in the same unit. For example, 245 and 242 give 3, which the quality table shows
            // pale green.
            Long songDuration = parseDuration(matchedSong.getFieldValue(SongFieldKey.DURATION));
            Long trackDuration = matchedTrack.getLength() != null ? matchedTrack.getLength().longValue() : null;
            Long diffduration = null;
            if (songDuration != null && trackDuration != null)
            {
                diffduration = Math.abs(songDuration - trackDuration);
            }
            Integer trackScore = match.getTrackScore(matchedSong);
            Vector<Object> sourceRowData = new Vector<Object>();
            // Stored as a string, like the other cells, so the column displays the plain number.
            sourceRowData.add(String.valueOf(i));
            sourceRowData.add(matchedSong.getFilename());
            sourceRowData.add(matchedSong.getFieldValueOrEmptyString(SongFieldKey.DISC_NO));
            sourceRowData.add(matchedSong.getFieldValueOrEmptyString(SongFieldKey.TRACK));
            sourceRowData.add(matchedSong.getFieldValueOrEmptyString(SongFieldKey.ARTIST));
            sourceRowData.add(matchedSong.getFieldValueOrEmptyString(SongFieldKey.TITLE));
            sourceRowData.add(formatDuration(songDuration));

            sourceTableData.add(sourceRowData);

            //Target Table
            Vector<Object> targetRowData = new Vector<Object>();
            // Disc and track numbers pass through the sorting formatter's zero padder.
            targetRowData.add(TrackFormatter.getInstanceForSorting().zeroPadder(String.valueOf(discAndTrack.getDiscNo())));
            targetRowData.add(TrackFormatter.getInstanceForSorting().zeroPadder(String.valueOf(matchedTrack.getPosition().intValue())));
            // The track-level artist credit is resolved with the release passed in as well, then
            // turned into a display name.
            targetRowData.add(ArtistCreditHelper.getArtistNameFromArtistCredit(ArtistCreditHelper.getTrackLevelArtistCredit(matchedTrack, release)));
            targetRowData.add(TrackHelper.getTitle(matchedTrack));
            targetRowData.add(formatDuration(trackDuration));
            targetTableData.add(targetRowData);

            //Match Column
            Vector<Object> matchRowData = new Vector<Object>();
            // Kept as a raw Long, not formatted text, so DurationDifferenceRenderer can compare it
            // numerically; a null becomes the unknown message in that renderer.
            matchRowData.add(diffduration);
            matchRowData.add(trackScore);
            matchTableData.add(matchRowData);
            i++;
        }

        //Create the tables
        MatchAlbumDetailsTable filesTable = createTable(sourceTableData, sourcetableColumnHeader);
        MatchAlbumDetailsTable trackTable = createTable(targetTableData, targetTableColumnHeader);
        MatchAlbumDetailsTable matchTable = createTable(matchTableData, matchTableColumnHeader);
        matchTable.getColumnModel().getColumn(0).setCellRenderer(new DurationDifferenceRenderer());
        matchTable.getColumnModel().getColumn(1).setCellRenderer(new MatchScoreRenderer());

        // Use the same row height for all tables
        int tableRowHeight = Math.max(filesTable.getRowHeight(),
                Math.max(trackTable.getRowHeight(), matchTable.getRowHeight()));
        filesTable.setRowHeight(tableRowHeight);
        trackTable.setRowHeight(tableRowHeight);
        matchTable.setRowHeight(tableRowHeight);

        // Done after the row heights are unified, because the viewport height is row height times
        // visible rows.
        setPreferredViewportHeight(filesTable);
        setPreferredViewportHeight(trackTable);
        setPreferredViewportHeight(matchTable);
        JScrollPane filesScrollPane = new JScrollPane(filesTable);
        JScrollPane trackScrollPane = new JScrollPane(trackTable);
        JScrollPane matchScrollPane = new JScrollPane(matchTable);
        // The files table only supplies the wheel step size; after unification every table has the
        // same row height.
        synchronizeVerticalScrolling(filesScrollPane, trackScrollPane, matchScrollPane, filesTable);

        JPanel filesPanel = createTableSection(InfoMessage.MSG_YOUR_FILES.getMsg(), filesScrollPane);
        JPanel trackPanel = createTableSection(InfoMessage.MSG_MATCHED_TRACKS.getMsg(), trackScrollPane);
        JPanel matchPanel = createTableSection(InfoMessage.MSG_MATCH_QUALITY.getMsg(), matchScrollPane);

        // One grid row of three titled sections. The weights 0.32, 0.48 and 0.20 split any extra
        // width, and a 6-pixel right inset separates each section from the next.
        JPanel tablesPanel = new JPanel(new GridBagLayout());
        GridBagConstraints panelConstraints = new GridBagConstraints();
        panelConstraints.gridy = 0;
        panelConstraints.weighty = 1.0;
        panelConstraints.fill = GridBagConstraints.BOTH;

        panelConstraints.gridx = 0;
        panelConstraints.weightx = 0.32;
        panelConstraints.insets = new Insets(0, 0, 0, 6);
        tablesPanel.add(filesPanel, panelConstraints);

        panelConstraints.gridx = 1;
        panelConstraints.weightx = 0.48;
        panelConstraints.insets = new Insets(0, 0, 0, 6);
        tablesPanel.add(trackPanel, panelConstraints);

        panelConstraints.gridx = 2;
        panelConstraints.weightx = 0.20;
        panelConstraints.insets = new Insets(0, 0, 0, 0);
        tablesPanel.add(matchPanel, panelConstraints);

        // The tables panel joins the labels' column and may stretch horizontally up to
        // Short.MAX_VALUE, but vertically it is held at its preferred size.
        hGrows2.addComponent(tablesPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE);
        vGTable
                .addComponent(tablesPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);

        // Container gaps on both sides give the whole column the standard margins; the vertical
        // group below does the same top and bottom.
        hGline1
                .addContainerGap()
                .addGroup(hG)
                .addContainerGap();
        groupLayout.setHorizontalGroup(hGline1);

        vGline1
                .addContainerGap()
                .addGroup(vGrows2)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(vGTable)
                .addContainerGap();
        groupLayout.setVerticalGroup(vGline1);

        super.wrapContentsPanel(contentsPanel);
    }

    /**
     * Create table and set column widths
     */
    private MatchAlbumDetailsTable createTable(Vector<Vector<Object>> tableData,Vector<String> tableColumnHeader)
    {
        // The anonymous model makes every cell read-only.
        DefaultTableModel tableModel = new DefaultTableModel(tableData,tableColumnHeader) {
                    @Override
                    public boolean isCellEditable(int rowIndex, int columnIndex)
                    {
                        return false;
                    }
        };
        MatchAlbumDetailsTable table = new MatchAlbumDetailsTable();
        table.setModel(tableModel);
        // With row and column selection both off, JTable reports no cell as selected, so renderers
        // receive isSelected false and always apply their colours.
        table.setRowSelectionAllowed(false);
        table.setColumnSelectionAllowed(false);
        table.setCellSelectionEnabled(false);
        table.getTableHeader().setReorderingAllowed(false);
        table.setColumnWidths();
        return table;
    }

    /**
     * The scroll pane sits in BorderLayout centre, so it fills the titled section.
     */
    private JPanel createTableSection(String title, JScrollPane scrollPane)
    {
        JPanel sectionPanel = new JPanel(new BorderLayout());
        sectionPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(title));
        sectionPanel.add(scrollPane, BorderLayout.CENTER);
        return sectionPanel;
    }

    private void setPreferredViewportHeight(JTable table)
    {
        // Clamped to between 1 and MAX_VISIBLE_ROWS: 0 rows still reserve one row of height, and
        // 40 rows reserve 15. With a 16-pixel row height, 3 rows give a 48-pixel viewport.
        int visibleRows = Math.min(Math.max(table.getRowCount(), 1), MAX_VISIBLE_ROWS);
        Dimension tableSize = table.getPreferredSize();
        table.setPreferredScrollableViewportSize(
                new Dimension(tableSize.width, table.getRowHeight() * visibleRows));
    }

    private void synchronizeVerticalScrolling(JScrollPane filesScrollPane, JScrollPane trackScrollPane,
            JScrollPane matchScrollPane, JTable sizingTable)
    {
        // The quality pane's scroll bar model is shared by the other two panes, so moving it moves
        // all three. Only that pane shows a bar. The other two have built-in wheel scrolling off
        // and forward wheel events to the shared bar.
        JScrollBar masterScrollBar = matchScrollPane.getVerticalScrollBar();
        filesScrollPane.getVerticalScrollBar().setModel(masterScrollBar.getModel());
        trackScrollPane.getVerticalScrollBar().setModel(masterScrollBar.getModel());
        filesScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        trackScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        matchScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        filesScrollPane.setWheelScrollingEnabled(false);
        trackScrollPane.setWheelScrollingEnabled(false);
        filesScrollPane.addMouseWheelListener(e -> scrollFromMouseWheel(e, masterScrollBar, sizingTable));
        trackScrollPane.addMouseWheelListener(e -> scrollFromMouseWheel(e, masterScrollBar, sizingTable));
    }

    private void scrollFromMouseWheel(MouseWheelEvent event, JScrollBar masterScrollBar, JTable sizingTable)
    {
        // Wheel units are converted to pixels using the row height; for example, 3 units at 16
        // pixels move 48 pixels down, and negative units scroll up. The scroll bar's model keeps
        // the new value within its range.
        int scrollAmount = event.getUnitsToScroll() * sizingTable.getRowHeight();
        int newY = masterScrollBar.getValue() + scrollAmount;
        masterScrollBar.setValue(newY);
        // Consumed so the wheel event is not handled any further.
        event.consume();
    }

    /**
     * Format a Time
     *
     * @param duration in seconds
     */
    private String formatDuration(Long duration)
    {
        // Null gives the unknown message; otherwise seconds become minutes:seconds, e.g. 245 gives
        // "4:05".
        if(duration==null)
        {
            return InfoMessage.MSG_UNKNOWN.getMsg();
        }
        else
        {
            long minutes = duration / 60;
            long seconds = duration % 60;
            return String.format("%d:%02d", minutes, seconds);
        }
    }

    /**
     * Format a Duration difference
     *
     * @param diff in seconds
     */
    private String formatDurationDifference(Long diff)
    {
        if(diff==null)
        {
            return InfoMessage.MSG_UNKNOWN.getMsg();
        }
        else
        {
            // Pads to width 2 with spaces, e.g. 3 gives " 3".
            return String.format("%2d", diff);
        }
    }


    /**
     * Return string or unknown if empty
     */
    private String unknownIfEmpty(String value)
    {
        // Null or empty gives the unknown message; whitespace-only text passes through unchanged.
        if(Strings.isNullOrEmpty(value))
        {
            return InfoMessage.MSG_UNKNOWN.getMsg();
        }
        else
        {
            return value;
        }
    }

    @Override
    public boolean saveChanges()
    {
        // Always returns true, because the panel has no editable state to save.
        return true;
    }

    private Long parseDuration(String value)
    {
        // Empty or missing input gives null rather than an exception. Only whole numbers parse:
        // "245" gives 245, while "4:05" or "245.5" give null.
        if (Strings.isNullOrEmpty(value))
        {
            return null;
        }
        try
        {
            return Long.parseLong(value);
        }
        catch (NumberFormatException nfe)
        {
            return null;
        }
    }

    private static class MatchScoreRenderer extends DefaultTableCellRenderer
    {
        /**
         * Score bands: 90 and above gets the strongest green, 75 to 89 pale green, 50 to 74
         * yellow, and below 50 red; for example, 82 is pale green. Non-numeric values such as null
         * keep the table background.
         */
        private static final int EXECELLANT_SCORE = 90;
        private static final int GOOD_SCORE = 75;
        private static final int MEDIOCRE_SCORE = 50;

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column)
        {
            // The superclass returns this same renderer as the label for every cell, so the
            // background must be reset for each call; without the reset, one cell's colour would
            // carry over to the next.
            JLabel cell = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            cell.setHorizontalAlignment(SwingConstants.CENTER);
            if (!isSelected)
            {
                cell.setBackground(table.getBackground());
                if (value instanceof Number)
                {
                    int score = ((Number) value).intValue();
                    // A null appearance is treated as empty and gets the light palette; the "Dark"
                    // test is case-sensitive.
                    String appearance = Strings.nullToEmpty(GeneralPreferences.getInstance().getAppearance());
                    boolean dark = appearance.contains("Dark");
                    if (score >= EXECELLANT_SCORE)
                    {
                        cell.setBackground(dark ? new Color(35, 125, 55) : new Color(185, 235, 195));
                    }
                    else if (score >= GOOD_SCORE)
                    {
                        cell.setBackground(dark ? new Color(55, 95, 65) : new Color(220, 240, 225));
                    }
                    else if (score >= MEDIOCRE_SCORE)
                    {
                        cell.setBackground(dark ? new Color(155, 135, 30) : new Color(255, 235, 170));
                    }
                    else
                    {
                        cell.setBackground(dark ? new Color(120, 50, 50) : new Color(250, 205, 205));
                    }
                }
            }

            return cell;
        }
    }

    private static class DurationDifferenceRenderer extends DefaultTableCellRenderer
    {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column)
        {
            // Difference bands: 0 to 2 gets the strongest green, 3 to 5 pale green, 6 to 10
            // yellow, and above 10 red. An unknown difference (null) shows the unknown message on
            // yellow instead of the blank text the superclass would set.
            JLabel cell = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            String appearance = Strings.nullToEmpty(GeneralPreferences.getInstance().getAppearance());
            boolean dark = appearance.contains("Dark");
            if (!isSelected)
            {
                cell.setBackground(table.getBackground());
                if (value == null)
                {
                    cell.setText(InfoMessage.MSG_UNKNOWN.getMsg());
                    cell.setBackground(dark ? new Color(155, 135, 30) : new Color(255, 235, 170));
                }
                else if (value instanceof Number)
                {
                    long diff = ((Number) value).longValue();
                    if (diff <= 2)
                    {
                        cell.setBackground(dark ? new Color(35, 125, 55) : new Color(185, 235, 195));
                    }
                    else if (diff <= 5)
                    {
                        cell.setBackground(dark ? new Color(55, 95, 65) : new Color(220, 240, 225));
                    }
                    else if (diff <= 10)
                    {
                        cell.setBackground(dark ? new Color(155, 135, 30) : new Color(255, 235, 170));
                    }
                    else
                    {
                        cell.setBackground(dark ? new Color(120, 50, 50) : new Color(250, 205, 205));
                    }
                }
            }

            return cell;
        }
    }



}
