/*
 * Runs one service call on its own thread and reports status to a callback posted through a
 * handler. It sends 100 before connecting and 200 once connected. It then sends 300 if the call
 * was aborted, 400 on success with the content and response info, or 500 after a ServiceException
 * with its content, error code and headers. cancel and abort disconnect the current invoker. Run
 * closes and clears the invoker when it finishes, so a second run does nothing.
 */
package app.ui;

import com.solvavo.android.KonyApplication;

import java.util.HashMap;

public class ServiceInvokeThread extends Thread implements FlexContainer, SimStateListener {

	private String logTag = "ServiceInvAsyncURLConn";
	private ServiceInvokerConnection invoker;
	private HandlerHolder handler;
	private AsyncResponseTask callback;
	
	ServiceInvokeThread(ServiceInvokerConnection serviceinvoker, HandlerHolder handler, AsyncResponseTask callback){
		invoker = serviceinvoker;
		this.handler = handler;
		this.callback = callback;
	}
	
	@Override
	public void run() {
		if (invoker != null) {
			String content = null;
			Object[] result = null;
			HashMap<String, Object> httpresponseinfo = null;
			int errorcode = -1;
			boolean isSuccess = false;
			try {
				// Send the 100 status while the connection is being attempted
				if(this.callback!=null){
					
					// This first status is set on the callback itself; later statuses are set on
					// copy() results instead.
					this.callback.setResult(100, null, -1, null);
					
					this.handler.post(this.callback);
				}
				
				invoker.connect();
				
				//Send the 200 status after connection established
				
				if(this.callback!=null){
					
					AsyncResponseTask connectedCallback = this.callback.copy();
					connectedCallback.setResult(200, null, -1, null);
					this.handler.post(connectedCallback);
				}

				// The result holds the content string at index 0 and the response info map at
				// index 1.
				result = ServiceInvokerConnection.execute(invoker);
				content = (String) result[0];
				httpresponseinfo = (HashMap) result[1];
				isSuccess = true;
			} catch (ServiceException e) {
				KonyApplication.getLogger().log(0, logTag,e.getMessage());
				content = e.getContent();
				errorcode = e.getErrorCode();
				httpresponseinfo = e.getResponseHeaders();
			} finally {
				if (this.callback != null) {
					AsyncResponseTask resultCallback = this.callback.copy();
					// An abort takes precedence, so an aborted call reports 300 even if execute
					// returned normally.
					if (invoker.isAborted()) {
						resultCallback.setResult(300, null, -1, null);
					} else {
						// On success, errorcode stays at -1.
						resultCallback.setResult(
								isSuccess ? 400 : 500, content,
								errorcode, httpresponseinfo);
					}
					this.handler.post(resultCallback);
				}

				// This runs after the final status is posted, even when something other than a
				// ServiceException was thrown.
				invoker.closeAndUnregister();
				invoker = null;
			}
		}
	}
	
    @Override
	public void cancel() {
    	// The local copy keeps the null check and the disconnect call on the same reference, even
    	// if run clears the field in between.
    	ServiceInvokerConnection currentInvoker = this.invoker;
    	if (currentInvoker != null) {
    		currentInvoker.disconnect();
    	}
	}

	/**
	 * Channel and SIM events are accepted but ignored.
	 */
	@Override
	public void onChannelChanged(int channelNumber) {
	}

	public void onSimEvent(SimEvent simEvent) {
	}

	@Override
	public void abort() {
		this.cancel();
	}
}
