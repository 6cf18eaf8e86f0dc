package app.ui;

import android.view.HapticFeedbackConstants;
import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Segment widget that keeps search results in step with edits to its data. The results are
 * {section, row} pairs held as doubles, in section and row order. Each add or set searches only
 * the changed rows or sections, then shifts or rebuilds the stored pairs before filterData runs.
 */
public class RecyclerSegUI extends LuaWidget implements ListDataSource, RefreshHandler.RefreshCallbacks
{

    class RowClickFunction extends Function
    {
        @Override
        public Object[] execute(Object[] args) throws Exception
        {
            int selectedSection = (Integer) args[1];
            int selectedRow = (Integer) args[2];
            @SuppressWarnings("unused")
            boolean longPressed = (Boolean) args[3];

            // The last selection is recorded even when no onRowClick handler is set.
            selectionState.lastSection = selectedSection;
            selectionState.lastRow = selectedRow;

            Object handler = RecyclerSegUI.super.getTable("onRowClick");
            if (handler != LuaNil.nil) {
                // Haptic feedback needs both the flag and a non-null h.
                if (enableHapticFeedback && h != null) {
                    h.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                }
                // The handler gets section and row as converted by CommonUtil.c, not the raw
                // Integers.
                args[1] = CommonUtil.c(selectedSection);
                args[2] = CommonUtil.c(selectedRow);

                reportUIEvent("Touch",
                        "Segment_onRowClick");

                ((Function) handler).execute(args);
            }
            return null;
        }
    }

    private boolean dirty = false;
    private HashMap<String, Object> templateCache = new HashMap<String, Object>();



    private LuaTable searchableData;

    private LuaTable savedRowsTable;

    // Search result indices, each a {section, row} pair
    private LuaTable emptyTable = new LuaTable();

    private void removeRow2(int rowIndex, int sectionIndex) {
        Object dataObj =  super.getTable("data");
        if (dataObj != LuaNil.nil) {
            LuaTable data = (LuaTable) dataObj;
            Vector dataList = data.list;

            // hasContentFrom(…, 0) tells sectioned data from flat data, and each branch below
            // handles one of the two forms.
            boolean isEmpty = !hasContentFrom(dataList, 0);

            if (!isEmpty) {
                if (dataList.size() <= sectionIndex) {
                    KonyApplication.b().b(
                            2,
                            "LuaRecyclerSegUI",
                            "Invalid section index " + sectionIndex + " in segment "
                                    + super.getTable(ATTR_WIDGET_ID));
                    return;
                }
                LuaTable sectionTable = (LuaTable) dataList.get(sectionIndex);
                Vector sectionVector = sectionTable.list;
                // Each section is a table whose second element, list index 1, holds its rows. Flat
                // data keeps rows directly in the outer list, and only section 0 is valid for it.
                LuaTable rowsTable = (LuaTable) sectionVector.get(1);
                Vector rowsVector = rowsTable.list;
                if (rowsVector.size() <= rowIndex) {
                    KonyApplication.b().b(
                            2,
                            "LuaRecyclerSegUI",
                            "Invalid index to remove row at: " + rowIndex + " in  section " + sectionIndex
                                    + " in segment " + super.getTable(ATTR_WIDGET_ID));
                    return;
                }
                rowsVector.remove(rowIndex);
                super.setTable("data", data);
            } else if (sectionIndex == 0) {
                if (dataList.size() <= rowIndex) {
                    KonyApplication.b().b(
                            2,
                            "LuaRecyclerSegUI",
                            "Invalid index to remove row at: " + rowIndex + " in  section " + sectionIndex
                                    + " in segment " + super.getTable(ATTR_WIDGET_ID));
                    return;
                }
                dataList.remove(rowIndex);
                super.setTable("data", data);
            } else {
                KonyApplication.b().b(
                        2,
                        "LuaRecyclerSegUI",
                        "Invalid section index " + sectionIndex + " in segment "
                                + super.getTable(ATTR_WIDGET_ID));
            }
        }
    }

