/*
 * Builds a streaming Excel workbook that reports metadata changes song by song: a legend sheet,
 * optional "Changes" sheets with one row per changed field, and a set of category worksheets with
 * one row per song and one column per mapped field. Callers must call the constructor, then
 * writeHeader once, then writeDatatoXlsFile once per song, then finish, which sizes columns, adds
 * filters, writes the file and releases the workbook. rowCounter is the row index shared by every
 * category sheet and doubles as the record number. changesRowCounter tracks the current Changes
 * sheet on its own and rolls over to a new sheet at Excel's row limit.
 */
package com.bravaza.songkong.reports.spreadsheet;

import com.beust.jcommander.Strings;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.bravaza.songkong.analyse.general.InvolvedPeopleHelper;
import com.bravaza.songkong.fileloader.AudioFormat;
import com.bravaza.songkong.reports.fixsongsreport.ArtworkMetadataChange;
import com.bravaza.songkong.reports.fixsongsreport.MetadataAllChanges;
import com.bravaza.songkong.reports.fixsongsreport.MetadataChange;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songlayer.SongChangeType;
import com.bravaza.songlayer.SongFieldKey;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;

public class SpreadsheetReport
{

    /**
     * Fixed leading columns shared by every worksheet; mapped field columns start after them, at
     * COL_OFFSET.
     */
    public static final int COLUMN_FILENAME_INDEX    = 0;
    public static final int COLUMN_RECNO_INDEX       = 1;
    public static final int COLUMN_CHANGES_INDEX     = 2;
    /**
     * First column used by mapped fields on category sheets and by the original value on Changes
     * sheets; COL_OFFSET-1 is the Changes flag or field-name column.
     */
    private static final int COL_OFFSET=3;
    public static final int MAX_COL_WIDTH            = 100;
    /**
     * POI column widths are in 1/256ths of a character width, so a width in characters is
     * multiplied by this value.
     */
    public static final int COL_WIDTH_MULTIPLIER     = 256;

    //Number of rows written before contents flushed
    private static final int FLUSH_SIZE =300;
    // Excel maximum rows (including header row)
    private static final int EXCEL_MAX_ROWS =1048576;
    // Changes worksheet can have this many data rows (excluding header row)
    private static final int MAX_CHANGES_DATA_ROWS = EXCEL_MAX_ROWS - 1;
    //Roughly what its out by
    public static final int FONT_MARGIN_OF_ERROR=5;

    private String                               reportName;
    private FileOutputStream                     fos;
    /**
     * Starts at 0 and becomes 1 after writeHeader, so the first song goes in row 1 of every
     * category sheet and gets record number 1.
     */
    private int                                  rowCounter = 0;
    /**
     * Starts at 1 because row 0 of each Changes sheet is its header; it is reset to 1 whenever a
     * new Changes sheet is created.
     */
    private int                                  changesRowCounter = 1;
    private int                                  changesSheetNumber = 1;
    private SXSSFWorkbook                        workbook;
    /**
     * Stays null when the changes tab is off; every Changes write is skipped in that case, so it
     * is never dereferenced.
     */
    private ChangesWorksheet                     currentChangesWorksheet;
    private CellStyle                            headerStyle;
    private CellStyle                            fieldAddedStyle;
    private CellStyle                            fieldChangedStyle;
    private CellStyle                            fieldDeletedStyle;
    private CellStyle                            fieldUnchangedStyle;
    private CellStyle                            fieldRow1Style;
    private CellStyle                            fieldRow2Style;
    /**
     * Null until the first song is written, then toggles between the two row styles for each song,
     * giving the Changes tab alternating bands.
     */
    private CellStyle                            currentFieldRowStyle;
    private List<Worksheet> worksheets;
    private CreationHelper                       factory;
    private boolean isShowChangesTab;

    /**
     * Applies thin grey borders on all four sides and a solid fill pattern; without
     * SOLID_FOREGROUND the foreground colour set on the style would not show.
     */
    private void setBorder (CellStyle cellStyle, boolean isWrap)
    {
        short borderColour= IndexedColors.GREY_50_PERCENT.getIndex();
        cellStyle.setTopBorderColor(borderColour);
        cellStyle.setBottomBorderColor(borderColour);
        cellStyle.setLeftBorderColor(borderColour);
        cellStyle.setRightBorderColor(borderColour);
        cellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        if(isWrap==true)
        {
            cellStyle.setWrapText(true);
        }
        cellStyle.setBorderTop(BorderStyle.THIN);
        cellStyle.setBorderBottom(BorderStyle.THIN);
        cellStyle.setBorderLeft(BorderStyle.THIN);
        cellStyle.setBorderRight(BorderStyle.THIN);
    }

