/*
 * Creates the two supported view models from the application's singletons, giving each a new
 * CompositeDisposable. Any other class throws IllegalArgumentException. The home model also gets a
 * new BaseController bound to the application and its DataManager.
 */
package co.classplus.app

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import homework.HomeworkViewModel
import co.classplus.app.ui.base.BaseController
import io.reactivex.disposables.CompositeDisposable
import tutor.home.HomeScreensViewModel

class ViewModelFactory(private val app: ClassplusApplication) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = when (modelClass) {
        // A new BaseController per model means each screen gets its own LiveData streams.
        HomeScreensViewModel::class.java -> HomeScreensViewModel(app.dataManager, CompositeDisposable(),
                app.schedulerProvider, BaseController(app, app.dataManager), app)
        HomeworkViewModel::class.java -> HomeworkViewModel(app.dataManager, app.schedulerProvider, CompositeDisposable())
        else -> throw IllegalArgumentException("Unknown view model: ${modelClass.name}")
    } as T
}