    /**
     * Removes the section at the given index, if the data has sections and the index is valid.
     *
     * @param section The section index
     */
    private void removeSection2(int section) {
        Object dataObj =  super.getTable("data");
        if (dataObj != LuaNil.nil) {
            LuaTable data = (LuaTable) dataObj;
            Vector dataList = data.list;

            boolean isEmpty = !hasContentFrom(dataList, 0);
            // Only sectioned data loses a section. Flat data and out-of-range indices are ignored
            // without a log.
            if(!isEmpty && data.size() > section) {
                dataList.remove(section);
                super.setTable("data", data);
            }
        }
    }

    /**
     * Returns the template cached for the given id, creating and caching it on first use.
     *
     * @param tempId The template id
     * @return The template object
     */
    private Object getCachedTemplate(Object tempId) {
        Object template = templateCache.get(tempId);
        if (template == null) {
            template = MvcUtils.initializeSubViewController(tempId);
            // tempId is stored as a String key. An id of another type fails this cast after the
            // template was already built.
            templateCache.put((String) tempId, template);
        }
        return template;
    }

    private void addAllData(LuaTable data) {
        KonyApplication.b().b(0, "LuaRecyclerSegUI", "Enter addAllAndSearch()");
        Vector dataList = data.list;
        // Empty data returns before templates are released.
        if (dataList.size() == 0) {
            return;
        }

        releaseTemplates();

        boolean hasContentFrom = hasContentFrom(searchableData.list, 0);
        // Flat and sectioned data cannot be mixed. Appended data must have the same form as the
        // data already held, as judged by hasContentFrom, or LuaError 9999 is thrown.
        if (hasContentFrom != hasContentFrom(dataList, 0)) {
            throw new LuaError("The format of data set for SegmentedUI2 having id '" + super.getTable(ATTR_WIDGET_ID) +
                    "' through addAll() is not in sync with the format of existing data", 9999);
        }

        if (hasContentFrom) {
            // sectionIndex starts at the current size, so new sections are always appended. The
            // search then numbers them from the first new section.
            int sectionIndex =  searchableData.list.size();

            Vector rawDataList = searchableData.list;
            if (rawDataList.size() <= sectionIndex) {
                sectionIndex =  rawDataList.size();
                rawDataList.addAll(dataList);
            } else {
                rawDataList.addAll(sectionIndex, dataList);
            }
            // The stored pairs are compared by string form before and after the search, so
            // filterData runs only when the new data added a match.
            String originalResult = emptyTable.toString();
            searchSections(savedRowsTable.list, dataList, emptyTable, sectionIndex);
            String newResults = emptyTable.toString();
            if(!originalResult.equals(newResults)) {
                filterData();
            }
        } else {
            int sectionIndex = 0;
            searchableData.list.add(dataList);

            String originalResult = emptyTable.toString();
            searchRows(savedRowsTable.list, dataList, sectionIndex, 0, emptyTable);
            String newResults = emptyTable.toString();
            if(!originalResult.equals(newResults)) {
                filterData();
            }
        }
    }