    /**
     * Create spreadsheets to store the details
     *
     * @param reportName  name of the spreadheet to be created
     * @throws java.io.IOException
     */
    public SpreadsheetReport(String reportName, boolean isShowChangesTab) throws IOException
    {
        this.reportName = reportName;
        this.isShowChangesTab = isShowChangesTab;
        // Creates or truncates the output file immediately, so a failure here happens before any
        // workbook work; the stream is only closed in finish.
        fos = new FileOutputStream(reportName);
        workbook = new SXSSFWorkbook(FLUSH_SIZE);
        factory = workbook.getCreationHelper();
        // Called before any worksheet is constructed, so any sheet it adds comes before them in
        // the workbook.
        SpreadsheetLegend.createLegendSheet(workbook, isShowChangesTab);
        worksheets = new ArrayList<Worksheet>();
        if(isShowChangesTab)
        {
            // The Changes sheet is kept at index 0 of the list; createNextChangesWorksheet inserts
            // later Changes sheets right after it so all of them stay ahead of the category
            // sheets.
            currentChangesWorksheet = new ChangesWorksheet(workbook);
            worksheets.add(0, currentChangesWorksheet);
            worksheets.add(1, new BasicWorksheet(workbook));
            worksheets.add(2, new ReleaseWorksheet(workbook));
            worksheets.add(3, new ArtworkWorksheet(workbook));
            worksheets.add(4, new ClassicalWorksheet(workbook));
            worksheets.add(5, new PeopleWorksheet(workbook));
            worksheets.add(6, new SortWorksheet(workbook));
            worksheets.add(7, new MusicBrainzWorksheet(workbook));
            worksheets.add(8, new PerformanceWorksheet(workbook));
            worksheets.add(9, new MusicBrainzWorkWorksheet(workbook));
            worksheets.add(10, new UrlWorksheet(workbook));
            worksheets.add(11, new AcousticBrainzWorksheet(workbook));
        }
        else
        {
            worksheets.add(0, new BasicWorksheet(workbook));
            worksheets.add(1, new ReleaseWorksheet(workbook));
            worksheets.add(2, new ArtworkWorksheet(workbook));
            worksheets.add(3, new ClassicalWorksheet(workbook));
            worksheets.add(4, new PeopleWorksheet(workbook));
            worksheets.add(5, new SortWorksheet(workbook));
            worksheets.add(6, new MusicBrainzWorksheet(workbook));
            worksheets.add(7, new PerformanceWorksheet(workbook));
            worksheets.add(8, new MusicBrainzWorkWorksheet(workbook));
            worksheets.add(9, new UrlWorksheet(workbook));
            worksheets.add(10, new AcousticBrainzWorksheet(workbook));
        }

        Font     font = workbook.createFont();
        font.setBold(true);
        headerStyle = workbook.createCellStyle();
        headerStyle.setFont(font);
        headerStyle.setWrapText(true);
        fieldAddedStyle = workbook.createCellStyle();
        fieldAddedStyle.setFillForegroundColor(IndexedColors.LEMON_CHIFFON.getIndex());
        setBorder(fieldAddedStyle,true);
        fieldChangedStyle = workbook.createCellStyle();
        fieldChangedStyle.setFillForegroundColor(IndexedColors.LIGHT_GREEN.getIndex());
        setBorder(fieldChangedStyle,true);
        fieldDeletedStyle = workbook.createCellStyle();
        fieldDeletedStyle.setFillForegroundColor(IndexedColors.ROSE.getIndex());
        setBorder(fieldDeletedStyle,true);
        // Unchanged cells get wrapping only, with no border or fill, so they look like plain
        // cells.
        fieldUnchangedStyle = workbook.createCellStyle();
        fieldUnchangedStyle.setWrapText(true);
        fieldRow1Style = workbook.createCellStyle();
        fieldRow1Style.setFillForegroundColor(IndexedColors.WHITE1.getIndex());
        setBorder(fieldRow1Style,false);
        fieldRow2Style = workbook.createCellStyle();
        ((XSSFCellStyle)fieldRow2Style).setFillForegroundColor(createColour(242,242,242));
        setBorder(fieldRow2Style,false);
    }

    /**
     * Write the heading
     */
    public void writeHeader()
    {
        for(Worksheet next:worksheets)
        {
            writeHeader(next);
        }

        rowCounter++;
    }

