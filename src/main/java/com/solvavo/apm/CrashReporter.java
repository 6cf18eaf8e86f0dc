/*
 * Captures crashes so they can be reported on a later run. install makes an instance the default
 * uncaught-exception handler and registers a native signal handler. When a Java exception escapes,
 * uncaughtException builds a text with every thread's trace and adds a resource snapshot. It
 * serializes the report to the private file crashreport, then passes the exception on to the
 * handler that was the default before. Afterwards loadCrashReport and getPendingNativeCrashReport
 * read the Java and native reports back, and clearPendingReports deletes them.
 */
package com.solvavo.apm;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vmintf.KonyJSVM;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.Map;

import app.ui.NetworkStatus;

public class CrashReporter implements Thread.UncaughtExceptionHandler {
    /**
     * Default handler captured by install; uncaughtException forwards to it after saving, and
     * uninstall restores it when it is non-null.
     */
    static Thread.UncaughtExceptionHandler previousHandler = null;
    /**
     * Guards install against a second run, which would store a CrashReporter as the static
     * previous handler and make forwarding call itself without end.
     */
    private static boolean installed = false;
    /**
     * Set through setSessionId; its toString() becomes the report's crashSessionId, which stays
     * null if nothing was set.
     */
    private static Object sessionId = null;

    public static void install() {
        if (installed) {
            return;
        }
        // The old default must be read before replacing it, otherwise the new handler would be
        // recorded as its own predecessor.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter());
        // Needs the application context here; the native side gets the internal files directory,
        // the same one deleteNativeReportFiles clears.
        String internalStoragePath = KonyMain.getAppContext().getFilesDir().getPath();
        KonyJSVM.registerSignalHandler(internalStoragePath);
        installed = true;
    }

    public static void uninstall() {
        if (!installed) {
            return;
        }
        // With no previous handler this class stays the default handler even after uninstall; only
        // the flag is reset.
        if (previousHandler != null) {
            Thread.setDefaultUncaughtExceptionHandler(previousHandler);
        }
        installed = false;
    }

    public static void setSessionId(Object sid) {
        sessionId = sid;
    }

    private static void appendHeader(StringBuffer buffer) {
    }

    /**
     * Runs only inside saveCrashReport, so Java crash reports carry these values while native
     * reports keep the -1 and null defaults.
     */
    private static void fillResourceUsage(CrashReport cr) {
        cr.ramUsedMb = getUsedRamMb();
        cr.batteryLevel = getBatteryPercent();
        cr.networkType = getNetworkType();
        cr.diskTotalMb = getTotalDiskMb(Environment.getDataDirectory());
        cr.diskFreeMb = getFreeDiskMb(Environment.getDataDirectory());
        cr.cpuUsage = getCpuUsage();

        StringBuffer log = new StringBuffer();
        log.append("*******System Resources used during Crash******** \n");
        log.append("ramused ::" + cr.ramUsedMb + "\n");
        log.append("chargelevel ::" + cr.batteryLevel + "\n");
        log.append("networktype ::" + cr.networkType + "\n");
        log.append("diskmemtot ::" + cr.diskTotalMb + "\n");
        log.append("diskmemfree ::" + cr.diskFreeMb + "\n");
        log.append("cpuUtilized ::" + cr.cpuUsage + "\n");
        log.append("*************************************************");
        KonyApplication.getLogger().log(0, "KonyAPMCrashReporter", log.toString());
    }

