/*
 * Checks the arguments of script calls in the wearable namespace and passes them on to native
 * singletons. execute takes an API name and a raw argument array, matches the name against the
 * static name fields by reference, and calls one handler. Each handler checks the argument count
 * and rejects a nil or wrongly typed required value with a LuaError, leaving optional values null.
 * Valid calls go to WearableBridge for data items, messages, nodes, capabilities and store
 * listings, to the listener service class for background listeners, and to
 * WearableForegroundListener for foreground listeners. Only getConnectedNodes returns a value to
 * the script.
 */
package app.ui;

import com.solvavo.api.wearable.KonyWearableListenerService;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;

/**
 * Errors use two codes: 100 when the argument array is null or too short, and 101 when an argument
 * is nil where one is required or has the wrong type.
 */
public class WearableLibrary extends JSLibrary {
    // Names of the exposed APIs

    private static String putDataItemName = "putDataItem";
    /**
     * Each name field must keep holding a string literal. execute compares the interned API name
     * with ==, and that only matches because literals are interned. A name built at runtime and
     * stored here would never match, and its API would return null without doing anything.
     */
    private static String addForegroundDataItemListenerName = "addForegroundDataItemListener";
    private static String setDataItemListenerName = "setDataItemListener";
    private static String removeForegroundDataItemListenerName = "removeForegroundDataItemListener";

    private static String sendMessageName = "sendMessage";
    private static String addForegroundMessageListenerName = "addForegroundMessageListener";
    private static String setMessageListenerName = "setMessageListener";
    private static String removeForegroundMessageListenerName = "removeForegroundMessageListener";

    private static String getConnectedNodesName = "getConnectedNodes";
    private static String addCapabilityChangeListenerName = "addCapabilityChangeListener";
    private static String removeCapabilityChangeListenerName = "removeCapabilityChangeListener";
    private static String getCapabilityAsyncName = "getCapabilityAsync";

    private static String openAppListingInPlayStoreOnRemoteDeviceName = "openAppListingInPlayStoreOnRemoteDevice";

    public WearableLibrary() {
    }

    /**
     * Positions 0 to 2 must exist even when the payload or callback is nil; position 3 (options)
     * is optional. For example, ("/count", {n: 1}, cb) leads to sendDataItem2("/count", table, cb,
     * null), because the array has length 3 and options stays null.
     */
    private void handlePutDataItem(Object[] params) {

        // The length check comes before any indexing, so a short array raises a LuaError with code
        // 100 rather than an ArrayIndexOutOfBoundsException.
        if (params == null || params.length < 3) {
            throw new LuaError(100, "Error", "Insufficient number of arguments passed to kony.wearable.putDataItem()");
        }

        String path = null;
        LuaTable payloadTable = null;
        Function statusCallback = null;
        LuaTable options = null;

        // The nil test has to come before the conversion, so that a missing path gets its own
        // "can't be null" message and not the type-mismatch message.
        if (params[0] == LuaNil.nil || params[0] == null) {
            throw new LuaError(101, "Error", "path argument of kony.wearable.putDataItem() can't be null ");
        }
        Object param;
        // The shared conversion helper returns null when the value can't be converted, and that
        // null is reported as a wrong argument type.
        if ((param = com.solvavo.api.util.CommonUtil.convertType(params[0], 2)) != null) {
            path = (String) param;
            // Only the first character is checked. "count" is rejected with code 101 here, and
            // "/count" passes.
            if (!path.startsWith("/")) {
                throw new LuaError(101, "Error", "path argument of kony.wearable.putDataItem() must start with single \"/\" (forward slash)character ");
            }
        } else {
            throw new LuaError(101, "Error", "Invalid type of argument passed to path parameter of kony.wearable.putDataItem()");
        }

        // A nil payload is allowed and reaches the bridge as null. A payload that is present must
        // be a table.
        if (params[1] != LuaNil.nil && params[1] != null) {
            if (params[1] instanceof LuaTable) {
                payloadTable = (LuaTable) params[1];
                // The table's backing map is read as a Hashtable so that an empty table ({}) can
                // be rejected. An empty table is refused, while a nil payload is accepted.
                Hashtable<String, Object> map = (Hashtable) payloadTable.map;
                if (map.size() == 0) {
                    throw new LuaError(101, "Error", "Invalid type of argument passed to payloadTable parameter of kony.wearable.putDataItem(): Expected type is object with key:value pair's");
                }
            } else {
                throw new LuaError(101, "Error", "Invalid type of argument passed to payloadTable parameter of kony.wearable.putDataItem()");
            }
        } 


        // The status callback is optional. Nil leaves it null, and any non-function value is
        // rejected.
        if (params[2] != LuaNil.nil && params[2] != null) {
            if (params[2] instanceof Function) {
                statusCallback = (Function) params[2];
            } else {
                throw new LuaError(101, "Error", "Invalid type of argument passed to statusCallback parameter of kony.wearable.putDataItem()");
            }
        }
        // Options are read only when a fourth argument exists, so three-argument calls never index
        // past the end of the array.
        if (params.length > 3) {
            if (params[3] != LuaNil.nil && params[3] != null) {
                if (params[3] instanceof LuaTable) {
                    options = (LuaTable) params[3];
                } else {
                    throw new LuaError(101, "Error", "Invalid type of argument passed to options parameter of kony.wearable.putDataItem()");
                }
            }
        }
        // No value is returned. Any result has to reach the script through statusCallback.
        WearableBridge.getInstance().sendDataItem2(path, payloadTable, statusCallback, options);
    }