    /**
     * Always writes row 0. A Changes sheet gets five fixed columns: filename, record number, field
     * name, original value and new value. Every other sheet gets filename, record number, a
     * Changes flag column, then one header per mapping entry. Mapped column widths are left for
     * finish, once value lengths are known.
     */
    private void writeHeader(Worksheet worksheet)
    {
        Row       r = worksheet.getSheet().createRow(0);
        addHeaderCell(r, COLUMN_FILENAME_INDEX, SongFieldName.FILENAME.getName());
        worksheet.getSheet().setColumnWidth(COLUMN_FILENAME_INDEX, 100 * COL_WIDTH_MULTIPLIER);
        addHeaderCell(r, COLUMN_RECNO_INDEX, TextLabel.AUDIOTAGNAME_RECNO.getMsg());
        worksheet.getSheet().setColumnWidth(COLUMN_RECNO_INDEX, 5 * COL_WIDTH_MULTIPLIER);
        if(worksheet instanceof ChangesWorksheet)
        {
            addHeaderCell(r, COL_OFFSET-1,   TextLabel.AUDIOTAGNAME_FIELDNAME.getMsg());
            worksheet.getSheet().setColumnWidth(COL_OFFSET-1, 25 * COL_WIDTH_MULTIPLIER);
            addHeaderCell(r, COL_OFFSET, TextLabel.REPORT_ORIGINAL_VALUE.getMsg());
            worksheet.getSheet().setColumnWidth(COL_OFFSET, 60 * COL_WIDTH_MULTIPLIER);
            addHeaderCell(r, COL_OFFSET+1, TextLabel.REPORT_NEW_VALUE.getMsg());
            worksheet.getSheet().setColumnWidth(COL_OFFSET+1, 60 * COL_WIDTH_MULTIPLIER);
        }
        else
        {
            addHeaderCell(r, COL_OFFSET-1, TextLabel.WORKSHEET_CHANGES.getMsg());
            worksheet.getSheet().setColumnWidth(COL_OFFSET-1, 12 * COL_WIDTH_MULTIPLIER);
            for (int i = 0; i < worksheet.getMapping().size(); i++)
            {
                addHeaderCell(r, i + COL_OFFSET, worksheet.getMapping().get(i));
            }
        }
    }

    private void addHeaderCell(Row r, int spreadsheetIndex,SongFieldNameColumnWidth field)
    {
        Cell cell = r.createCell(spreadsheetIndex);
        cell.setCellValue(field.getName());
        cell.setCellStyle(headerStyle);
    }

    private void addHeaderCell(Row r, int spreadsheetIndex,String headerName)
    {
        Cell              cell;
        cell = r.createCell(spreadsheetIndex);
        cell.setCellValue(headerName);
        cell.setCellStyle(headerStyle);
    }

    /**
     * Writes one change as one row on the current Changes sheet at changesRowCounter, then
     * advances the counter. The filename and record-number cells take the song's alternating row
     * style, and the other cells are coloured by change type.
     */
    private void updateData(Integer recNo, MetadataChange mc, String filename, CellStyle rowCellStyle)
    {
        Cell              c;
        Row               r;
        // Runs before the sheet is fetched, so a full sheet is replaced first and the row goes to
        // the new one.
        ensureChangeRowAvailable();
        Sheet             sheet = currentChangesWorksheet.getSheet();

        r = sheet.createRow(changesRowCounter);
        c = r.createCell(COLUMN_FILENAME_INDEX);
        c.setCellValue(filename);
        c.setCellStyle(rowCellStyle);
        c = r.createCell(COLUMN_RECNO_INDEX);
        c.setCellValue(recNo.toString());
        c.setCellStyle(rowCellStyle);
        // Cover art values are compacted to dimensions and description. The field-name cell is
        // only written when the change carries an image type; otherwise that cell stays empty.
        if(mc.getKey()==SongFieldKey.COVER_ART)
        {
            if(mc instanceof ArtworkMetadataChange)
            {
                c = r.createCell(COL_OFFSET - 1);
                c.setCellValue(mc.getKeyName() + ": " + ((ArtworkMetadataChange) mc).getImageTypeDescription());
                setCellStyle(mc, c);
            }
            c = r.createCell(COL_OFFSET);
            c.setCellValue(extractArtworkDetailsFromValue(mc.getOrigValue()));
            setCellStyle(mc, c);
            c = r.createCell(COL_OFFSET+1);
            c.setCellValue(extractArtworkDetailsFromValue(mc.getNewValue()));
            setCellStyle(mc, c);

        }
        else
        {
            c = r.createCell(COL_OFFSET - 1);
            c.setCellValue(mc.getKeyName());
            setCellStyle(mc, c);
            c = r.createCell(COL_OFFSET);
            // Multiple values are held NUL-separated; turning each NUL into a newline shows one
            // value per line in the wrapped cell.
            c.setCellValue(mc.getOrigValue().replace('\0', '\n'));
            setCellStyle(mc, c);
            c = r.createCell(COL_OFFSET+1);
            c.setCellValue(mc.getNewValue().replace('\0', '\n'));
            setCellStyle(mc, c);
        }
        changesRowCounter++;
    }

