package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJavaScriptVM;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Vector;

public class RecyclerSegUI extends LuaWidget implements ListDataSource, SegmentRecyclerView.ScrollEventListener{

  public static String SEPARATOR_REQUIRED = "separatorRequired";
  public static String PAGE_ON_DOT_IMAGE = "pageOnDotImage";
  public static String SELECTION_BEHAVIOR = "selectionBehavior";
  public static String SELECTION_BEHAVIOR_CONFIG = "selectionBehaviorConfig";
  public static String SELECTED_INDEX = "selectedIndex";
  private static int defaultCount = 1;
  protected static int defaultThreshold = 1000;
  private SegmentAdapter adapter = null;
  private RecyclerView.LayoutManager layoutManager = null;
  private ScrollOffsetHelper scrollHelper = null;
  private SegmentRecyclerView recyclerView;
  private SegmentModel selectionState;
  private boolean initialized = false;
  private Vector<RowNode> headerNodes;
  private FlexResetListener flexResetListener;
  private Object cachedData = null;
  /**
   * These ids are cleared and read under lock.
   */
  private LinkedHashSet<String> changedWidgetIds = new LinkedHashSet<>();
  private Object lock = new Object();
  private Vector<SectionGroup> sections = new Vector<>(1);
  private com.solvavo.api.ui.l0 sectionHeaderTemplate = null;
  private com.solvavo.api.ui.l0 fallbackTemplate = null;
  private LuaTable widgetDataMap;
  private ArrayList<LuaWidget> templateWidgets;
  private Map<LuaWidget.n, HashSet<String>> resetPropertyMap = null;
  SegmentRecyclerView.DockingListener headerListener;

  class ClearTemplateTouchListener implements FlexResetListener {

	  public void unregisterTouchListener(com.solvavo.api.ui.l0 flexWidget) {
		  com.solvavo.api.ui.l0 flexContainerWidget = flexWidget;
		  // This walks up to the outermost container that is an l0, and the flag is cleared on
		  // that container rather than on the widget passed in.
		  while(flexContainerWidget.getParent() instanceof com.solvavo.api.ui.l0) {
			  flexContainerWidget = (com.solvavo.api.ui.l0)flexContainerWidget.getParent();
		  }
		  flexContainerWidget.hasTemplateTouch_Dolayout_Registered = null;
	  }

	}

  /**
   * Checks whether a row matches the search input in any of the searchable widgets
   * of its template. Without searchable widgets all widgets of the template are searched.
   */
  private boolean matchesSearch(LuaTable searchableWidgets, Hashtable rowData, Object searchInput, int searchType,
      boolean caseSensitive) {
    boolean result = false;
    Object rowTemplateBox = rowData.get("template");
    if (rowTemplateBox instanceof String) {
      rowTemplateBox = getCachedTemplate(rowTemplateBox);
    }
    com.solvavo.api.ui.l0 template;
    // Rows without a usable template are searched in the fallback template.
    if (rowTemplateBox != LuaNil.nil && rowTemplateBox != null && rowTemplateBox instanceof com.solvavo.api.ui.l0
        && rowTemplateBox != this.fallbackTemplate) {
      template = (com.solvavo.api.ui.l0) rowTemplateBox;
    } else {
      template = this.fallbackTemplate;
    }
    Iterator iterator;
    // An empty or missing list of searchable widgets means every widget of the row template is
    // searched.
    if (searchableWidgets != null && searchableWidgets.list.size() > 0) {
      iterator = searchableWidgets.list.iterator();
    } else {
      LinkedHashSet<String> templateWidgetIds = new LinkedHashSet<>();
      collectTemplateWidgetIds(template, templateWidgetIds);
      iterator = templateWidgetIds.iterator();
    }
    Hashtable dataMap = this.widgetDataMap.map;
    while (iterator.hasNext()) {
      Object widgetId = iterator.next();
      if (!(widgetId instanceof String)) {
        continue;
      }
      Object widgetDataMapId = dataMap.get(widgetId);
      // Only widgets mapped to a String data key take part in the search.
      if (!(widgetDataMapId instanceof String)) {
        continue;
      }
      Object widget = b(template, (String) widgetId);
      if (widget == null) {
        continue;
      }
      if (searchInput instanceof String) {
        result = matchesTextSearch((LuaWidget) widget, rowData, widgetDataMapId, (String) searchInput, searchType,
            caseSensitive);
      } else if (searchInput instanceof LuaTable) {
        result = matchesDateSearch((LuaWidget) widget, rowData, widgetDataMapId, (LuaTable) searchInput, searchType);
      }
      // The first matching widget ends the search. Otherwise the result of the last searched
      // widget is returned.
      if (result) {
        break;
      }
    }
    return result;
  }