    /**
     * One argument is required, but it may be nil. A nil or Java null is forwarded as null to the
     * listener service, and a function is forwarded as is.
     */
    private void handleSetDataItemListener(Object[] params) {
        if (params == null || params.length < 1) {
            throw new LuaError(100, "Error", "Insufficient number of arguments passed to kony.wearable.setDataItemListener ()");
        }

        Function dataItemListener = null;
        if (params[0] == LuaNil.nil || params[0] == null) {
            dataItemListener = null;
        } else if (params[0] instanceof Function) {
            dataItemListener = (Function) params[0];
        } else {
            throw new LuaError(101, "Error", "Invalid type of parameter passed to  kony.wearable.setDataItemListener()");
        }
        // The listener is handed to a static setter on the listener service, so it is held there
        // and not by this library instance.
        KonyWearableListenerService.setDataItemListener(dataItemListener);
    }

    /**
     * Validation matches putDataItem except for the payload, which may be nil, a String or
     * RawBytes. For example, ("/ping", "hi", nil) leads to sendMessageItem2("/ping", "hi", null,
     * null).
     */
    private void handleSendMessage(Object[] params) {

        if (params == null || params.length < 3) {
            throw new LuaError(100, "Error", "Insufficient number of arguments passed to kony.wearable.sendMessage()");
        }

        String path = null;
        Object payload = null;
        Function statusCallback = null;
        LuaTable options = null;

        Object param;
        // A nil path fails here with code 101 before the conversion is tried.
        if (params[0] == LuaNil.nil || params[0] == null) {
            throw new LuaError(101, "Error", "path parameter of kony.wearable.sendMessage() can't be null ");
        }
        if ((param = com.solvavo.api.util.CommonUtil.convertType(params[0], 2)) != null) {
            path = (String) param;
            // As in putDataItem, the path must begin with "/"; "ping" is rejected with code 101.
            if (!path.startsWith("/")) {
                throw new LuaError(101, "Error", "path argument of kony.wearable.sendMessage() must start with single \"/\" (forward slash)character ");
            }
        } else {
            throw new LuaError(101, "Error", "Invalid type of argument passed to path parameter of kony.wearable.sendMessage()");
        }

        // Nil becomes a null payload, so a message can be sent with a path and no body.
        if (params[1] == LuaNil.nil || params[1] == null) {
            payload = null;
        } else if (params[1] instanceof String || params[1] instanceof com.solvavo.api.io.RawBytes) {
            payload = (Object) params[1];
        } else {
            throw new LuaError(101, "Error", "Invalid type of argument passed to payload parameter of kony.wearable.sendMessage()");
        }

        if (params[2] != LuaNil.nil && params[2] != null) {
            if (params[2] instanceof Function) {
                statusCallback = (Function) params[2];
            } else {
                throw new LuaError(101, "Error", "Invalid type of argument passed to statusCallback parameter of kony.wearable.sendMessage()");
            }
        }
        // The optional fourth argument is handled as in putDataItem: it is read only when present
        // and must be a table if not nil.
        if (params.length > 3) {
            if (params[3] != LuaNil.nil && params[3] != null) {
                if (params[3] instanceof LuaTable) {
                    options = (LuaTable) params[3];
                } else {
                    throw new LuaError(101, "Error", "Invalid type of argument passed to options parameter of kony.wearable.sendMessage()");
                }
            }
        }

        // The result is reported only through statusCallback. execute returns null for this API.
        WearableBridge.getInstance().sendMessageItem2(path, payload, statusCallback, options);
    }