    /* Work out numbers of change rows number that are to be written */
    private int getNumberOfChangeRows(MetadataAllChanges mas, boolean filenameChanged)
    {
        int numberOfRows;
        numberOfRows = 0;

        if (filenameChanged)
        {
            numberOfRows++;
        }

        numberOfRows += mas.getAddList().size();
        numberOfRows += mas.getModifyList().size();
        numberOfRows += mas.getDeletedList().size();
        return numberOfRows;
    }

    /* Ensure that the Changes sheet has capacity to enter another item , if it doesnt create new one*/
    private void ensureChangesCapacity(int numberOfRows)
    {
        if (numberOfRows == 0)
        {
            return;
        }

        int rowsAlreadyUsed = changesRowCounter - 1;
        int rowsRemaining = MAX_CHANGES_DATA_ROWS - rowsAlreadyUsed;
        //Only create a new sheet if the current one already has data and cannot hold all the rows
        if ((rowsAlreadyUsed > 0) && (numberOfRows > rowsRemaining))
        {
            createNextChangesWorksheet();
        }
    }

    /* Ensure that the Changes sheet has capacity to enter one more item , if it doesnt create new one*/
    private void ensureChangeRowAvailable()
    {
        // Row indexes run from 0 to 1048575, so once the counter reaches 1048576 the next row
        // cannot fit on this sheet.
        if (changesRowCounter >= EXCEL_MAX_ROWS)
        {
            createNextChangesWorksheet();
        }
    }

    /* Create the next changes worksheet, and add it to workbook and worksheets list */
    private void createNextChangesWorksheet()
    {
        changesSheetNumber++;
        String sheetName = createChangesSheetName(changesSheetNumber);
        Sheet sheet = workbook.createSheet(sheetName);
        // Freezes row 0 so the header stays visible while scrolling, and resets the row counter.
        sheet.createFreezePane(0, 1);
        currentChangesWorksheet = new ChangesWorksheet(workbook, sheet);
        // For sheet number n the list index is n-1, which places it directly after the previous
        // Changes sheet and ahead of the category sheets. The workbook position is moved to n to
        // match.
        worksheets.add(changesSheetNumber-1, currentChangesWorksheet);
        workbook.setSheetOrder(sheetName, changesSheetNumber);
        changesRowCounter = 1;
        // The header is written immediately so the first data row can go at index 1.
        writeHeader(currentChangesWorksheet);
    }

    /* Create sheet name for additional changes sheets */
    private String createChangesSheetName(int sheetNumber)
    {
        String suffix = " (" + sheetNumber + ")";
        String baseName = TextLabel.WORKSHEET_CHANGES.getMsg();
        //Sheet name can be at most 31 characters long
        int maxBaseLength = 31 - suffix.length();
        if (baseName.length() > maxBaseLength)
        {
            baseName = baseName.substring(0, maxBaseLength);
        }
        return baseName + suffix;
    }

    /**
     * Colours a cell by change type. For NOCHANGE or any other type the cell's style is left
     * untouched.
     */
    private void setCellStyle(MetadataChange mc,Cell c)
    {
        if (mc.getType() == SongChangeType.EDIT)
        {
            c.setCellStyle(fieldChangedStyle);
        }
        else if (mc.getType() == SongChangeType.ADD)
        {
            c.setCellStyle(fieldAddedStyle);
        }
        else if (mc.getType() == SongChangeType.DELETE)
        {
            c.setCellStyle(fieldDeletedStyle);
        }
    }

