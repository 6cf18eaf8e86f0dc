/*
 * Publishes, lists, enables, disables and removes Android launcher shortcuts from script-side
 * tables. addQuickActions passes its first argument to buildShortcuts, which turns each entry into
 * a ShortcutInfo whose intent opens the main activity, and then replaces the app's dynamic
 * shortcuts with the result. Every public method first checks for API level 25 (N_MR1), and most
 * also check for an application context, before asking the system ShortcutManager for anything.
 * Each method takes its arguments as an Object[] whose first element is normally a LuaTable, and
 * bad arguments are reported by throwing LuaError.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.text.TextUtils;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class AppShortcuts {
	/**
	 * Builds one ShortcutInfo per table entry in the array part of shortcutInfo. It throws
	 * LuaError on a missing or empty id or title, on too few keys, or on an icon of the wrong
	 * type. The returned list is empty below API 25, because the builder step is skipped there.
	 */
	private ArrayList<ShortcutInfo> buildShortcuts(LuaTable shortcutInfo){
		ArrayList<ShortcutInfo> shortcutInfolist = new ArrayList<ShortcutInfo>();
		final Context context = KonyApplication.getAppContext();
		Vector shortcutProp= shortcutInfo.list;
		Object typeValidator = null;
		//mandatory properties
		ArrayList<String> mandatoryProperties = new ArrayList<String>(Arrays.asList("title", "subtitle", "id"));
		for (int i = 0; i < shortcutInfo.size(); i++){
			LuaTable shortcutProperties =null;
			ShortcutInfo.Builder builder = null;
			typeValidator = shortcutProp.get(i);
			// Entries that are not tables are skipped silently rather than rejected, so the result
			// can be shorter than the input.
			if(typeValidator!=null && typeValidator instanceof LuaTable){
				shortcutProperties = (LuaTable) typeValidator;
			}else{
				continue;
			}
			String shortcutTitle = null;
			String shortcutSubTitle = null;
			String id = null;
			String Action = null;
			String disableMessage = null;
			Double rank = 0.0;
			Hashtable bundleParams = null;
			Object[] keys = shortcutProperties.getKeys();
			// Only the number of keys is compared with the three mandatory names. A table with
			// three unrelated keys passes here and is rejected later by the id or title check.
			if(keys==null || keys.length < mandatoryProperties.size()){
				throw new LuaError(101, "Error", "Missing mandatory properties ");
			}
			// Each shortcut gets its own intent that targets the main activity by class name, so
			// tapping it starts that activity with the extras added below.
			Intent intent = new Intent();
			String mainActivityClassName = KonyMain.getMainActivityName();
			intent.setClassName(context, mainActivityClassName);
			//Icon
			Icon icon = null;
			typeValidator = shortcutProperties.getTable("icon");
			// The icon is optional. An ImageWrapper supplies a bitmap. Any other value must
			// convert through CommonUtil type code 2 and is then used as a drawable resource name.
			if(typeValidator != null && typeValidator != LuaNil.nil){
				if(typeValidator instanceof ImageWrapper)
					icon = Icon.createWithBitmap(((ImageWrapper)typeValidator).getBitmap());
				else{
					if(CommonUtil.convertType(typeValidator, 2) != null){
						KonyMain konyMain = KonyMain.getActContext();
						// When no activity instance is available, the name cannot be resolved, and
						// the shortcut is built without an icon and without an error.
						if(konyMain!=null){
							int resdId = konyMain.getDrawableId((String)typeValidator);
							if(resdId>0){
								icon = Icon.createWithResource(context, resdId);
							}else{
								// An unknown drawable name only logs. The shortcut is still
								// created, just without an icon.
								KonyApplication.getLogger().log(0, "AppShortcuts"," QUICKACTIONINTEM ICON PARM IS INVALID RESOURCE IDENTIFIER");

							}
						}

					}
					else{
						throw new LuaError(101, "Error", "Invalid type of property : icon");
					}
				}
			}
			//Title
			shortcutTitle = (String) CommonUtil.convertToType(shortcutProperties.getTable("title"), 2, "");
			//Sub title
			shortcutSubTitle = (String) CommonUtil.convertToType(shortcutProperties.getTable("subtitle"), 2, "");
			//id
			id = (String)CommonUtil.convertToType(shortcutProperties.getTable("id"), 2, "");
			// Missing values convert to the "" default, so an absent id or title fails here. The
			// id is checked before the title.
			if(TextUtils.isEmpty(id)){
				throw new LuaError(101, "Error", "Invalid type of property : id");
			}
			if(TextUtils.isEmpty(shortcutTitle)){
				throw new LuaError(101, "Error", "Invalid type of property : title");
			}
			// A missing subtitle does not fail the shortcut. The title is reused as the long
			// label.
			if(TextUtils.isEmpty(shortcutSubTitle)){
				shortcutSubTitle = shortcutTitle;
				KonyApplication.getLogger().log(0, "AppShortcuts", "Invalid type of property : subtitle");
			}
			disableMessage = (String) CommonUtil.convertToType(shortcutProperties.getTable("disableMessage"), 2, "");
			// When rank is absent it defaults to -1. The negative value later leaves the system's
			// default order in place.
			rank =  (Double) CommonUtil.convertToType(shortcutProperties.getTable("rank"), 1 , Double.valueOf(-1));
			// Builds a unique action per shortcut. For example, package "com.example.app" and id
			// "compose" give "com.example.app.appshortcut.compose". The id is also put in the
			// extras so the activity can tell which shortcut fired.
			Action = context.getPackageName()+".appshortcut."+id;
			intent.setAction(Action);
			intent.putExtra("id",id);
			typeValidator = shortcutProperties.getTable("info");
			// Every entry of the optional info table's hash part becomes a string intent extra.
			// Each value is cast to String, so non-string values make the cast throw.
			if(typeValidator!=null && typeValidator !=LuaNil.nil && typeValidator instanceof LuaTable){
				bundleParams = ((LuaTable)shortcutProperties.getTable("info")).map;
				Set<String> bundlekeys= bundleParams.keySet();
				for(String k : bundlekeys){
					intent.putExtra(k, (String)bundleParams.get(k));
				}
			}
			// ShortcutInfo.Builder exists only from API 25, so on older devices the entry is
			// parsed and validated but never added.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1){
				builder = new ShortcutInfo.Builder(context, id);
				
				builder.setShortLabel(shortcutTitle);
				builder.setLongLabel(shortcutSubTitle);
				if(icon!=null){
					builder.setIcon( icon);
				}
				builder.setIntent(intent);
				if(!TextUtils.isEmpty(disableMessage)){
					builder.setDisabledMessage(disableMessage);
				}
				// Only non-negative ranks are applied, truncated to an int. For example, 2.7
				// becomes rank 2.
				if(rank!=null && rank >=0){
					builder.setRank(rank.intValue());
				}
				shortcutInfolist.add(builder.build());
			}
		}
		return shortcutInfolist;
	}
	/**
	 * Returns false below API 25, or when no context is available, or when nothing was built.
	 * Otherwise it returns what the system reports for addDynamicShortcuts. It throws when no
	 * argument is given or when the first argument is not a table.
	 */
	public Boolean addQuickActions(Object[] setQuickActionItem){
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1){
			KonyApplication.getLogger().log(0, "AppShortcuts", "api is not supported for this Version");
			return false;
		}
		Boolean result = false;
		if(setQuickActionItem!= null && setQuickActionItem.length >0){
			Context context = KonyApplication.getAppContext();
			if(context!=null){
				Object oshortcutInfo = setQuickActionItem[0];
				LuaTable shortcutInfo = null;
				if(oshortcutInfo!=null && oshortcutInfo instanceof LuaTable){
					shortcutInfo = (LuaTable) setQuickActionItem[0];
				}else{
					throw new LuaError(100, "Error", "Invalid argument");
				}
				ShortcutManager shortcutManager = (ShortcutManager)context.getSystemService(Context.SHORTCUT_SERVICE);
				ArrayList<ShortcutInfo> appshortcuts  = buildShortcuts(shortcutInfo);
				// Existing dynamic shortcuts are cleared only when the new set is non-empty. An
				// input with no usable entries leaves the current shortcuts untouched.
				if(appshortcuts.size()>0){
					shortcutManager.removeAllDynamicShortcuts();
					result = shortcutManager.addDynamicShortcuts(appshortcuts);
				}

			}else{
				KonyApplication.getLogger().log(0, "AppShortcuts", "App context is not available");
			}
		}else{
			throw new LuaError(100, "Error", "invalid arguments required Luatable ");
		}
		return result;
	}
	/**
	 * Returns the ids of the app's current dynamic shortcuts, possibly an empty list. It returns
	 * null when the API level or the context is unavailable.
	 */
	public ArrayList<String> getDynamicShortcutIds(){
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1){
			KonyApplication.getLogger().log(0, "AppShortcuts", "api is not supported");
			return null;
		}
		Context context = KonyApplication.getAppContext();
		if(context==null){
			KonyApplication.getLogger().log(0, "AppShortcuts", "applciation context is not available");
			return null;
		}
		ShortcutManager shortcutManager = (ShortcutManager)context.getSystemService(Context.SHORTCUT_SERVICE);
		List<ShortcutInfo> allDynamic =  shortcutManager.getDynamicShortcuts();
		ArrayList<String> shorcutId = new ArrayList<>();
		for (ShortcutInfo appshortcut : allDynamic){
			shorcutId.add(appshortcut.getId());
		}
		return shorcutId;
	}
	/**
	 * Same as getDynamicShortcutIds, but for shortcuts declared statically in the manifest.
	 */
	public ArrayList<String> getManifestShortcutIds(){
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1){
			KonyApplication.getLogger().log(0, "AppShortcuts", "api is not supported");
			return null;
		}
		Context context = KonyApplication.getAppContext();
		if(context==null){
			KonyApplication.getLogger().log(0, "AppShortcuts", "applciation context is not available");
			return null;
		}
		ShortcutManager shortcutManager = (ShortcutManager)context.getSystemService(Context.SHORTCUT_SERVICE);
		List<ShortcutInfo> allDynamic =  shortcutManager.getManifestShortcuts();
		ArrayList<String> shorcutId = new ArrayList<>();
		for (ShortcutInfo appshortcut : allDynamic){
			shorcutId.add(appshortcut.getId());
		}
		return shorcutId;
	}


	/**
	 * Enables the shortcuts whose ids are in the array part of the first argument's table. A first
	 * argument that is not a table does nothing. A null or empty argument array throws.
	 */
	public void enableQuickActions(Object[] quickActionItems){
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1){
			KonyApplication.getLogger().log(0, "AppShortcuts", "api is not supported");
			return;
		}
		Context context = KonyApplication.getAppContext();
		if(context==null){
			KonyApplication.getLogger().log(0, "AppShortcuts", "applciation context is not available");
			return;
		}
		if(quickActionItems!=null && quickActionItems.length> 0  && quickActionItems[0]!=null ){
			Object quicknotificationId = quickActionItems[0];
			if(quicknotificationId instanceof LuaTable){
				Vector<String> quicknotificationIds = (Vector) ((LuaTable) quicknotificationId).list; 
				ShortcutManager shortcutManager = (ShortcutManager)context.getSystemService(Context.SHORTCUT_SERVICE);
				shortcutManager.enableShortcuts(quicknotificationIds);
			}
		}else{
			throw new LuaError(101, "Error", " invalid arguments");
		}
	}
	/**
	 * Disables shortcuts named by the keys of the first argument's table, not by its array part.
	 * Each key's value may hold that shortcut's disabled message.
	 */
	public void disableQuickActions(Object[] quickActionItems) {
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1){
			KonyApplication.getLogger().log(0, "AppShortcuts", "api is not supported");
			return;
		}
		Context context = KonyApplication.getAppContext();
		if(context==null){
			KonyApplication.getLogger().log(0, "AppShortcuts", "applciation context is not available");
			return;
		}
		if(quickActionItems!=null && quickActionItems.length> 0  && quickActionItems[0]!=null ){
			Object quicActionList = quickActionItems[0];
			int length = quickActionItems.length;
			if(quicActionList instanceof LuaTable){
				LuaTable disableItemList = (LuaTable) quicActionList;
				ShortcutManager shortcutManager = (ShortcutManager)context.getSystemService(Context.SHORTCUT_SERVICE);
				Object id[] = disableItemList.getKeys();
				// Every key must be a String. A non-string key makes Arrays.copyOf throw
				// ArrayStoreException before any shortcut is disabled.
				ArrayList<String> idKeys = new ArrayList<>(Arrays.asList(Arrays.copyOf(id, id.length, String[].class)));
				// When a second argument is given, it supplies one message for all listed
				// shortcuts and overrides the per-key values. If it does not convert, a fixed
				// default message is used.
				if(length > 1){
					String disableMessage = (String) CommonUtil.convertToType(quickActionItems[1], 2, "this shortcut is disabled fory you");
					shortcutManager.disableShortcuts(idKeys, disableMessage);
				}else{
					for (String idName : idKeys){
						// With no shared message, each key is disabled on its own: with its value
						// as the message when that value is non-empty, otherwise with the system's
						// default.
						String disableMessage = (String) CommonUtil.convertToType(disableItemList.getTable(idName), 2, "");
						if(!TextUtils.isEmpty(disableMessage))
							shortcutManager.disableShortcuts(Collections.singletonList(idName.toString()), disableMessage);
						else
							shortcutManager.disableShortcuts(Collections.singletonList(idName.toString()));

					}
				}
			}

		}else{
			throw new LuaError(101, "Error", " invalid arguments");
		}
	}

	/**
	 * With a table argument, removes only the dynamic shortcuts listed in its array part. With no
	 * arguments, removes all dynamic shortcuts. A non-table first argument removes nothing.
	 */
	public void removeQuickActions(Object[] setQuickactionItem ){
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1){
			KonyApplication.getLogger().log(0, "AppShortcuts", "api is not supported");
			return;
		}
		Context context = KonyApplication.getAppContext();
		ShortcutManager shortcutManager = (ShortcutManager)context.getSystemService(Context.SHORTCUT_SERVICE);
		if(setQuickactionItem!=null && setQuickactionItem.length > 0){
			Object quicknotificationId = setQuickactionItem[0];
			if(quicknotificationId instanceof LuaTable){
				Vector<String> quicknotificationIds = (Vector) ((LuaTable) quicknotificationId).list; 
				shortcutManager.removeDynamicShortcuts(quicknotificationIds);
			}
		}else{
			shortcutManager.removeAllDynamicShortcuts();
		}

	}
	/**
	 * Returns the ids of shortcuts the user has pinned, or null when the API level or the context
	 * is unavailable.
	 */
	public ArrayList<String> getPinnedShortcutIds(){
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1){
			KonyApplication.getLogger().log(0, "AppShortcuts", "api is not supported");
			return null;
		}
		Context context = KonyApplication.getAppContext();
		if(context==null){
			KonyApplication.getLogger().log(0, "AppShortcuts", "applciation context is not available");
			return null;
		}
		ShortcutManager shortcutManager = (ShortcutManager)context.getSystemService(Context.SHORTCUT_SERVICE);
		List<ShortcutInfo> allDynamic =  shortcutManager.getPinnedShortcuts();
		ArrayList<String> shorcutId = new ArrayList<>();
		for (ShortcutInfo appshortcut : allDynamic){
			shorcutId.add(appshortcut.getId());
		}
		return shorcutId;
	}
}