    /**
     * This mirrors handleSetDataItemListener for messages: nil is forwarded as null and a function
     * as is, to the service's static message setter.
     */
    private void handleSetMessageListener(Object[] params) {

        if (params == null || params.length < 1) {
            throw new LuaError(100, "Error", "Insufficient number of arguments passed to kony.wearable.setMessageListener()");
        }

        Function messageItemListener = null;
        if (params[0] == LuaNil.nil || params[0] == null) {
            messageItemListener = null;
        } else if (params[0] instanceof Function) {
            messageItemListener = (Function) params[0];
        } else {
            throw new LuaError(101, "Error", "Invalid type of parameter passed to  kony.wearable.setMessageListener()");
        }
        KonyWearableListenerService.setMessageItemListener(messageItemListener);
    }

    /**
     * This is the only handler whose result execute passes back to the script. It takes no
     * arguments, and params is ignored.
     */
    private Object[] getConnectedNodes() {

        return WearableBridge.getInstance().getConnectedNodes();
    }

    /**
     * Three positions are required. The capability name and onCapabilityChanged must not be nil,
     * and errorCallback may be nil.
     */
    private void handleAddCapabilityChangeListener(Object[] params) {

        if (params == null || params.length < 3) {
            throw new LuaError(100, "Error", "Insufficient number of arguments passed to kony.wearable.addCapabilityChangeListener()");
        }

        String capability = null;
        Function onCapabilityChanged = null;
        Function errorCallback = null;

        Object param;
        if (params[0] == LuaNil.nil || params[0] == null) {
            throw new LuaError(101, "Error", "capability argument of kony.wearable.addCapabilityChangeListener() can't be null ");
        }
        // The capability name goes through the same conversion helper as the paths, but with no
        // "/" prefix rule.
        if ((param = com.solvavo.api.util.CommonUtil.convertType(params[0], 2)) != null) {
            capability = (String) param;
        } else {
            throw new LuaError(101, "Error", "Invalid type of argument passed to path parameter of kony.wearable.addCapabilityChangeListener()");
        }

        // Unlike the status callbacks elsewhere, this callback is required. A nil value fails with
        // code 101 in the else branch below.
        if (params[1] != LuaNil.nil && params[1] != null) {
            if (params[1] instanceof Function) {
                onCapabilityChanged = (Function) params[1];
            } else {
                throw new LuaError(101, "Error", "Invalid type of argument passed to onCapabilityChanged parameter of kony.wearable.addCapabilityChangeListener()");
            }
        } else {
            throw new LuaError(101, "Error", "onCapabilityChanged parameter of kony.wearable.addCapabilityChangeListener() can't be null ");
        }

        if (params[2] != LuaNil.nil && params[2] != null) {
            if (params[2] instanceof Function) {
                errorCallback = (Function) params[2];
            } else {
                throw new LuaError(101, "Error", "Invalid type of argument passed to errorCallback parameter of kony.wearable.addCapabilityChangeListener()");
            }
        }
        // The capability name, change callback and optional error callback are all passed to the
        // bridge in one call.
        WearableBridge.getInstance().addCapabilityListener(capability, onCapabilityChanged, errorCallback);
    }

    /**
     * Only the capability name is needed. The bridge is asked to remove by that name, so no
     * callback reference is required.
     */
    private void handleRemoveCapabilityChangeListener(Object[] params) {

        if (params == null || params.length < 1) {
            throw new LuaError(100, "Error", "Insufficient number of arguments passed to kony.wearable.removeCapabilityChangeListener()");
        }

        String capability = null;

        Object param;
        if (params[0] == LuaNil.nil || params[0] == null) {
            throw new LuaError(101, "Error", "capability argument of kony.wearable.removeCapabilityChangeListener() can't be null ");
        }
        if ((param = com.solvavo.api.util.CommonUtil.convertType(params[0], 2)) != null) {
            capability = (String) param;
        } else {
            throw new LuaError(101, "Error", "Invalid type of argument passed to path parameter of kony.wearable.removeCapabilityChangeListener()");
        }
        WearableBridge.getInstance().removeCapabilityListener(capability);
    }

