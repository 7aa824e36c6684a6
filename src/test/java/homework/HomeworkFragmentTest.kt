/*
 * Drives the homework list of BatchDetailsActivity under Robolectric against a StubApiServer that
 * starts before each test and shuts down after it. Each test signs in through open, which puts the
 * token, user id and type on the data manager and the batch extras on the intent, then builds the
 * activity. It polls with waitFor until the HomeworkViewModel of the first fragment stops loading
 * and the adapter holds the expected rows. The helpers read adapter items, imitate scroll-to-end
 * and row clicks, and read started activities and toasts from Robolectric shadows. The tests cover
 * paging, search, empty states, permission checks, refresh triggers, the help video and error
 * messages.
 */
package homework

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.dialog.ImageMessageDialog
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.batch.list.BatchCoownerSettings
import co.classplus.app.data.model.jwplayer.HelpVideoData
import co.classplus.app.ui.student.batchdetails.homework.StudentHomeworkDetailActivity
import co.classplus.app.ui.tutor.batchdetails.homework.createupdate.create.AddHomeworkActivity
import co.classplus.app.ui.tutor.batchdetails.homework.detail.HomeworkDetailActivity
import co.classplus.app.utils.AppConstants.UserType
import co.lynde.wfhiy.R
import events.FilterEvent
import events.RefreshEvent
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.StubApiServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeworkFragmentTest {
    private lateinit var server: StubApiServer
    /**
     * Read anew on each access, so it always returns Robolectric's current application.
     */
    private val app get() = RuntimeEnvironment.getApplication() as ClassplusApplication

    @Before fun startServer() { server = StubApiServer.start() }
    @After fun stopServer() = server.shutdown()

    /** Signs in as a stand-in user (token and stored user) and opens a batch, BATCH01 of tutor 101 unless told. */
    private fun open(token: String, userId: Int, type: UserType, code: String = "BATCH01", batchId: Int = 11,
                     ownerId: Int = 101, settings: BatchCoownerSettings? = null): BatchDetailsActivity {
        // Set before the activity is built, so the first load already uses this token and user.
        app.dataManager.apply { accessToken = token; this.userId = userId; userType = type.value }
        val intent = Intent(app, BatchDetailsActivity::class.java).putExtra("PARAM_BATCH_CODE", code)
            .putExtra("PARAM_BATCH_NAME", "Batch $code").putExtra("PARAM_BATCH_ID", batchId)
            .putExtra("PARAM_BATCH_OWNER_ID", ownerId).putExtra("param_coowner_settings", settings)
        // setup() drives the activity to resumed, which starts the first page request; the
        // returned activity has not loaded yet.
        return Robolectric.buildActivity(BatchDetailsActivity::class.java, intent).setup().get()
    }
    private fun tutor(code: String = "BATCH01", batchId: Int = 11, ownerId: Int = 101) =
        open("tok-tutor-1", 101, UserType.TUTOR, code, batchId, ownerId)
    private fun coowner(settings: BatchCoownerSettings) = open("tok-tutor-2", 102, UserType.TUTOR, settings = settings)
    private fun student() = open("tok-student-1", 201, UserType.STUDENT)

    /**
     * Uses the first fragment as the ViewModelStoreOwner, so it returns the same HomeworkViewModel
     * that fragment uses, as long as the fragment stays first in the manager.
     */
    private val BatchDetailsActivity.vm get() =
        ViewModelProvider(supportFragmentManager.fragments.first())[HomeworkViewModel::class.java]
    private val BatchDetailsActivity.items get() = (v<RecyclerView>(R.id.rv_homework).adapter as HomeworkAdapter).items
    /**
     * Header rows carry categories, not homework, so ids keeps only real rows, in adapter order.
     */
    private fun BatchDetailsActivity.ids() = items.filter { !it.isHeader }.map { it.id }
    private fun <T : View> Activity.v(id: Int): T = findViewById(id)
    private fun Activity.shown(id: Int) = v<View>(id).visibility == View.VISIBLE
    private fun Activity.text(id: Int) = v<TextView>(id).text.toString()
    private fun Activity.started() = shadowOf(this).nextStartedActivity
    private fun toast() = ShadowToast.getTextOfLatestToast()

    /**
     * Each round sleeps 20 ms of real time for network threads, then advances the main looper by
     * 20 ms so posted and delayed work runs. After 5000 ms of wall time the assertion fails with
     * "timed out".
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }
    /**
     * Needs no request in flight and exactly count homework rows. For example, loaded(25) after
     * one scroll waits for page one's 20 rows plus page two's 5.
     */
    private fun BatchDetailsActivity.loaded(count: Int) = waitFor { !vm.isLoading() && ids().size == count }

    private fun BatchDetailsActivity.scrollToEnd() {
        val scroll = v<NestedScrollView>(R.id.nested_scroll_view)
        // A large offset clamps to the bottom of the NestedScrollView.
        scroll.scrollTo(0, 100_000)
        // What the next drawn frame does after a scroll (Robolectric draws no frames).
        ViewTreeObserver::class.java.getDeclaredMethod("dispatchOnScrollChanged")
            .apply { isAccessible = true }.invoke(scroll.viewTreeObserver)
    }
    /**
     * Finds the adapter position by id, skipping headers; the !! fails the test if no view holder
     * is bound at that position.
     */
    private fun BatchDetailsActivity.clickRow(id: Int) = v<RecyclerView>(R.id.rv_homework)
        .findViewHolderForAdapterPosition(items.indexOfFirst { !it.isHeader && it.id == id })!!.itemView.performClick()

    @Test fun listPagesContinueTheGroupingAndStopAfterTheLastPage() {
        val a = tutor()
        // Page one holds ids 1 to 20.
        a.loaded(20)
        assertTrue(a.items[0].isHeader)
        assertEquals(listOf("past", "ongoing", "upcoming"), a.items.filter { it.isHeader }.map { it.category })
        a.scrollToEnd()
        // loaded(25) passes only if the rows are exactly 1..25, so a second page request here
        // would show up as duplicate rows.
        a.scrollToEnd() // while the next page loads: no second request
        a.loaded(25)
        assertEquals((1..25).toList(), a.ids())
        // Page two's rows join the existing groups, so the header count stays at three.
        assertEquals(3, a.items.count { it.isHeader })
        assertFalse(a.vm.hasMorePages())
        // Once the last page has arrived, another scroll must not start a load.
        a.scrollToEnd()
        assertFalse(a.vm.isLoading())
        assertTrue(a.shown(R.id.tv_batch_header))
    }

    @Test fun emptyBatchOffersTheTutorToAddHomework() {
        // BATCH02 of tutor 102 has no homework, so the empty layout replaces the list and the
        // search box is hidden.
        val a = tutor("BATCH02", 12, 102)
        waitFor { a.shown(R.id.empty_layout) }
        assertEquals(a.getString(R.string.no_assignment), a.text(R.id.tv_empty_title))
        assertTrue(a.shown(R.id.tv_empty_subtitle) && a.shown(R.id.btn_empty_add_homework))
        assertFalse(a.shown(R.id.search_container))
    }

    @Test fun searchReloadsPageOneWithTheTrimmedQueryAndBlankClearsIt() {
        val a = tutor()
        a.loaded(20)
        a.scrollToEnd()
        a.loaded(25)
        val search = a.v<SearchView>(R.id.search_view)
        // The query is trimmed before use, and the filtered page one replaces both pages loaded
        // before.
        search.setQuery("  homework 2 ", false)
        waitFor { a.vm.searchText == "homework 2" && !a.vm.isLoading() && a.ids() == listOf(2, 20, 21, 22, 23, 24, 25) }
        search.setQuery("zzz", false)
        waitFor { a.shown(R.id.empty_layout) }
        assertEquals(a.getString(R.string.no_assignment_found), a.text(R.id.tv_empty_title))
        assertFalse(a.shown(R.id.tv_empty_subtitle) || a.shown(R.id.btn_empty_add_homework))
        // A blank query sets searchText to null and reloads the unfiltered page one, so the 25
        // rows drop back to 20.
        search.setQuery("   ", false)
        waitFor { a.vm.searchText == null && !a.vm.isLoading() && a.ids() == (1..20).toList() }
    }

    @Test fun addHomeworkNeedsPermissionAndStudents() {
        val owner = tutor()
        owner.loaded(20)
        owner.v<View>(R.id.add_homework_layout).performClick()
        // The owner, tutor 101 of BATCH01, goes straight to AddHomeworkActivity with the batch id,
        // code, name and a student count of 2.
        val add = owner.started()
        assertEquals(AddHomeworkActivity::class.java.name, add.component?.className)
        assertEquals(listOf(11, 2), listOf(add.getIntExtra("PARAM_BATCH_ID", 0), add.getIntExtra("PARAM_TOTAL_STU", 0)))
        assertEquals(listOf("BATCH01", "Batch BATCH01"), listOf(add.getStringExtra("PARAM_BATCH_CODE"), add.getStringExtra("PARAM_BATCH_NAME")))

        // A co-owner with these settings is refused with a toast, and no activity starts.
        val noPermission = coowner(BatchCoownerSettings(0, 1))
        noPermission.loaded(20)
        noPermission.v<View>(R.id.add_homework_layout).performClick()
        assertEquals(app.getString(R.string.faculty_access_error), toast())
        assertNull(noPermission.started())

        // The same user owns the empty BATCH02 and is first shown an ImageMessageDialog; closing
        // it with tv_done shows the add-students toast.
        val noStudents = open("tok-tutor-2", 102, UserType.TUTOR, "BATCH02", 12, 102)
        waitFor { noStudents.shown(R.id.empty_layout) }
        noStudents.v<View>(R.id.btn_empty_add_homework).performClick()
        val dialog = ShadowDialog.getLatestDialog() as ImageMessageDialog
        dialog.findViewById<View>(R.id.tv_done).performClick()
        assertEquals(app.getString(R.string.add_students), toast())

        // Tutor 101 opening the empty list of batch 102 is refused before any dialog, so the
        // latest dialog is still the earlier one.
        val notOwner = tutor("BATCH02", 12, 102)
        waitFor { notOwner.shown(R.id.empty_layout) }
        notOwner.v<View>(R.id.btn_empty_add_homework).performClick()
        assertEquals(app.getString(R.string.faculty_access_error), toast())
        assertSame(dialog, ShadowDialog.getLatestDialog())
    }

    @Test fun openingHomeworkDependsOnUserPermissionAndCategory() {
        val a = tutor()
        a.loaded(20)
        a.clickRow(3)
        val detail = a.started()
        assertEquals(HomeworkDetailActivity::class.java.name, detail.component?.className)
        // The tutor detail screen receives both the homework id and the batch id.
        assertEquals(listOf(3, 11), listOf(detail.getIntExtra("PARAM_HOMEWORK_ID", 0), detail.getIntExtra("PARAM_BATCH_ID", 0)))

        val noPermission = coowner(BatchCoownerSettings(0, 1))
        noPermission.loaded(20)
        noPermission.clickRow(3)
        assertEquals(app.getString(R.string.faculty_access_error), toast())

        val s = student()
        s.loaded(20)
        s.clickRow(3)
        val studentDetail = s.started()
        assertEquals(StudentHomeworkDetailActivity::class.java.name, studentDetail.component?.className)
        assertEquals(3, studentDetail.getIntExtra("PARAM_HOMEWORK_ID", 0))
        // For a student, a row in the upcoming group shows a toast and starts no activity.
        s.clickRow(18) // upcoming
        assertEquals(app.getString(R.string.Assignment_not_started), toast())
        assertNull(s.started())
    }

    @Test fun swipeBusEventAndChildResultReloadPageOne() {
        val a = tutor()
        a.loaded(20)
        // Without its view the list hears no RefreshEvent; a new view shows each page once.
        val fragment = a.supportFragmentManager.fragments.first()
        val vm = a.vm
        // Detaching destroys the fragment's view but keeps the fragment and its view model, so the
        // RefreshEvent sent next starts no load.
        a.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        app.rxBus.send(RefreshEvent())
        assertFalse(vm.isLoading())
        a.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        // Real time for the debounce of the recreated search box, whose reload would otherwise
        // land during the checks below.
        Thread.sleep(1000) // the new search box's debounced reload
        a.loaded(20)
        val swipe = a.v<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        // The refresh listener is a private field of SwipeRefreshLayout, so it is read by
        // reflection to call onRefresh as a user's pull would.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        // Starting AddHomeworkActivity here gives the intent whose result the fourth trigger sends
        // back.
        a.v<View>(R.id.add_homework_layout).performClick()
        val add = a.started()
        // Each trigger first loads page two to reach 25 rows, then must bring the list back to
        // exactly page one's 20 rows.
        for (refresh in listOf(
            { app.rxBus.send(RefreshEvent()); app.rxBus.send(RefreshEvent()) }, // the second supersedes the first
            { swipe.isRefreshing = true; (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh() },
            { app.rxBus.send(RefreshEvent()) },
            { shadowOf(a).receiveResult(add, Activity.RESULT_OK, null) })) {
            a.scrollToEnd()
            a.loaded(25)
            refresh()
            a.loaded(20)
            assertEquals((1..20).toList(), a.ids())
        }
        // A FilterEvent switches the view model to the batch code it carries.
        app.rxBus.send(FilterEvent("BATCH02"))
        assertEquals("BATCH02", a.vm.batchCode)
    }

    @Test fun helpVideoShowsForTutorsAndOpensItsLink() {
        val url = "https://example.com/videos/add-homework"
        // Help videos are stored before the activity opens, and this entry's key selects the
        // add-homework video.
        app.dataManager.helpVideos = arrayListOf(HelpVideoData("ADD_ASSIGNMENT", "How to add homework", url))
        val a = tutor()
        assertEquals("How to add homework", a.text(R.id.tv_help_video))
        a.v<View>(R.id.ll_help_video).performClick()
        val opened = a.started()
        assertEquals(Intent.ACTION_VIEW to Uri.parse(url), opened.action to opened.data)
        // A student gets no help video row.
        assertFalse(student().shown(R.id.ll_help_video))
    }

    @Test fun onlyTheDataErrorShowsAMessage() = MockWebServer().use { api ->
        // The stand-in always sends homework data, so this API answers once without it, then fails.
        api.enqueue(MockResponse().setBody("{\"data\":{\"totalStudentsInBatch\":2}}"))
        api.enqueue(MockResponse().setResponseCode(500).setBody("{\"message\":\"down\"}"))
        api.start()
        // Points the app's calls at this MockWebServer, whose two queued answers are the only
        // responses it gives.
        System.setProperty("api.base.url", api.url("/").toString())
        val a = tutor()
        val swipe = a.v<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        // The first answer has no homework data and must surface as the error_occurred toast once
        // the refresh spinner stops.
        waitFor { toast() != null && !swipe.isRefreshing }
        assertEquals(app.getString(R.string.error_occurred), toast())
        app.rxBus.send(RefreshEvent())
        waitFor { api.requestCount == 2 && !a.vm.isLoading() && !swipe.isRefreshing }
        // The 500 answer after the RefreshEvent must show no further toast, so the total stays at
        // one.
        assertEquals(1, ShadowToast.shownToastCount())
    }
}
