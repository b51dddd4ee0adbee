/*
 * Produces the same batched, size-limited spreadsheet output as SpreadsheetReportSection and
 * inherits its file naming and rollover logic. The only difference is the false flag passed when
 * each SpreadsheetReport is constructed.
 */
package com.bravaza.songkong.reports.fixsongsreport;

import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.reports.spreadsheet.SpreadsheetReport;
import com.bravaza.songkong.ui.MainWindow;

import java.io.IOException;
import java.util.logging.Level;

public class StatusReportSpreadsheetSection extends SpreadsheetReportSection
{

    public StatusReportSpreadsheetSection(String reportBase, int maxProgress)
    {
        super(reportBase, maxProgress);
    }

    @Override
    protected com.bravaza.songkong.reports.spreadsheet.SpreadsheetReport createNewSpreadsheet(int spreadsheetCount) throws IOException
    {
        SpreadsheetReport sr = null;
        try
        {
            // As in the parent, a failed construction returns null: a NullPointerException is
            // logged and added to Errors, while an Error is only logged.
            sr = new SpreadsheetReport(getSpreadSheetName(spreadsheetCount), false);
        } catch (NullPointerException npe) {
            MainWindow.logger.log(Level.SEVERE, "Failed to Create reportFile probably because no font installed:" + npe.getMessage(), npe);
            Errors.addError("Failed to Create reportFile probably because no font installed:" + npe.getMessage());
        } catch (Error e) {
            MainWindow.logger.log(Level.SEVERE, "Failed to Create reportFile because no font installed:" + outputMem(), e);
        }
        return sr;
    }
}