    /**
     * Both the capability name and the callback are required, and the array must hold at least two
     * entries.
     */
    private void handleGetCapabilityAsync(Object[] params) {

        if (params == null || params.length < 2) {
            throw new LuaError(100, "Error", "Insufficient number of parameters passed to kony.wearable.getCapabilityAsync()");
        }

        String capability = null;
        Function capabilityCallback = null;

        Object param;
        if (params[0] == LuaNil.nil || params[0] == null) {
            throw new LuaError(101, "Error", "capability argument of kony.wearable.getCapabilityAsync() can't be null ");
        }
        if ((param = com.solvavo.api.util.CommonUtil.convertType(params[0], 2)) != null) {
            capability = (String) param;
        } else {
            throw new LuaError(101, "Error", "Invalid type of argument passed to path parameter of kony.wearable.getCapabilityAsync()");
        }

        // The callback is the only way the result comes back, so nil is refused and not treated as
        // optional.
        if (params[1] != LuaNil.nil && params[1] != null) {
            if (params[1] instanceof Function) {
                capabilityCallback = (Function) params[1];
            } else {
                throw new LuaError(101, "Error", "Invalid type of argument passed to capabilityCallback parameter of getCapabilityAsync()");
            }
        } else {
            throw new LuaError(101, "Error", "capabilityCallback parameter of getCapabilityAsync can't be null ");
        }

        WearableBridge.getInstance().getCapabilityAsync(capability, capabilityCallback);
    }

    /**
     * The package name and node id are required strings, and the status callback may be nil. For
     * example, ("com.example.app", "node1", nil) is passed on as ("com.example.app", "node1",
     * null).
     */
    private void handleOpenAppListingInPlayStoreOnRemoteDevice(Object[] params) {

        if (params == null || params.length < 3) {
            throw new LuaError(100, "Error", "Insufficient number of arguments passed to kony.wearable.openAppListingInPlayStoreOnRemoteDevice()");
        }

        String appPackageName = null;
        String nodeId = null;
        Function statusCallback = null;

        Object param;
        if (params[0] == LuaNil.nil || params[0] == null) {
            throw new LuaError(101, "Error", "appPackageName argument of kony.wearable.openAppListingInPlayStoreOnRemoteDevice() can't be null ");
        }
        if ((param = com.solvavo.api.util.CommonUtil.convertType(params[0], 2)) != null) {
            appPackageName = (String) param;
        } else {
            throw new LuaError(101, "Error", "Invalid type of argument passed to appPackageName parameter of kony.wearable.openAppListingInPlayStoreOnRemoteDevice()");
        }

        // The nil check runs before the conversion, as for the first argument, so a missing node
        // id gets its own message.
        if (params[1] == LuaNil.nil || params[1] == null) {
            throw new LuaError(101, "Error", "nodeId argument of kony.wearable.openAppInPlayStoreOnRemoteDevice() can't be null ");
        }

        // param is reused from the package-name conversion. It is overwritten here before it is
        // read again.
        if ((param = com.solvavo.api.util.CommonUtil.convertType(params[1], 2)) != null) {
            nodeId = (String) param;
        } else {
            throw new LuaError(101, "Error", "Invalid type of argument passed to nodeId parameter of kony.wearable.openAppListingInPlayStoreOnRemoteDevice()");
        }

        if (params[2] != LuaNil.nil && params[2] != null) {
            if (params[2] instanceof Function) {
                statusCallback = (Function) params[2];
            } else {
                throw new LuaError(101, "Error", "Invalid type of argument passed to statusCallback parameter of kony.wearable.openAppListingInPlayStoreOnRemoteDevice()");
            }
        }

        // The bridge method takes the values in the same order as the script arguments: package,
        // node, callback.
        WearableBridge.getInstance().openAppInPlayStoreOnRemoteDevice(appPackageName, nodeId, statusCallback);
    }

    @Override
    public String getNameSpace() {
        // Returns null and declares no namespace name of its own.
        return null;
    }

    @Override
    public Object[] execute(String api, Object[] params) {
        Object[] retValue = null;
        // Interning makes the reference comparisons below equivalent to equals(), since the name
        // fields hold interned literals. A null api would throw a NullPointerException here.
        String api_name = api.intern();

        if (api_name == putDataItemName) {
            handlePutDataItem(params);
        } else if (api_name == addForegroundDataItemListenerName) {
            addForegroundDataItemListener(params);
        } else if (api_name == setDataItemListenerName) {
            handleSetDataItemListener(params);
        } else if (api_name == removeForegroundDataItemListenerName) {
            // The remove calls ignore params, so any arguments passed to them are discarded.
            removeForegroundDataItemListener();
        } else if (api_name == sendMessageName) {
            handleSendMessage(params);
        } else if (api_name == addForegroundMessageListenerName) {
            addForegroundMessageListener(params);
        } else if (api_name == setMessageListenerName) {
            handleSetMessageListener(params);
        } else if (api_name == removeForegroundMessageListenerName) {
            removeForegroundMessageListener();
        } else if (api_name == getConnectedNodesName) {
            // retValue is assigned only here; every other branch leaves it null.
            retValue = getConnectedNodes();
        } else if (api_name == addCapabilityChangeListenerName) {
            handleAddCapabilityChangeListener(params);
        } else if (api_name == removeCapabilityChangeListenerName) {
            handleRemoveCapabilityChangeListener(params); 
        } else if (api_name == getCapabilityAsyncName) {
            handleGetCapabilityAsync(params); 
        } else if (api_name == openAppListingInPlayStoreOnRemoteDeviceName) {
            handleOpenAppListingInPlayStoreOnRemoteDevice(params); 
        }
        return retValue;
    }