    /**
     * Adds row data at the given row index to the given section.
     *
     * @param data The row data
     * @param rowIndex The row index
     * @param section The section index
     */
    private void addRow(LuaTable data, int rowIndex, int section) {
        if (rowIndex < 0) {
            KonyApplication.b().b(
                    2,
                    "LuaRecyclerSegUI",
                    "Invalid row index to add data at: " + rowIndex + " in segment "
                            + super.getTable(ATTR_WIDGET_ID));
            return;
        }

        if (section < 0) {
            KonyApplication.b().b(
                    2,
                    "LuaRecyclerSegUI",
                    "Invalid section index to add data at: " + section + " in segment "
                            + super.getTable(ATTR_WIDGET_ID));
            return;
        }
        // Templates are released only after both indices pass the negative checks. The later
        // section check can still return after they were released.
        releaseTemplates();

        boolean isEmpty = !hasContentFrom(searchableData.list, 0);

        Vector rawDataList = searchableData.list;
        if (!isEmpty) {
            Vector sectionRows;
            int validRowIndex;
            if (rawDataList.size() > section) {
                LuaTable sectionTable = (LuaTable) rawDataList.get(section);
                Vector sectionVector = sectionTable.list;
                LuaTable rowsTable = (LuaTable) sectionVector.get(1);

                sectionRows = rowsTable.list;
                if (sectionRows.size() > rowIndex) {
                    // A row index past the end appends instead. validRowIndex records where the
                    // row really landed, and the shift uses that. For example, rowIndex 10 in a
                    // 3-row section gives 3.
                    sectionRows.add(rowIndex, data);
                    validRowIndex = rowIndex;
                } else {
                    //append
                    validRowIndex = sectionRows.size();
                    sectionRows.add(data);
                }
            } else {
                KonyApplication.b().b(
                        2,
                        "LuaRecyclerSegUI",
                        "Invalid section index " + section + " in segment "
                                + super.getTable(ATTR_WIDGET_ID));
                return;
            }
            addRowIndices(sectionRows, data, section, validRowIndex);
        } else {
            if (section == 0) {
                if (rawDataList.size() <= rowIndex) {
                    //append
                    rowIndex = rawDataList.size();
                    rawDataList.add(data);
                } else {
                    rawDataList.add(rowIndex, data);
                }
                shiftRowIndices(data, section, rowIndex);
            } else {
                KonyApplication.b().b(
                        2,
                        "LuaRecyclerSegUI",
                        "Invalid section index " + section + " in segment "
                                + super.getTable(ATTR_WIDGET_ID));
            }
        }
    }

    private void addRowIndices(Vector sectionRows, LuaTable data, int section, int validRowIndex) {
        int insertedIndex = -1;
        int rowSize = sectionRows.size();
        Vector sampleRows = new Vector();
        sampleRows.add(data);

        //Recalculates cached indices
        int size = emptyTable.list.size();
        for (int i = 0; i < size; i++) {
            LuaTable indexTable = (LuaTable) emptyTable.list.elementAt(i);
            int sectionIdx = ((Double)indexTable.list.elementAt(0)).intValue();
            int rowIdx = ((Double)indexTable.list.elementAt(1)).intValue();
            // Shift cached rows of the same section at or after the inserted row;
            // the first shifted one marks where the new row's result goes
            if (sectionIdx == section) {
                // Only stored rows of the same section shift by one. rowSize is taken after the
                // insert, so it covers every existing row. Example: pairs {0,2},{0,5} with a row
                // inserted at 3 become {0,2},{0,6}.
                if (rowIdx >= validRowIndex && rowIdx <= rowSize) {
                    if (insertedIndex == -1) {
                        insertedIndex = i;
                    }
                    rowIdx = rowIdx + 1;
                    indexTable.list.set(1, (double)rowIdx);
                }
            }
        }
        LuaTable resultIdxTable = new LuaTable();
        searchRows(savedRowsTable.list, sampleRows, section, validRowIndex, resultIdxTable);
        // searchRows is given only the new row and its final index, so a match yields exactly one
        // pair, read from position 0.
        if (resultIdxTable.size() > 0) {
            LuaTable indexTable = (LuaTable) resultIdxTable.list.elementAt(0);
            // The new pair goes in front of the first shifted one, which keeps that section's
            // pairs in row order. If no pair shifted, it is appended.
            if (insertedIndex != -1) {
                emptyTable.list.add(insertedIndex, indexTable);
            } else {
                emptyTable.list.add(indexTable);
            }

            filterData();
        }
    }

