/*
 * Backs the kony.ui.SegmentedUI2 script class. Construction builds the segment through
 * SegmentUIFactory from a properties table plus optional layout and platform tables. Every other
 * api call is forwarded unchanged to one Library shared by all instances.
 */
package app.ui;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

public class SegmentedUILib extends JSLibrary
{
   /**
    * The first constructor fills this from WindowLibrary, so execute depends on at least one
    * instance having been created.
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
   /** new kony.ui.SegmentedUI2(basic, layout, platform): the segment of its viewType (SegmentUIFactory). */
   @Override
   public Object createInstance(Object[] args, long jsObject)
   {
      if (args == null || args.length == 0 || !(args[0] instanceof LuaTable)) {
         throw new LuaError(11001, "Error", "Invalid type of arguments to kony.ui.SegmentedUI2: a table of properties is expected");
      }
      // A second or third argument that is not a table becomes null.
      return SegmentUIFactory.createWithLayout((LuaTable) args[0], args.length > 1 && args[1] instanceof LuaTable ? (LuaTable) args[1] : null,
            args.length > 2 && args[2] instanceof LuaTable ? (LuaTable) args[2] : null, jsObject);
   }
   @Override
   public Object[] execute(String api, Object[] params)
   {
      Object[] retValue = null;
      String api_name = api.intern();
      retValue = library.execute(api_name, params);
      return retValue;
   }
}
