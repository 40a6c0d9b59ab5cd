/*
 * Runs subclass work in coroutines: onPreExecute on the main dispatcher, then doInBackground on
 * the IO dispatcher, then onPostExecute with its return value back on main.
 */
package location

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// doInBackground를 IO 스레드에서 실행하고, 결과는 메인 스레드의 onPostExecute로 전달
abstract class BackgroundTask {
    /**
     * Written by the IO step and read afterwards by the main-thread step, which only launches once
     * withContext returns.
     */
    var result: Any? = null

    abstract fun doInBackground(vararg params: Any?): Any?

    open fun onPreExecute() {
    }

    abstract fun onPostExecute(result: Any?)

    fun execute(vararg input:Any?) {
        GlobalScope.launch(Dispatchers.Main) {
            onPreExecute()
            executeBackground(*input)
        }
    }

    private suspend fun executeBackground(vararg params:Any?) {
        withContext(Dispatchers.IO) {
            result = this@BackgroundTask.doInBackground(*params)
        }
        GlobalScope.launch(Dispatchers.Main) {
            onPostExecute(result)
        }
    }
}
