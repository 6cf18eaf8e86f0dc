/*
 * Moves APM work off the caller's thread onto one looper thread. ensureStarted creates and starts
 * the single dispatcher; its run method prepares a Looper, installs the handler, replays any
 * messages queued while the handler was still null, then loops. enqueueEvent and enqueueCommand
 * drop work when KonyAPM.isEnabled() is false and otherwise wrap it in a Message whose what field
 * selects the MessageHandler case. The static handler and pendingMessages are shared between
 * callers and the dispatcher thread, and every access to pendingMessages happens under the
 * ApmDispatcher class lock.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solvavo.apm.ApmMetricsService;
import com.solvavo.apm.CrashReporter;
import com.solvavo.apm.KonyAPM;
import com.solvavo.apm.KonyAPMEvent;

import java.util.ArrayList;

/*
 * Dispatches APM calls to a dedicated looper thread. Messages posted before
 * the thread's handler exists are queued and handled once the thread starts.
 */

public class ApmDispatcher extends Thread {
	/**
	 * Holds messages posted while handler is still null; created on first need and set back to
	 * null once run() has replayed them.
	 */
	private static ArrayList<Message> pendingMessages;
	private static ApmDispatcher instance;
	private static Handler handler;

	/**
	 * Creates the dispatcher only while instance is null, so later calls leave the already started
	 * thread alone.
	 */
	public static void ensureStarted() {
		if (instance == null) {
			instance = new ApmDispatcher();
			instance.start();
		}
	}

	public static void enqueueEvent(KonyAPMEvent event) {

		// When KonyAPM.isEnabled() is false the event is dropped and no message is built.
		if (!KonyAPM.isEnabled()) {
			return;
		}

		Message msg = Message.obtain();
		msg.obj = event;
		// 13 is the MessageHandler case that passes the event to its target's dispatchEvent.
		msg.what = 13;

		if (handler != null) {
			handler.sendMessage(msg);
		} else {
			// The handler is checked again under the lock because run() may have installed it
			// since the first test; a message is added to pendingMessages only while run() has not
			// yet drained the list, so nothing is left behind after the drain.
			synchronized (ApmDispatcher.class) {
				if (handler != null) {
					handler.sendMessage(msg);
					return;
				}
				if (pendingMessages == null) {
					pendingMessages = new ArrayList<Message>();
				}

				pendingMessages.add(msg);
			}
		}
	}

	public static Object enqueueCommand(int command, Object[] params) {
		if (!KonyAPM.isEnabled()) {
			return null;
		}

		// Commands 5 and 10 are answered on the calling thread from params[0] and return at once
		// without posting a message; 9, 4 and 6 first update the context fields here, then go on
		// to be posted like any other command.
		if (command == 5) {
			ApmMetricsService metrics = (ApmMetricsService) params[0];
			return metrics.fallbackContext;
		} else if (command == 10) {
			ApmMetricsService metrics = (ApmMetricsService) params[0];
			return metrics.reportingContext;
		} else if (command == 9) {
			// Needs a second element; with only params[0] the reportingContext is left as is, but
			// the command is still posted.
			if (params.length > 1) {
				ApmMetricsService metrics = (ApmMetricsService) params[0];

				metrics.reportingContext = params[1];
			}
		} else if (command == 4) {
			if (params.length > 1) {
				ApmMetricsService metrics = (ApmMetricsService) params[0];
				metrics.fallbackContext = params[1];
			}
		} else if (command == 6) {
			// Clears fallbackContext only when params holds exactly the service; a longer array
			// skips the clear but is still posted.
			if (params.length == 1) {
				ApmMetricsService metrics = (ApmMetricsService) params[0];
				metrics.fallbackContext = null;
			}
		}
		Message msg = Message.obtain();
		msg.obj = params;
		// The command number becomes what directly, so it has to match a MessageHandler case; a
		// number without one is posted and then ignored by the switch.
		msg.what = command;

		if (handler != null) {
			handler.sendMessage(msg);
		} else {
			synchronized (ApmDispatcher.class) {
				if (handler != null) {
					handler.sendMessage(msg);
					return null;
				}
				if (pendingMessages == null) {
					pendingMessages = new ArrayList<Message>();
				}

				pendingMessages.add(msg);
			}
		}
		return null;
	}

	@Override
	public void run() {
		// Looper.prepare() has to come before creating MessageHandler, whose constructor binds to
		// Looper.myLooper().
		Looper.prepare();
		handler = new MessageHandler();
		// The backlog runs straight through handleMessage on this thread while holding the lock,
		// so enqueue calls that reach their locked branch wait until it ends. Messages sent
		// through handler before Looper.loop() starts stay in the looper queue and therefore run
		// after the backlog.
		synchronized (ApmDispatcher.class) {
			if (pendingMessages != null) {
				for (Message msg : pendingMessages) {
					handler.handleMessage(msg);
				}

				pendingMessages = null;
			}
		}

		Looper.loop();
	}

	class MessageHandler extends Handler {
		public MessageHandler() {
			super(Looper.myLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			// Every case except 13 and 15 expects msg.obj to be the params array with the
			// ApmMetricsService at index 0.
			Object[] data = null;
			ApmMetricsService metrics = null;

			switch (msg.what) {
			case 0:
				data = (Object[]) msg.obj;
				metrics = (ApmMetricsService) data[0];
				metrics.setSessionId(data);
				break;

			case 1:
				data = (Object[]) msg.obj;
				metrics = (ApmMetricsService) data[0];
				metrics.setUserId(data);
				break;

			case 2:
				data = (Object[]) msg.obj;
				metrics = (ApmMetricsService) data[0];
				metrics.setEventConfig(data);
				break;

			case 3:
				data = (Object[]) msg.obj;
				metrics = (ApmMetricsService) data[0];
				metrics.sendEvent2(data);
				break;

			case 4:
				data = (Object[]) msg.obj;
				metrics = (ApmMetricsService) data[0];
				metrics.setEventFlowTag(data);
				break;

			case 6:
				data = (Object[]) msg.obj;
				metrics = (ApmMetricsService) data[0];
				metrics.clearFlowTag();
				break;

			case 7:
				data = (Object[]) msg.obj;
				metrics = (ApmMetricsService) data[0];
				metrics.reportError(data);
				break;

			case 8:
				data = (Object[]) msg.obj;
				metrics = (ApmMetricsService) data[0];
				metrics.reportHandledException(data);
				break;

			case 9:
				data = (Object[]) msg.obj;
				metrics = (ApmMetricsService) data[0];
				metrics.setEventTracking(data);
				break;

			case 11:
				data = (Object[]) msg.obj;
				metrics = (ApmMetricsService) data[0];
				metrics.flushEvents();
				break;

			case 12:
				data = (Object[]) msg.obj;
				metrics = (ApmMetricsService) data[0];
				metrics.sendCustomMetrics(data);
				break;

			case 13:
				KonyAPMEvent event = (KonyAPMEvent) msg.obj;
				// An event whose target is null is dropped without any call.
				if (event.target != null) {
					metrics = (ApmMetricsService) event.target;
					metrics.dispatchEvent(event);
				}
				break;

			case 14:
				data = (Object[]) msg.obj;
				metrics = (ApmMetricsService) data[0];
				metrics.sendPendingCrashReports();
				break;
			case 15:
				// This case does not read msg.obj, so its params array is not used.
				CrashReporter.clearPendingReports();
				break;
			case 16:
				data = (Object[]) msg.obj;
				metrics = (ApmMetricsService) data[0];
				metrics.setBatchSize(data);
				break;
			}
		}
	}
}