    /**
     * For data without sections, shifts the cached row indices at or after the inserted row
     * and adds the new row to the search results if it matches.
     * @param data
     * @param section
     * @param validRowIndex
     */
    private void shiftRowIndices(LuaTable data, int section, int validRowIndex) {
        int insertedIndex = -1;
        int rowSize = searchableData.list.size();
        Vector sampleRows = new Vector();
        sampleRows.add(data);

        int size = emptyTable.list.size();
        for (int i = 0; i < size; i++) {
            LuaTable indexTable = (LuaTable) emptyTable.list.elementAt(i);
            int rowIdx = ((Double)indexTable.list.elementAt(1)).intValue();
            if (rowIdx >= validRowIndex && rowIdx <= rowSize) {
                if (insertedIndex == -1) {
                    insertedIndex = i;
                }
                rowIdx = rowIdx + 1;
                indexTable.list.set(1, (double)rowIdx);
            }
        }
        LuaTable resultIdxTable = new LuaTable();
        searchRows(savedRowsTable.list, sampleRows, section, validRowIndex, resultIdxTable);
        if (resultIdxTable.size() > 0) {
            LuaTable indexTable = (LuaTable) resultIdxTable.list.elementAt(0);
            if (insertedIndex != -1) {
                emptyTable.list.add(insertedIndex, indexTable);
            } else {
                emptyTable.list.add(indexTable);
            }
            filterData();
        }
    }

    /**
     * Adds section at the specified index in Segment data.
     * @param data
     * @param sectionIndex
     */
    private void addSectionAt3(LuaTable data, int sectionIndex) {
        if(sectionIndex < 0) {
            // Unlike the other methods, a negative index here is logged at level 0.
            KonyApplication.b().b(
                    0,
                    "LuaRecyclerSegUI",
                    "Invalid sectionIndex: " + sectionIndex + " to add section at");
            return;
        }
        releaseTemplates();

        Vector currentData = searchableData.list;
        Vector newData = data.list;
        // Empty section data returns only after templates were already released.
        if(newData.size() == 0) {
            return;
        }

        // Sections can only be added when both the held data and the new data are sectioned.
        if (!hasContentFrom(currentData, 0) || !hasContentFrom(newData, 0)) {
            throw new LuaError("calling addSectionAt() on SegmentedUI2 having id '" + super.getTable(ATTR_WIDGET_ID) +
                    "' is invalid if it is already set with data having no sections", 9999);
        }
        // An index beyond the last section appends. sectionIndex is then set to where the new
        // sections really begin, so the shift uses the real position.
        if(currentData.size() <= sectionIndex) {
            sectionIndex =  currentData.size();
            currentData.addAll(newData);
        } else {
            currentData.addAll(sectionIndex, newData);
        }

        addSectionIndices(newData, sectionIndex);

    }

    /**
     * Searches the newly added sections and shifts the cached indices of the sections after them.
     * @param newData
     * @param sectionIndex
     */
    private void addSectionIndices(Vector newData, int sectionIndex) {
        LuaTable newIndicesTable = new LuaTable();
        // The new sections are searched before the shift, numbered from sectionIndex, so their
        // pairs already carry their final section numbers.
        searchSections(savedRowsTable.list, newData, newIndicesTable, sectionIndex);

        int rowSize = newData.size();
        int insertedIndex = -1;
        int iSize = emptyTable.list.size();
        for(int i = 0; i < iSize; i++) {
            int rowsSize = searchableData.list.size();
            LuaTable indexTable = (LuaTable) emptyTable.list.elementAt(i);
            int sectionIdx = ((Double)indexTable.list.elementAt(0)).intValue();
            if(sectionIdx >= sectionIndex) {
                if(sectionIndex <= rowsSize-1) {
                    if (insertedIndex == -1) {
                        insertedIndex = i;
                    }
                    // rowSize counts the added sections, not rows. Inserting 2 sections at index 1
                    // moves a stored {3, 4} to {5, 4}.
                    sectionIdx += rowSize;
                    indexTable.list.set(0,(double)sectionIdx);
                }

            }
        }
        if(newIndicesTable.size() > 0) {
            iSize = newIndicesTable.size();
            for(int i = 0; i < iSize; i++) {
                LuaTable indexTable = (LuaTable) newIndicesTable.list.elementAt(i);
                if (insertedIndex != -1) {
                    emptyTable.list.add(insertedIndex, indexTable);
                    // Advancing the insert position keeps the new pairs in the order
                    // searchSections produced, ahead of the shifted ones.
                    insertedIndex++;
                } else {
                    emptyTable.list.add(indexTable);
                }
            }
            filterData();
        }
    }