  /**
   * Collects the widget ids of all widgets inside the template, the template's own id last.
   */
  private void collectTemplateWidgetIds(com.solvavo.api.ui.l0 template, LinkedHashSet templateWidgetIDs) {
    ArrayList<LuaWidget> templateBoxWidgets = template.R;
    int noOfWidgets = template.R.size();
    for (int i = 0; i < noOfWidgets; i++) {
      LuaWidget child = templateBoxWidgets.get(i);
      if (child instanceof com.solvavo.api.ui.l0) {
        collectTemplateWidgetIds((com.solvavo.api.ui.l0) child, templateWidgetIDs);
      }
      child.setSegUIWidgetType();
      templateWidgetIDs.add(child.getTable(LuaWidget.ATTR_WIDGET_ID).toString());
    }
    templateWidgetIDs.add(template.getTable(LuaWidget.ATTR_WIDGET_ID).toString());
  }

  /**
   * Only the comparison search types 6 to 10 are valid for date searches.
   */
  private boolean isComparisonSearchType(int searchType) {
    boolean validSearchType = false;
    switch (searchType) {
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
        validSearchType = true;
        break;
      default:
        break;
    }
    return validSearchType;
  }

  private boolean matchesTextSearch(LuaWidget widget, Hashtable rowData, Object widgetDataMapId, String searchText, int searchType,
      boolean caseSensitive) {
    if (!isTextSearchable(widget)) {
      return false;
    }
    boolean result = false;
    String content = null;
    Object value = rowData.get(widgetDataMapId);
    if (value instanceof String) {
      content = (String) value;
    } else if (value instanceof LuaTable) {
      // Complex row data: search in the widget's default property
      value = ((LuaTable) value).getTable(widget.getWidgetDefaultProperty());
      if (value instanceof String) {
        content = (String) value;
      }
    }
    if (content != null) {
      if (caseSensitive) {
        result = matchesSearchText(searchText, content, searchType);
      } else {
        // Both texts are lowercased for a case-insensitive comparison.
        result = matchesSearchText(searchText.toLowerCase(), content.toLowerCase(), searchType);
      }
    }
    return result;
  }

  /**
   * Compares the dates of a Calendar widget, the date components being given as a table.
   */
  private boolean matchesDateSearch(LuaWidget widget, Hashtable rowData, Object widgetDataMapId, LuaTable searchInput, int searchType) {
    // An empty date table never matches.
    if (searchInput.size() == 0) {
      return false;
    }
    // Type 11 is excluded, so not-equal is never used for dates.
    if (!isComparisonSearchType(searchType)) {
      return false;
    }
    boolean result = false;
    if (widget != null && widget.getType().intern().equals("Calendar")) {
      com.solvavo.api.ui.i0 calendar = (com.solvavo.api.ui.i0) widget;
      int[] searchInputDate = calendar.f(searchInput);
      if (searchInputDate != null) {
        Object value = rowData.get(widgetDataMapId);
        if (value instanceof LuaTable) {
          LuaTable table = (LuaTable) value;
          int[] widgetDate = calendar.f(table);
          if (widgetDate == null) {
            value = table.getTable(widget.getWidgetDefaultProperty());
            if (value instanceof LuaTable) {
              widgetDate = calendar.f((LuaTable) value);
            }
          }
          if (widgetDate != null) {
            Calendar widgetCalendar = Calendar.getInstance();
            // Calendar.set takes year, month and day, so the date array holds the day at 0, the
            // month at 1 and the year at 2. Both dates are set on the same instance, so they share
            // its current time of day and only the date decides the comparison.
            widgetCalendar.set(widgetDate[2], widgetDate[1], widgetDate[0]);
            long widgetDateInMillis = widgetCalendar.getTimeInMillis();
            widgetCalendar.set(searchInputDate[2], searchInputDate[1], searchInputDate[0]);
            long searchInputDateInMillis = widgetCalendar.getTimeInMillis();
            // The search date is passed as the search text, so type 6 matches rows whose date is
            // after the searched date. Both values are millisecond strings and always take the
            // numeric path.
            result = matchesSearchText(searchInputDateInMillis + "", widgetDateInMillis + "", searchType);
          }
        }
      }
    }
    return result;
  }

