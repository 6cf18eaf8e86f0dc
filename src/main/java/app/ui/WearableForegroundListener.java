/*
 * Bridges wearable data and message events to script callbacks through a lazily created singleton
 * that is also an activity lifecycle listener. Scripts register a callback and an error callback
 * for each kind of event. The matching Wearable listener is attached only while the client is
 * connected, either at once or later in onConnected, and it is detached in onStop. Incoming items
 * and messages become a Bundle with key0 to key2 plus hideProgress and keepVKBOpen, posted as a
 * what=1 Message whose obj is the callback to the VM thread handler. Unregistering both kinds
 * removes the lifecycle listener, disconnects and clears the singleton.
 */
package app.ui;

import android.os.Bundle;
import android.os.Message;

import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.wearable.KonyWearableListenerService;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class WearableForegroundListener extends WearableConnection implements DataApi.DataListener, MessageApi.MessageListener{

	/**
	 * The callbacks record what the script wants; the two Registered flags track what is actually
	 * attached to the client, so addListener is not repeated.
	 */
	private Function dataCallback = null;
	private Function dataErrorCallback = null;
	private Function messageCallback = null;
	private boolean dataListenerRegistered = false;
	private boolean messageListenerRegistered = false;
	private Function messageErrorCallback = null;
	private static WearableForegroundListener instance;

	/**
	 * Creates the instance on first use; after both kinds are unregistered instance is null, and
	 * the next call builds and connects a fresh one.
	 */
	public static WearableForegroundListener getInstance() {
		if (instance == null) {
			instance = new WearableForegroundListener();
		}
		return instance;
	}

	WearableForegroundListener() {

		super(null);
		KonyMain.addActivityLifeCycleListener(this);
		// Connects at once only when appState is 1; otherwise onStart connects later.
		if(KonyMain.appState == 1) {
			apiClient.connect();
		}
	}

	@Override
	public void onStart() {
		if(this.apiClient != null) {
			this.apiClient.connect();
		}
	}

	@Override
	public void onStop() {
		// Detaches listeners only for kinds that still have a callback and clears their flags, so
		// the next onConnected after onStart attaches them again.
		if(this.apiClient != null) {
			if(this.dataCallback != null) {
				Wearable.DataApi.removeListener(this.apiClient, this);
				this.dataListenerRegistered = false;
			}
			if(this.messageCallback != null) {
				Wearable.MessageApi.removeListener(this.apiClient, this);
				this.messageListenerRegistered = false;
			}
			apiClient.disconnect();
		}
	}

	public synchronized void registerDataListener(Function callBack, Function errorCallback) {
		this.dataCallback = callBack;
		this.dataErrorCallback = errorCallback;
		// When the client is not yet connected, only the callbacks are stored and onConnected
		// attaches the listener later; registering again while attached just replaces the
		// callbacks.
		if(KonyMain.appState == 1 &&  this.apiClient != null && this.apiClient.isConnected()) {
			if(!this.dataListenerRegistered) {
				Wearable.DataApi.addListener(this.apiClient, this);
				this.dataListenerRegistered = true;
			}
		}
	}

	public synchronized void unregisterDataListener() {
		// Removes the listener only if it was attached on a connected client; the callbacks and
		// the flag are cleared in every case.
		if(this.apiClient != null && this.apiClient.isConnected()) {
			if(this.dataListenerRegistered) {
				Wearable.DataApi.removeListener(this.apiClient, this);
			}	
		}
		this.dataCallback = null;
		this.dataErrorCallback = null;
		this.dataListenerRegistered = false;
		// Full teardown happens only when the message callback is also unset; the singleton is
		// then dropped so a later getInstance starts over.
		if(this.dataCallback == null && this.messageCallback == null) {
			KonyMain.removeActivityLifeCycleListener(this);
			this.disconnect();
			instance = null;
		}
	}

	public synchronized void registerMessageListener(Function callBack, Function errorCallback) {
		this.messageCallback = callBack;
		this.messageErrorCallback = errorCallback;
		if(KonyMain.appState == 1 &&  this.apiClient != null && this.apiClient.isConnected()) {
			if(!this.messageListenerRegistered) {
				Wearable.MessageApi.addListener(this.apiClient, this);
				this.messageListenerRegistered = true;
			}	
		}
	}

	public synchronized void unregisterMessageListener() {
		if(this.apiClient != null && this.apiClient.isConnected()) {
			if(this.messageListenerRegistered) {
				Wearable.MessageApi.removeListener(this.apiClient, this);
			}
		}
		this.messageCallback = null;
		this.messageErrorCallback = null;
		this.messageListenerRegistered = false;
		if(this.messageCallback == null && this.dataCallback == null) {
			KonyMain.removeActivityLifeCycleListener(this);
			this.disconnect();
			instance = null;
		}
	}

	/**
	 * Attaches a listener for each kind that has a callback but is not yet attached, which covers
	 * registrations made before the connection finished and reconnects after onStop.
	 */
	public synchronized void onConnected(@Nullable Bundle arg0) {

		if(this.dataCallback != null) {
			if(!dataListenerRegistered) {
				Wearable.DataApi.addListener(this.apiClient, this);
				dataListenerRegistered = true;
			}
		}

		if(this.messageCallback != null) {
			if(!messageListenerRegistered) {
				Wearable.MessageApi.addListener(this.apiClient, this);
				messageListenerRegistered = true;
			}
		}
	}

	@Override
	public void onConnectionSuspended(int i) {
		//do nothing for now
	}

	/**
	 * Sends the integer code as key0 to every error callback that is set, data first and then
	 * message, each as its own message to the VM thread.
	 */
	@Override
	public void notifyCallback(int integer) {
		if (dataErrorCallback != null) {
			// Dispatches error
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = dataErrorCallback;
			Bundle b = new Bundle(3);
			b.putSerializable("key0", Integer.valueOf(integer));
			b.putSerializable("hideProgress", true);
			b.putSerializable("keepVKBOpen", true);
			msg.setData(b);
			KonyMain.getVmThreadHandler().sendMessage(msg);
		}

		if (messageErrorCallback != null) {
			// Dispatches error
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = messageErrorCallback;
			Bundle b = new Bundle(3);
			b.putSerializable("key0", Integer.valueOf(integer));
			b.putSerializable("hideProgress", true);
			b.putSerializable("keepVKBOpen", true);
			msg.setData(b);
			KonyMain.getVmThreadHandler().sendMessage(msg);
		}
	}

	public void onDataChanged(DataEventBuffer arg0) {
		KonyApplication.getLogger().log(0, "KonyWearableForeground.", "onDataChanged called ");
		// Copies the callback into a local, so the null check and the later use on worker threads
		// see the same reference even if it is unregistered meanwhile.
		final Function callback = dataCallback;
		if(callback != null) {
			// Freezing copies the events out of the buffer so they stay usable after close and
			// inside the worker threads.
			final List<DataEvent> events = FreezableUtils.freezeIterable(arg0);
			arg0.close();
			for (final DataEvent event : events) {
				if (event.getType() == DataEvent.TYPE_CHANGED) {
					// Each changed item is converted on its own thread, since asset reads use a
					// blocking connect; deleted items are ignored.
					Thread th = new Thread(new Runnable() {
						public void run() {

							DataItem item = event.getDataItem();
							DataMapItem dataMapItem = DataMapItem.fromDataItem(item);
							DataMap dataMap = dataMapItem.getDataMap();
							Bundle bundle = dataMap.toBundle();
							Iterator<String> bundIterator = null;
							KonyJSObject JSRawBytesObject = null;
							LuaTable payloadTable = null;

							// An item with an empty data map sends a null payload table as key1.
							if (bundle.keySet().size() > 0) {
								bundIterator = bundle.keySet().iterator();
								payloadTable = new LuaTable(0, bundle.keySet().size());
								GoogleApiClient googleClient = null;
								boolean isConnected = false;

								while (bundIterator.hasNext()) {
									String key = bundIterator.next();
									Object obj = bundle.get(key);
									// Only String, Double, Boolean, byte[] and Asset values are
									// copied; keys holding any other type are left out of the
									// table.
									if (obj instanceof String) {
										payloadTable.setTable(key, (String) obj);
									} else if (obj instanceof Double) {
										payloadTable.setTable(key, (Double) obj);
									} else if (obj instanceof Boolean) {
										payloadTable.setTable(key, (Boolean) obj);
									} else if (obj instanceof byte[]) {
										byte[] rawBytes = (byte[]) obj;
										JSRawBytesObject = KonyJSVM.createJSObject("kony.types.RawBytes", 
												new Object[]{rawBytes});
										payloadTable.setTable(key, JSRawBytesObject);
									} else if (obj instanceof Asset) {
										// A separate client is built and connected at most once
										// per item, waiting up to 500 ms; if that fails, every
										// Asset key of the item is left out.
										if(googleClient == null) {
											googleClient = new GoogleApiClient.Builder(KonyApplication.getAppContext()).addApi(Wearable.API).build();
											ConnectionResult connectionResult = googleClient.blockingConnect(500, TimeUnit.MILLISECONDS);
											isConnected = connectionResult.isSuccess();
										}
										if(isConnected) {
											Asset asset = (Asset) obj;
											byte[] rawBytes = KonyWearableListenerService.readAssetBytes(asset,googleClient);
											JSRawBytesObject = null;
											// An asset whose bytes could not be read is still
											// added under its key, as null.
											if (rawBytes != null) {
												JSRawBytesObject = KonyJSVM.createJSObject("kony.types.RawBytes", 
														new Object[]{rawBytes});
											}
											payloadTable.setTable(key, JSRawBytesObject);
										} 
									}

								}
								// The per-item client is disconnected once all keys are done.
								if(googleClient != null) {
									googleClient.disconnect();
								}
							}

							Message msg = null;

							Bundle b = new Bundle(5);
							// key0 is the item URI path, key1 the payload table and key2 the URI
							// host.
							b.putSerializable("key0", item.getUri().getPath());
							b.putSerializable("key1", payloadTable);
							b.putSerializable("key2", item.getUri().getHost());
							msg = Message.obtain();
							msg.what = 1;
							msg.obj = callback;
							b.putSerializable("hideProgress", true);
							b.putSerializable("keepVKBOpen", true);
							msg.setData(b);
							KonyMain.getVmThreadHandler().sendMessage(msg);
						}
					});
					th.start();
				} else if (event.getType() == DataEvent.TYPE_DELETED) {
					// Not supported
				}
			}
		}
	}

	public void onMessageReceived(MessageEvent messageEvent) {
		KonyApplication.getLogger().log(0, "KonyWearableForeground.", "onMessageReceived is called ");
		if (messageCallback != null) {
			Bundle b = new Bundle(5);
			b.putSerializable("key0", messageEvent.getPath());
			byte[] payload = messageEvent.getData();

			// A non-empty payload is sent as a string when it is valid UTF-8; newDecoder reports
			// malformed input as an exception, and the raw bytes are then sent as a RawBytes
			// object instead.
			if (payload != null && payload.length > 0) {
				try {
				String str = java.nio.charset.StandardCharsets.UTF_8.newDecoder().decode(java.nio.ByteBuffer.wrap(payload)).toString();
				b.putSerializable("key1", str);
				} catch(java.nio.charset.CharacterCodingException e) {
					KonyJSObject JSRawBytesObject = null;
					JSRawBytesObject = KonyJSVM.createJSObject("kony.types.RawBytes", 
							new Object[]{payload});
				b.putSerializable("key1", JSRawBytesObject);
				}
			} else {	
				// Null or empty payloads send null as key1.
				b.putSerializable("key1", null);
			}
			// key2 is the id of the sending node.
			b.putSerializable("key2", messageEvent.getSourceNodeId());
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = messageCallback;
			b.putSerializable("hideProgress", true);
			b.putSerializable("keepVKBOpen", true);
			msg.setData(b);
			KonyMain.getVmThreadHandler().sendMessage(msg);
		}
	}
}
