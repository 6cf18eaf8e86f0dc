/*
 * Passes script-side requests to the Wearable Data Layer: it sends data items and messages to
 * wearable nodes, lists connected nodes, looks up and watches capabilities, and opens a store
 * listing on a remote device. Each data item, message or watcher is a WearableConnection subclass
 * that is created, has connect() called, and is kept in a collection. Its actual work starts in
 * onConnected, and its own disconnect() removes it from that collection. RawBytes payloads become
 * byte arrays through parseBytes2, and MAX_INLINE_SIZE decides whether bytes are sent inline,
 * wrapped as an Asset or refused. Results reach script Functions through the base class's
 * notifyCallback or as a Message with what 1 and key0 posted to KonyMain.getVmThreadHandler().
 */
package app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.ResultReceiver;

import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.wearable.intent.RemoteIntent;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

/**
 * Shared singleton holding the in-flight requests and capability watchers; the three collections
 * start null and are created lazily on first use.
 */
public class WearableBridge {
    /**
     * Pending data item requests; each is added after its connect() call and removes itself in its
     * own disconnect().
     */
    private Vector<DataItemRequest> dataItems = null;
    private Vector<MessageRequest> messageItems = null;
    /**
     * Watchers keyed by capability name, so there is at most one per name because adding a name
     * again replaces and disconnects the older watcher.
     */
    private Hashtable<String, CapabilityWatcher> capabilityWatchers = null;
    private static WearableBridge instance = null;
    public static String TAG = "KonyWearable";
    /**
     * Byte limit of 100 * 1024 = 102400: larger data item byte payloads are wrapped as an Asset,
     * and larger message payloads are refused with status 11.
     */
    private static int MAX_INLINE_SIZE = 100 * 1024;
    /**
     * Returns the shared instance.
     */
    public static WearableBridge getInstance() {
        // Created on the first call and returned unchanged on every later call.
        if (instance == null) {
            instance = new WearableBridge();
        }
        return instance;
    }
    
    /**
     * The DataItem class wraps the request information.
     */
    private class DataItemRequest extends WearableConnection {
        private String path;
        /**
         * Script table whose hash part supplies the data map entries; a null payload sends an
         * empty map at path.
         */
        private LuaTable payload;
        private LuaTable options;
        
        /**
         * Only stores the arguments; nothing is sent until onConnected calls send().
         */
        DataItemRequest(String aPath, LuaTable aPayload, Function aCallback, LuaTable aOptions) {
            super(aCallback);
            path = aPath;
            payload = aPayload;
            options = aOptions;
        }
        