    /* Write the changed values into the changes tab */
    protected  void writeChanges(Integer recNo,MetadataAllChanges mas)
    {
        Cell                 c;
        Row                  r;

        // Returns early when the changes tab is off, because currentChangesWorksheet is null in
        // that case.
        if(isShowChangesTab==false)
        {
            return;
        }

        // Alternate the row colouring for each song in the changes tab
        if (currentFieldRowStyle == null)
        {
            currentFieldRowStyle = fieldRow1Style;
        }
        else if (currentFieldRowStyle == fieldRow1Style)
        {
            currentFieldRowStyle = fieldRow2Style;
        }
        else if (currentFieldRowStyle == fieldRow2Style)
        {
            currentFieldRowStyle = fieldRow1Style;
        }

        String               newFilename = mas.getFilename().getNewValue();
        String               oldFilename = mas.getFilename().getOrigValue();
        // Compares by value; a null new filename would throw here. A rename produces an extra row
        // styled as a change.
        boolean filenameChanged = (!newFilename.equals(oldFilename)) ? true : false;
        int     numberOfRows = getNumberOfChangeRows(mas, filenameChanged);
        // Capacity is checked once for the whole song before any of its rows are written, so a
        // sheet switch happens between songs rather than in the middle of one.
        ensureChangesCapacity(numberOfRows);

        if(filenameChanged)
        {
            ensureChangeRowAvailable();
            Sheet sheet         = currentChangesWorksheet.getSheet();
            r = sheet.createRow(changesRowCounter);
            c = r.createCell(COLUMN_FILENAME_INDEX);
            // The filename column always shows the new name, including on the row that records the
            // rename itself.
            c.setCellValue(newFilename);
            c.setCellStyle(currentFieldRowStyle);
            c = r.createCell(COLUMN_RECNO_INDEX);
            c.setCellValue(recNo.toString());
            c.setCellStyle(currentFieldRowStyle);
            c = r.createCell(COL_OFFSET-1);
            c.setCellValue(TextLabel.AUDIOTAGNAME_FILENAME.getMsg());
            c.setCellStyle(fieldChangedStyle);
            c = r.createCell(COL_OFFSET);
            c.setCellValue(oldFilename.replace('\0', '\n'));
            c.setCellStyle(fieldChangedStyle);
            c = r.createCell(COL_OFFSET+1);
            c.setCellValue(newFilename.replace('\0', '\n'));
            c.setCellStyle(fieldChangedStyle);
            changesRowCounter++;
        }

        // Rows are written in this fixed order: rename, adds, edits, deletes. Every row repeats
        // the new filename and the same record number.
        for (MetadataChange mc:mas.getAddList())
        {
            updateData(recNo,mc,newFilename,currentFieldRowStyle);
        }

        for (MetadataChange mc:mas.getModifyList())
        {
            updateData(recNo,mc,newFilename,currentFieldRowStyle);
        }

        for (MetadataChange mc:mas.getDeletedList())
        {
            updateData(recNo,mc,newFilename,currentFieldRowStyle);
        }
    }

    /**
     * Writes one song as row rowCounter on a category sheet. Each mapping column is filled from
     * the per-field change map, or from the per-image-type artwork multimap for picture columns.
     * The Changes column gets the "Yes" label only when at least one mapped column has a change
     * other than NOCHANGE. A rename alone colours the filename cell but does not set that flag.
     */
    protected void writeToTab(Worksheet worksheet, MetadataAllChanges mas, Map<SongFieldKey, MetadataChange> fieldToChanges, Multimap<Integer, ArtworkMetadataChange> imageChanges)
    {
        Cell c;
        Row r;
        String newFilename = mas.getFilename().getNewValue();
        String oldFilename = mas.getFilename().getOrigValue();
        boolean filenameChanged = (!newFilename.equals(oldFilename)) ? true : false;

        r = worksheet.getSheet().createRow(rowCounter);
        List<SongFieldNameColumnWidth> mapping = worksheet.getMapping();

        //Add Filename
        c = r.createCell(COLUMN_FILENAME_INDEX);
        c.setCellValue(newFilename);
        if(filenameChanged)
        {
            c.setCellStyle(fieldChangedStyle);
        }

        //Add Rec No
        c = r.createCell(COLUMN_RECNO_INDEX);
        // The record number is written as a number here, while the Changes tab writes it as text.
        c.setCellValue(rowCounter);

        boolean isChanges = false;
        for (int j = 0; j < mapping.size(); j++)
        {
            SongFieldNameColumnWidth col = mapping.get(j);
            if (col.getPictureType() == null)
            {
                //Check if there are any changes for a field
                MetadataChange fieldChanges = fieldToChanges.get(col.getSongFieldName().getSongFieldKey());
                if ((fieldChanges != null) && (fieldChanges.getType() != SongChangeType.NOCHANGE))
                {
                    isChanges = true;
                }
                addFieldValue(r, j + COL_OFFSET, col, fieldChanges, mas);
            }
            else
            {

                //Check if there are any changes for a field
                Collection<ArtworkMetadataChange> artworkChanges = imageChanges.get(col.getPictureType());
                for (ArtworkMetadataChange amc : artworkChanges)
                {
                    if ((amc != null) && (amc.getType() != SongChangeType.NOCHANGE))
                    {
                        isChanges = true;
                    }
                }
                addArtworkFieldValue(r, j + COL_OFFSET, col, artworkChanges, mas);
            }
        }
        if (isChanges)
        {
            c = r.createCell(COL_OFFSET-1);
            c.setCellStyle(fieldChangedStyle);
            c.setCellValue(TextLabel.YES_BUTTON.getMsg());

        }
    }

