/*
 * Builds an explanatory worksheet, placed first in the workbook, with a merged title and intro, an
 * optional colour key of four filled swatches with their meanings, and a table of tab names with
 * descriptions. createLegendSheet drives the layout, passing a row index through small row
 * builders that each create one row and return the next free index. Cell styles are created once
 * per call and shared across rows. The static sheet field is the state createCell relies on to
 * widen columns, so it must be assigned before any row is built.
 */
package com.bravaza.songkong.reports.spreadsheet;

import com.bravaza.songkong.text.TextLabel;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * Generates a top-level legend worksheet describing the standard tabs and colours used.
 */
public class SpreadsheetLegend {

    /**
     * Set by createLegendSheet and read by createCell; each call replaces it with the newly
     * created sheet.
     */
    private static Sheet sheet;

    public static Sheet createLegendSheet(Workbook workbook, boolean isShowChangesTab) {

        // Must run before any createCell call, since createCell sets column widths on this field
        // rather than on the row's own sheet.
        sheet = workbook.createSheet(TextLabel.MENU_HELPABOUT.getMsg());
        // Moves the new sheet to the first tab position.
        workbook.setSheetOrder(sheet.getSheetName(), 0);
        sheet.setDisplayGridlines(false);
        // Freezes the first row, which holds the title.
        sheet.createFreezePane(0, 1);
        // Widths are in 1/256ths of a character, so these are 6, 28 and 75 characters; when the
        // colour key is shown, its heading row resets them to 15, 20 and 100.
        sheet.setColumnWidth(0, 256 * 6);
        sheet.setColumnWidth(1, 256 * 28);
        sheet.setColumnWidth(2, 256 * 75);

        final CellStyle titleStyle = createTitleStyle(workbook);
        final CellStyle sectionStyle = createSectionStyle(workbook);
        final CellStyle headingStyle = createHeadingStyle(workbook);
        final CellStyle textStyle = createTextStyle(workbook);
        // Swatch styles copy the text style so borders, wrapping and top alignment match the
        // neighbouring text cells, with only the fill added.
        final CellStyle addedStyle = createColourStyle(workbook, IndexedColors.LEMON_CHIFFON, textStyle);
        final CellStyle changedStyle = createColourStyle(workbook, IndexedColors.LIGHT_GREEN, textStyle);
        final CellStyle removedStyle = createColourStyle(workbook, IndexedColors.ROSE, textStyle);
        final CellStyle alternatingFileStyle = createColourStyle(workbook, IndexedColors.GREY_25_PERCENT, textStyle);

        // Rows are laid out by hand: title at 0, blank 1, intro at 2, blank 3 and 4, so the first
        // section heading lands on row 5.
        int rowIndex = 0;
        Row titleRow = sheet.createRow(rowIndex++);
        titleRow.setHeightInPoints(28);
        Cell titleCell = titleRow.createCell(0);
        titleCell.setCellValue(TextLabel.WORKSHEET_LEGEND_TITLE.getMsg());
        titleCell.setCellStyle(titleStyle);
        // The title spans columns 0 to 2 so its text is not clipped by the narrow first column.
        sheet.addMergedRegion(new CellRangeAddress(titleRow.getRowNum(), titleRow.getRowNum(), 0, 2));

        rowIndex++;
        Row introRow = sheet.createRow(rowIndex++);
        Cell introCell = introRow.createCell(0);
        introCell.setCellValue(TextLabel.WORKSHEET_LEGEND_DESCRIPTION.getMsg());
        introCell.setCellStyle(textStyle);
        sheet.addMergedRegion(new CellRangeAddress(introRow.getRowNum(), introRow.getRowNum(), 0, 2));
        rowIndex += 2;

        // With the key shown, its heading is row 5, column headings row 6, swatches rows 7 to 10,
        // and after two blank rows the tab section starts at 13; without it the tab section starts
        // at 5.
        if (isShowChangesTab) {
            rowIndex = addSectionHeading(sheet, rowIndex, TextLabel.WORKSHEET_COLOUR_LEGEND.getMsg(), sectionStyle);
            Row colourHeadingRow = sheet.createRow(rowIndex++);
            // Passing a width here overrides the widths set above for all three columns.
            createCell(colourHeadingRow, 0, TextLabel.WORKSHEET_COLOUR_TITLE.getMsg(), headingStyle, 15);
            createCell(colourHeadingRow, 1, TextLabel.WORKSHEET_MEANING_TITLE.getMsg(), headingStyle, 20);
            createCell(colourHeadingRow, 2, TextLabel.CREATE_SUPPORT_FILES_DESCRIPTION.getMsg(), headingStyle, 100);

            rowIndex = addColourRow(sheet, rowIndex, TextLabel.REPORT_NEW.getMsg(), TextLabel.WORKSHEET_NEW.getMsg(), addedStyle, textStyle);
            rowIndex = addColourRow(sheet, rowIndex, TextLabel.REPORT_UPDATED.getMsg(), TextLabel.WORKSHEET_UPDATE.getMsg(), changedStyle, textStyle);
            rowIndex = addColourRow(sheet, rowIndex, TextLabel.REPORT_DELETED.getMsg(), TextLabel.WORKSHEET_DELETED.getMsg(), removedStyle, textStyle);
            rowIndex = addColourRow(sheet, rowIndex, TextLabel.WORKSHEET_ALTERNATE_TITLE.getMsg(), TextLabel.WORKSHEET_ALTERNATE.getMsg(), alternatingFileStyle, textStyle);

            rowIndex += 2;
        }
        rowIndex = addSectionHeading(sheet, rowIndex, TextLabel.WORKSHEET_SPREADSHEET_TABS.getMsg(), sectionStyle);
        Row tabHeadingRow = sheet.createRow(rowIndex++);
        // Column 0 gets an empty styled cell so the bordered, shaded header covers all three
        // columns like the rows below it.
        createCell(tabHeadingRow, 0, "", headingStyle, null);
        createCell(tabHeadingRow, 1, TextLabel.WORKSHEET_TABS.getMsg(), headingStyle, null);
        createCell(tabHeadingRow, 2, TextLabel.CREATE_SUPPORT_FILES_DESCRIPTION.getMsg(), headingStyle, null);

        // The changes tab row appears only when that tab is shown.
        if (isShowChangesTab) {
            rowIndex = addDescriptionRow(sheet, rowIndex, TextLabel.WORKSHEET_CHANGES.getMsg(), TextLabel.WORKSHEET_CHANGES_DESCRIPTION.getMsg(), textStyle);
        }
        rowIndex = addDescriptionRow(sheet, rowIndex, TextLabel.WORKSHEET_BASIC.getMsg(), TextLabel.WORKSHEET_BASIC_DESCRIPTION.getMsg(), textStyle);
        rowIndex = addDescriptionRow(sheet, rowIndex, TextLabel.WORKSHEET_RELEASE.getMsg(), TextLabel.WORKSHEET_RELEASE_DESCRIPTION.getMsg(), textStyle);
        rowIndex = addDescriptionRow(sheet, rowIndex, TextLabel.WORKSHEET_ARTWORK.getMsg(), TextLabel.WORKSHEET_ARTWORK_DESCRIPTION.getMsg(), textStyle);
        rowIndex = addDescriptionRow(sheet, rowIndex, TextLabel.WORKSHEET_CLASSICAL.getMsg(), TextLabel.WORKSHEET_CLASSICAL_DESCRIPTION.getMsg(), textStyle);
        rowIndex = addDescriptionRow(sheet, rowIndex, TextLabel.WORKSHEET_PEOPLE.getMsg(), TextLabel.WORKSHEET_PEOPLE_DESCRIPTION.getMsg(), textStyle);
        rowIndex = addDescriptionRow(sheet, rowIndex, TextLabel.WORKSHEET_SORT.getMsg(), TextLabel.WORKSHEET_SORT_DESCRIPTION.getMsg(), textStyle);
        rowIndex = addDescriptionRow(sheet, rowIndex, TextLabel.WORKSHEET_MUSICBRAINZ.getMsg(), TextLabel.WORKSHEET_MUSICBRAINZ_DESCRIPTION.getMsg(), textStyle);
        rowIndex = addDescriptionRow(sheet, rowIndex, TextLabel.EDITSONG_MENU_PERFORMANCE.getMsg(), TextLabel.WORKSHEET_PERFORMANCE_DESCRIPTION.getMsg(), textStyle);
        rowIndex = addDescriptionRow(sheet, rowIndex, TextLabel.WORKSHEET_WORK.getMsg(), TextLabel.WORKSHEET_WORK_DESCRIPTION.getMsg(), textStyle);
        rowIndex = addDescriptionRow(sheet, rowIndex, TextLabel.WORKSHEET_URLS.getMsg(), TextLabel.WORKSHEET_URLS_DESCRIPTION.getMsg(), textStyle);
        rowIndex = addDescriptionRow(sheet, rowIndex, TextLabel.WORKSHEET_ACOUSTICBRAINZ.getMsg(), TextLabel.WORKSHEET_ACOUSTICBRAINZ_DESCRIPTION.getMsg(), textStyle);

        // rowIndex is now one past the last row written, for example 27 with the key shown or 18
        // without it.
        for (int i = 0; i < rowIndex; i++) {
            Row row = sheet.getRow(i);
            // Blank gap rows were never created and come back null, so they are skipped; rows
            // still at the default height get 32 points, while the title and section headings keep
            // the heights they set.
            if (row != null && row.getHeight() == sheet.getDefaultRowHeight()) {
                row.setHeightInPoints(32);
            }
        }

        return sheet;
    }

