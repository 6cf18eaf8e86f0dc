/*
 * Receives wearable messages and data-item changes, turns each payload into script values (a
 * string, a raw-bytes object or a table), and hands it to a registered script callback by posting
 * a Message to the VM thread handler. Listeners and pending items live in static fields shared by
 * every instance, and the static methods that touch them are class-synchronized. When no listener
 * is set and the app mode is not 1, the payload is parked in a single slot per kind, so a newer
 * arrival overwrites an older one. Setting a listener later delivers the parked item once and then
 * clears it.
 */
package com.solvavo.api.wearable;

import android.os.Bundle;
import android.os.Message;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class KonyWearableListenerService extends WearableListenerService {
	public static String logTag = "KonyWearableListener..";
	/**
	 * Script callbacks assigned by the two setters; while one is null, deliveries of that kind are
	 * parked instead of posted.
	 */
	public static Function dataItemListener,messageListener;
	/**
	 * Single pending data-item slot; hasPendingDataItem marks it as filled, because path, payload
	 * and node id may all legitimately be null.
	 */
	public static String pendingDataPath = null;
	public static LuaTable pendingDataPayload = null;
	public static String pendingDataNodeId = null;
	public static boolean hasPendingDataItem = false;
	/**
	 * Single pending message slot, filled and flagged the same way as the data-item slot above.
	 */
	public static String pendingMessagePath = null;
	public static Object pendingMessagePayload = null;
	public static String pendingMessageNodeId = null;
	public static boolean hasPendingMessage = false;
	
	  // This will be called when our service is created
    @Override
    public void onCreate(){
        super.onCreate();
    }

	/**
	 * Passing null still clears any parked item, and that item is discarded without being
	 * delivered.
	 */
	public static synchronized void setDataItemListener(Function callback) {
		KonyApplication.getLogger().log(0, "KonyWearableListener..", "setDataItemListener is called");
		dataItemListener=callback;
		if(hasPendingDataItem) {
			if(callback != null) {
				// This only posts because dataItemListener was assigned just above; with the old
				// null listener, the item would be parked again and then wiped by the clearing
				// below.
				deliverDataItemPayload(pendingDataPath,pendingDataPayload,pendingDataNodeId);
			}
			hasPendingDataItem = false;
			pendingDataPath = null;
			pendingDataPayload = null;
			pendingDataNodeId = null;
		}
	}
	
	public static synchronized void setMessageItemListener(Function callback) {
		KonyApplication.getLogger().log(0, "KonyWearableListener..", "setMessageItemListener is called");
		messageListener=callback;
		if(hasPendingMessage) {
			if(callback != null) {
				// Relies on messageListener having been assigned first, exactly as in the
				// data-item setter.
				deliverMessagePayload(pendingMessagePath,pendingMessagePayload,pendingMessageNodeId);
			}
			hasPendingMessage = false;
			pendingMessagePath = null;
			pendingMessagePayload = null;
			pendingMessageNodeId = null;
		}
	}
	
	/**
	 * The Bundle carries path, payload and node id under key0, key1 and key2, plus hideProgress
	 * and keepVKBOpen flags. The listener rides in msg.obj with what = 1, so the VM thread handler
	 * can find the function to call.
	 */
	public static synchronized void deliverMessagePayload(String path,Object resultTable,String nodeId) {
		KonyApplication.getLogger().log(0, "KonyWearableListener..", " deliverMessagePayload is called");
		if(messageListener != null) {
			Bundle extras = new Bundle(3);
			extras.putSerializable("key0", path);
			if(resultTable != null) {
				// A non-null payload is cast to Serializable here, so a payload type that is not
				// Serializable throws ClassCastException.
				extras.putSerializable("key1", (Serializable) resultTable);
			}
			else {
				extras.putSerializable("key1", null);
			}
			extras.putSerializable("key2", nodeId);
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = messageListener;//retrieve it in the callback.
			extras.putSerializable("hideProgress", true);
			extras.putSerializable("keepVKBOpen", true);
			msg.setData(extras);
			KonyMain.getVmThreadHandler().sendMessage(msg);
		}
		else {
			// In app mode 1 a payload with no listener is dropped; in any other mode it replaces
			// whatever was parked.
			if(KonyMain.getAppMode() != 1) {
				KonyApplication.getLogger().log(0, "KonyWearableListener..", " isPendingMessageDelivery = true");
				pendingMessagePath = path;
				pendingMessagePayload = resultTable;
				pendingMessageNodeId = nodeId;
				hasPendingMessage = true;
			}
		}
	}
	
	/**
	 * Same packing and parking rules as deliverMessagePayload, but the payload is always a table
	 * or null.
	 */
	public static synchronized void deliverDataItemPayload(String key,LuaTable resultTable,String nodeId) {
		KonyApplication.getLogger().log(0, "KonyWearableListener..", " deliverDataItemPayload is called");
		if(dataItemListener != null) {
			Bundle extras = new Bundle(3);
			extras.putSerializable("key0", key);
			extras.putSerializable("key1", resultTable);
			extras.putSerializable("key2", nodeId);
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = dataItemListener;//retrieve it in the callback.
			extras.putSerializable("hideProgress", true);
			extras.putSerializable("keepVKBOpen", true);
			msg.setData(extras);
			KonyMain.getVmThreadHandler().sendMessage(msg);
		}
		else {
			if(KonyMain.getAppMode() != 1) {
				KonyApplication.getLogger().log(0, "KonyWearableListener..", " isPendingDataItemDelivery = true");
				pendingDataPath = key;
				pendingDataPayload = resultTable;
				pendingDataNodeId = nodeId;
				hasPendingDataItem = true;
			}
		}
	}
	
	@Override
	public void onMessageReceived(MessageEvent messageEvent) {
		KonyApplication.getLogger().log(0, "KonyWearableListener..", "onMessageReceived is called, path = "+messageEvent.getPath());
		Object result = null;
		byte[] data  = messageEvent.getData();
		// A null or zero-length message body is delivered with a null payload.
		if((data != null) && (data.length > 0)) {
			try {
				// UTF-8 text becomes a string; any other bytes stay raw.
				String str = java.nio.charset.StandardCharsets.UTF_8.newDecoder().decode(java.nio.ByteBuffer.wrap(data)).toString();
				result = str;
			}
			catch(java.nio.charset.CharacterCodingException opExp) {
				// Bytes that are not valid UTF-8 throw from the strict decoder, for example a lone
				// 0xFF byte. Such bodies are wrapped as raw bytes instead of text.
				KonyJSObject jsobj = KonyJSVM.createJSObject("kony.types.RawBytes", new Object[] {data});
				result = jsobj;
			}
		}
		deliverMessagePayload(messageEvent.getPath(),result,messageEvent.getSourceNodeId());
	}

	@Override
	public void onDataChanged(DataEventBuffer dataEvents) {
		KonyApplication.getLogger().log(0, "KonyWearableListener..", "onDataChanged is called ");
	    for (DataEvent event : dataEvents) {
	        // Only changed items are converted and delivered; deletion events are ignored.
	        if (event.getType() == DataEvent.TYPE_CHANGED) {
	            // DataItem changed
	        	DataItem item = event.getDataItem();
	            DataMap dataMap = DataMapItem.fromDataItem(item).getDataMap();
	            Bundle bundle = dataMap.toBundle();
	            LuaTable resultTable = null;
	            String key;
	            Object value;
	            
	            Set<String> keySet = null;
	            Iterator<String> keyIterator = null;
	            
	            keySet = bundle.keySet();
	            // A data map with no keys leaves resultTable null, but the item is still delivered
	            // below.
	            if (keySet.size() > 0) {
					keyIterator = keySet.iterator();
					resultTable = new LuaTable(0, keySet.size());
					GoogleApiClient gac = null;
					boolean googleApiClientIsConnected = false;
					while (keyIterator.hasNext()) {
						key = keyIterator.next();
						value = bundle.get(key);
						// Only String, Double, Boolean, byte[] and Asset values are copied into
						// the table; values of any other type are left out.
						if(value instanceof String)
							resultTable.setTable(key, (String)value);
						else if (value instanceof Double)
							resultTable.setTable(key, (Double) value);
						else if (value instanceof Boolean)
							resultTable.setTable(key, (Boolean) value);
						else if(value instanceof byte[]) {
							KonyJSObject jsobj = KonyJSVM.createJSObject("kony.types.RawBytes", new Object[] {value});
							resultTable.setTable(key, jsobj);
						}
						else if(value instanceof Asset) {
							// One client is built and connected per changed item, on first need,
							// with a 500 ms timeout. If that connection fails, every Asset key in
							// this item is left out, because the flag stays false and the client
							// is not rebuilt.
							if(gac == null) {
								gac = new GoogleApiClient.Builder(KonyApplication.getAppContext())
											        .addApi(Wearable.API)
											        .build();
								
								ConnectionResult connResult = gac.blockingConnect(500L, TimeUnit.MILLISECONDS);
								googleApiClientIsConnected = connResult.isSuccess();
							}
							if(googleApiClientIsConnected) {
								byte[] assetBytes = readAssetBytes((Asset) value,gac);
								KonyJSObject jsobj = null;
								if(assetBytes != null) {
									jsobj = KonyJSVM.createJSObject("kony.types.RawBytes", new Object[] {assetBytes});
								}
								// An asset whose bytes could not be read is stored as a null entry
								// under its key.
								resultTable.setTable(key, jsobj);
							}
						}
					}
					if(gac != null) {
						gac.disconnect();
					}
				}
				// The URI path becomes the delivery key and the URI host is passed as the node id.
				deliverDataItemPayload(item.getUri().getPath(),resultTable,item.getUri().getHost());
	        } else if (event.getType() == DataEvent.TYPE_DELETED) {
	            // DataItem deleted
	        }
	    }
	}
	
	/**
	 * Blocks on await() until the asset's stream is available, then copies the stream into memory.
	 * Returns null for a null asset, a null stream or an IOException part-way through, because
	 * result is only set after the loop completes.
	 */
	public static byte[] readAssetBytes(Asset asset,GoogleApiClient gac) {
		byte[] result = null;
		if (asset == null) {
	        return null;
	    }
		// convert asset into a file descriptor and block until it's ready
		DataApi.GetFdForAssetResult getFdForAssetResult =
				Wearable.DataApi.getFdForAsset(gac, asset).await();
		InputStream assetInputStream = getFdForAssetResult.getInputStream();
		if (assetInputStream == null) {
		    return null;
		}

		BufferedInputStream bis = null;
		ByteArrayOutputStream baos = null;
		try {
			bis = new BufferedInputStream(assetInputStream);
			baos = new ByteArrayOutputStream();
			// The copy uses 5120-byte chunks, so a 12000-byte asset needs at least three reads.
			byte[] buf = new byte[5*1024];
			int len=0;
			while((len = assetInputStream.read(buf, 0, buf.length)) != -1) {
				baos.write(buf, 0, len);
			}
			baos.flush();
			result = baos.toByteArray();
		} catch (IOException e) {
			KonyApplication.getLogger().log(0,"KonyWearableListener..",""+e.getMessage());
		}
		finally {
			// Closes run in the finally block so the streams are released even when reading fails.
			CommonUtil.closeQuietly((Closeable) bis);
			CommonUtil.closeQuietly((Closeable) assetInputStream);
			CommonUtil.closeQuietly(baos);
		}
		return result;
	}
	
}