  private boolean isTextSearchable(LuaWidget widget) {
    if (widget != null) {
      String widgetType = widget.getType().intern();
      if (widgetType.equals("Label")) {
        return true;
      }
      if (widgetType.equals("Button")) {
        return true;
      }
      if (widgetType.equals("TextBox2")) {
        return true;
      }
      if (widgetType.equals("TextArea2")) {
        return true;
      }
    }
    return false;
  }

  /**
   * Search types: 1 starts with, 2 ends with, 3 does not contain, 4 does not start with,
   * 5 does not end with, 6 to 11 numeric greater, greater or equal, less, less or equal,
   * equal and not equal. Any other type, and a numeric type on non-numeric text, means contains.
   */
  private boolean matchesSearchText(String searchText, String value, int searchType) {
    switch (searchType) {
      case 1:
        return value.startsWith(searchText);
      case 2:
        return value.endsWith(searchText);
      case 3:
        return !value.contains(searchText);
      case 4:
        return !value.startsWith(searchText);
      case 5:
        return !value.endsWith(searchText);
      // Non-numeric text falls through the numeric cases
      case 6:
        // When either side is not numeric, each later numeric case repeats the same failing test
        // until the break after case 11, so the result is a contains check. For example, type 6
        // with "abc" ends as value.contains("abc").
        if (CommonUtil.a(searchText) && CommonUtil.a(value)) {
          return Double.parseDouble(value) > Double.parseDouble(searchText);
        }
      case 7:
        if (CommonUtil.a(searchText) && CommonUtil.a(value)) {
          return Double.parseDouble(value) >= Double.parseDouble(searchText);
        }
      case 8:
        if (CommonUtil.a(searchText) && CommonUtil.a(value)) {
          return Double.parseDouble(value) < Double.parseDouble(searchText);
        }
      case 9:
        if (CommonUtil.a(searchText) && CommonUtil.a(value)) {
          return Double.parseDouble(value) <= Double.parseDouble(searchText);
        }
      case 10:
        if (CommonUtil.a(searchText) && CommonUtil.a(value)) {
          return Double.parseDouble(value) == Double.parseDouble(searchText);
        }
      case 11:
        if (CommonUtil.a(searchText) && CommonUtil.a(value)) {
          return Double.parseDouble(value) != Double.parseDouble(searchText);
        }
        break;
      default:
        break;
    }
    return value.contains(searchText);
  }

  private void replaceRowTemplate(com.solvavo.api.ui.l0 newTemplate, com.solvavo.api.ui.l0 oldTemplate) {
    // The field is updated before the old template is detached, so the caller must pass the old
    // template explicitly.
    this.fallbackTemplate = newTemplate;
    // Row templates get code 101 here and in resolveRowTemplate. Section header templates get 100.
    newTemplate.i(101);

    // Detach the Previous Template
    if (oldTemplate != null) {
      ((KonyJavaScriptVM)KonyMain.J()).b(this, oldTemplate);
    }
    // Attach this new Template
    ((KonyJavaScriptVM)KonyMain.J()).a(this, newTemplate);

  }

