package app.ui;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The scheduled script timers by id; a timer leaves when it is cancelled or has run for good. */
public class TimerRegistry {
    static final Map<String, ProgressHideTask> timers = new ConcurrentHashMap<String, ProgressHideTask>();
}