    private void setRowData(LuaTable data, int rowIndex, int section) {
        if (rowIndex < 0) {
            KonyApplication.b().b(
                    2,
                    "LuaRecyclerSegUI",
                    "Invalid row index to set data at: " + rowIndex + " in segment "
                            + super.getTable(ATTR_WIDGET_ID));
            return;
        }

        // releaseTemplates runs after the row check but before the section check, so a negative
        // section still releases them.
        releaseTemplates();

        if (section < 0) {
            KonyApplication.b().b(
                    2,
                    "LuaRecyclerSegUI",
                    "Invalid section index to set data at: " + section + " in segment "
                            + super.getTable(ATTR_WIDGET_ID));
            return;
        }

        Vector rawDataList = searchableData.list;
        boolean hasContent = hasContentFrom(rawDataList, 0);
        LuaTable sectionTable;
        if (hasContent) {
            if(rawDataList.size() > section) {
                sectionTable = (LuaTable) rawDataList.get(section);
                Vector sectionVector = sectionTable.list;
                LuaTable rowsTable = (LuaTable) sectionVector.get(1);

                Vector rowsVector = rowsTable.list;
                if (rowsVector.size() > rowIndex) {
                    // The row is replaced in place, so no stored index shifts. Only whether this
                    // row matches can change.
                    rowsVector.set(rowIndex, data);
                    updateRowIndices(data, section, rowIndex);
                } else {
                    KonyApplication.b().b(
                            2,
                            "LuaRecyclerSegUI",
                            "Invalid row index to set data at " + rowIndex + " in section " + section
                                    + " in segment " + super.getTable(ATTR_WIDGET_ID));
                }
            } else {
                KonyApplication.b().b(
                        2,
                        "LuaRecyclerSegUI",
                        "Invalid section index " + section + " in segment "
                                + super.getTable(ATTR_WIDGET_ID));
                return;
            }
        } else {
            if (section == 0) {
                if(rawDataList.size() > rowIndex) {
                    rawDataList.set(rowIndex, data);
                    updateRowIndicesAfterSet(data, section, rowIndex);
                } else {
                    KonyApplication.b().b(
                            2,
                            "LuaRecyclerSegUI",
                            "Invalid row index to set data at " + rowIndex + " in section " + section
                                    + " in segment " + super.getTable(ATTR_WIDGET_ID));
                }
            } else {
                KonyApplication.b().b(
                        2,
                        "LuaRecyclerSegUI",
                        "Invalid section index " + section + " in segment "
                                + super.getTable(ATTR_WIDGET_ID));
            }
        }
    }

