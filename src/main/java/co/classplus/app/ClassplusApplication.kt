/*
 * Builds the shared services once in onCreate, which the platform runs before any activity, and
 * adds one to the DataManager's sessionCount on each process start. The companion's static fields
 * hold retry and session-token state shared by every view model in the process.
 */
package co.classplus.app

import android.app.Application
import androidx.lifecycle.ViewModelProvider
import events.RxBus
import data.AppDataManager
import data.DataManager
import rx.AppSchedulerProvider
import rx.SchedulerProvider

/** Holds the app's singletons (there is no Dagger): made once in onCreate. */
class ClassplusApplication : Application() {
    lateinit var dataManager: DataManager
    lateinit var schedulerProvider: SchedulerProvider
    lateinit var rxBus: RxBus
    lateinit var viewModelFactory: ViewModelProvider.Factory
    var isRoadblockShowing = false
    val appComponent = AppComponent()

    override fun onCreate() {
        super.onCreate()
        dataManager = AppDataManager(this)
        schedulerProvider = AppSchedulerProvider()
        rxBus = RxBus()
        // The factory reads dataManager and schedulerProvider only when it creates a model, which
        // happens after onCreate has set them.
        viewModelFactory = ViewModelFactory(this)
        // This must run after dataManager is assigned, because it reads and writes through it.
        dataManager.sessionCount = dataManager.sessionCount + 1
    }

    companion object {
        /**
         * BaseController compares this with MAX_API_RETRIES when posting an error and raises it on
         * each retry.
         */
        var apiRetryCount = 0
        var sessionToken: String? = null
        var isSessionTokenFetched = false
    }
}
