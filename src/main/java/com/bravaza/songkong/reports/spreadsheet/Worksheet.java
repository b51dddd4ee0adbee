package com.bravaza.songkong.reports.spreadsheet;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public abstract class Worksheet {

    //Workbook the worksheet belongs to
    private Workbook workbook;

    //Worksheet associated when a report when writing
    private Sheet sheet;

    //Drawing patriarch of the worksheet
    private Drawing drawing;

    //Maps SongFieldname that contains the value to be written into the column and the columnwidth of that column
    protected List<SongFieldNameColumnWidth> mapping = new ArrayList<>();

    /**
     * Create a new worksheet in the workbook
     */
    public Worksheet(Workbook workbook) {
        this.workbook = workbook;
        // Calls the subclass's getName before the subclass constructor body has run.
        this.sheet = workbook.createSheet(getName());
        // Freezes the header row. The constructor that takes an existing sheet does not add this.
        this.sheet.createFreezePane(0,1);
        this.drawing = sheet.createDrawingPatriarch();
    }

    public Worksheet(Workbook workbook,Sheet sheet) {
        this.workbook = workbook;
        this.sheet = sheet;
        this.drawing = sheet.createDrawingPatriarch();
    }


    /**
     * Not called here; each subclass constructor must call it after super.
     */
    protected abstract void setupMapping();


    /**
     * Returns the live list, so changes made by callers alter this worksheet's mapping.
     */
    public List<SongFieldNameColumnWidth> getMapping() {
        return mapping;
    }

    public abstract String getName();

    public Sheet getSheet() {
        return sheet;
    }

    public Drawing getDrawing() {
        return drawing;
    }
}