  /**
   * Resolves the row template of a row, looking up a template given by name,
   * and records the properties the row data sets on it.
   *
   * @param rowData is the data for the row item
   */
  private com.solvavo.api.ui.l0 resolveRowTemplate(Hashtable rowData) {
    Object tmpObj = rowData.get("template");

    // Check if the row has an associated template
    if (tmpObj instanceof String) {
      // Look up the template by its name
      tmpObj = getCachedTemplate(tmpObj);
      // Replace the name with the resolved template
      rowData.put("template", tmpObj);
    }
    // A nil, missing or non-template value, or the fallback itself, resolves to the fallback
    // template. Only a distinct template is recorded in templateWidgets, and it is added again on
    // every call.
    if (tmpObj == LuaNil.nil || tmpObj == null || !(tmpObj instanceof com.solvavo.api.ui.l0) || tmpObj == this.fallbackTemplate) {
      tmpObj = this.fallbackTemplate;
    } else {
      if (this.templateWidgets == null) {
        this.templateWidgets = new ArrayList<LuaWidget>();
      }
      ((com.solvavo.api.ui.l0)tmpObj).i(101);
      this.templateWidgets.add((LuaWidget) tmpObj);
      collectPendingWidgetIds((com.solvavo.api.ui.l0)tmpObj);
    }

    // Apply the Row Data changes to the template
    if (tmpObj != null) {
    	// Row data is recorded only when a reset property map exists.
    	if(this.resetPropertyMap != null) {
              this.applyRowData((com.solvavo.api.ui.l0)tmpObj, rowData);
    	}
      ((com.solvavo.api.ui.l0)tmpObj).a(this.flexResetListener);
    }
    return (com.solvavo.api.ui.l0)tmpObj;
  }

  /**
   * Applies new Row Template for all the RowItems
   *
   * @param newRowTemplate is the new Template
   *
   */
  private void applyRowTemplate(com.solvavo.api.ui.l0 newRowTemplate) {

    synchronized(this.lock) {
      // The changed ids are cleared first, so only widgets of the templates in use after this
      // change are collected.
      this.changedWidgetIds.clear();
    }

    int noOfSections = sections != null ? sections.size() : 0;
    SectionGroup group;
    Vector rows;
    for(int i=0; i<noOfSections; i++){
      group = sections.get(i);

      RowNode secNode = group.sectionInfo;
      if (secNode != null) {
        com.solvavo.api.ui.l0 rowTemplate = secNode.template;
        if (rowTemplate != null && rowTemplate != this.sectionHeaderTemplate) {
          this.collectPendingWidgetIds(rowTemplate);
        }
      }

      rows = group.items;

      // Process all row items
      int noOfRows = rows.size();
      for(int j=0; j<noOfRows; j++){
        RowNode node = ((RowWrapper)rows.get(j)).node;
        com.solvavo.api.ui.l0 rowTemplate = node.template;
        // Rows that used the old fallback move to the new one. Rows with their own template keep
        // it, and their widgets are collected as changed.
        if(rowTemplate == this.fallbackTemplate){
          node.template = newRowTemplate;
        } else if (rowTemplate != null) {
          this.collectPendingWidgetIds(rowTemplate);
        }
        // The view type is recomputed because the row's template may have changed just above.
        node.viewType = a((Object) node.template, node);
      }

      for(int j=0; j<noOfRows; j++){
        RowNode node = ((RowWrapper)rows.get(j)).node;
      }
    }

    // This must run after the row loop, because the loop finds the rows to switch by comparing
    // them with the old fallbackTemplate. This call replaces that field.
    replaceRowTemplate(newRowTemplate, this.fallbackTemplate);
    collectPendingWidgetIds(this.fallbackTemplate);
    // Collect Section Header Updated Widgets
    if (this.sectionHeaderTemplate != null) {
      this.collectPendingWidgetIds(this.sectionHeaderTemplate);
    }

    // runs the pending changes for the changed widgets in the template
    runOperation(1);
  }

  /**
   * Replace the SectionHeader Template with the New Template
   *
   * @param newSectionHeaderTemplate is the new SectionHeader Template
   *
   */
  private void replaceSectionHeaderTemplate(com.solvavo.api.ui.l0 newSectionHeaderTemplate, com.solvavo.api.ui.l0 oldSectionHeaderTemplate) {
    this.sectionHeaderTemplate = newSectionHeaderTemplate;
    newSectionHeaderTemplate.i(100);

    // Detach the Previous Template
    if (oldSectionHeaderTemplate != null) {
      ((KonyJavaScriptVM)KonyMain.J()).b(this, oldSectionHeaderTemplate);
    }
    // Attach this new Template
    ((KonyJavaScriptVM)KonyMain.J()).a(this, newSectionHeaderTemplate);

  }

