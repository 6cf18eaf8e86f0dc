/*
 * Exposes locale and resource-bundle operations to scripts under the "kony.i18n" namespace. Each
 * execute call first fetches the I18nResolver for the stored context, then picks the operation by
 * api_name and mostly passes the raw params array straight to the resolver. Results come back as a
 * one-element Object array, or null when an operation yields nothing. The two private helpers turn
 * Java Locale objects into script tables keyed by language, country and name.
 */
package app.ui;

import android.content.Context;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Locale;

public class LocaleLibrary extends JSLibrary {
	private Context context;
	
	/**
	 * Assigned at the start of every execute call. The private helpers read it, so they only work
	 * when reached through execute.
	 */
	private I18nResolver localeManager = null;
	/**
	 * Static, so the cached table is shared by all instances. Nothing here resets it, so it keeps
	 * the locales returned on the first getSupportedLocales call.
	 */
	private static LuaTable supportedLocales;
	
	public LocaleLibrary(Context context) {
		this.context = context;
	}
	
	public String getNameSpace() {
		return "kony.i18n";
	}
	
	private LuaTable buildDeviceLocaleTable() {
		Locale devLocale = localeManager.getDeviceLocale();
		// For example, an English-US device locale gives language "en", country "US", and the name
		// from Locale.getDisplayName().
		LuaTable deviceLocaleTable = new LuaTable(0, 3);
		deviceLocaleTable.setTable("language", devLocale.getLanguage());
		deviceLocaleTable.setTable("country", devLocale.getCountry());
		deviceLocaleTable.setTable("name", devLocale.getDisplayName());
		return deviceLocaleTable;
	}
	
	// The supported locales table is built once and cached for all instances
	private LuaTable buildSupportedLocalesTable() {
		if(LocaleLibrary.supportedLocales != null) {
			return LocaleLibrary.supportedLocales;
		}
		
		ArrayList<Locale> supportedLocales = localeManager.getSupportedLocales();
		
		// The table is filled through add, so each locale becomes the next array entry, in the
		// order the resolver returned them.
		LocaleLibrary.supportedLocales = new LuaTable(1,0);
		for (Locale locale : supportedLocales) {
			LuaTable deviceLocaleTable = new LuaTable(0, 3);
			deviceLocaleTable.setTable("language", locale.getLanguage());
			deviceLocaleTable.setTable("country", locale.getCountry());
			deviceLocaleTable.setTable("name", locale.getDisplayName());
			LocaleLibrary.supportedLocales.add(deviceLocaleTable);
		}
		return LocaleLibrary.supportedLocales;
	}	
	
	public Object[] execute(String api_name, Object[] params) {
		Object retval = null;
		localeManager = I18nResolver.getInstance(context);

		// Interning does not change which branch matches here, because every comparison below uses
		// equals.
		final String api_selected = api_name.intern();

		if(api_selected.equals("getLocalizedString")) {
			retval = localeManager.getLocalizedString(params);
			KonyApplication.getLogger().log(1, "I18nLib",
					" EXIT kony.i18n.getLocalizedString");
			
		} else if(api_selected.equals("getCurrentLocale")) {
			retval = localeManager.getCurrentLocale();
			KonyApplication.getLogger().log(1, "I18nLib",
			" EXIT kony.i18n.getCurrentLocale");
			
		} else if(api_selected.equals("getCurrentDeviceLocale")) {
			LuaTable deviceLocaleTable = buildDeviceLocaleTable();
			KonyApplication.getLogger().log(1, "I18nLib",
			" EXIT kony.i18n.getCurrentDeviceLocale");
			return new Object[] { deviceLocaleTable };
			
		} else if(api_selected.equals("getSupportedLocales")) {
			LuaTable supportedLocales = buildSupportedLocalesTable();
			KonyApplication.getLogger().log(1, "I18nLib",
			" EXIT kony.i18n.getSupportedLocales");
			return new Object[] { supportedLocales };
			
		} else if(api_selected.equals("isLocaleSupportedByDevice")) {
			boolean result = localeManager.isLocaleSupportedByDevice(params);
			KonyApplication.getLogger().log(1, "I18nLib",
					" EXIT kony.i18n.isLocaleSupportedByDevice");
			return new Object[] { new Boolean(result) };
			
		} else if(api_selected.equals("setCurrentLocale")) {
			int result = localeManager.setCurrentLocale(params); 
			KonyApplication.getLogger().log(1, "I18nLib",
					" EXIT kony.i18n.setCurrentLocale");
			// The resolver's int status is returned as a Double; for example, 1 becomes 1.0.
			return new Object[] { new Double(result) };
			
		} else if(api_selected.equals("setCurrentLocaleAsync")) {
			localeManager.setCurrentLocaleAsync(params);
			KonyApplication.getLogger().log(1, "I18nLib",
					" EXIT kony.i18n.setCurrentLocaleAsync");
			// The setter and bundle-management branches return null directly, so scripts get no
			// value from them.
			return null;
		
		} else if(api_selected.equals("setDefaultLocale")) {
			localeManager.setDefaultLocale(params);
			KonyApplication.getLogger().log(1, "I18nLib",
					" EXIT kony.i18n.setDefaultLocale");
			return null;
		
		} else if(api_selected.equals("setDefaultLocaleAsync")) {
			localeManager.setDefaultLocaleAsync(params);
			KonyApplication.getLogger().log(1, "I18nLib",
					" EXIT kony.i18n.setDefaultLocaleAsync");
			return null;
		
		} else if(api_selected.equals("setResourceBundle")) {
			localeManager.setResourceBundle(params);
			KonyApplication.getLogger().log(1, "I18nLib",
					" EXIT kony.i18n.setResourceBundle");
			return null;
		
		} else if(api_selected.equals("updateResourceBundle")) {
			localeManager.updateResourceBundle(params);
			KonyApplication.getLogger().log(1, "I18nLib",
					" EXIT kony.i18n.updateResourceBundle");
			return null;
		
		} else if(api_selected.equals("deleteResourceBundle")) {
			localeManager.deleteResourceBundle(params);
			KonyApplication.getLogger().log(1, "I18nLib",
					" EXIT kony.i18n.deleteResourceBundle");
			return null;
		
		} else if (api_selected.equals("isResourceBundlePresent")) {
			boolean val = localeManager.isResourceBundlePresent(params);
			KonyApplication.getLogger().log(1, "I18nLib",
					" EXIT kony.i18n.isResourceBundlePresent");
			return new Object[] { new Boolean(val) };
		
		} else if (api_selected.equals("setLocaleLayoutConfig")) {
			localeManager.setLocaleLayoutConfig(params);
			KonyApplication.getLogger().log(1, "I18nLib",
					" EXIT kony.i18n.setLocaleLayoutConfig");
			return null;
		}
		
		else {
			// An unknown api_name raises a script error instead of returning null.
			throw new LuaError("I18N : No such smethod error",
					308);
		}
		// Only the getLocalizedString and getCurrentLocale branches reach this line. A null result
		// from either is returned as null rather than wrapped.
		return retval == null ? null : new Object[] { retval };
	}

}
