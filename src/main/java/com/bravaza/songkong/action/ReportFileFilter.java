package com.bravaza.songkong.action;

import com.bravaza.songkong.reports.AbstractReport;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the html pages inside a report folder
 */
public class ReportFileFilter implements FileFilter
{
    /**
     * @return true for plain files ending with the report page suffix
     */
    @Override
    public boolean accept(File file)
    {
        return file.isFile() && file.getName().toLowerCase().endsWith(AbstractReport.HTML_SUFFIX);
    }
}