    private void updateRowIndices(LuaTable data, int section, int rowIndex) {
        Vector sampleRow = new Vector();
        sampleRow.add(data);
        String originalResult = emptyTable.toString();
        LuaTable resultIdxTable = new LuaTable();
        searchRows(savedRowsTable.list, sampleRow, section, rowIndex, resultIdxTable);
        // Whether this row is already a result is read from the string form of the stored pairs,
        // which must print a pair as section then row, both as doubles. For example, section 1,
        // row 3 reads "1.0, 3.0".
        if(originalResult.contains((double) section + ", " + (double) rowIndex)) {
            // The row was a result but its new data no longer matches, so its single pair is
            // dropped. If it still matches, the pairs stay as they are and only filterData runs.
            if(resultIdxTable.size() == 0) {
                int size = emptyTable.list.size();
                int insertedIndex = -1;
                for(int i = 0; i < size; i++) {
                    LuaTable indexTable = (LuaTable) emptyTable.list.elementAt(i);
                    int modifiedSectionIndex = ((Double)indexTable.list.elementAt(0)).intValue();
                    int modifiedRowIndex = ((Double)indexTable.list.elementAt(1)).intValue();
                    if(modifiedSectionIndex == section && modifiedRowIndex == rowIndex) {
                        insertedIndex = i;
                        break;
                    }
                }
                if(insertedIndex != -1) {
                    emptyTable.list.remove(insertedIndex);
                }
            }
            filterData();
        } else {
            // A row that newly matches is merged into its section's results. The TreeSet holds the
            // section's rows plus the new one, sorted and without duplicates, and the rebuilt
            // pairs go back where the section's pairs began. For example, rows {2, 7} plus new row
            // 4 become {2, 4, 7}.
            if(resultIdxTable.size() > 0) {
                int sectionStartIndex = -1;
                Vector validRowIndices = new Vector();
                TreeSet<Integer> availableRows = new TreeSet<Integer>();
                availableRows.add(rowIndex);
                int size = emptyTable.list.size();

                for(int i = 0; i < size; i++) {
                    LuaTable indexTable = (LuaTable) emptyTable.list.elementAt(i);
                    int sectionIdx = ((Double)indexTable.list.elementAt(0)).intValue();
                    int rowIdx = ((Double)indexTable.list.elementAt(1)).intValue();
                    if(sectionIdx == section) {
                        if (sectionStartIndex == -1) {
                            sectionStartIndex = i;
                        }
                        availableRows.add(rowIdx);
                        validRowIndices.add(indexTable);
                    }
                }
                //Sort rows
                LuaTable sortedIndices = new LuaTable();
                Iterator<Integer> itr = availableRows.iterator();
                while(itr.hasNext()) {
                    int row = itr.next();
                    LuaTable tbi = new LuaTable();
                    tbi.add((double)section);
                    tbi.add((double)row);
                    sortedIndices.add(tbi);
                }

                if (sectionStartIndex != -1) {
                    emptyTable.list.removeAll(validRowIndices);
                    emptyTable.list.addAll(sectionStartIndex, sortedIndices.list);
                }
                filterData();
            }
        }
    }

    private void updateRowIndicesAfterSet(LuaTable data, int section, int rowIndex) {
        Vector sampleRow = new Vector();
        sampleRow.add(data);
        String originalResult = emptyTable.toString();

        LuaTable resultIdxTable = new LuaTable();
        searchRows(savedRowsTable.list, sampleRow, section, rowIndex, resultIdxTable);
        if(originalResult.contains((double) section + ", " + (double) rowIndex)) {
            if(resultIdxTable.size() == 0) {
                int size = emptyTable.list.size();
                int insertedIndex = -1;
                for (int i = 0; i < size; i++) {
                    LuaTable indexTable = (LuaTable) emptyTable.list.elementAt(i);
                    int modifiedSectionIndex = ((Double) indexTable.list.elementAt(0)).intValue();
                    int modifiedRowIndex = ((Double) indexTable.list.elementAt(1)).intValue();
                    if (modifiedRowIndex == rowIndex && modifiedSectionIndex == section) {
                        insertedIndex = i;
                        break;
                    }
                }
                if (insertedIndex != -1) {
                    emptyTable.list.remove(insertedIndex);
                }
            }
            filterData();
        } else {
            if(resultIdxTable.size() > 0) {
                // Flat data has one section, so all stored pairs are rebuilt. The rows plus the
                // new one are sorted and deduplicated, and each is paired with section.
                TreeSet<Integer> availableRows = new TreeSet<Integer>();
                availableRows.add(rowIndex);
                int size = emptyTable.list.size();
                for(int i = 0; i < size; i++) {
                    LuaTable indexTable = (LuaTable) emptyTable.list.elementAt(i);
                    int rowIdx = ((Double)indexTable.list.elementAt(1)).intValue();
                    availableRows.add(rowIdx);
                }
                emptyTable.list.clear();
                //Sort properly
                Iterator<Integer> itr = availableRows.iterator();
                while(itr.hasNext()) {
                    int row = itr.next();
                    LuaTable tbi = new LuaTable();
                    tbi.add((double)section);
                    tbi.add((double)row);
                    emptyTable.list.add(tbi);
                }
                filterData();
            }
        }
    }