  /**
   * Replaces the section header template with the new template and collects
   * the changed widgets of all the rows
   *
   * @param newSectionHdrTemplate is the new Template
   *
   */
  private void applySectionHeaderTemplate(com.solvavo.api.ui.l0 newSectionHdrTemplate) {
    // With section headers disabled, the template is only stored: it is not attached, and no
    // widgets are collected.
    if (this.selectionState.sectionHeadersEnabled == false) {
      this.sectionHeaderTemplate = newSectionHdrTemplate;
      return;
    }

    synchronized(this.lock) {
      this.changedWidgetIds.clear();
    }

    SectionGroup group;
    int noOfSections = sections != null ? sections.size() : 0;
    for(int i = 0; i<noOfSections; i++) {
      group = sections.get(i);

      RowNode secNode = group.sectionInfo;
      com.solvavo.api.ui.l0 rowTemplate = secNode.template;
      if (rowTemplate != null) {
        if (rowTemplate == this.sectionHeaderTemplate) {
          secNode.template = newSectionHdrTemplate;
        } else if (rowTemplate != null) {
          this.collectPendingWidgetIds(rowTemplate);
        }    
      }

      // Collect Row Updated Widgets
      Vector rows = group.items;
      int noOfRows = rows.size();
      for(int j=0; j<noOfRows; j++) {
        RowNode node = ((RowWrapper)rows.get(j)).node;
        rowTemplate = node.template;
        if (rowTemplate != null && rowTemplate != this.fallbackTemplate) {
          this.collectPendingWidgetIds(rowTemplate);
        }
      }

    }

    // The old header template is passed before the field changes. The loop above relied on the old
    // value to move sections onto the new template.
    this.replaceSectionHeaderTemplate(newSectionHdrTemplate, this.sectionHeaderTemplate);
    // Collect Section Header Updated Widgets
    this.collectPendingWidgetIds(this.sectionHeaderTemplate);
    this.collectPendingWidgetIds(this.fallbackTemplate);

  }

  private void initRecyclerView(){
    this.adapter = new SegmentAdapter(this.selectionState, this);
    Context context = KonyMain.getActContext();
    this.recyclerView.setAdapter(this.adapter);
    this.scrollHelper = new ScrollOffsetHelper(1);
    this.recyclerView.addItemDecoration(this.scrollHelper);
    this.layoutManager = new LinearLayoutManager(context);
    // Auto-measuring is off for this layout manager.
    this.layoutManager.setAutoMeasureEnabled(false);
    this.recyclerView.setLayoutManager(this.layoutManager);
    // No item animator is set, so data changes are applied without item animations.
    this.recyclerView.setItemAnimator(null);
  }
  /**
   * Collects the changed widget ids of the row and section header templates
   */
  private void releaseTemplates() {
    if(this.fallbackTemplate != null) {
      collectPendingWidgetIds(this.fallbackTemplate);
    }
    if (this.sectionHeaderTemplate != null) {
      this.collectPendingWidgetIds(this.sectionHeaderTemplate);
    }
  }

  private void collectPendingWidgetIds(com.solvavo.api.ui.l0 aTemplate) {
    WidgetCloner.collectTemplateIds(aTemplate, this.changedWidgetIds);
  }

