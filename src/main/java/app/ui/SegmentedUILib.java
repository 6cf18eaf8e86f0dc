package app.ui;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;

public class SegmentedUILib extends JSLibrary
{
   /**
    * Static, so it is set by the first constructor call and shared by all later instances.
    */
   private static Library library;
   public SegmentedUILib()
   {
      if (library != null) return;
      library = WindowLibrary.segmentLibrary();
   }
   @Override
   public String getNameSpace()
   {
      return "kony.ui.SegmentedUI2";
   }
   @Override
   public Object[] execute(String api, Object[] params)
   {
      Object[] retValue = null;
      String api_name = api.intern();
      // Every call is forwarded under the same interned name, with no checks here.
      retValue = library.execute(api_name, params);
      return retValue;
   }
}