        /**
         * Builds a PutDataMapRequest at path from the payload entries, marks it urgent when
         * options.isUrgent is true, and puts it through the DataApi on the base class's apiClient;
         * the callback reports the outcome and then releases the request.
         */
        public void send() {
           KonyApplication.getLogger().log(0, "KonyWearable", "KonyDataItem: sendDataItem() is called ");
            PutDataMapRequest putDataMapRequest = PutDataMapRequest.create(path);
            DataMap dataMap = putDataMapRequest.getDataMap();
            if (payload != null) {
                // The payload's map is cast to a Hashtable, and each entry is written according to
                // the Java type of its value.
                Hashtable<String, Object> data = (Hashtable) payload.map;
                Set<String> keys = data.keySet();
                Iterator<String> iterator = keys.iterator();
                String key;
                while (iterator.hasNext()) {
                    key = iterator.next();
                    Object value = data.get(key);
                    // A Double is written with putDouble before the boolean check is tried, so
                    // numbers never reach the String or RawBytes branches.
                    if (value instanceof Double) {
                        double rV = ((Double)value).doubleValue();
                        dataMap.putDouble(key, rV);
                    } else {
                        // A non-null result from CommonUtil.toBoolean stores the value as a boolean.
                        // String and RawBytes are tried only when it is null.
                        Object boolean1 = CommonUtil.toBoolean(value);
                        if(boolean1 != null) {
                            dataMap.putBoolean(key, (Boolean) boolean1);
                        } else if(value instanceof String) {
                            dataMap.putString(key, (String) value);
                        } else if(value instanceof RawBytes) {
                            // This local payload shadows the field. toPayload yields an Asset, a
                            // byte[] or null; null leaves the key out, as does a value of any type
                            // not handled here.
                            Object payload = toPayload((RawBytes) value);
                            if (payload instanceof Asset) {
                                dataMap.putAsset(key, (Asset) payload);
                            } else if (payload instanceof byte[]) {
                                dataMap.putByteArray(key, (byte[]) payload);
                            }
                        }
                    }					
                }
            }
            // The conversion comes after the loop so the request carries every entry put above.
            PutDataRequest request = putDataMapRequest.asPutDataRequest();
           
            if (options != null) {
                // isUrgent goes through CommonUtil.toBoolean; null or false keeps the default, and
                // only true calls setUrgent().
                Object urgent = CommonUtil.toBoolean(options.getTable("isUrgent"));
                if (urgent != null) {
                    if ((Boolean)urgent) {
                        request.setUrgent();
                    }
                }

            }
           
            // The put is asynchronous; send() returns at once and the outcome arrives in the
            // callback below.
            PendingResult<DataApi.DataItemResult> pendingResult = Wearable.DataApi.putDataItem(super.apiClient,request);
            pendingResult.setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
                
                @Override
                public void onResult(DataApi.DataItemResult result) {

                    // Success reports 0; failure logs the raw status code and reports it mapped by
                    // WearableConnection.toKonyErrorConstant.
                    if (result.getStatus().isSuccess()) {
                        notifyCallback(0);
                    }else{
                        KonyApplication.getLogger().log(2, "KonyWearable", "KonyDataItem : failed to putDataItem, status code: " + result.getStatus().getStatusCode());
                        notifyCallback(WearableConnection.toKonyErrorConstant(result.getStatus().getStatusCode()));
                    }
                    // Runs on both paths, which also removes this request from dataItems.
                    disconnect();
                }
            });
        }
        
        /**
         * Chooses the payload form by RawBytes content type: for 1000 and 1002 the content is a
         * File opened read-only and wrapped with Asset.createFromFd, for 1003 the location is a
         * Uri for Asset.createFromUri, and any other type is read into bytes.
         */
        Object toPayload(RawBytes aValue) {
            Object payload = null;
            RawBytes value = aValue;
            switch(value.getContentType()) {
            case 1000:
            case 1002:
            {
                File file = (File) value.getContent();
                ParcelFileDescriptor fD = null;
                try {
                    fD = ParcelFileDescriptor.open(file,ParcelFileDescriptor.MODE_READ_ONLY);
                } catch (FileNotFoundException e) {
                    KonyApplication.getLogger().log(0, "KonyWearable", e.getMessage());
                    // A missing file returns null, so send() writes nothing for this key.
                    return null;
                }
                payload = Asset.createFromFd(fD);
            }
            break;
            case 1003: {
                // getLocation() is cast to String and parsed into the Uri.
                Uri uri = Uri.parse((String) value.getLocation());
                payload = Asset.createFromUri(uri);
            }
            break;
            default: {
                byte[] payloadTemp = parseBytes2(aValue);
                // Example: 153600 bytes is over 102400 and is wrapped with Asset.createFromBytes;
                // 51200 bytes stays a byte[] for putByteArray; a null read stays null.
                if (payloadTemp != null && payloadTemp.length > MAX_INLINE_SIZE) {
                    payload = Asset.createFromBytes(payloadTemp);
                } else {
                    payload = payloadTemp;
                }
            }
            }
            return payload;
        }

        /**
         * Sending starts only from this connection callback, never from the constructor.
         */
        @Override
        public void onConnected(@Nullable Bundle aArg0) {
            send();
        }
        
        @Override
        public void disconnect() {
            // The base disconnect runs first, then the request is taken out of dataItems.
            super.disconnect();
            dataItems.remove(this);
        }
    }
    
    /**
     * The MessageRequest class wraps the message request information.
     */
    private class MessageRequest extends WearableConnection {

        private String path;
        private Object payload;
        private LuaTable options;
        /**
         * Taken from options.nodeId when present; while null, the message goes to every connected
         * node instead.
         */
        private String nodeId;
        MessageRequest(String aPath, Object aPayload, Function aCallback, LuaTable aOptions) {
            super(aCallback);
            path = aPath;
            payload = aPayload;
            options = aOptions;
        }

        /**
         * A new callback object is made for each send: it reports 0 on success or the mapped
         * status on failure, then disconnects.
         */
        private ResultCallback<MessageApi.SendMessageResult> createResultCallback() {
            return new ResultCallback<MessageApi.SendMessageResult>() {
                @Override
                public void onResult(MessageApi.SendMessageResult aSendMessageResult) {
                    if (aSendMessageResult.getStatus().isSuccess()) {
                        notifyCallback(0);
                    } else {
                        KonyApplication.getLogger().log(2, "KonyWearable", "ERROR: failed to sendMessage, status code: " + aSendMessageResult.getStatus().getStatusCode());
                        notifyCallback(WearableConnection.toKonyErrorConstant(aSendMessageResult.getStatus().getStatusCode()));
                    }
                    disconnect();
                }
            };
        }

        
        /**
         * Turns the payload into bytes, then sends to the node named in options or to each
         * connected node.
         */
        public void sendMessage2() {
            KonyApplication.getLogger().log(0, "KonyWearable", "KonyMessageItem:sendMessageItem() called");
            byte[] msgBytes = null;
            if (payload != null) {
                if (payload instanceof String) {
                    // Strings are encoded with getBytes() and the platform default charset; a null
                    // payload or any type other than String or RawBytes sends a null byte array.
                    msgBytes = ((String) payload).getBytes();
                }else if(payload instanceof RawBytes) {
                    msgBytes = parseBytes2((RawBytes)payload);
                    // Example: 102400 bytes is sent, while 102401 bytes reports status 11 and ends
                    // the request without sending.
                    if(msgBytes != null && msgBytes.length > MAX_INLINE_SIZE) {
                        // payload too large to be sent as a message
                        notifyCallback(11);
                        disconnect();
                        return;
                    }
                }
            }
            // Final copy so the anonymous callbacks below can capture the bytes.
            final byte[] payLoadByteArray = msgBytes;
            
            if (options != null) {
                Object table = options.getTable("nodeId");
                // The converted value is cast to String; a null result leaves nodeId unset.
                Object nativeTable = CommonUtil.convertType(table, 2);
                if (nativeTable != null) {
                    nodeId = (String)nativeTable;
                }
            }
            
            if(nodeId != null) {
                // With a known node the message is sent straight to it, with no node lookup.
                Wearable.MessageApi.sendMessage(super.apiClient, nodeId, path, payLoadByteArray).setResultCallback(createResultCallback());
            } else {
                // Otherwise the connected nodes are fetched first, and the send happens inside
                // that callback.
                PendingResult<NodeApi.GetConnectedNodesResult> nodes = Wearable.NodeApi.getConnectedNodes(super.apiClient);
                nodes.setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                    @Override
                    public void onResult(NodeApi.GetConnectedNodesResult aGetConnectedNodesResult) {
                        List<Node> nodes = aGetConnectedNodesResult.getNodes();
                        // Each node gets its own send and result callback, so the callback
                        // function can fire once per node. With no connected nodes nothing is sent,
                        // no callback fires and the request is released.
                        if (nodes.isEmpty()) {
                            disconnect();
                        }
                        for (Node node: nodes) {
                            // apiClient here is the same inherited field used as super.apiClient
                            // above.
                            Wearable.MessageApi.sendMessage(apiClient, node.getId(), path, payLoadByteArray).setResultCallback(createResultCallback());
                        }
                    }
                });
            }
        }

        @Override
        public void onConnected(@Nullable Bundle aArg0) {
            // The message is built and sent only once this connection callback runs.
            sendMessage2();
        }
        
        @Override
        public void disconnect() {
            // The base disconnect runs first, then the request leaves messageItems.
            super.disconnect();
            messageItems.remove(this);
        }
    }
    
    /**
     * The CapabilityWatcher class listens for capability changes.
     */
    private class CapabilityWatcher extends WearableConnection implements CapabilityApi.CapabilityListener {

        private String capability;
        private Function callback2;
        /**
         * The error callback goes to the base class, and the change callback is kept as callback2
         * for notifyListener.
         */
        CapabilityWatcher(String aCapability, Function aCallback, Function aErrorCallback) {
            super(aErrorCallback);
            capability = aCapability;
            callback2 = aCallback;
        }
        
        /**
         * Posts through KonyMain.getVmThreadHandler() as message what 1, with the capability name under key0 and
         * the node list under key1. Nothing is posted when no change callback was given.
         */
        private void notifyListener(String aCapability, Object aNodes) {
            if (callback2 != null) {
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = callback2;
                // Sized for the four entries put below.
                Bundle data = new Bundle(4);
                data.putSerializable("key0", aCapability);
                data.putSerializable("key1", (Serializable)aNodes);
                data.putSerializable("hideProgress", true);
                data.putSerializable("keepVKBOpen", true);
                msg.setData(data);                  
                KonyMain.getVmThreadHandler().sendMessage(msg);
            }
        }

        @Override
        public void onCapabilityChanged(CapabilityInfo aCapabilityInfo) {
            // Builds one table per node with displayName, nodeId and isNearby; two nodes give a
            // LuaTable of two entries, and an empty set gives an empty Vector.
            Set<Node> connectedNodes = aCapabilityInfo.getNodes();
            Object result = null;
            if (connectedNodes.size() > 0) {
                result = new LuaTable(connectedNodes.size(), 0);
                for (Node node: connectedNodes) {
                    LuaTable table = new LuaTable(0, 3);
                    table.setTable("displayName", node.getDisplayName());
                    table.setTable("nodeId", node.getId());
                    table.setTable("isNearby", node.isNearby());
                    ((LuaTable)result).add(table);
                }
            } else {
                result = new Vector<Object>();
            }
            // The name comes from the CapabilityInfo, not from the watched capability field.
            notifyListener(aCapabilityInfo.getName(), result);
        }

        @Override
        public void onConnected(@Nullable Bundle aArg0) {
            // Registers this object for the watched capability; later changes arrive in
            // onCapabilityChanged.
            Wearable.CapabilityApi.addCapabilityListener(super.apiClient, this, capability);
        }

        /**
         * A suspended connection does nothing here, and the listener stays as registered.
         */
        @Override
        public void onConnectionSuspended(int aArg0) {
        }
    }
    
    /**
     * Sends a data item to the Android Wear device
     * @param aPath path
     * @param aPayload payload
     * @param aCallback callback
     * @param aOptions options
     */
    public void sendDataItem2(String aPath, LuaTable aPayload, Function aCallback, LuaTable aOptions) {

        // connect() is called before the request is stored; the list is created on the first send.
        DataItemRequest dataItem = new DataItemRequest(aPath, aPayload, aCallback, aOptions);
        dataItem.connect();
        if (dataItems == null) {
            dataItems = new Vector<DataItemRequest>();
        }
        dataItems.add(dataItem);
        
    }
    /**
     * Sends an message to the Android Wear device
     * @param aPath path
     * @param aPayload payload
     * @param aCallback callback
     * @param aOptions options
     */
    public void sendMessageItem2(String aPath, Object aPayload, Function aCallback, LuaTable aOptions) {
        // Same order as sendDataItem2: connect first, then store in the lazily created
        // messageItems.
        MessageRequest messageItem = new MessageRequest(aPath, aPayload, aCallback, aOptions);
        messageItem.connect();
        if (messageItems == null) {
            messageItems = new Vector<MessageRequest>();
        }
        messageItems.add(messageItem);
    }
    /**
     * Returns the connected nodes
     */
    public Object[] getConnectedNodes() {
        // Blocks the calling thread for up to 500 ms to connect, then waits on await() with no
        // timeout for the node list.
        KonyApplication.getLogger().log(0, "KonyWearable", "getConnectedNodes is called ");
        GoogleApiClient client = new GoogleApiClient.Builder(KonyApplication.getAppContext()).addApi(Wearable.API).build();
        ConnectionResult result = client.blockingConnect(500, TimeUnit.MILLISECONDS);
        if (result.isSuccess()) {
            PendingResult<NodeApi.GetConnectedNodesResult> getConnectedNodes = Wearable.NodeApi.getConnectedNodes(client);
            NodeApi.GetConnectedNodesResult connectedNodesResult = getConnectedNodes.await();
            List<Node> nodes = connectedNodesResult.getNodes();
            // The client is closed once the list arrives; the tables below are built from the Node
            // objects already returned.
            client.disconnect();
            LuaTable table = null;
            if (nodes.size() > 0) {
                table = new LuaTable(nodes.size(), 0);
                for (Node node: nodes) {
                    LuaTable nodeIdtable = new LuaTable(0, 3);
                    nodeIdtable.setTable("displayName", node.getDisplayName());
                    nodeIdtable.setTable("nodeId", node.getId());
                    nodeIdtable.setTable("isNearby", node.isNearby());
                    table.add(nodeIdtable);
                }
            }
            // The result is always a one-element array holding a LuaTable of node tables, or an
            // empty Vector when no nodes came back.
            if (table != null) {
                return new Object[] { table };
            } else {
                return new Object[] { new Vector<Object>() };
            }
        }
        // A failed connection returns the same shape, an array with one empty Vector.
        return new Object[] { new Vector<Object>() };
    }
    /**
     * Add capability listener
     * @param aCapability  aCapability
     * @param aCallback - callback
     * @param aErrorCallback - errorCallback
     */
    public void addCapabilityListener(String aCapability, Function aCallback, Function aErrorCallback) {
        // The new watcher connects before it replaces the old one, so a second add with the same
        // name disconnects the first and keeps only the newest.
        CapabilityWatcher capabilityListener = new CapabilityWatcher(aCapability, aCallback, aErrorCallback);
        capabilityListener.connect();
        if (capabilityWatchers == null) {
            capabilityWatchers = new Hashtable<String, CapabilityWatcher>();
        }
        CapabilityWatcher previousListener = capabilityWatchers.put(aCapability, capabilityListener);
        if (previousListener != null) {
            previousListener.disconnect();
        }
    }
    /**
     * Removes capability listener
     * @param aCapability aCapability
     */
    public void removeCapabilityListener(String aCapability) {
        // Unknown names, or a table never created, are ignored.
        if (capabilityWatchers != null) {
            CapabilityWatcher capabilityListener = capabilityWatchers.remove(aCapability);
            if (capabilityListener != null) {
                capabilityListener.disconnect();
            }
        }
    }

    /**
     * Method to parse RawBytes to byte[].
     * @param aData
     * @return byteArray
     */
    private byte[] parseBytes2(RawBytes aData) {
        // Type 1005 returns the stored byte[], 1004 encodes a Bitmap as PNG, and any other type is
        // read from openStream() in 5120-byte chunks; null input, a null stream or an IOException
        // give null.
        KonyApplication.getLogger().log(0, "KonyWearable", "KonyDataItem:parseBytes() is called ");
        if(aData == null) {
            return null;
        }
        byte[] byteArray = null;
        switch (aData.getContentType()) {
        case 1005:
            byteArray = (byte[]) aData.getContent();
            break;
            
        case 1004: {
                Bitmap bitmap = (Bitmap) aData.getContent();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                byteArray = bos.toByteArray();
                CommonUtil.closeQuietly(bos);
            }
            break;
            
        default: {
                /* Get the bytes from the InputStream */
                InputStream inputStream = null;
                BufferedInputStream bufferedInputStream = null;
                ByteArrayOutputStream byteArrayOutputStream = null;
                try {
                    inputStream = aData.openStream();

                    if (inputStream != null) {
                        bufferedInputStream = new BufferedInputStream(inputStream);
                        byteArrayOutputStream = new ByteArrayOutputStream();
                        byte[] buf = new byte[5 * 1024];
                        int len = 0;
                        // Each pass appends only the len bytes actually read; -1 ends the loop.
                        while ((len = inputStream.read(buf, 0, buf.length)) != -1) {
                            byteArrayOutputStream.write(buf, 0, len);
                        }
                        byteArrayOutputStream.flush();
                        byteArray = byteArrayOutputStream.toByteArray();

                    }
                    
                } catch (IOException exp) {
                    // The error is only logged; byteArray is assigned after the loop, so it stays
                    // null here.
                    KonyApplication.getLogger().log(0, "KonyWearable", ""+exp.getMessage());
                } finally {
                    // All three streams are closed quietly in finally, whether reading worked or
                    // not.
                    CommonUtil.closeQuietly((Closeable) bufferedInputStream);
                    CommonUtil.closeQuietly((Closeable) inputStream);
                    CommonUtil.closeQuietly(byteArrayOutputStream);
                }   
            }
        }
        return byteArray;
    }
    
    
    /**
     *  Sends the status to listener
     * @param aFunction aFunction
     * @param aStatusCode aStatusCode
     */
    private void sendStatus(Function aFunction, int aStatusCode) {
        // Delivers the status code as key0 through KonyMain.getVmThreadHandler() as message what 1. A null function
        // skips the delivery.
        if (aFunction != null) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = aFunction;
            Bundle data = new Bundle(3);
            data.putSerializable("key0", aStatusCode);
            data.putSerializable("hideProgress", true);
            data.putSerializable("keepVKBOpen", true);
            msg.setData(data);                  
            KonyMain.getVmThreadHandler().sendMessage(msg);
        }
    }
    public interface StatusListener {
        void onStatus(int status);
    }
    
    /**
     * Runs the blocking lookup on a new thread so the caller returns at once; the result is posted
     * to the VM thread handler as key0.
     */
    public void getCapabilityAsync(final String aCapability, final Function aCallback) {
        
        KonyApplication.getLogger().log(0, "KonyWearable", "getCapabilityAsync is called ");
       
        
        Thread thread = new Thread(new Runnable() {
            
            @Override
            public void run() {
                GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(KonyApplication.getAppContext()).addApi(Wearable.API).build();

                // 500 ms connection timeout; on failure the callback still gets an empty Vector.
                ConnectionResult result = mGoogleApiClient.blockingConnect(500, TimeUnit.MILLISECONDS);
                Object resultObj = null;
                if (result.isSuccess()) {
                    // FILTER_ALL lists every node with the capability, including ones that are not
                    // currently reachable.
                    PendingResult<CapabilityApi.GetCapabilityResult> pendingCapabilityResult = Wearable.CapabilityApi.getCapability(mGoogleApiClient, aCapability,
                            CapabilityApi.FILTER_ALL);

                    // await() blocks only this worker thread, with no timeout.
                    CapabilityApi.GetCapabilityResult capabilityResult = pendingCapabilityResult.await();

                    if (capabilityResult.getStatus().isSuccess()) {

                        CapabilityInfo capabilityInfo = capabilityResult.getCapability();
                        Set<Node> connectedNodes = capabilityInfo.getNodes();

                        if (connectedNodes.size() > 0) {
                            resultObj = new LuaTable(connectedNodes.size(), 0);
                            for (Node node : connectedNodes) {
                                LuaTable table = new LuaTable(0, 3);
                                table.setTable("displayName", node.getDisplayName());
                                table.setTable("nodeId", node.getId());
                                table.setTable("isNearby", node.isNearby());
                                ((LuaTable) resultObj).add(table);

                            }

                        } else {
                            resultObj = new Vector<Object>();
                        }

                    } else {
                        KonyApplication.getLogger().log(2, "KonyWearable", " CapabilityAPI on result  Failed. ");
                        resultObj = new Vector<Object>();
                    }
                } else {

                    resultObj = new Vector<Object>();
                }
                // Closed on every path before the result is posted.
                mGoogleApiClient.disconnect();
                if (aCallback != null) {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = aCallback;
                    Bundle data = new Bundle(3);
                    // resultObj is a LuaTable when nodes were found and an empty Vector in every
                    // other case.
                    if (resultObj instanceof LuaTable) {
                        data.putSerializable("key0", (LuaTable) resultObj);
                    } else {
                        data.putSerializable("key0", (Vector<Object>) resultObj);
                    }
                    data.putSerializable("hideProgress", true);
                    data.putSerializable("keepVKBOpen", true);
                    msg.setData(data);
                    KonyMain.getVmThreadHandler().sendMessage(msg);
                }


            }
        });
        thread.start();
        
    }
    
    
    public void openAppInPlayStoreOnRemoteDevice(final String aPackageName, String nodeId, final Function statusCallbck) {
        final Function statusCallback = statusCallbck;
        KonyApplication.getLogger().log(0, "KonyWearable", "openAppInPlayStoreOnRemoteDevice is called");
         Uri marketLink =null;
        	marketLink = Uri.parse("market://details?id=" + aPackageName);
        Intent intent =
                new Intent(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_BROWSABLE).setData(marketLink);
       
        // The handler uses Looper.myLooper(), so onReceiveResult runs on the looper of the thread
        // that called this method.
        ResultReceiver
                resultReceiver = new ResultReceiver(new Handler(Looper.myLooper())) {  
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                KonyApplication.getLogger().log(0, "KonyWearable", "openAppListingInPlayStoreOnRemoteDevice: onReceiveResult() is called ");
                int statusCode =0;
                // RESULT_OK gives 0, RESULT_FAILED gives 14, and any other result code gives 15.
                if(resultCode == RemoteIntent.RESULT_OK){
                    statusCode =0;
                }else if(resultCode == RemoteIntent.RESULT_FAILED){
                    statusCode = 14;
                }else{
                    statusCode = 15;
                }
                
                if(statusCallback != null){
                	sendStatus(statusCallback,statusCode);
                }
            };
        };
        // nodeId is passed unchanged to startRemoteActivity along with the receiver above.
        RemoteIntent.startRemoteActivity(KonyApplication.getAppContext(), intent, resultReceiver,nodeId);
    
    }
}