    /**
     * Write the changes for one song as a row in each worksheet
     *
     * @param mas
     */
    public void writeDatatoXlsFile(MetadataAllChanges mas) throws IOException
    {
        // Both lookups are built once per song and shared by every category sheet, instead of
        // rescanning the change lists for each sheet.
        Map<SongFieldKey, MetadataChange> fieldToChanges = new HashMap<SongFieldKey, MetadataChange>(64);
        Multimap<Integer, ArtworkMetadataChange> imageChanges = ArrayListMultimap.create();
        buildFieldChangeMap(fieldToChanges, imageChanges, mas);

        //Changes
        if(isShowChangesTab)
        {
            // The current rowCounter is passed as the record number so the Changes rows match the
            // Rec No column on the other sheets.
            writeChanges(rowCounter, mas);
        }

        //Write out other worksheet row
        for(Worksheet worksheet:worksheets)
        {
            if(worksheet instanceof ChangesWorksheet)
            {
                continue;
            }
            writeToTab(worksheet, mas, fieldToChanges, imageChanges);
        }
        // Incremented only after every sheet has its row, so one song sits on the same row index
        // on every category sheet.
        rowCounter++;
    }

    /**
     * Fills one mapped field cell from its change. ADD and EDIT show the new value, NOCHANGE shows
     * the original value, and DELETE leaves the cell empty but coloured. For involved people in a
     * format that supports ID3, the NUL-split value is grouped by
     * InvolvedPeopleHelper.extractId3Pairs. Each entry then has its NULs turned into spaces and
     * goes on its own line.
     */
    private void addFieldValue(Row r, int spreadsheetIndex, SongFieldNameColumnWidth sfncw, MetadataChange fieldChanges, MetadataAllChanges mas)
    {
        String          value = "";
        SongFieldName   songFieldName = sfncw.getSongFieldName();

        Cell c = r.createCell(spreadsheetIndex);
        if (fieldChanges != null)
        {
            SongChangeType changeType = fieldChanges.getType();
            if ((songFieldName == SongFieldName.INVOLVED_PEOPLE) && (AudioFormat.getAudioFormatForFilename(mas.getFilename().getNewValue()).isSupportsID3()))
            {

                if (changeType == SongChangeType.ADD)
                {
                    StringBuilder val = new StringBuilder();
                    String[] nodes = fieldChanges.getNewValue().split("\0");
                    for (String pair:InvolvedPeopleHelper.extractId3Pairs(nodes))
                    {
                        val.append(pair.replace('\0', ' ') + "\n");
                    }
                    c.setCellValue(val.toString());
                    c.setCellStyle(fieldAddedStyle);
                }
                else if (changeType == SongChangeType.EDIT)
                {
                    StringBuilder val = new StringBuilder();
                    String[] nodes = fieldChanges.getNewValue().split("\0");
                    for (String pair:InvolvedPeopleHelper.extractId3Pairs(nodes))
                    {
                        val.append(pair.replace('\0', ' ') + "\n");
                    }
                    c.setCellValue(val.toString());
                    c.setCellStyle(fieldChangedStyle);
                }
                else if (changeType == SongChangeType.DELETE)
                {
                    c.setCellStyle(fieldDeletedStyle);
                }
                else if (changeType == SongChangeType.NOCHANGE)
                {
                    StringBuilder val = new StringBuilder();
                    String[] nodes = fieldChanges.getOrigValue().split("\0");
                    for (String pair:InvolvedPeopleHelper.extractId3Pairs(nodes))
                    {
                        val.append(pair.replace('\0', ' ') + "\n");
                    }
                    c.setCellValue(val.toString());
                    c.setCellStyle(fieldUnchangedStyle);
                }
            }
            else
            {
                if (changeType == SongChangeType.ADD)
                {
                    value = fieldChanges.getNewValue().replace('\0', '\n');
                    c.setCellValue(value);
                    c.setCellStyle(fieldAddedStyle);
                }
                else if (changeType == SongChangeType.EDIT)
                {
                    value = fieldChanges.getNewValue().replace('\0', '\n');
                    c.setCellValue(value);
                    c.setCellStyle(fieldChangedStyle);
                }
                else if (changeType == SongChangeType.DELETE)
                {
                    c.setCellStyle(fieldDeletedStyle);
                }
                else if (changeType == SongChangeType.NOCHANGE)
                {
                    value = fieldChanges.getOrigValue().replace('\0', '\n');
                    c.setCellValue(value);
                    c.setCellStyle(fieldUnchangedStyle);
                }
            }
        }
        // Records the value's length on the mapping entry so that finish can size this column on
        // every category sheet.
        sfncw.setColumnWidthFromValue(value);
    }