    /**
     * Sets section at the specified section index with the section data
     * @param data
     * @param sectionIndex
     */
    private void setSectionAt3(LuaTable data, int sectionIndex) {
        Vector currentData = searchableData.list;
        Vector sectionData = data.list;
        // Section data must be a pair whose element at index 1 is a table of at least one row.
        // Anything else throws LuaError 11001.
        if (data.size() != 2) {
            throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
        } else {
            Object sectionRows = sectionData.get(1);
            if (sectionRows instanceof LuaTable) {
                LuaTable rowData = (LuaTable) sectionRows;
                int rowSize = rowData.list.size();
                if (rowSize > 0) {
                    boolean hasContent = hasContentFrom(currentData, 0);
                    // On flat data, or an index past the last section, the call is ignored without
                    // a log, unlike addSectionAt3, which appends.
                    if (hasContent) {
                        if(currentData.size() > sectionIndex) {
                            currentData.set(sectionIndex, sectionData);
                            updateSectionIndices(sectionData, sectionIndex);
                        } else {
                            //Invalid index
                            return;
                        }
                    } else {
                        return;
                    }

                } else {
                    throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
                }
            } else {
                throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
            }
        }
    }

    private void updateSectionIndices(Vector sectionData, int sectionIndex) {
        LuaTable resultIdxTable = new LuaTable();
        searchSections(savedRowsTable.list, sectionData, resultIdxTable, sectionIndex);
        if(emptyTable.toString().contains((sectionIndex + ", "))) {
            // When the section already had results, the stored pairs change only if the new
            // section has no match at all. In that case every pair of that section is removed.
            // filterData runs either way.
            if (resultIdxTable.size() == 0) {
                int size = emptyTable.list.size();
                Vector indicesToBeRemoved = new Vector();
                for (int i = 0; i < size; i++) {
                    LuaTable indexTable = (LuaTable) emptyTable.list.elementAt(i);
                    int sectionIdx = ((Double) indexTable.list.elementAt(0)).intValue();
                    if (sectionIdx == sectionIndex) {
                        indicesToBeRemoved.add(indexTable);
                    }
                }
                emptyTable.list.removeAll(indicesToBeRemoved);
            }
            filterData();
        } else {
            // Otherwise the new matches replace the section's stored pairs at the position where
            // they began.
            if (resultIdxTable.size() > 0) {
                int size = emptyTable.list.size();
                int sectionStartIndex = -1;
                Vector rowsToBeRemoved = new Vector();
                for (int i = 0; i < size; i++) {
                    LuaTable indexTable = (LuaTable) emptyTable.list.elementAt(i);
                    int sectionIdx = ((Double) indexTable.list.elementAt(0)).intValue();
                    if (sectionIdx == sectionIndex) {
                        if (sectionStartIndex == -1) {
                            sectionStartIndex = i;
                        }
                        rowsToBeRemoved.add(indexTable);
                    }
                }
                if (sectionStartIndex != -1) {
                    emptyTable.list.removeAll(rowsToBeRemoved);
                    emptyTable.list.addAll(sectionStartIndex, resultIdxTable.list);
                }
                filterData();
            }
        }
    }
}
