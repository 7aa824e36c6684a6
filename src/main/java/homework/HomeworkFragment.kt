/*
 * Shows a batch's homework list in a paged, searchable RecyclerView and sends taps to add or
 * detail screens. onViewCreated reads the newInstance arguments into the view model and fields,
 * then observes homeworksLiveData. onHomeworksStateChanged passes each loaded page to
 * showHomeworks, where addDateHeaders inserts category header rows before the adapter gets them.
 * The nested scroll listener asks for further pages, while search text, swipe-to-refresh, bus
 * events and OK results from launched screens all clear the adapter, reset pagination and fetch
 * again. Access checks combine the host's listener, the tutor flag, the batch owner id and the
 * coowner settings.
 */
package homework

import analytics.AnalyticsTracker
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.IdRes
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.core.view.ViewCompat
import base.BaseFragment
import base.Resource
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.batch.list.BatchCoownerSettings
import co.classplus.app.data.model.homework.HomeworkDateItem
import co.classplus.app.data.model.homework.HomeworkList
import co.classplus.app.data.model.jwplayer.HelpVideoData
import co.classplus.app.ui.base.Status
import co.classplus.app.ui.student.batchdetails.homework.StudentHomeworkDetailActivity
import co.classplus.app.ui.tutor.batchdetails.homework.createupdate.create.AddHomeworkActivity
import co.classplus.app.ui.tutor.batchdetails.homework.detail.HomeworkDetailActivity
import co.classplus.app.utils.AppConstants
import co.lynde.wfhiy.R
import databinding.FragmentHomeworkBinding
import deeplink.DeeplinkNavigator
import app.dialog.ImageMessageDialog
import events.FilterEvent
import events.RefreshEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import utils.ViewUtils
import java.util.concurrent.TimeUnit

/**
 * binding and viewModel are lateinit and are set in onCreateView, so anything touching them,
 * including setCoownerSettings, must run after that.
 */
