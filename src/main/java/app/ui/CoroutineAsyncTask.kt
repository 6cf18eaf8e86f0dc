package app.ui

import com.solvavo.android.KonyApplication
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Coroutine based task: onPreExecute and onPostExecute run on the main dispatcher,
 * doInBackground runs on the IO dispatcher.
 */
abstract class CoroutineAsyncTask<in Params, Progress, Result> {

    private val tag = "CoroutineAsyncTask"
    private lateinit var job: Job

    protected open fun onPreExecute() {}
    protected abstract fun doInBackground(vararg params: Params): Result
    protected open fun onPostExecute(result: Result?) {}
    protected open fun onCancelled() {}

    fun execute(vararg params: Params) {
        // Each execute starts a fresh scope tied to no lifecycle and replaces job, so cancel only
        // reaches the latest run.
        job = CoroutineScope(Dispatchers.Main).launch {
            onPreExecute()
            // If cancelled while doInBackground runs, withContext throws CancellationException on
            // resuming, so onPostExecute is skipped.
            onPostExecute(withContext(Dispatchers.IO) {
                doInBackground(*params)
            })
        }
    }

    fun cancel() {
        try {
            if(::job.isInitialized) {
                job.cancel()
                // This runs immediately on the caller's thread, even when the job had already
                // finished.
                onCancelled()
            }
            else {
                KonyApplication.getLogger().log(2, tag, "lateinit property job has not been initialized")
            }
        }
        catch(e: CancellationException) {
            KonyApplication.getLogger().log(2, tag, e.message)
        }
        catch(e: IllegalStateException) {
            KonyApplication.getLogger().log(2, tag, e.message)
        }
    }

    fun isCancelled(): Boolean {
        return if(::job.isInitialized) {
            // isCancelled stays false after a normal finish and becomes true as soon as cancel is
            // requested, even while the coroutine is still stopping.
            job.isCancelled
        }
        else {
            KonyApplication.getLogger().log(2, tag, "lateinit property job has not been initialized")
            true
        }
    }
}