    /**
     * Expects at least six space-separated tokens and returns "width x height:description". For
     * example, "k 500 500 Front 1234 jpg" gives "500 x 500:Front". A value with fewer tokens
     * throws ArrayIndexOutOfBoundsException, and a description containing spaces keeps only its
     * first word. Empty input is returned as is.
     */
    private String extractArtworkDetailsFromValue(String imageNewDetails)
    {
        if (Strings.isStringEmpty(imageNewDetails))
        {
            return imageNewDetails;
        }
        String dataKey = imageNewDetails.split(" ")[0];
        String dimWidth = imageNewDetails.split(" ")[1];
        String dimHeight = imageNewDetails.split(" ")[2];
        String description = imageNewDetails.split(" ")[3];
        String fileSize = imageNewDetails.split(" ")[4];
        String fileType = imageNewDetails.split(" ")[5];
        String value = dimWidth + " x " + dimHeight + ":" + description;
        return value;
    }

    /**
     * Combines every image of one picture type into a single cell, putting each non-deleted
     * image's details on its own line. Deleted images add no text. The cell colour comes from
     * folding all change types together: for example, NOCHANGE then ADD gives ADD, and ADD then
     * DELETE gives EDIT. An empty collection leaves an empty cell in the unchanged style.
     */
    private void addArtworkFieldValue(Row r, int spreadsheetIndex, SongFieldNameColumnWidth sfncw, Collection<ArtworkMetadataChange> artworkMetadataChangesList, MetadataAllChanges mas)
    {
        Cell     c = r.createCell(spreadsheetIndex);
        StringBuilder val = new StringBuilder();
        SongChangeType overallChangeType = SongChangeType.NOCHANGE;
        for (ArtworkMetadataChange fieldChanges : artworkMetadataChangesList)
        {
            SongChangeType changeType = fieldChanges.getType();
            String newValue = "";
            if (changeType != SongChangeType.DELETE)
            {
                // Deleted images are not parsed, because their new value is not used.
                newValue = extractArtworkDetailsFromValue(fieldChanges.getNewValue());
            }
            // What is change 'type' for this artwork collection
            overallChangeType = workOutArtworkChangeType(overallChangeType, changeType);

            //Add the individual comments
            if (changeType == SongChangeType.ADD)
            {
                val.append(newValue + "\n");
                // This style is temporary; the overall style set after the loop replaces it.
                c.setCellStyle(fieldAddedStyle);
            }
            else if (changeType == SongChangeType.EDIT)
            {
                val.append(newValue + "\n");
            }
            else if (changeType == SongChangeType.NOCHANGE)
            {
                val.append(newValue + "\n");
            }
            else if (changeType == SongChangeType.DELETE)
            {
            }
        }

        //Now set type of whole cell
        if (overallChangeType == SongChangeType.ADD)
        {
            c.setCellStyle(fieldAddedStyle);
        }
        else if (overallChangeType == SongChangeType.EDIT)
        {
            c.setCellStyle(fieldChangedStyle);
        }
        else if (overallChangeType == SongChangeType.NOCHANGE)
        {
            c.setCellStyle(fieldUnchangedStyle);
        }
        else if (overallChangeType == SongChangeType.DELETE)
        {
            c.setCellStyle(fieldDeletedStyle);
        }
        c.setCellValue(val.toString());
        sfncw.setColumnWidthFromValue(val.toString());
    }

