/*
 * Base for the app's fragments. It forwards the framework's onViewCreated to a one-argument
 * abstract hook and calls a refresh hook on every resume. It also maps a refreshing flag onto two
 * loading hooks and wraps keyboard hiding and toasts. viewModelFactory stays unset until
 * activityComponent.inject runs, and inject needs an attached activity because it reads
 * requireActivity().application.
 */
package base

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import co.classplus.app.ClassplusApplication

abstract class BaseFragment : Fragment() {
    /**
     * This is lateinit, so reading it before inject runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewModelFactory: ViewModelProvider.Factory
    protected val activityComponent = ActivityComponent()

    /** Stands in for the injector: hands the fragment the application's view-model factory. */
    class ActivityComponent {
        // Throws if the fragment is not attached, because requireActivity does, or if the
        // application is not the app's own Application subclass, because of the cast.
        fun inject(fragment: BaseFragment) {
            fragment.viewModelFactory = (fragment.requireActivity().application as ClassplusApplication).viewModelFactory
        }
    }

    /**
     * Subclasses build their screen here; it is called from the two-argument override after super
     * has run.
     */
    abstract fun onViewCreated(v: View)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onViewCreated(view)
    }

    override fun onResume() {
        super.onResume()
        onResumeRefresh()
    }

    /**
     * Called on every onResume, after super; it does nothing by default.
     */
    open fun onResumeRefresh() {}

    open fun showLoading() {}

    open fun hideLoading() {}

    open fun isNotRefreshing(): Boolean = true

    fun refreshContent(isRefreshing: Boolean) {
        if (isRefreshing) showLoading() else hideLoading()
    }

    /** A touch on the screen's background closes the keyboard. */
    fun setupViews(view: ViewGroup) {
        view.setOnTouchListener { _, _ ->
            hideKeyboard()
            // Returning false leaves the touch unconsumed, so the view's own touch handling still
            // runs.
            false
        }
    }

    fun hideKeyboard() {
        // Uses the focused view's window first, then the fragment's root view; with neither, it
        // returns without hiding anything.
        val token = activity?.currentFocus?.windowToken ?: view?.windowToken ?: return
        (requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(token, 0)
    }

    fun showMessage(message: String) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }

    fun showMessageRes(resId: Int) = showMessage(getString(resId))

    fun showErrorMessageRes(resId: Int) = showMessage(getString(resId))
}
