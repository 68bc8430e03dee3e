/*
 * Holds table rows as strings whose cells are separated by the column regular expression, together
 * with the column widths and a separator flag for whoever lays the table out.
 */
package com.printer.bluetooth.android;

import java.util.ArrayList;
import java.util.List;

public class Table {

    private List<String> table;
    private String tableReg;
    private int[] tableColWidth;
    private boolean mHasSeparator;

    /**
     * @param firstRow      the first table row
     * @param columnReg     column separator
     * @param columnWidth   column width
     */
    public Table(String firstRow, String columnReg, int[] columnWidth) {
        table = new ArrayList<>();
        table.add(firstRow);
        this.tableReg = columnReg;
        if(columnWidth == null){
            // String.split treats columnReg as a regular expression, so a literal separator such
            // as "|" must be escaped. With "a\|b\|c" and "\\|" this gives 3 columns, each 8 wide.
            tableColWidth = new int[firstRow.split(columnReg).length];
            for(int i = 0; i < tableColWidth.length; i++){
                tableColWidth[i] = 8;
            }
        }else{
            this.tableColWidth = columnWidth;
        }
    }

    public Table(String columnReg, int[] columnWidth ) {
        table =  new ArrayList<>();
        tableReg = columnReg;
        // If columnWidth is null, this constructor keeps tableColWidth null, so getColumnWidth
        // returns null.
        if(columnWidth != null)
            tableColWidth = columnWidth;
    }

    public List<String> getTableData() {
        return table;
    }

    public void add(String tableRow) {
        if (table != null)
            table.add(tableRow);
    }

    public String get(int index) {
        if (table != null)
            return table.get(index);
        return null;
    }

    public String getRegularExpression() {
        return tableReg;
    }

    public void setHasSeparator(boolean hasSeparator) {
        mHasSeparator = hasSeparator;
    }

    public boolean hasSeparator() {
        return mHasSeparator;
    }

    /**
     * Get the column widths
     * @see Table#Table(String, String, int[])
     */
    public int[] getColumnWidth(){
        // Returns the stored array itself, so changes the caller makes to it also change this
        // table's widths.
        return tableColWidth;
    }
}