  /**
   * Records the properties that the row data sets on the changed widgets of a template,
   * so that they can be reset
   *
   * @param templateBox is the template
   * @param rowData is the data to be applied to all the widgets in templateBox
   *
   */
  private void applyRowData(com.solvavo.api.ui.l0 templateBox, Hashtable rowData) {
    if (this.resetPropertyMap == null) {
      return;
    }
    Hashtable dataMap = this.widgetDataMap.map;

    synchronized(this.lock) {
      // Java monitors are reentrant, so the retry below can take the lock again. The retry only
      // happens when releaseTemplates added ids, so it recurses at most once.
      if(!this.changedWidgetIds.isEmpty()) {
        String widgetid;

        Iterator<String> changedWidgetIDIterator = this.changedWidgetIds.iterator();
        while(changedWidgetIDIterator.hasNext()) {
         widgetid = changedWidgetIDIterator.next();
         Object childwidget = b(templateBox,widgetid);
         if(childwidget != null && childwidget != LuaNil.nil) {
           // Look up the data key mapped to this widget id
           Object datakey = dataMap.get(widgetid);
           LuaWidget.n widgetType = ((LuaWidget)childwidget).getSegUIWidgetType();
           Object datavalue = (datakey != null) ? rowData.get(datakey) : null;

           // If datavalue is Complex table, get all Keys and Loop and add to change Properties Map.
           if (datavalue instanceof LuaTable){
             Enumeration<Object> enumKeys = ((LuaTable)datavalue).map.keys();
             while(enumKeys.hasMoreElements()) {
               String key = ((String)enumKeys.nextElement()).intern();
               addResetProperty(widgetType, key);
             }
           } else {
             // If null/simple value, reset to template defined values
             addResetProperty(widgetType, LuaWidget.ATTR_WIDGET_VISIBLE);
             // Box, Flex and Line can't have default property, skip default property 
             if (widgetType != LuaWidget.n.BOX && widgetType != LuaWidget.n.FLEX && widgetType != LuaWidget.n.LINE) {
               addResetProperty(widgetType, ((LuaWidget)childwidget).getWidgetDefaultProperty());
             }
           }
         }
        }
      } else {
        // No changed widgets yet: collect them from the templates and retry
        this.releaseTemplates();

        if(!changedWidgetIds.isEmpty()) {
          this.applyRowData(templateBox, rowData);
        }
      }
    }
  }

  private void addResetProperty(LuaWidget.n widgetType, String property) {
    // The controller property is never reset
    if(property.equals("controller")) return;

    // Without a reset map, nothing is recorded.
    if(this.resetPropertyMap == null) {
      return;
    }
    HashSet<String> resetPropList = this.resetPropertyMap.get(widgetType);
    if(resetPropList == null) {
      resetPropList = new HashSet<String>();
    }
    // Visibility is recorded under the isVisible attribute name.
    if(property.equals(LuaWidget.ATTR_WIDGET_VISIBLE)){
      resetPropList.add(LuaWidget.ATTR_WIDGET_ISVISIBLE);
    }else {
    resetPropList.add(property);
    }

    // Reset properties are keyed by widget type, so all widgets of one type share one set.
    this.resetPropertyMap.put(widgetType, resetPropList);
  }

  /**
   * Checks whether the data is given in sections: the first row table that is
   * not empty holds list entries.
   */
  private boolean isSectionedData(Vector rowdata, int index) {
    // Empty row tables are skipped. The first table with list entries means sectioned data, and
    // the first with map entries means flat data. All empty tables give false. The index must be
    // within rowdata.
    LuaTable row = (LuaTable) rowdata.elementAt(index);
    if (row.list.size() > 0) {
      return true;
    }
    if (row.map.size() > 0) {
      return false;
    }
    index++;
    if (index < rowdata.size()) {
      if (isSectionedData(rowdata, index)) {
        return true;
      }
    }
    return false;
  }

  private void removeDockingListener() {
    this.recyclerView.clearDockedHeader();
    this.recyclerView.setDockingListener((SegmentRecyclerView.DockingListener) null);
    // Clearing the field makes the next ensureSectionAdapter create a new listener.
    this.headerListener = null;
  }

  private void refreshAdapter() {
    ensureSectionAdapter();
    this.recyclerView.registerScrollListener();
  }

  /**
   * Marks all image widgets inside the container and its child containers as attached.
   */
  private void markChildImagesAttached(LuaWidget widget) {
    // Image widgets at any depth are flagged, including inside nested containers. A widget that is
    // not a container is left unchanged.
    if (widget instanceof com.solvavo.api.ui.l0) {
      ArrayList<LuaWidget> childWidgets = ((com.solvavo.api.ui.l0) widget).R;
      int noOfChilds = childWidgets.size();
      for (int i = 0; i < noOfChilds; i++) {
        LuaWidget childWidget = childWidgets.get(i);
        if (childWidget instanceof com.solvavo.api.ui.q0) {
          childWidget.setTable("isImageAttached", true);
        }
        if (childWidget instanceof com.solvavo.api.ui.l0) {
          markChildImagesAttached(childWidget);
        }
      }
    }
  }