    /**
     * Folds one image's change type into the running total for a picture type. EDIT, once reached,
     * always stays. NOCHANGE adds nothing, so the other type wins. Mixing ADD with DELETE counts
     * as EDIT. Any combination not listed falls through and returns the new type.
     */
    private SongChangeType workOutArtworkChangeType(SongChangeType existingChangeType, SongChangeType changeType)
    {
        if (existingChangeType == SongChangeType.EDIT)
        {
            return existingChangeType;
        }

        if (existingChangeType == SongChangeType.ADD)
        {
            if (changeType == SongChangeType.ADD)
            {
                return SongChangeType.ADD;
            }
            if (changeType == SongChangeType.EDIT)
            {
                return SongChangeType.EDIT;
            }
            if (changeType == SongChangeType.NOCHANGE)
            {
                return SongChangeType.ADD;
            }
            if (changeType == SongChangeType.DELETE)
            {
                return SongChangeType.EDIT;
            }
        }
        else if (existingChangeType == SongChangeType.NOCHANGE)
        {
            if (changeType == SongChangeType.ADD)
            {
                return SongChangeType.ADD;
            }
            if (changeType == SongChangeType.EDIT)
            {
                return SongChangeType.EDIT;
            }
            if (changeType == SongChangeType.NOCHANGE)
            {
                return SongChangeType.NOCHANGE;
            }
            if (changeType == SongChangeType.DELETE)
            {
                return SongChangeType.DELETE;
            }
        }
        else if (existingChangeType == SongChangeType.DELETE)
        {
            if (changeType == SongChangeType.ADD)
            {
                return SongChangeType.EDIT;
            }
            if (changeType == SongChangeType.EDIT)
            {
                return SongChangeType.EDIT;
            }
            if (changeType == SongChangeType.NOCHANGE)
            {
                return SongChangeType.DELETE;
            }
            if (changeType == SongChangeType.DELETE)
            {
                return SongChangeType.DELETE;
            }
        }
        return changeType;
    }

    /**
     * Set column widths and filters, then write the workbook out and close it
     *
     * @throws java.io.IOException
     */
    public void finish() throws IOException
    {
        SXSSFSheet sheet;
        for(Worksheet next:worksheets)
        {
            sheet = (SXSSFSheet) next.getSheet();
            if(next instanceof ChangesWorksheet)
            {
                // getLastRowNum is 0-based, so the filter is only added when the sheet has at
                // least two data rows. It spans the five Changes columns, A to E.
                if(sheet.getLastRowNum()>1) {
                    sheet.setAutoFilter(new CellRangeAddress(0, sheet.getLastRowNum(), 0, 4));
                }
            }
            else
            {
                for (int i = 0; i < next.getMapping().size(); i++)
                {
                    // The width is the longest tracked value plus a margin, capped and converted
                    // to POI units. For example, a longest value of 40 gives 45 characters, 11520
                    // units, and a value of 120 is capped at 100 characters.
                    int columnWidth = next.getMapping().get(i).getColumnWidthFromValue() + FONT_MARGIN_OF_ERROR;
                    columnWidth = columnWidth > MAX_COL_WIDTH ? MAX_COL_WIDTH : columnWidth;
                    sheet.setColumnWidth(i + COL_OFFSET, columnWidth * COL_WIDTH_MULTIPLIER);
                }
                // The filter covers every column from the filename through the last mapped column,
                // i.e. mapping size plus COL_OFFSET minus one.
                sheet.setAutoFilter(new CellRangeAddress(0,sheet.getLastRowNum(),0,next.getMapping().size()+COL_OFFSET-1));
            }

        }
        workbook.write(fos);
        fos.close();
        // Deletes SXSSF's temporary backing files; it must come after write, since the flushed
        // rows are read back from those files.
        workbook.dispose();
    }

    /**
     * The lists are added in this order, so when one field appears in more than one list the later
     * list wins: deleted over added over unchanged over modified. Artwork changes go to the
     * multimap, which keeps all of them grouped by image type.
     */
    private Map<SongFieldKey, MetadataChange> buildFieldChangeMap(Map<SongFieldKey, MetadataChange> map,
                                                                  Multimap<Integer, ArtworkMetadataChange> imageMap, MetadataAllChanges mas)
    {

        addChanges(map, imageMap, mas.getModifyList());
        addChanges(map, imageMap, mas.getNochangeList());
        addChanges(map, imageMap, mas.getAddList());
        addChanges(map, imageMap, mas.getDeletedList());
        return map;
    }

    private void addChanges(Map<SongFieldKey, MetadataChange> map, Multimap<Integer, ArtworkMetadataChange> imageMap,
                            List<MetadataChange> list)
    {
        for (MetadataChange next : list)
        {
            // A cover-art change that carries no image type matches neither branch and is dropped
            // from both lookups.
            if (next.getKey() != SongFieldKey.COVER_ART)
            {
                map.put(next.getKey(), next);
            }
            else if (next instanceof ArtworkMetadataChange)
            {
                imageMap.put(((ArtworkMetadataChange) next).getImageType(), (ArtworkMetadataChange) next);
            }
        }
    }

    /**
     * Create Color for Excel
     */
    private static XSSFColor createColour(int red,int green,int blue)
    {
        // The byte casts keep the low 8 bits, so 242 becomes a negative byte whose bit pattern
        // still reads back as 242 (0xF2). No indexed colour map is supplied.
        return new XSSFColor(new byte[] {(byte)red, (byte)green, (byte)blue}, null);
    }
}
