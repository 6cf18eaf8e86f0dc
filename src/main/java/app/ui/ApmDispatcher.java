package app.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solvavo.apm.KonyAPM;
import com.solvavo.apm.KonyAPMEvent;

import java.util.ArrayList;

/*
 * Dispatches APM calls to a dedicated looper thread. Messages posted before
 * the thread's handler exists are queued and handled once the thread starts.
 */

public class ApmDispatcher extends Thread {
	private static ArrayList<Message> pendingMessages;
	private static ApmDispatcher instance;
	private static Handler handler;

	/**
	 * Starts the single dispatcher thread on the first call. Later calls do nothing.
	 */
	public static void ensureStarted() {
		if (instance == null) {
			instance = new ApmDispatcher();
			instance.start();
		}
	}

	public static void enqueueEvent(KonyAPMEvent event) {

		// When KonyAPM.b() is false the event is dropped and no message is built.
		if (!KonyAPM.b()) {
			return;
		}

		Message msg = Message.obtain();
		msg.obj = event;
		// 13 selects the event branch in MessageHandler.
		msg.what = 13;

		// Until run() has created the handler, messages wait in pendingMessages.
		if (handler != null) {
			handler.sendMessage(msg);
		} else {
			synchronized (ApmDispatcher.class) {
				if (pendingMessages == null) {
					pendingMessages = new ArrayList<Message>();
				}

				pendingMessages.add(msg);
			}
		}
	}

	public static Object enqueueCommand(int command, Object[] params) {
		if (!KonyAPM.b()) {
			return null;
		}

		// Commands 5 and 10 read a field at once and return it without posting anything. Commands
		// 9, 4 and 6 write or clear the field at once and still post the command, so the handler
		// sees them afterwards. Every posted command returns null.
		if (command == 5) {
			com.solvavo.apm.b metrics = (com.solvavo.apm.b) params[0];
			return metrics.k;
		} else if (command == 10) {
			com.solvavo.apm.b metrics = (com.solvavo.apm.b) params[0];
			return metrics.j;
		} else if (command == 9) {
			if (params.length > 1) {
				com.solvavo.apm.b metrics = (com.solvavo.apm.b) params[0];

				metrics.j = params[1];
			}
		} else if (command == 4) {
			if (params.length > 1) {
				com.solvavo.apm.b metrics = (com.solvavo.apm.b) params[0];
				metrics.k = params[1];
			}
		} else if (command == 6) {
			if (params.length == 1) {
				com.solvavo.apm.b metrics = (com.solvavo.apm.b) params[0];
				metrics.k = null;
			}
		}
		Message msg = Message.obtain();
		// The handler expects params[0] to be the metrics object.
		msg.obj = params;
		msg.what = command;

		if (handler != null) {
			handler.sendMessage(msg);
		} else {
			synchronized (ApmDispatcher.class) {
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
		// The looper must exist before MessageHandler asks for Looper.myLooper().
		Looper.prepare();
		handler = new MessageHandler();
		synchronized (ApmDispatcher.class) {
			if (pendingMessages != null) {
				// Buffered messages are handled directly, in order and under the lock, so they run
				// before anything posted to the queue, which is only served once loop() starts.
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
			Object[] data = null;
			com.solvavo.apm.b metrics = null;

			// Commands without a case here are ignored.
			switch (msg.what) {
			case 0:
				data = (Object[]) msg.obj;
				metrics = (com.solvavo.apm.b) data[0];
				metrics.m(data);
				break;

			case 1:
				data = (Object[]) msg.obj;
				metrics = (com.solvavo.apm.b) data[0];
				metrics.n(data);
				break;

			case 2:
				data = (Object[]) msg.obj;
				metrics = (com.solvavo.apm.b) data[0];
				metrics.j(data);
				break;

			case 3:
				data = (Object[]) msg.obj;
				metrics = (com.solvavo.apm.b) data[0];
				metrics.h(data);
				break;

			case 4:
				data = (Object[]) msg.obj;
				metrics = (com.solvavo.apm.b) data[0];
				metrics.l(data);
				break;

			case 6:
				data = (Object[]) msg.obj;
				metrics = (com.solvavo.apm.b) data[0];
				metrics.g();
				break;

			case 7:
				data = (Object[]) msg.obj;
				metrics = (com.solvavo.apm.b) data[0];
				metrics.e(data);
				break;

			case 8:
				data = (Object[]) msg.obj;
				metrics = (com.solvavo.apm.b) data[0];
				metrics.f(data);
				break;

			case 9:
				data = (Object[]) msg.obj;
				metrics = (com.solvavo.apm.b) data[0];
				metrics.k(data);
				break;

			case 11:
				data = (Object[]) msg.obj;
				metrics = (com.solvavo.apm.b) data[0];
				metrics.h();
				break;

			case 12:
				data = (Object[]) msg.obj;
				metrics = (com.solvavo.apm.b) data[0];
				metrics.g(data);
				break;

			case 13:
				KonyAPMEvent event = (KonyAPMEvent) msg.obj;
				// Events without a target are dropped.
				if (event.target != null) {
					metrics = (com.solvavo.apm.b) event.target;
					metrics.a(event);
				}
				break;

			case 14:
				data = (Object[]) msg.obj;
				metrics = (com.solvavo.apm.b) data[0];
				metrics.j();
				break;
			case 15:
				com.solvavo.apm.a.a();
				break;
			case 16:
				data = (Object[]) msg.obj;
				metrics = (com.solvavo.apm.b) data[0];
				metrics.i(data);
				break;
			}
		}
	}
}