  @SuppressWarnings({ "rawtypes", "unchecked" })
  private void ensureSectionAdapter() {

    // The listener is created once and reused. A later call only registers it again.
    if (this.headerListener == null) {
      this.headerListener = new SegmentRecyclerView.DockingListener() {

        @Override
        public View getDockedHeaderView(int i) {
          View dockHeaderView = null;

          // Positions outside the data rows produce no docked header, and the method returns null.
          if (i >=0 && i <= RecyclerSegUI.this.selectionState.getDataRowCount() - 1) {

            // Get Current Section Header Node from SegmentModel
            int sectionHeaderOpPos = RecyclerSegUI.this.selectionState.getSectionStartPosition(i);
            // Adapter positions include the header rows, so the section start is shifted by their
            // count. For example, start 4 with 2 header nodes is adapter position 6.
            int translatedSectionPos = sectionHeaderOpPos+(RecyclerSegUI.this.headerNodes !=null ? RecyclerSegUI.this.headerNodes.size() : 0);
            RowNode secHeadNode = RecyclerSegUI.this.selectionState.getNodeForPosition(translatedSectionPos);

            // Create the view only for a section header node
            if (secHeadNode.isHeader) {
              if(secHeadNode.template == null) {
                dockHeaderView = RecyclerSegUI.this.a(secHeadNode);
              } else {

                // Each call clones the header template, so the docked view is a new widget tree
                // every time.
                com.solvavo.api.ui.l0 headerCloneBox = (com.solvavo.api.ui.l0)secHeadNode.template.f(RecyclerSegUI.this);
                headerCloneBox.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG,secHeadNode.accessibilityConfig);
                RecyclerSegUI.this.markChildImagesAttached(headerCloneBox);
                RecyclerSegUI.this.a(null, ((LuaTable)secHeadNode.data).map, headerCloneBox);

                dockHeaderView = headerCloneBox.getWidget();
                if (dockHeaderView instanceof FlexLayout) {
                  ((FlexLayout) dockHeaderView).setTemplate(true);
                  // The height override is applied only outside editing mode.
                  if (!RecyclerSegUI.this.selectionState.editing) {
                    ((FlexLayout) dockHeaderView).setHeightOverride(((RecyclerView) RecyclerSegUI.this.recyclerView).getMeasuredHeight());
                  }
                }

                com.solvavo.api.ui.Skin templateSkin = RecyclerSegUI.this.getRowSkin((LuaTable)secHeadNode.data);
                // The background is chosen in this order: the row's skin, then the section header
                // skin, then a blue-to-white gradient.
                if (templateSkin == null) {
                  if(RecyclerSegUI.this.selectionState.sectionHeaderSkin != null) {
                    Drawable dr = RecyclerSegUI.this.selectionState.sectionHeaderSkin.a(true);
                    // A section header skin drawable that is not a GradientShapeDrawable leaves
                    // the background null.
                    GradientShapeDrawable gradShpDr = (dr instanceof GradientShapeDrawable) ? (GradientShapeDrawable)dr : null;

                    dockHeaderView.setBackgroundDrawable(gradShpDr);
                  } else {
                    int[] colors = {Color.BLUE, Color.WHITE};
                    float[] positions = {0, 1};
                    dockHeaderView.setBackgroundDrawable(new GradientShapeDrawable(180, colors, positions));
                  }
                }else {
                  dockHeaderView.setBackgroundDrawable(templateSkin.c());
                }
              }

            }

            if (dockHeaderView != null) {
              // The tag is the adapter position, offset by the header rows in the same way as the
              // section lookup.
              dockHeaderView.setTag(Integer.valueOf(RecyclerSegUI.this.headerNodes != null ? (i + RecyclerSegUI.this.headerNodes.size()) : i));
            }

          }

          return dockHeaderView;
        }

        @Override
        public int getSectionStartPosition(int i) {
          return RecyclerSegUI.this.selectionState.getSectionStartPosition(i);
        }
      };

    }

    this.recyclerView.setDockingListener(this.headerListener);

  }
}