    /**
     * Writes a merged, shaded heading across columns 0 to 2 at 24 points and returns the next row
     * index.
     */
    private static int addSectionHeading(Sheet sheet, int rowIndex, String value, CellStyle style) {
        Row row = sheet.createRow(rowIndex++);
        row.setHeightInPoints(24);
        Cell cell = row.createCell(0);
        cell.setCellValue(value);
        cell.setCellStyle(style);
        sheet.addMergedRegion(new CellRangeAddress(row.getRowNum(), row.getRowNum(), 0, 2));
        return rowIndex;
    }

    /**
     * Writes one bordered row of an empty column 0, the tab name and its description, and returns
     * rowIndex plus one.
     */
    private static int addDescriptionRow(Sheet sheet, int rowIndex, String tabName, String description, CellStyle style) {
        Row row = sheet.createRow(rowIndex++);
        createCell(row, 0, "", style, null);
        createCell(row, 1, tabName, style, null);
        createCell(row, 2, description, style, null);
        return rowIndex;
    }

    /**
     * Column 0 gets an empty cell in the fill style, acting as the colour swatch beside the
     * meaning and description.
     */
    private static int addColourRow(Sheet sheet, int rowIndex, String meaning, String description, CellStyle colourStyle, CellStyle textStyle) {
        Row row = sheet.createRow(rowIndex++);
        Cell colourCell = row.createCell(0);
        colourCell.setCellValue("");
        colourCell.setCellStyle(colourStyle);
        createCell(row, 1, meaning, textStyle, null);
        createCell(row, 2, description, textStyle, null);
        return rowIndex;
    }

