/*
 * Loads a batch's homework page by page and posts each state (loading, success or error) as a
 * Resource on homeworksLiveData. Batch code, batch id and search text are stored by setters and
 * read at request time. Each successful page advances offset and settles morePages, and
 * resetPagination rewinds both. Requests run on the io scheduler, answer on the ui scheduler, and
 * live in the shared CompositeDisposable until onCleared disposes it.
 */
package homework

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.classplus.app.data.model.base.UserBaseModel
import co.classplus.app.data.model.batch.list.BatchCoownerSettings
import co.classplus.app.data.model.homework.HomeworkList
import co.classplus.app.data.model.jwplayer.HelpVideoData
import co.classplus.app.utils.AppConstants
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import data.DataManager
import base.ErrorData
import base.Resource
import rx.SchedulerProvider

/** Pages of a batch's homework, fetched from the API with the current batch and search text. */
class HomeworkViewModel(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider,
    private val compositeDisposable: CompositeDisposable
) : ViewModel() {
    val homeworksLiveData = MutableLiveData<Resource<HomeworkList>>()
    var coownerSettings: BatchCoownerSettings? = null
    var searchText: String? = null
        private set
    private var currentBatchCode: String? = null
    /**
     * -1 means no batch, and is sent to the API as null.
     */
    private var currentBatchId = -1
    /**
     * Rows received so far; the next page starts here.
     */
    private var offset = 0
    private var loading = false
    private var morePages = true
    /**
     * Latest page subscription, kept so resetPagination can cancel it.
     */
    private var pageRequest: Disposable? = null

    val batchCode: String? get() = currentBatchCode
    val batchId: Int get() = currentBatchId
    val isTutor: Boolean get() = dataManager.userType == AppConstants.UserType.TUTOR.value
    val user: UserBaseModel
        get() = UserBaseModel().apply {
            id = dataManager.userId
            name = dataManager.userName
            type = dataManager.userType
        }
    val helpVideos: ArrayList<HelpVideoData>? get() = dataManager.helpVideos

    fun setBatchCode(batchCode: String?) { currentBatchCode = batchCode }

    fun setBatchId(batchId: Int) { currentBatchId = batchId }

    /**
     * Only stores the query; it applies on the next fetchHomeworks, and the offset stays where it
     * was.
     */
    fun setSearchQuery(query: String?) { searchText = query }

    fun isLoading() = loading

    fun setLoadingMore(isLoadingMore: Boolean) { loading = isLoadingMore }

    fun hasMorePages() = morePages

    fun isBatchOwner(ownerId: Int) = ownerId == dataManager.userId

    /** A reload supersedes the page request under way, whose answer would add to the new offset. */
    fun resetPagination() {
        // CompositeDisposable.remove disposes as well as removes, which is what cancels the old
        // request.
        pageRequest?.let { compositeDisposable.remove(it) }
        offset = 0
        morePages = true
    }

    fun fetchHomeworks() {
        loading = true
        homeworksLiveData.postValue(Resource.loading())
        compositeDisposable.add(
            dataManager.fetchHomeworks(
                dataManager.accessToken, currentBatchCode, if (currentBatchId == -1) null else currentBatchId, searchText, offset, PAGE_SIZE
            )
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ response ->
                    loading = false
                    // A response without a homework list is posted as HOMEWORK_DATA_ERROR and
                    // leaves offset and morePages unchanged.
                    val page = response.data?.homework
                    if (page == null) {
                        homeworksLiveData.postValue(Resource.error(ErrorData(Throwable(HOMEWORK_DATA_ERROR))))
                    } else {
                        // With PAGE_SIZE 20, pages of 20 then 7 rows move the offset to 20 then
                        // 27, and morePages turns false on the 7. A last page of exactly 20 needs
                        // one more, empty, request to end.
                        offset += page.size
                        morePages = page.size >= PAGE_SIZE
                        homeworksLiveData.postValue(Resource.success(response.data))
                    }
                }, {
                    loading = false
                    homeworksLiveData.postValue(Resource.error(it))
                }).also { pageRequest = it }
        )
    }

    override fun onCleared() {
        compositeDisposable.dispose()
    }

    companion object {
        const val PAGE_SIZE = 20
        const val HOMEWORK_DATA_ERROR = "HOMEWORK_DATA_ERROR"
    }
}