class HomeworkFragment: BaseFragment(), HomeworkAdapter.HomeworkItemListener {
    private var homeworkAdapter: HomeworkAdapter? = null
    private var listener: HomeworkFragmentListener? = null
    /**
     * Becomes -1 when the argument is missing, and hasStudentPermission treats -1 as full access.
     */
    private var batchOwnerId: Int = 0
    private var batchName: String? = null
    private var totalStudents: Int = 0
    /**
     * Starts true, so before the first page arrives the add button takes the add-screen path and
     * not the no-students dialog.
     */
    private var hasStudents = true
    private var disposables: CompositeDisposable = CompositeDisposable()
    /**
     * Stays null until setupSearch runs, which is why the query listener uses a safe call.
     */
    private var searchSubject: PublishSubject<String>? = null
    private var helpVideo: HelpVideoData? = null
    /**
     * Kept so that onDestroyView has the same listener instance to pass to
     * removeOnScrollChangedListener.
     */
    private var scrollListener: ViewTreeObserver.OnScrollChangedListener? = null
    private lateinit var viewModel: HomeworkViewModel
    private lateinit var binding: FragmentHomeworkBinding
    /**
     * Registered during construction, as the Activity Result API requires. Any RESULT_OK from the
     * add or detail screens reloads the list from the first page, and other results leave it as it
     * is.
     */
    private val resultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK)
                refreshHomeworks()
        }

    /**
     * onAttach requires the host activity to implement this. getComponent gates the whole scroll
     * listener, and canManageHomework gates both adding and item clicks.
     */
    interface HomeworkFragmentListener {
        fun getComponent(): Boolean
        fun setHeaderVisible(isVisible: Boolean)
        fun canManageHomework(): Boolean
        fun onAddStudentsClicked()
    }

    companion object {
        /**
         * These keys must match the ones read back in onViewCreated. Note that the coowner key is
         * lowercase, unlike the others.
         */
        fun newInstance(
            batchCode: String?, batchName: String?, batchId: Int,
            batchOwnerId: Int, coownerSettings: BatchCoownerSettings?
        ): HomeworkFragment {
            val fragment = HomeworkFragment()
            val args = Bundle()
            args.putString("PARAM_BATCH_CODE", batchCode)
            args.putString("PARAM_BATCH_NAME", batchName)
            args.putInt("PARAM_BATCH_OWNER_ID", batchOwnerId)
            args.putInt("PARAM_BATCH_ID", batchId)
            args.putParcelable("param_coowner_settings", coownerSettings)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Only an error whose message equals "HOMEWORK_DATA_ERROR" shows a message; any other error
     * just stops the spinner. A SUCCESS with null data also changes nothing beyond hiding the
     * spinner.
     */
    private fun onHomeworksStateChanged(resource: Resource<HomeworkList>) {
        when (resource.status) {
            Status.LOADING -> {
                showLoading()
            }
            Status.ERROR -> {
                hideLoading()
                if (resource.error?.message == "HOMEWORK_DATA_ERROR"){
                    showMessage(getString(R.string.error_occurred))
                }
            }
            Status.SUCCESS -> {
                hideLoading()
                resource.data?.let {
                    showHomeworks(it.homework, it.totalStudentsInBatch)
                }
            }
            else -> {}
        }
    }

    /**
     * Example: with previousLastItem null and categories [A, A, B], the result is [header A, A, A,
     * header B, B]. With previousLastItem in category B and a new page [B, C], it is [B, header C,
     * C], so a category split across pages gets no second header. A null list gives an empty
     * result.
     */
    private fun addDateHeaders(previousLastItem: HomeworkDateItem?, list: ArrayList<HomeworkDateItem>?): ArrayList<HomeworkDateItem> {
        val result = ArrayList<HomeworkDateItem>()
        list?.forEachIndexed { index, item ->
            if (previousLastItem == null && index == 0) {
                result.add(HomeworkDateItem(true, list[index].category))
                result.add(list[index])
            } else {
                val prevItem = if (index == 0) previousLastItem else list[index - 1]
                if (prevItem != null && item.category != prevItem.category)
                    result.add(HomeworkDateItem(true, item.category))
                result.add(item)
            }
        }
        return result
    }

    /**
     * Access is granted when the owner id is -1, when there are no coowner settings, or when the
     * user owns the batch. Otherwise homeworkManagementPermission must equal the YES value.
     */
    private fun hasStudentPermission(): Boolean {
        return if (batchOwnerId == -1) {
            true
        } else if (viewModel.coownerSettings == null || viewModel.isBatchOwner(batchOwnerId)) {
            true
        } else {
            viewModel.coownerSettings?.homeworkManagementPermission == AppConstants.YesNo.YES.value
        }
    }

    private fun observeViewModel() {
        viewModel.homeworksLiveData.observe(viewLifecycleOwner) {
            onHomeworksStateChanged(it)
        }
    }

    /**
     * Does nothing unless the host allows managing homework. With students, it logs a click and
     * then opens the add screen if permission holds. Without students, it shows the dialog whose
     * confirm asks the host to add students.
     */
    fun showAddHomeworkDialog() {
        val dialogListener = object : ImageMessageDialog.ImageMessageDialogListener {
            override fun onConfirm(type: Int) {
                listener?.onAddStudentsClicked()
            }

            override fun onCancel(type: Int) {
                // Do nothing
            }
        }

        val noStudentsDialog = ImageMessageDialog(
            requireContext(),
            4, R.drawable.ic_delete_dialog,
            getString(R.string.no_students_added),
            getString(R.string.no_student_in_batch_to_allot_assignment),
            getString(R.string.add_students), dialogListener,
            true, getString(R.string.cancel_caps), true
        )

        if (listener?.canManageHomework() == true) {
            if (hasStudents) {
                // The event is tracked before the permission check, so it is logged even when the
                // access error follows.
                val item = HashMap<String, Any>()
                item["batch_id"] = viewModel.batchId
                batchName?.let {
                    item["batch_name"] = it
                }
                item["tutor_id"] = viewModel.user.id
                AnalyticsTracker.trackEvent("batch_assignment_add_click", item, requireContext())

                if (hasStudentPermission()) {
                    val intent = Intent(activity, AddHomeworkActivity::class.java)
                    intent.putExtra("PARAM_BATCH_ID", viewModel.batchId)
                    intent.putExtra("PARAM_BATCH_CODE", viewModel.batchCode)
                    intent.putExtra("PARAM_BATCH_NAME", batchName)
                    intent.putExtra("PARAM_TOTAL_STU", totalStudents)
                    resultLauncher.launch(intent)
                } else {
                    showMessageRes(R.string.faculty_access_error)
                }
            } else {
                // A non-owner may open the no-students dialog only when coowner settings exist and
                // grant student management.
                if (!viewModel.isBatchOwner(batchOwnerId) && (viewModel.coownerSettings == null || viewModel.coownerSettings?.studentManagementPermission != AppConstants.YesNo.YES.value)) {
                    showErrorMessageRes(R.string.faculty_access_error)
                    return
                }
                if (!noStudentsDialog.isShowing) {
                    noStudentsDialog.show()
                }
            }
        }
    }

    /**
     * This is the inverse of the swipe layout's refreshing flag, which showLoading and hideLoading
     * set.
     */
    override fun isNotRefreshing(): Boolean {
        return !binding.swipeRefreshLayout.isRefreshing
    }

    /**
     * An empty adapter means the first page, since refreshHomeworks clears it first, so headers
     * start fresh. Otherwise they continue from the adapter's last row.
     */
    private fun showHomeworks(list: ArrayList<HomeworkDateItem>?, totalStudentsInBatch: Int) {
        if (homeworkAdapter?.itemCount==0)
            homeworkAdapter?.setItems(addDateHeaders(null, list))
        else
            homeworkAdapter?.setItems(addDateHeaders(homeworkAdapter?.getLastItem(), list))
        totalStudents = totalStudentsInBatch
        // This count is read after setItems, so it reflects whether anything is shown now, not
        // before the page was added.
        if (homeworkAdapter?.itemCount==0) {
            binding.emptyLayout.visibility = View.VISIBLE
            // Search stays visible when a search matched nothing, so the user can still change or
            // clear it.
            if (TextUtils.isEmpty(viewModel.searchText)) {
                binding.searchLayout.searchContainer.visibility = View.GONE
                binding.headerLayout.visibility = View.GONE
            }
            // A non-empty query shows the "not found" title. The subtitle and add button appear
            // only for tutors with an empty query.
            binding.tvEmptyTitle.setText(if ((findCachedView(co.classplus.app.R.id.search_view) as SearchView).query.isNotEmpty()) R.string.no_assignment_found else R.string.no_assignment)
            binding.tvEmptySubtitle.visibility = ViewUtils.visibleOrGone(viewModel.isTutor && (findCachedView(co.classplus.app.R.id.search_view) as SearchView).query.isEmpty())
            binding.btnEmptyAddHomework.visibility = ViewUtils.visibleOrGone(viewModel.isTutor && (findCachedView(co.classplus.app.R.id.search_view) as SearchView).query.isEmpty())
        } else {
            binding.emptyLayout.visibility = View.GONE
            binding.searchLayout.searchContainer.visibility = View.VISIBLE
            binding.headerLayout.visibility = ViewUtils.visibleOrGone(viewModel.isTutor)
        }
        // showAddHomeworkDialog uses this to choose between opening the add screen and the
        // no-students dialog.
        hasStudents = totalStudentsInBatch > 0
    }

    override fun showLoading() {
        binding.swipeRefreshLayout.isRefreshing = true
    }

    override fun hideLoading() {
        binding.swipeRefreshLayout.isRefreshing = false
    }

    /**
     * Clearing first lets showHomeworks see an empty adapter and restart headers. Resetting
     * pagination before the fetch makes it ask for the first page.
     */
    fun refreshHomeworks() {
        homeworkAdapter?.clear()
        viewModel.resetPagination()
        viewModel.fetchHomeworks()
    }

    /**
     * Tutors also need hasStudentPermission. For other users, items in category "upcoming" (any
     * case) are blocked with a message. A null item passes a null homework id.
     */
    override fun onHomeworkClick(item: HomeworkDateItem?) {
        if (listener?.canManageHomework() == true) {
            if (viewModel.isTutor){
                if (hasStudentPermission()) {
                    val intent = Intent(activity, HomeworkDetailActivity::class.java)
                    intent.putExtra("PARAM_BATCH_CODE", viewModel.batchCode)
                    intent.putExtra("PARAM_HOMEWORK_ID", item?.id)
                    intent.putExtra("PARAM_BATCH_ID", viewModel.batchId)
                    resultLauncher.launch(intent)
                }else{
                    showMessageRes(R.string.faculty_access_error)
                }
            }else{
                if(item?.category.equals("upcoming", true)){
                    showMessage(getString(R.string.Assignment_not_started))
                }
                else{
                    val intent = Intent(activity, StudentHomeworkDetailActivity::class.java)
                    intent.putExtra("PARAM_BATCH_ID", viewModel.batchId)
                    intent.putExtra("PARAM_HOMEWORK_ID", item?.id)
                    resultLauncher.launch(intent)
                }
            }
        }
    }

    fun setCoownerSettings(coownerSettings: BatchCoownerSettings?) {
        viewModel.coownerSettings = coownerSettings
    }

    private fun subscribeToEvents() {
        // The subscription is held in disposables and ends in onDestroyView.
        disposables.add((requireActivity().applicationContext as ClassplusApplication).rxBus
            .toObservable()
            .subscribe {
                // A RefreshEvent runs the same reload as refreshHomeworks and also hides the
                // keyboard. A FilterEvent only changes the batch code and starts no fetch here.
                if (it is RefreshEvent) {
                    hideKeyboard()
                    homeworkAdapter?.clear()
                    viewModel.resetPagination()
                    viewModel.fetchHomeworks()
                }
                if (it is FilterEvent) {
                    viewModel.setBatchCode(it.value)
                }
            })
    }

    private fun initInjectionAndBind(view: View) {
        // Injection must come before onCreateView uses viewModelFactory to build the view model.
        activityComponent.inject(this)
        setupViews(view as ViewGroup)
    }

    /**
     * This can be called before onCreateView or onViewCreated, so it returns quietly until both
     * the view model and the adapter exist.
     */
    override fun onResumeRefresh() {
        if (!::viewModel.isInitialized)
            return
        if (homeworkAdapter != null) {
            homeworkAdapter?.clear()
            viewModel.resetPagination()
            viewModel.fetchHomeworks()
            refreshContent(true)
        }
    }

    /**
     * The first help video of the ADD_ASSIGNMENT type wins. Its button shows only for tutors, and
     * a tap opens it through the deeplink navigator.
     */
    private fun loadHelpVideo() {
        val helpVideos = viewModel.helpVideos ?: return
        for (video in helpVideos) {
            if (video?.type == AppConstants.HelpVideoType.ADD_ASSIGNMENT.value) {
                helpVideo = video
                break
            }
        }
        helpVideo?.let {
            if (viewModel.isTutor) {
                binding.helpVideoLayout.tvHelpVideo.text = helpVideo?.buttonText
            }
        }
        binding.helpVideoLayout.llHelpVideo.visibility = ViewUtils.visibleOrGone(helpVideo != null && viewModel.isTutor)
        binding.helpVideoLayout.llHelpVideo.setOnClickListener {
            helpVideo?.let { video -> DeeplinkNavigator.open(requireContext(), video) }
        }
    }

    /**
     * A host that does not implement the listener fails here with a RuntimeException, at attach
     * time.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is HomeworkFragmentListener)
            listener = context
        else
            throw RuntimeException("$context must implement HomeworkFragmentListener")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentHomeworkBinding.inflate(inflater, container, false)
        val view = binding.root
        initInjectionAndBind(view)
        // Scoped to this fragment, so the view model outlives view recreation but not the
        // fragment.
        viewModel = ViewModelProvider(this, viewModelFactory)[HomeworkViewModel::class.java]
        return view
    }

    /**
     * onDestroyView only clears the disposables so they can be reused on a new view. Disposing
     * here is final, since a disposed CompositeDisposable disposes anything added later.
     */
    override fun onDestroy() {
        listener = null
        if (!disposables.isDisposed)
            disposables.dispose()
        super.onDestroy()
    }

    /**
     * setupSearch runs first because it only needs binding. The arguments go to the view model
     * before the adapter and observer exist, and missing ints fall back to -1.
     */
    override fun onViewCreated(v: View) {
        setupSearch()
        viewModel.setBatchCode(arguments?.getString("PARAM_BATCH_CODE"))
        viewModel.coownerSettings = arguments?.getParcelable("param_coowner_settings")
        viewModel.setBatchId(arguments?.getInt("PARAM_BATCH_ID", -1) ?: -1)
        batchOwnerId = arguments?.getInt("PARAM_BATCH_OWNER_ID",-1) ?: -1
        batchName = arguments?.getString("PARAM_BATCH_NAME")
        binding.headerLayout.visibility = ViewUtils.visibleOrGone(viewModel.isTutor)
        homeworkAdapter = HomeworkAdapter(this, viewModel.isTutor, ArrayList())
        binding.rvHomework.setHasFixedSize(true)
        binding.rvHomework.layoutManager = LinearLayoutManager(requireContext())
        binding.rvHomework.adapter = homeworkAdapter
        ViewCompat.setNestedScrollingEnabled(binding.rvHomework, false)

        // Example: if the list bottom is 2400, the scroll view height is 1800 and scrollY is 600,
        // diff is 0 and the next page is requested. Only an exact 0 triggers this, and only when
        // no load is running and more pages remain.
        binding.nestedScrollView.viewTreeObserver.addOnScrollChangedListener(ViewTreeObserver.OnScrollChangedListener {
            if (listener?.getComponent() == true) {
                val view = binding.nestedScrollView.findViewById<View>(R.id.rv_homework)
                val childHeight = view.bottom
                val scrollHeight = binding.nestedScrollView.height + binding.nestedScrollView.scrollY
                val diff = childHeight - scrollHeight

                // Reached the end of the list: load the next page
                if (diff == 0) {
                    if (!viewModel.isLoading()) {
                        if (viewModel.hasMorePages()) {
                            viewModel.setLoadingMore(true)
                            viewModel.fetchHomeworks()
                        }
                    }
                }
                val scrollBounds = Rect()
                binding.nestedScrollView.getHitRect(scrollBounds)
                // While this fragment's own header is on screen the host header is hidden, and
                // once it scrolls out of view the host header is shown.
                if (binding.headerLayout.getLocalVisibleRect(scrollBounds)) {
                    listener?.setHeaderVisible(false)
                } else {
                    listener?.setHeaderVisible(true)
                }
            }
        }.also { scrollListener = it })

        // By the time this callback runs, the layout reports that it is refreshing, so a user
        // swipe leads to a full reload.
        binding.swipeRefreshLayout.setOnRefreshListener {
            if (!isNotRefreshing()) {
                refreshHomeworks()
            }
        }
        loadHelpVideo()
        subscribeToEvents()
        observeViewModel()

        // A tap anywhere on the container expands a collapsed search view and hides the hint label
        // in its place.
        binding.searchLayout.searchContainer.setOnClickListener {
            if ((findCachedView(co.classplus.app.R.id.search_view) as SearchView).isIconified) {
                (findCachedView(co.classplus.app.R.id.tv_search) as TextView).visibility = View.GONE
                (findCachedView(co.classplus.app.R.id.search_view) as SearchView).isIconified = false
            }
        }
        binding.addHomeworkLayout.setOnClickListener {
            showAddHomeworkDialog()
        }

        binding.btnEmptyAddHomework.setOnClickListener {
            showAddHomeworkDialog()
        }
    }

    /**
     * Query changes are debounced by 750 ms, so quickly typing four letters causes one reload, 750
     * ms after the last key. A blank or whitespace-only query clears the search. Stream errors are
     * only printed.
     */
    private fun setupSearch() {
        binding.searchLayout.searchView.findViewById<View>(androidx.appcompat.R.id.search_plate)
            .setBackgroundColor(ContextCompat.getColor(requireContext(), com.otpless.R.color.white))
        searchSubject = PublishSubject.create()
        searchSubject
            ?.debounce(750, TimeUnit.MILLISECONDS)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ query ->
                if (query != null && !TextUtils.isEmpty(query.trim { it <= ' ' })) {
                    val searchText = query.trim { it <= ' ' }
                    viewModel.setSearchQuery(searchText)
                    refreshHomeworks()
                } else {
                    viewModel.setSearchQuery(null)
                    refreshHomeworks()
                }
            }, { error ->
                error.printStackTrace()
            })
            ?.let { disposables.add(it) }

        binding.searchLayout.searchView.setOnCloseListener {
            binding.searchLayout.tvSearch.visibility = View.VISIBLE
            // Returning false lets SearchView run its default close handling after the label is
            // shown again.
            false
        }
        binding.searchLayout.searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // Returning false leaves submit to SearchView's default handling, since reloads
                // come from text changes.
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                searchSubject?.onNext(newText)
                return true
            }

        })
        binding.searchLayout.searchView.setOnSearchClickListener { binding.searchLayout.tvSearch.visibility = View.GONE }

        // When focus leaves an empty search, the view collapses back to the hint label.
        binding.searchLayout.searchView.setOnQueryTextFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                if (binding.searchLayout.searchView.query.toString()
                        .isEmpty()
                ) {
                    binding.searchLayout.searchView.onActionViewCollapsed()
                    binding.searchLayout.tvSearch.visibility = View.VISIBLE
                }
            }
        }
    }

    // Views looked up by id, cached until the view is destroyed
    private val viewCache = mutableMapOf<Int, View?>()
    /**
     * Called from onDestroyView, so a new view's ids are looked up again and never give views from
     * the old one.
     */
    fun clearViewCache() {
        viewCache.clear()
    }

    fun findCachedView(@IdRes viewId: Int): View? {
        // Misses are stored as null and fail this check, so an id that was not found is looked up
        // again on each call.
        if (viewCache[viewId] == null) {
            viewCache[viewId] = view?.findViewById(viewId)
        }
        return viewCache[viewId]
    }

    override fun onDestroyView() {
        // The view is already out of its window, whose observer holds the listener.
        activity?.window?.decorView?.viewTreeObserver?.removeOnScrollChangedListener(scrollListener)
        // Clear rather than dispose, so subscriptions made for the next view can still be added.
        disposables.clear()
        super.onDestroyView()
        clearViewCache()
    }
}