    /**
     * A null width leaves the column as it is; otherwise the width is in characters and is applied
     * to the static sheet, which must already be the sheet that owns the row.
     */
    private static Cell createCell(Row row, int column, String value, CellStyle style, Integer width) {
        Cell cell = row.createCell(column);
        cell.setCellValue(value);
        cell.setCellStyle(style);
        if (width != null) {
            sheet.setColumnWidth(column, 256 * width);
        }
        return cell;
    }

    private static CellStyle createTitleStyle(Workbook workbook) {
        CellStyle style = workbook.createCellStyle();
        Font font = workbook.createFont();
        font.setBold(true);
        font.setFontHeightInPoints((short) 16);
        style.setFont(font);
        style.setAlignment(HorizontalAlignment.LEFT);
        style.setVerticalAlignment(VerticalAlignment.CENTER);
        return style;
    }

    private static CellStyle createSectionStyle(Workbook workbook) {
        CellStyle style = workbook.createCellStyle();
        Font font = workbook.createFont();
        font.setBold(true);
        font.setFontHeightInPoints((short) 12);
        style.setFont(font);
        style.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
        // The grey fill shows only because the pattern is set to solid foreground.
        style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        style.setVerticalAlignment(VerticalAlignment.CENTER);
        setBorders(style);
        return style;
    }

    /**
     * Column headings share the section fill but wrap text and keep the default font size.
     */
    private static CellStyle createHeadingStyle(Workbook workbook) {
        CellStyle style = workbook.createCellStyle();
        Font font = workbook.createFont();
        font.setBold(true);
        style.setFont(font);
        style.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
        style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        style.setWrapText(true);
        style.setVerticalAlignment(VerticalAlignment.CENTER);
        setBorders(style);
        return style;
    }

    /**
     * Body cells wrap and align to the top so multi-line descriptions start at the top of the
     * cell.
     */
    private static CellStyle createTextStyle(Workbook workbook) {
        CellStyle style = workbook.createCellStyle();
        style.setWrapText(true);
        style.setVerticalAlignment(VerticalAlignment.TOP);
        setBorders(style);
        return style;
    }

    private static CellStyle createColourStyle(Workbook workbook, IndexedColors colour, CellStyle baseStyle) {
        CellStyle style = workbook.createCellStyle();
        style.cloneStyleFrom(baseStyle);
        style.setFillForegroundColor(colour.getIndex());
        style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        return style;
    }

    /**
     * Thin grey borders on all four sides, shared by the section, heading and text styles, and by
     * the swatches through the cloned text style.
     */
    private static void setBorders(CellStyle style) {
        style.setBorderTop(BorderStyle.THIN);
        style.setBorderBottom(BorderStyle.THIN);
        style.setBorderLeft(BorderStyle.THIN);
        style.setBorderRight(BorderStyle.THIN);
        style.setTopBorderColor(IndexedColors.GREY_50_PERCENT.getIndex());
        style.setBottomBorderColor(IndexedColors.GREY_50_PERCENT.getIndex());
        style.setLeftBorderColor(IndexedColors.GREY_50_PERCENT.getIndex());
        style.setRightBorderColor(IndexedColors.GREY_50_PERCENT.getIndex());
    }
}