    /*****************************************************************************
     * Function: addForegroundDataItemListener Input parameters: function
     * onDataItemReceiver: Function object of Javascript.
     ******************************************************************************/
    public void addForegroundDataItemListener(Object[] params) {

        // The array needs two entries even though the second (errorCallback) may be nil, so a
        // one-argument call fails with code 100.
        if (params == null || params.length < 2) {
            throw new LuaError(100, "Error", "Insufficient number of arguments passed to kony.wearable.addForegroundDataItemListener ()");
        }

        Function foregroundDataItemListener = null;
        Function errorCallback = null;
        // The receiver function is required. Nil fails here, and a non-function value fails at the
        // type check below.
        if (params[0] == LuaNil.nil || params[0] == null) {
            throw new LuaError(101, "Error", "onDataItemReceiver parameter of kony.wearable.addForegroundDataItemListener() can't be null ");
        }
        
        if (params[0] instanceof Function) {
            foregroundDataItemListener = (Function) params[0];
        } else {
            throw new LuaError(101, "Error", "Invalid type of argument passed to onDataItemReceiver of kony.wearable.addForegroundDataItemListener()");
        }

        if (params[1] != LuaNil.nil && params[1] != null) {
            if (params[1] instanceof Function) {
                errorCallback = (Function) params[1];
            } else {
                throw new LuaError(101, "Error", "Invalid type of argument passed to errorCallback parameter of kony.wearable.addForegroundDataItemListener()");
            }
        }
        
        // Registration goes to the foreground listener singleton, which is separate from the
        // background listener set through setDataItemListener.
        WearableForegroundListener.getInstance().registerDataListener(foregroundDataItemListener, errorCallback);
    }

    /*****************************************************************************
     * Function: removeForegroundDataItemListener
     ******************************************************************************/
    public void removeForegroundDataItemListener() {
        // This takes no name or function, so there is no per-listener choice; the foreground
        // singleton's unregister method decides what is removed.
        WearableForegroundListener.getInstance().unregisterDataListener();
    }

    /*****************************************************************************
     * Function: addForegroundMessageListener Input parameters: function
     * MessageListener: Function object of Javascript.
     ******************************************************************************/
    public void addForegroundMessageListener(Object[] params) {

        // As with the data-item version, two entries are required even when errorCallback is nil.
        if (params == null || params.length < 2) {
            throw new LuaError(100, "Error", "Insufficient number of arguments passed to kony.wearable.addForegroundMessageListener ()");
        }

        Function foregroundMessageListener = null;
        Function errorCallback = null;
        
    	// A nil listener is rejected before the type check, so nil and a wrong type produce
    	// different messages.
    	if (params[0] == LuaNil.nil || params[0] == null) {
            throw new LuaError(101, "Error", "MessageListener parameter of kony.wearable.addForegroundMessageListener() can't be null ");
        }        
    	
        if (params[0] instanceof Function) {
            foregroundMessageListener = (Function) params[0];
        } else {
            throw new LuaError(101, "Error", "Invalid type of argument passed to MessageListener of kony.wearable.addForegroundMessageListener()");
        }

        if (params[1] != LuaNil.nil && params[1] != null) {
            if (params[1] instanceof Function) {
                errorCallback = (Function) params[1];
            } else {
                throw new LuaError(101, "Error", "Invalid type of argument passed to errorCallback parameter of kony.wearable.addForegroundMessageListener()");
            }
        }
        
        // The message listener and its optional error callback are registered on the same
        // foreground singleton as the data-item listener.
        WearableForegroundListener.getInstance().registerMessageListener(foregroundMessageListener, errorCallback);
    }

    /*****************************************************************************
     * Function: removeForegroundMessageListener
     ******************************************************************************/
    public void removeForegroundMessageListener() {
        // This is the counterpart of addForegroundMessageListener and does not validate any
        // arguments.
        WearableForegroundListener.getInstance().unregisterMessageListener();
    }
}