    /**
     * Returns -1 from API 26 on without sampling. Below that it reads this process's CPU
     * percentage from top and falls back to the /proc sampler on any failure.
     */
    private static double getCpuUsage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return -1;// no CPU sampling on Android O and later
        }

        double cpuUsage = -1;
        int pid = android.os.Process.myPid();

        try {
            // A null line (no match) throws on trim, as do too few columns or a bad number, and
            // each of these lands in the /proc fallback.
            String processInfo = readTopLine(pid);
            // Example: a line "1234 2 3% S" splits so that index 2 is "3%", which parses as 3.0.
            String[] processInfoValues = processInfo.trim().split("[ ]+");
            String processPercentage = processInfoValues[2].replace("%", "");
            cpuUsage = Double.parseDouble(processPercentage);
        } catch (Exception e) {
            // try getting from /proc files
            cpuUsage = getCpuUsageFromProc(pid);
        }

        return cpuUsage;
    }

    /**
     * Estimates the process's share of total CPU over about 200 ms. It reads the aggregate cpu
     * line of /proc/stat and the process's utime and stime, sleeps, reads both again, and divides
     * the process delta by the system delta, times 100. Any read or parse failure leaves -1.
     */
    private static double getCpuUsageFromProc(int pid) {
        double cpuUsage = -1;
        RandomAccessFile proc_stat = null;
        String load = null;
        String[] processInfoValues = null;
        long cpu_interval_1, userTimeInterval_1, kernalTimeInterval_1;
        long cpu_interval_2, userTimeInterval_2, kernalTimeInterval_2;

        try {
            proc_stat = new RandomAccessFile("/proc/stat", "r");
            load = proc_stat.readLine(); // read the first line
            proc_stat.close();

            processInfoValues = load.split("[ ]+"); // separate out fields
            // Sums the first seven counters of the aggregate line (user, nice, system, idle,
            // iowait, irq, softirq); index 0 is the "cpu" label, and the double space after it
            // collapses under the "[ ]+" split.
            cpu_interval_1 = Long.parseLong(processInfoValues[1])
                    + Long.parseLong(processInfoValues[2])
                    + Long.parseLong(processInfoValues[3])
                    + Long.parseLong(processInfoValues[4])
                    + Long.parseLong(processInfoValues[5])
                    + Long.parseLong(processInfoValues[6])
                    + Long.parseLong(processInfoValues[7]);

            String procStatFile = "/proc/" + pid + "/stat";
            proc_stat = new RandomAccessFile(procStatFile, "r");
            load = proc_stat.readLine(); // read the first line
            proc_stat.close();

            processInfoValues = load.split("[ ]+"); // separate out fields

            // Indices 13 and 14 are utime and stime; this assumes the command name field contains
            // no spaces, or the indices shift.
            userTimeInterval_1 = Long.parseLong(processInfoValues[13]);
            kernalTimeInterval_1 = Long.parseLong(processInfoValues[14]);


            try {
                // Gap between the two samples; an interrupt only shortens it.
                Thread.sleep(200);
            } catch (Exception e) {
            }


            proc_stat = new RandomAccessFile("/proc/stat", "r");
            load = proc_stat.readLine(); // read the first line
            proc_stat.close();

            processInfoValues = load.split("[ ]+"); // separate out fields
            cpu_interval_2 = Long.parseLong(processInfoValues[1])
                    + Long.parseLong(processInfoValues[3])
                    + Long.parseLong(processInfoValues[5])
                    + Long.parseLong(processInfoValues[4])
                    + Long.parseLong(processInfoValues[6])
                    + Long.parseLong(processInfoValues[7])
                    + Long.parseLong(processInfoValues[2]);


            proc_stat = new RandomAccessFile(procStatFile, "r");
            load = proc_stat.readLine(); // read the first line
            proc_stat.close();

            processInfoValues = load.split("[ ]+"); // separate out fields

            userTimeInterval_2 = Long.parseLong(processInfoValues[13]);
            kernalTimeInterval_2 = Long.parseLong(processInfoValues[14]);

            long processTotalTime = (userTimeInterval_2 - userTimeInterval_1)
                    + (kernalTimeInterval_2 - kernalTimeInterval_1);
            long totalCpuTime = (cpu_interval_2 - cpu_interval_1);

            // Example: if the system counters grew by 40 ticks and the process's utime plus stime
            // by 6, the result is 6 * 100 / 40 = 15.0.
            cpuUsage = (double) (processTotalTime * 100) / totalCpuTime;
        } catch (Exception e) {
            // Closes whichever file was open when the failure hit; the normal path closes each
            // file right after its read.
            CommonUtil.closeQuietly(proc_stat);
            KonyApplication.getLogger().log(2, "KonyAPMCrashReporter",
                    Log.getStackTraceString(e));
        }
        return cpuUsage;
    }

    /**
     * Runs top once through sh with a 0.2 s delay, filtered by grep for the pid, and returns the
     * first output line or null. The reader is closed and the process destroyed even when reading
     * throws.
     */
    private static String readTopLine(int pid) throws Exception {
        String line = null;
        String[] cmd = {"sh", "-c", "top -d 0.2 -n 1 | grep \"" + pid + "\" "};
        Process p = Runtime.getRuntime().exec(cmd);
        BufferedReader br = null;
        try {
            InputStream is = p.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            br = new BufferedReader(isr);
            line = br.readLine();
        } finally {
            CommonUtil.closeQuietly(br);
            p.destroy();
        }
        return line;
    }

    /**
     * Wi-Fi is checked first, so a device on both reports wifi; with neither it stays none.
     */
    private static String getNetworkType() {
        String netType = "none";
        if (NetworkStatus.isConnected(ConnectivityManager.TYPE_WIFI)) {
            netType = "wifi";
        } else if (NetworkStatus.isConnected(ConnectivityManager.TYPE_MOBILE)) {
            netType = "mobilenetwork";
        }
        return netType;
    }

    /**
     * Heap in use by this VM (total minus free) in MiB: 50,331,648 bytes gives 48.0.
     */
    private static double getUsedRamMb() {
        Long used = Runtime.getRuntime().totalMemory()
                - Runtime.getRuntime().freeMemory();
        double usedMB = (used / 1048576.0d);

        return usedMB;
    }

    /**
     * Registering a null receiver returns the last sticky battery intent without subscribing.
     * Level over scale gives the percent, e.g. level 45 with scale 50 is 90.0, and without an
     * application context the result is -1.
     */
    private static double getBatteryPercent() {
        double percent = -1;

        Context ac = KonyMain.getAppContext();
        if (ac != null) {
            Intent batteryIntent = ac.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

            double rawLevel = batteryIntent.getIntExtra("level", 0);

            double scale = batteryIntent.getIntExtra("scale", 100);

            percent = rawLevel * 100 / scale;

        }

        return percent;
    }

    /**
     * Block count and block size, each divided by 1024, multiply to MiB: 1,000,000 blocks of 4096
     * bytes give 976.5625 * 4 = 3906.25. The long getters are used from API 18; before that the
     * int ones are widened.
     */
    private static double getTotalDiskMb(File path) {
        StatFs stat = new StatFs(path.getAbsolutePath());
        Long totalBlocks = Build.VERSION.SDK_INT >= 18 ? stat.getBlockCountLong() : stat.getBlockCount();
        Long blockSize = Build.VERSION.SDK_INT >= 18 ? stat.getBlockSizeLong() : stat.getBlockSize();
        double total = (totalBlocks / 1024.0) * ((blockSize / 1024.0));
        return total;
    }

    /**
     * Same arithmetic as getTotalDiskMb, but with the blocks available to apps.
     */
    private static double getFreeDiskMb(File path) {
        StatFs stat = new StatFs(path.getAbsolutePath());
        Long availableBlocks = Build.VERSION.SDK_INT >= 18 ? stat.getAvailableBlocksLong() : stat.getAvailableBlocks();
        Long blockSize = Build.VERSION.SDK_INT >= 18 ? stat.getBlockSizeLong() : stat.getBlockSize();
        double free = (availableBlocks / 1024.0) * ((blockSize / 1024.0));
        return free;
    }

    /**
     * One header line with name, id and state, then one line per frame; a null array means the
     * thread's current stack is used.
     */
    public static String getThreadStackTrace(Thread thread,
                                             StackTraceElement[] elements) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("Thread : " + thread.getName() + "(ID = " + thread.getId()
                + ", state = " + thread.getState().name() + ")\n");
        if (elements == null) {
            elements = thread.getStackTrace();
        }
        for (StackTraceElement ste : elements) {
            buffer.append(ste.toString() + "\n");
        }
        return buffer.toString();
    }

    /**
     * Collects resource usage first, then overwrites the private crashreport file with the
     * serialized report. Failures are only logged, so uncaughtException still goes on to the
     * previous handler.
     */
    private static void saveCrashReport(CrashReport report) {
        fillResourceUsage(report);
        try {
            FileOutputStream fileOut = KonyMain.getAppContext()
                    .openFileOutput("crashreport", Context.MODE_PRIVATE);
            ObjectOutputStream objOut = new ObjectOutputStream(fileOut);
            objOut.writeObject(report);
            objOut.flush();
            objOut.close();
            fileOut.close();
        } catch (Exception e) {
            KonyApplication.getLogger().log(2, "KonyAPMCrashReporter",
                    Log.getStackTraceString(e));
        }
    }

    /**
     * Returns the saved Java report or null; a missing file is the normal no-crash case and only
     * logs a notice. The file is not deleted here, so unless deleteCrashReport or
     * clearPendingReports runs after handling it, the same report comes back on the next load.
     */
    public static CrashReport loadCrashReport() {
        FileInputStream fileIn = null;
        try {
            fileIn = KonyMain.getAppContext().openFileInput(
                    "crashreport");
            ObjectInputStream objIn = new ObjectInputStream(fileIn);
            return (CrashReport) objIn.readObject();
        } catch (FileNotFoundException e1) {
            KonyApplication.getLogger()
                    .log(0,
                            "KonyAPMCrashReporter",
                            "******* No Pending Java Crash Report *********");
        } catch (Exception e) {
            KonyApplication.getLogger().log(2, "KonyAPMCrashReporter",
                    e.toString());
        } finally {
            CommonUtil.closeQuietly(fileIn);
        }
        return null;
    }

    public static void deleteCrashReport() {
        try {
            File file = new File(KonyMain.getAppContext().getFilesDir(),
                    "crashreport");
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {

        }
    }

    public static void clearPendingReports() {
        deleteCrashReport();
        deleteNativeReportFiles();
    }

    /**
     * Builds a report from the native handler's files and returns null only when both are missing.
     * A missing signal file still gives a report whose message reads "Native Crash. Signal =
     * null", and a missing backtrace gets a fixed placeholder. The session id stays null, and the
     * files remain until clearPendingReports.
     */
    public static CrashReport getPendingNativeCrashReport() {
        KonyApplication.getLogger().log(0, "KonyAPMCrashReporter",
                "getPendingNativeCrashReport called");
        String signalNo = CommonUtil.readFileContent("nativeSignal.txt");
        String callstack = CommonUtil.readFileContent("nativeBacktrace.txt");
        if ((signalNo == null) && (callstack == null)) {
            KonyApplication
                    .getLogger()
                    .log(0, "KonyAPMCrashReporter",
                            "******* No Pending NDK Crash Report *********");
            return null;
        }
        KonyApplication.getLogger().log(0, "KonyAPMCrashReporter",
                "************ Native Crash. Signal = " + signalNo);
        StringBuffer crashReportBuffer = new StringBuffer();

        String errorMessage = "Native Crash. Signal = " + signalNo;
        crashReportBuffer.append(errorMessage + "\n\n");
        if (callstack != null) {
            crashReportBuffer.append(callstack);
        } else {
            crashReportBuffer.append("native backtrace not available");
        }

        StringBuffer logMessage = new StringBuffer();
        logMessage.append("************ Native Crash Report ********************** \n");
        logMessage.append(crashReportBuffer.toString() + "\n");
        logMessage.append("******************************************************* ");
        KonyApplication.getLogger().log(0, "KonyAPMCrashReporter",
                logMessage.toString());

        CrashReport crashReport = new CrashReport();
        crashReport.exceptionClass = errorMessage;
        crashReport.crashReportText = crashReportBuffer.toString();
        crashReport.errorMessage = errorMessage;
        if (callstack != null) {
            crashReport.stackTrace = callstack;
        } else {
            crashReport.stackTrace = "native backtrace not available";
        }
        crashReport.formId = "Unknown formId";
        return crashReport;
    }

    /**
     * An exception while deleting the first file skips the second and is only logged.
     */
    private static void deleteNativeReportFiles() {
        try {
            File file = new File(KonyMain.getAppContext().getFilesDir(),
                    "nativeSignal.txt");
            if (file.exists()) {
                file.delete();
            }
            file = new File(KonyMain.getAppContext().getFilesDir(),
                    "nativeBacktrace.txt");
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            KonyApplication.getLogger().log(2, "KonyAPMCrashReporter", e.toString());
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Text layout: the header, the "package.SimpleName: message" line, the crashing thread's
        // trace, then each other live thread's trace followed by a blank line.
        StringBuffer crashReportBuffer = new StringBuffer();
        appendHeader(crashReportBuffer);

        // Package plus simple name drops any outer class: a nested Outer.Inner in package com.x
        // becomes com.x.Inner.
        String expClzName = ex.getClass().getPackage().getName() + "."
                + ex.getClass().getSimpleName();
        String errorMessage = expClzName + ": " + ex.getMessage();
        crashReportBuffer.append(errorMessage + "\n");
        StackTraceElement[] elements = ex.getStackTrace();
        String crashThreadStackTrace = getThreadStackTrace(thread, elements);
        crashReportBuffer.append(crashThreadStackTrace + "\n");

        Map<Thread, StackTraceElement[]> threadWiseTraces = Thread
                .getAllStackTraces();
        for (Map.Entry<Thread, StackTraceElement[]> entry : threadWiseTraces
                .entrySet()) {
            // Identity check skips the crashing thread, whose trace already came from the
            // exception rather than its current stack.
            if (thread == entry.getKey()) {
                continue;
            }
            crashReportBuffer.append(getThreadStackTrace(entry.getKey(),
                    entry.getValue()));
            crashReportBuffer.append("\n");
        }

        KonyApplication.getLogger().log(0, "KonyAPMCrashReporter",
                "********** Crash report size = " + (crashReportBuffer.length() * 2));

        CrashReport crashReport = new CrashReport();
        crashReport.exceptionClass = expClzName;
        crashReport.errorMessage = errorMessage;
        crashReport.stackTrace = crashThreadStackTrace;
        crashReport.crashSessionId = sessionId != null ? sessionId.toString() : null;
        crashReport.crashReportText = crashReportBuffer.toString();
        // Form id stays null when no activity exists at crash time.
        if (KonyMain.getActivityContext() != null) {
            crashReport.formId = KonyMain.getActivityContext().getCurrentFormId();
        }
        // Saving comes before delegating, so the report is on disk before the previous handler
        // runs and may end the process.
        saveCrashReport(crashReport);
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * Serialized to the crashreport file; -1 and null mark values that were not filled.
     */
    public static class CrashReport implements Serializable {
        int reportVersion = -1;
        String exceptionClass = null;
        String errorMessage = null;
        String crashSource = null;
        String crashType = null;
        int signalNumber = -1;
        String stackTrace = null;
        String crashReportText = null;
        String formId = null;
        String crashSessionId = null;
        double ramUsedMb = -1;
        double diskFreeMb = -1;
        double diskTotalMb = -1;
        double cpuUsage = -1;
        double batteryLevel = -1;
        String networkType = null;
    }
}
