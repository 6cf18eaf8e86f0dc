/*
 * Drives segment widgets for automation scripts by resolving a widget path from the first argument
 * and forwarding to JasmineAutomation. getItem, click and scrollToRow also parse a row table out
 * of that path, while scrollToTop, scrollToBottom, pull and push use the whole path. Every call
 * then waits up to the automation timeout, and every call except getItem records a user
 * interaction. Only getItem returns a value.
 */
package app.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * 
 * Library to automate Kony Segmentedui
 * 
 */

public class SegmentedUiAutomationLibrary extends JSLibrary
{
	@Override
	public String getNameSpace()
	{
		return "kony.automation";
	}
	
	@Override
	public Object[] execute(String api,Object[] params)
	{
		Object[] retValue = null;
		// widgetPath is null when the first argument is not a table. Each recognised branch then
		// fails its own argument check and throws LuaError 202, so widgetPath is never used as
		// null.
		String[] widgetPath = (params.length > 0 && params[0] instanceof LuaTable) ? AutomationUtil.getWidgetNames(params[0]) : null;
		String api_name = api.intern();
		boolean isUpdateLastInteractionTimeRequired = true;
		if(api_name == "getItem") 
		{
			// getItem only reads a row, so it alone skips the KonyMain.updateLastInteractionTime() call at the end.
			isUpdateLastInteractionTimeRequired = false;
			// Exactly one non-nil table argument is accepted; anything else is logged and raised
			// as LuaError 202.
			if(params.length==1 && params[0]!=LuaNil.nil && (params[0] instanceof LuaTable)) 
			{
				// Rows are addressed only when findBracketIndex returns the last path position,
				// for example 2 for a three-name path. Otherwise nothing happens and null is
				// returned.
				int segmentWidgetIndex = AutomationUtil.findBracketIndex(widgetPath);
				if(segmentWidgetIndex == (widgetPath.length-1)) 
				{
					// Chunk 0 is turned back into widget names, and chunk 1 must be a LuaTable to
					// be passed as the row to getRowView; otherwise retValue stays null.
					Object[] parsedChunks = AutomationUtil.parseSegmentPath(widgetPath, segmentWidgetIndex);
					Object[] segmentPath = AutomationUtil.getWidgetNames(parsedChunks[0]);
					if(parsedChunks[1] instanceof LuaTable) 
					{
						retValue = JasmineAutomation.getRowView(segmentPath, (LuaTable)parsedChunks[1]);					
					}
				}
			}
			else
			{
					KonyApplication.getLogger().log(1, "AutomationThread", "EXIT segmentedui.getItem  Invalid number of arguments passed");
					throw new LuaError(202,"Jasmine Exception","Invalid number of arguments passed");
			}
			
		}
		else if(api_name == "click") 
		{
			if(params.length==1 && params[0]!=LuaNil.nil && (params[0] instanceof LuaTable)) 
			{
				// Same path checks as getItem; clickRow's outcome is not returned, so retValue
				// stays null.
				int segmentWidgetIndex = AutomationUtil.findBracketIndex(widgetPath);
				if(segmentWidgetIndex == (widgetPath.length-1)) 
				{
					Object[] parsedChunks = AutomationUtil.parseSegmentPath(widgetPath, segmentWidgetIndex);
					Object[] segmentPath = AutomationUtil.getWidgetNames(parsedChunks[0]);
					if(parsedChunks[1] instanceof LuaTable) 
					{
						JasmineAutomation.clickRow(segmentPath, (LuaTable)parsedChunks[1]);					
					}
				}
			}
			else
			{
					KonyApplication.getLogger().log(1, "AutomationThread", " EXIT segmentedui.click Invalid number of arguments passed");
					throw new LuaError(202,"Jasmine Exception","Invalid number of arguments passed");
			}
		}
		else if(api_name == "scrollToRow") 
		{
			if(params.length==1 && params[0]!=LuaNil.nil && (params[0] instanceof LuaTable)) 
			{
				// Same checks as getItem; a path whose bracket index is not the last position is
				// ignored.
				int segmentWidgetIndex = AutomationUtil.findBracketIndex(widgetPath);
				if(segmentWidgetIndex == (widgetPath.length-1)) 
				{
					Object[] parsedChunks = AutomationUtil.parseSegmentPath(widgetPath, segmentWidgetIndex);
					Object[] segmentPath = AutomationUtil.getWidgetNames(parsedChunks[0]);
					if(parsedChunks[1] instanceof LuaTable) 
					{
						JasmineAutomation.scrollToRow(segmentPath, (LuaTable)parsedChunks[1]);					
					}
				}
			}
			else
			{
				KonyApplication.getLogger().log(1, "AutomationThread", "EXIT segmentedui.scrollToRow Invalid number of arguments passed");
					throw new LuaError(202,"Jasmine Exception","Invalid number of arguments passed");
			}	
		}
		else if(api_name == "scrollToTop") 
		{
			if(params.length==1 && params[0]!=LuaNil.nil && (params[0] instanceof LuaTable)) 
			{
				// scrollToTop maps to scrollToFirstRow, and scrollToBottom below to
				// scrollToLastRow, with no row parsing.
				JasmineAutomation.scrollToFirstRow(widgetPath);
			}
			else
			{
				KonyApplication.getLogger().log(1, "AutomationThread", "EXIT segmentedui.scrollToTop Invalid number of arguments passed");
					throw new LuaError(202,"Jasmine Exception","Invalid number of arguments passed");
			}	
		}
		else if(api_name == "scrollToBottom") 
		{
			if(params.length==1 && params[0]!=LuaNil.nil && (params[0] instanceof LuaTable)) 
			{
				JasmineAutomation.scrollToLastRow(widgetPath);
			}
			else
			{
				KonyApplication.getLogger().log(1, "AutomationThread", "EXIT segmentedui.scrollToEnd Invalid number of arguments passed");
					throw new LuaError(202,"Jasmine Exception","Invalid number of arguments passed");
			}	
		}
		else if(api_name == "pull") 
		{
			if(params.length==1 && params[0]!=LuaNil.nil && (params[0] instanceof LuaTable)) 
			{
				// pull calls JasmineAutomation.scrollToTop and push calls scrollToBottom, which
				// differ from the scrollToTop and scrollToBottom api names handled above.
				JasmineAutomation.scrollToTop(widgetPath);
			}
			else
			{
				KonyApplication.getLogger().log(1, "AutomationThread", "EXIT segmentedui.pull Invalid number of arguments passed");
				throw new LuaError(202,"Jasmine Exception","Invalid number of arguments passed");
			}	
		}
		else if(api_name == "push") 
		{
			if(params.length==1 && params[0]!=LuaNil.nil && (params[0] instanceof LuaTable)) 
			{
				JasmineAutomation.scrollToBottom(widgetPath);
			}
			else
			{
				KonyApplication.getLogger().log(1, "AutomationThread", "EXIT segmentedui.push Invalid number of arguments passed");
					throw new LuaError(202,"Jasmine Exception","Invalid number of arguments passed");
			}	
		}
		// Waits up to AutomationUtil.getTimeout() after every branch, including unrecognised api
		// names, before returning.
		AutomationUtil.waitForWidgetsTimeout(AutomationUtil.getTimeout());
		if(isUpdateLastInteractionTimeRequired)
			KonyMain.updateLastInteractionTime();
		// retValue is non-null only for a getItem whose path and row table passed every check.
		return retValue;
	}

}
