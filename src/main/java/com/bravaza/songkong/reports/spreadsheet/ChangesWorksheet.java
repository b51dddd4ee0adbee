package com.bravaza.songkong.reports.spreadsheet;

import com.bravaza.songkong.text.TextLabel;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Worksheet for changes. It defines no song field mappings of its own.
 */
public class ChangesWorksheet extends Worksheet
{
    /**
     * New Workbook so create sheet
     *
     * @param workbook
     */
    public ChangesWorksheet(Workbook workbook)
    {
        // setupMapping adds no entries here, so the mapping this class contributes stays empty.
        super(workbook);
        setupMapping();

    }

    /**
     * New sheet in an existing workbook
     *
     * @param workbook
     * @param sheet
     */
    public ChangesWorksheet(Workbook workbook, Sheet sheet)
    {
        super(workbook, sheet);
        setupMapping();
    }

    /**
     * No column mappings are set up for this worksheet
     */
    @Override
    protected void setupMapping()
    {
    }

    /**
     * @return Changes worksheet name
     */
    @Override
    public String getName()
    {
        return TextLabel.WORKSHEET_CHANGES.getMsg();
    }

}
