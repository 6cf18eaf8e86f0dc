package app.ui;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.recyclerview.RowInfo;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class RecyclerSegUI extends LuaWidget implements ListDataSource, SegmentRecycler.RefreshCallbacks {
	public static String ATTR_SELECTED_STATE_IMAGE = "selectedStateImage";
	public static String ATTR_SELECTED_INDEX = "selectedIndex";
	private SegmentedRowModel selectionState;
	private boolean updateFlag = false;
	private Object cachedValue = null;
	private int currentAnimationType;
	private LuaTable widgetDataMap;
	private Object onRowDisplay = null;
	private LuaTable searchableData;
	// each entry is a table of {sectionIndex, rowIndex}
	private LuaTable searchResultIndices = new LuaTable();
	Object foundWidget = null;

	private void removeRowAt(int rowIndex, int sectionIndex) {
		if (rowIndex < 0) {
			KonyApplication.b()
					.b(2, "LuaRecyclerSegUI",
					new StringBuilder().append("Invalid index to remove row at: ").append(rowIndex)
					.append(" in segment ").append(super.getTable(LuaWidget.ATTR_WIDGET_ID)).toString());
			return;
		}
		if (sectionIndex < 0) {
			KonyApplication.b()
					.b(2, "LuaRecyclerSegUI",
					new StringBuilder().append("Invalid section index ").append(sectionIndex)
					.append(" to remove row at: ").append(rowIndex).append(" in segment ")
					.append(super.getTable(LuaWidget.ATTR_WIDGET_ID)).toString());
			return;
		}
		// Sectioned data keeps each section's rows in element 1 of the section table. Flat data
		// only accepts section 0, where the row index points straight into the list.
		if (hasContentFrom(searchableData.list, 0)) {
			if (searchableData.list.size() <= sectionIndex) {
				KonyApplication.b()
						.b(2, "LuaRecyclerSegUI",
						new StringBuilder().append("Invalid section index ").append(sectionIndex).append(" in segment ")
						.append(super.getTable(LuaWidget.ATTR_WIDGET_ID)).toString());
				return;
			}
			Vector sectionData = ((LuaTable) searchableData.list.get(sectionIndex)).list;
			Vector rowData = ((LuaTable) sectionData.get(1)).list;
			if (rowData.size() <= rowIndex) {
				KonyApplication.b()
						.b(2, "LuaRecyclerSegUI",
						new StringBuilder().append("Invalid index to remove row at: ").append(rowIndex)
						.append(" in  section ").append(sectionIndex).append(" in segment ")
						.append(super.getTable(LuaWidget.ATTR_WIDGET_ID)).toString());
				return;
			}
			rowData.remove(rowIndex);
			onSectionRowRemoved(sectionIndex, rowIndex);
		} else if (sectionIndex == 0) {
			if (searchableData.list.size() <= rowIndex) {
				KonyApplication.b()
						.b(2, "LuaRecyclerSegUI",
						new StringBuilder().append("Invalid index to remove row at: ").append(rowIndex)
						.append(" in  section ").append(sectionIndex).append(" in segment ")
						.append(super.getTable(LuaWidget.ATTR_WIDGET_ID)).toString());
				return;
			}
			searchableData.list.remove(rowIndex);
			onRowRemoved(rowIndex);
		} else {
			KonyApplication.b()
					.b(2, "LuaRecyclerSegUI",
					new StringBuilder().append("Invalid section index ").append(sectionIndex).append(" in segment ")
					.append(super.getTable(LuaWidget.ATTR_WIDGET_ID)).toString());
		}
	}

	private void onSectionRowRemoved(int sectionIndex, int rowIndex) {
		int indicesCount = searchResultIndices.list.size();
		int removeRowIndex = -1;
		for (int i = 0; i < indicesCount; i++) {
			LuaTable indices = (LuaTable) searchResultIndices.list.elementAt(i);
			// Search indices hold Lua numbers, so they are read as Double and written back as
			// double.
			int currentSectionIndex = ((Double) indices.list.elementAt(0)).intValue();
			int currentRowIndex = ((Double) indices.list.elementAt(1)).intValue();
			if (currentSectionIndex == sectionIndex && currentRowIndex == rowIndex) {
				removeRowIndex = i;
				break;
			}
		}
		// Only the single matching entry is dropped. Shifting later rows alone does not fire
		// onSearchResultsChanged. Removing row 2 of section 1 turns {1, 3} into {1, 2}.
		if (removeRowIndex != -1) {
			searchResultIndices.list.remove(removeRowIndex);
		}
		indicesCount = searchResultIndices.list.size();
		// rows after the removed one in the same section move up by one
		for (int i = 0; i < indicesCount; i++) {
			LuaTable indices = (LuaTable) searchResultIndices.list.elementAt(i);
			int currentSectionIndex = ((Double) indices.list.elementAt(0)).intValue();
			if (currentSectionIndex == sectionIndex) {
				int currentRowIndex = ((Double) indices.list.elementAt(1)).intValue();
				if (currentRowIndex > rowIndex) {
					int modifiedIndex = currentRowIndex - 1;
					indices.list.set(1, (double) modifiedIndex);
				}
			}
		}
		if (removeRowIndex != -1) {
			onSearchResultsChanged();
		}
	}

	private void removeSectionAt(int sectionIndex) {
		if (searchableData.size() > sectionIndex && hasContentFrom(searchableData.list, 0)) {
			searchableData.list.remove(sectionIndex);
			onSectionRemoved(sectionIndex);
			return;
		}
	}

	private void onSectionRemoved(int sectionIndex) {
		Vector removeIndices = new Vector<>();
		int indicesCount = searchResultIndices.list.size();
		String oldResults = searchResultIndices.toString();
		for (int i = 0; i < indicesCount; i++) {
			LuaTable indices = (LuaTable) searchResultIndices.list.elementAt(i);
			int currentSectionIndex = ((Double) indices.list.elementAt(0)).intValue();
			if (currentSectionIndex == sectionIndex) {
				removeIndices.add(indices);
			}
		}
		if (removeIndices.size() > 0) {
			searchResultIndices.list.removeAll(removeIndices);
		}
		indicesCount = searchResultIndices.list.size();
		// sections after the removed one move up by one
		for (int i = 0; i < indicesCount; i++) {
			LuaTable indices = (LuaTable) searchResultIndices.list.elementAt(i);
			int currentSectionIndex = ((Double) indices.list.elementAt(0)).intValue();
			if (currentSectionIndex > sectionIndex) {
				int modifiedIndex = currentSectionIndex - 1;
				indices.list.set(0, (double) modifiedIndex);
			}
		}
		// Compares string snapshots so that a shift of later sections counts as a change as well
		// as a dropped entry. Removing section 1 drops every {1, n} and turns {2, 0} into {1, 0}.
		if (!oldResults.equals(searchResultIndices.toString())) {
			onSearchResultsChanged();
		}
	}

	private int removeRowsInRange(int sectionIndex, int startIndex, int endIndex, int paramscnt) {
		int rowCount = 0;
		// A section index out of range falls back to section 0 rather than failing.
		if (sectionIndex > searchableData.list.size() - 1 || sectionIndex < 0) {
			sectionIndex = 0;
		}
		LuaTable sectionInfo = (LuaTable) searchableData.list.elementAt(sectionIndex);
		Vector sectionRows = sectionInfo.list;
		int rowscnt = sectionRows.size();
		// Fewer than three parameters or a negative end means "to the end of the section".
		if (paramscnt < 3 || endIndex < 0) {
			endIndex = rowscnt;
		}
		// A start index outside the section, or past the end, removes nothing and returns 0
		// without touching the search results.
		if (startIndex >= 0 && startIndex < rowscnt && startIndex <= endIndex) {
			if (endIndex > rowscnt || endIndex == rowscnt - 1) {
				endIndex = rowscnt;
			}
			int secRowCnt = sectionRows.size();
			// the end index is inclusive
			if (++endIndex > secRowCnt) {
				endIndex = secRowCnt;
			}
			List removeRows = sectionRows.subList(startIndex, endIndex);
			if (removeRows != null) {
				rowCount = removeRows.size();
				// removes the range from the section rows
				removeRows.clear();
			}
			onRowsRemoved(sectionIndex, startIndex, endIndex);
		}
		return rowCount;
	}

	private void onRowsRemoved(int sectionIndex, int startIndex, int endIndex) {
		int indicesCount = searchResultIndices.list.size();
		int newDataIndex = -1;
		Vector removeIndices = new Vector<>();
		for (int i = 0; i < indicesCount; i++) {
			LuaTable indices = (LuaTable) searchResultIndices.list.elementAt(i);
			int currentSectionIndex = ((Double) indices.list.elementAt(0)).intValue();
			int currentRowIndex = ((Double) indices.list.elementAt(1)).intValue();
			if (currentSectionIndex == sectionIndex && currentRowIndex >= startIndex && currentRowIndex < endIndex) {
				if (newDataIndex == -1) {
					newDataIndex = currentRowIndex;
				}
				removeIndices.add(indices);
			}
		}
		if (removeIndices.size() > 0) {
			searchResultIndices.list.removeAll(removeIndices);
		}
		indicesCount = searchResultIndices.list.size();
		for (int i = 0; i < indicesCount; i++) {
			LuaTable indices = (LuaTable) searchResultIndices.list.elementAt(i);
			int currentSectionIndex = ((Double) indices.list.elementAt(0)).intValue();
			int currentRowIndex = ((Double) indices.list.elementAt(1)).intValue();
			// Rows of the range [startIndex, endIndex) in this section are dropped from the search
			// results; endIndex is already exclusive here. Only a dropped entry triggers the
			// refresh below.
			if (currentSectionIndex == sectionIndex && newDataIndex >= currentRowIndex) {
				int modifiedIndex = currentRowIndex + (endIndex - startIndex);
				indices.list.set(1, (double) modifiedIndex);
			}
		}
		if (removeIndices.size() > 0) {
			onSearchResultsChanged();
		}
	}

	// resolves a dotted widget path such as "container.child" inside a row template
	private Object findWidgetByPath(com.solvavo.api.ui.l0 aClonebox, String widgetIdWithPath) {
		if (aClonebox == null) {
			return null;
		}
		String[] keys = widgetIdWithPath.split("\\.");
		// A path without dots is a plain lookup on the template.
		if (keys != null && keys.length == 1) {
			return aClonebox.getTable(widgetIdWithPath);
		}
		LuaWidget childWidget = aClonebox;
		int length = keys.length;
		int keyIndex = 0;
		while (keyIndex < length) {
			String key = keys[keyIndex];
			// Each key is first tried as a direct property. When one is missing, a recursive
			// search by that key ends the walk, and any keys after it are not followed.
			if (childWidget.getTable(key) != LuaNil.nil) {
				childWidget = (LuaWidget) childWidget.getTable(key);
				keyIndex++;
				continue;
			}
			if (!(childWidget instanceof com.solvavo.api.ui.e0)) {
				return null;
			}
			// findChildWidgetById leaves its match in the shared foundWidget field, so it must be
			// cleared before every search or an earlier match would be returned.
			foundWidget = null;
			Object child = findChildWidgetById(((com.solvavo.api.ui.e0) childWidget).s(), key);
			if (child == null) {
				return null;
			}
			childWidget = (LuaWidget) child;
			break;
		}
		return childWidget;
	}

	// searches the container recursively, the match is kept in foundWidget
	private Object findChildWidgetById(com.solvavo.api.ui.l0 aContainerWidget, String widgetId) {
		if (aContainerWidget == null) {
			return null;
		}
		ArrayList<LuaWidget> childWidgets = aContainerWidget.R;
		int cnt = childWidgets.size();
		for (int i = 0; i < cnt; i++) {
			LuaWidget widget = childWidgets.get(i);
			// Nested containers are searched depth first and are never matched by their own id.
			// The comparison ignores case and the first match wins.
			if (widget instanceof com.solvavo.api.ui.l0) {
				findChildWidgetById((com.solvavo.api.ui.l0) widget, widgetId);
				if (foundWidget != null) {
					break;
				}
			} else {
				Object childId = widget.getTable(LuaWidget.ATTR_WIDGET_ID);
				if (childId != null && childId.toString().equalsIgnoreCase(widgetId)) {
					foundWidget = widget;
					break;
				}
			}
		}
		return foundWidget;
	}

	private int addRowsToSection(Vector rowsData, SectionGroup sectionInfo, LuaTable rowAnimationObj) {
		int sectionIndex = 0;
		int noOfRows = rowsData.size();
		Vector<RowInfo> sectionRows = (Vector<RowInfo>) (Vector) sectionInfo.items;
		// The section's row list is created lazily on the first add.
		if (sectionRows == null) {
			sectionRows = new Vector<>(noOfRows);
			sectionInfo.items = (Vector<RowWrapper>) (Vector) sectionRows;
		}
		int noOfAddedRowsIntoSection = 0;
		for (int i = 0; i < noOfRows; i++) {
			LuaTable data = (LuaTable) rowsData.elementAt(i);
			// Rows with an empty map are skipped, so the returned count can be lower than
			// rowsData.size().
			if (data.map.size() != 0) {
				RowNode rowNodeInfo = new RowNode();
				Hashtable rowdata = data.map;
				com.solvavo.api.ui.l0 rowTemplate = resolveRowTemplate(rowdata);
				LuaTable rowAccessibilityInfo = null;
				if (rowTemplate != null) {
					rowAccessibilityInfo = getAccessibilityConfig(rowdata, rowTemplate);
				}
				rowNodeInfo.viewType = getViewTypeIndex((Object) rowTemplate, rowNodeInfo);
				rowNodeInfo.template = rowTemplate;
				if (rowTemplate instanceof AppLevelContainer) {
					Boolean[] states = WidgetCloner.getTemplateStates(rowTemplate);
					rowNodeInfo.firstTemplateState = states[0];
					rowNodeInfo.secondTemplateState = states[1];
				}
				rowNodeInfo.data = data;
				rowNodeInfo.accessibilityConfig = rowAccessibilityInfo;
				rowNodeInfo.widgetProps = createRowWidgetProps(data);
				setRowAnimation(rowNodeInfo, rowAnimationObj);
				RowWrapper iRowInfo = new RowWrapper(rowNodeInfo);
				((Vector) sectionRows).add((Object) iRowInfo);
				noOfAddedRowsIntoSection++;
			}
		}
		return noOfAddedRowsIntoSection;
	}

	private void animateRow(RowNode aNode, LuaTable aRowAnimationObj) {
		int aRowIndex = 0;
		int aSectionIndex = 0;
		// Nothing happens unless the template is an AppLevelContainer and an animation object is
		// given.
		if (aNode.template instanceof AppLevelContainer && aRowAnimationObj != null) {
			SegmentRowAdapter.RowHolder holder = null;
			View rowView;
			if ((rowView = aNode.view) != null) {
				holder = (SegmentRowAdapter.RowHolder) rowView.getTag();
			}
			int animationType;
			// The animation type picks which slot receives the object: 0 goes to the header, 1 to
			// the row and 2 to the footer. The holder is only present when the node already has a
			// bound view.
			if ((animationType = this.currentAnimationType) == 0) {
				aNode.animationType = 0;
				aNode.headerAnimObj = aRowAnimationObj;
				if (holder != null) {
					holder.headerTable = aRowAnimationObj;
				}
			} else if (animationType == 1) {
				aNode.animationType = 1;
				aNode.rowAnimObj = aRowAnimationObj;
				if (holder != null) {
					holder.rowTable = aRowAnimationObj;
					// The row context is built once per holder from its adapter position. It stays
					// unset if the position maps to no section and row.
					if (holder.rowContext == null) {
						LuaTable rowContext = new LuaTable();
						int adaptorRowIndex = ((RecyclerView.ViewHolder) holder).getAdapterPosition();
						int[] contextRowInfo = selectionState.getSectionAndRowAt(adaptorRowIndex);
						if (contextRowInfo != null && contextRowInfo.length > 0) {
							rowContext.setTable("sectionIndex", new Double(contextRowInfo[0]));
							rowContext.setTable("rowIndex", new Double(contextRowInfo[1]));
							holder.rowContext = rowContext;
						}
					}
				}
			} else if (animationType == 2) {
				aNode.animationType = 2;
				aNode.footerAnimObj = aRowAnimationObj;
				if (holder != null) {
					holder.footerTable = aRowAnimationObj;
				}
			}
			if (holder == null) {
				maybeUpdateAnimator((SegmentRowAdapter.RowHolder) null, (RowNode) null);
			} else {
				maybeUpdateAnimator(holder, aNode);
			}
			return;
		}
	}

	private void onRowRemoved(int rowIndex) {
		int sectionIndex = 0;
		// Flat data has no sections, so only the row index of each search entry is compared and
		// shifted.
		int indicesCount = searchResultIndices.list.size();
		int removeRowIndex = -1;
		for (int i = 0; i < indicesCount; i++) {
			LuaTable indices = (LuaTable) searchResultIndices.list.elementAt(i);
			int currentRowIndex = ((Double) indices.list.elementAt(1)).intValue();
			if (currentRowIndex == rowIndex) {
				removeRowIndex = i;
				break;
			}
		}
		if (removeRowIndex != -1) {
			searchResultIndices.list.remove(removeRowIndex);
		}
		indicesCount = searchResultIndices.list.size();
		for (int i = 0; i < indicesCount; i++) {
			LuaTable indices = (LuaTable) searchResultIndices.list.elementAt(i);
			int currentRowIndex = ((Double) indices.list.elementAt(1)).intValue();
			if (currentRowIndex > rowIndex) {
				int modifiedIndex = currentRowIndex - 1;
				indices.list.set(1, (double) modifiedIndex);
			}
		}
		if (removeRowIndex != -1) {
			onSearchResultsChanged();
		}
	}

	@Override
	public void setTable(Object key, Object value) {
		// Interning lets the branches below compare keys with == against string literals.
		String key1 = ((String) key).intern();
		if (key1 == "data") {
			// Data is applied on the UI thread, and this call blocks until it finishes, so the new
			// rows are in place when setTable returns.
			UiRunnable uirunnable = new UiRunnable(new Runnable() {
				@Override
				public void run() {
					RecyclerSegUI segment = RecyclerSegUI.this;
					Object newData;
					LuaTable dataTable;
					if ((newData = value) != LuaNil.nil) {
						dataTable = (LuaTable) newData;
					} else {
						dataTable = null;
					}
					segment.applyData(dataTable, (Object) null);
				}
			});
			KonyMain.b(uirunnable);
			uirunnable.waitForCompletion();
		} else if (key1 == "contentOffset") {
			// The remembered scroll position is cleared so the explicit offset takes effect.
			super.setTable("prevScrollPosition", null);
			super.setTable(key1, value);
		} else if (key1 == "selectedRowIndex") {
			LuaTable table;
			if (value != LuaNil.nil) {
				table = (LuaTable) value;
			} else {
				table = null;
			}
			setSingleIndex((Object) table, "selectedRowIndex");
			// A new selected row also discards the remembered scroll position.
			super.setTable("prevScrollPosition", null);
		} else if (key1 == "selectedRowIndices") {
			LuaTable table;
			if (value != LuaNil.nil) {
				table = (LuaTable) value;
			} else {
				table = null;
			}
			setMultipleIndices(table, "selectedRowIndices");
		} else if (key1 == "widgetDataMap") {
			// Nil clears the map.
			if (value != null && value != LuaNil.nil) {
				widgetDataMap = (LuaTable) value;
			} else {
				widgetDataMap = null;
			}
		} else if (key1 == "rowTemplate") {
			// A nil template is ignored, and the current template is kept.
			if (value == null || value == LuaNil.nil) {
				return;
			}
			Object template = value;
			if (value instanceof String) {
				template = getTemplateFromName(value);
			}
			setRowTemplate((com.solvavo.api.ui.l0) template);
		} else if (key1 == "sectionHeaderTemplate") {
			if (value == null || value == LuaNil.nil) {
				return;
			}
			Object template = value;
			if (value instanceof String) {
				template = getTemplateFromName(value);
			}
			setSectionHeaderTemplate((com.solvavo.api.ui.l0) template);
		} else if (key1 == "retainSelection") {
			SegmentedRowModel model = selectionState;
			boolean booleanValue;
			// Nil resets retainSelection to false.
			if (value != null && value != LuaNil.nil) {
				booleanValue = (Boolean) value;
			} else {
				booleanValue = false;
			}
			model.retainSelection = booleanValue;
		} else if (key1 == "focusedIndex") {
			LuaTable table;
			if (value != LuaNil.nil) {
				table = (LuaTable) value;
			} else {
				table = null;
			}
			setSingleIndex((Object) table, "focusedIndex");
		} else if (key1 == "selectedIndex") {
			LuaTable table;
			if (value != LuaNil.nil) {
				table = (LuaTable) value;
			} else {
				table = null;
			}
			setSelectedIndexTable(table, "selectedIndex");
		} else if (key1 == "selectedIndices") {
			int mode;
			// Selection modes 0 and 1 take the single-index path. Every other mode takes the list
			// of indices.
			if ((mode = selectionState.selectionMode) != 0 && mode != 1) {
				LuaTable table;
				if (value != LuaNil.nil) {
					table = (LuaTable) value;
				} else {
					table = null;
				}
				setMultipleIndices(table, "selectedIndices");
			} else {
				LuaTable table;
				if (value != LuaNil.nil) {
					table = (LuaTable) value;
				} else {
					table = null;
				}
				setSelectedIndexTable(table, "selectedIndices");
			}
		} else if (key1 == "onRowDisplay") {
			Object callback;
			// The animator is refreshed whenever the callback changes, including when it is
			// cleared.
			if (value != null && value != LuaNil.nil) {
				callback = value;
			} else {
				callback = null;
			}
			onRowDisplay = callback;
			maybeUpdateAnimator((SegmentRowAdapter.RowHolder) null, (RowNode) null);
		} else {
			if (key1 != "separatorColor" && key1 != "separatorThickness") {
				if (key1 == "selectionBehavior") {
					if (value != null && value != LuaNil.nil) {
						int newMode = ((Double) value).intValue();
						setSelectionBehavior(newMode);
					}
				} else if (key1 == "selectionBehaviorConfig") {
					if (value != null && value != LuaNil.nil) {
						// The operation type is set before the config is applied.
						setOperationType(1);
						setSelectionBehaviorConfig((LuaTable) value);
					}
				} else if (key1 == "enableCloneControllerForRowTemplates") {
					selectionState.cloneControllerEnabled = (Boolean) CommonUtil.a(value, 0, Boolean.valueOf(false));
				}
			} else {
				// separator properties apply only when separators are required
				Object param = null;
				// Separator properties are dropped entirely unless separatorRequired is true. This
				// return, like the one for a nil rowTemplate, also skips the restore step at the
				// end.
				if ((param = super.getTable("separatorRequired")) == LuaNil.nil || !(Boolean) param) {
					return;
				}
			}
			super.setTable(key1, value);
		}
		if (e_2 == LuaWidget.KONY_WIDGET_RESTORE) {
			e(key1, value);
		}
	}
}
