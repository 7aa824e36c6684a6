/*
 * Robolectric tests for ImageMessageDialog, HtmlMessageDialog, TitleMessageDialog and
 * InAppRoadblockFragment, hosted by a HomeworkDetailActivity. The dialog tests read views by id
 * and click them. They check visibility, text, gravity and weights, and which confirm or cancel
 * calls reach one shared listener. The roadblock test also follows analytics events, the started
 * activity, the stored map of seen categories and the application's showing flag. It covers
 * activity recreation and a restore from saved state as well.
 */
package app.dialog

import analytics.AnalyticsTracker
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.common.InAppRoadblockDataModel
import co.classplus.app.data.model.common.deeplink.DeeplinkModel
import co.classplus.app.ui.tutor.batchdetails.homework.detail.HomeworkDetailActivity
import co.lynde.wfhiy.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import recharge.RechargeActivity

/**
 * JUnit builds a new instance for each test, so the host activity and the reported list start
 * fresh every time.
 */
@RunWith(RobolectricTestRunner::class)
class DialogsTest {
    // An app screen that needs no server.
    private val activity = Robolectric.buildActivity(HomeworkDetailActivity::class.java).setup().get()
    private val app = activity.application as ClassplusApplication
    private val reported = ArrayList<String>()
    /**
     * One object implements both listener interfaces, so either dialog records into the same list.
     */
    private val listener = object : ImageMessageDialog.ImageMessageDialogListener, HtmlMessageDialog.HtmlMessageDialogListener {
        override fun onConfirm(dialogId: Int) { reported += "confirm $dialogId" }
        override fun onCancel(dialogId: Int) { reported += "cancel $dialogId" }
    }

    private fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Dialog.click(id: Int) = findViewById<View>(id).performClick()
    private fun Dialog.vis(id: Int) = findViewById<View>(id).visibility
    /**
     * Keeps only the relative horizontal bits, so START, END and CENTER_HORIZONTAL compare as
     * themselves and vertical gravity drops out.
     */
    private fun Dialog.gravity(id: Int) = findViewById<TextView>(id).gravity and Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK
    /**
     * Casts to LinearLayout params, so the view's parent must be a LinearLayout.
     */
    private fun Dialog.weight(id: Int) = (findViewById<View>(id).layoutParams as LinearLayout.LayoutParams).weight

    @Test
    fun imageMessageDialog() {
        val dialog = ImageMessageDialog(activity, 4, R.drawable.ic_delete_dialog, "  ", "Add students", "Add",
            listener, true, "", false, true, "Only tutors")
        dialog.show()
        assertNotNull(dialog.findViewById<android.widget.ImageView>(R.id.iv_dialog_top).drawable)
        // The whitespace-only title is hidden, while the info line and close icon show.
        assertEquals(listOf(View.GONE, View.VISIBLE, View.VISIBLE), listOf(R.id.tv_dialog_title, R.id.tv_dialog_info, R.id.ic_close_dialog).map { dialog.vis(it) })
        assertEquals("Add students", dialog.text(R.id.tv_dialog_description))
        // The cancel button shows the cancel_caps string.
        assertEquals(activity.getString(R.string.cancel_caps), dialog.text(R.id.tv_no))
        // With two buttons, cancel sits at the start and confirm at the end, at equal weight.
        assertEquals(listOf(Gravity.START, Gravity.END), listOf(dialog.gravity(R.id.tv_no), dialog.gravity(R.id.tv_done)))
        assertEquals(dialog.weight(R.id.tv_no), dialog.weight(R.id.tv_done))
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)
        // Confirm, cancel and the close icon each dismiss; the dialog is re-shown before every
        // click.
        for (id in listOf(R.id.tv_done, R.id.tv_no, R.id.ic_close_dialog)) {
            dialog.show()
            dialog.click(id)
            assertFalse(dialog.isShowing)
        }
        // The close icon reports as a cancel carrying the dialog's id.
        assertEquals(listOf("confirm 4", "cancel 4", "cancel 4"), reported)

        // The one-button form hides cancel and the close icon, centres confirm, and lets back
        // dismiss.
        val single = ImageMessageDialog(activity, 5, R.drawable.ic_info_blue, "Saved", "", "OK", listener, false)
        single.show()
        assertEquals(listOf(View.GONE, View.GONE), listOf(single.vis(R.id.tv_no), single.vis(R.id.ic_close_dialog)))
        assertEquals(Gravity.CENTER_HORIZONTAL, single.gravity(R.id.tv_done))
        single.onBackPressed()
        assertFalse(single.isShowing)
    }

    @Test
    fun htmlMessageDialog() {
        val dialog = HtmlMessageDialog(activity, 7, R.drawable.ic_info_blue, "Title", "<b>Bold</b> text", "Yes",
            listener, true, "No", infoText = "Note")
        dialog.show()
        // The description is rendered as HTML, so the tags drop out of its text.
        assertEquals("Bold text", dialog.text(R.id.tv_dialog_description))
        assertEquals(View.GONE, dialog.vis(R.id.ic_close_dialog))
        val info = dialog.findViewById<TextView>(R.id.tv_dialog_info)
        // The info line has a left drawable and 12sp text, compared in pixels within 0.01.
        assertNotNull(info.compoundDrawables[0])
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, activity.resources.displayMetrics), info.textSize, 0.01f)
        assertEquals("No", dialog.text(R.id.tv_no))
        // Confirm and cancel both report id 7; the dialog is shown again between the two clicks.
        dialog.click(R.id.tv_done)
        dialog.show()
        dialog.click(R.id.tv_no)
        assertEquals(listOf("confirm 7", "cancel 7"), reported)
    }

    @Test
    fun titleMessageDialog() {
        val dialog = TitleMessageDialog(activity, "Maintenance", "Back soon")
        dialog.show()
        // The ids read here are the ones DialogTextBinding binds.
        assertEquals(listOf("Maintenance", "Back soon"), listOf(dialog.text(R.id.tv_title), dialog.text(R.id.tv_description)))
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)
        // The dismiss button closes it where back did not.
        dialog.click(R.id.btn_dismiss)
        assertFalse(dialog.isShowing)
    }

    /**
     * Mirrors HomeActivity by raising the showing flag before show. It then idles the main looper
     * so the fragment transaction and its setup run before any assertion.
     */
    private fun showRoadblock(data: InAppRoadblockDataModel, bitmap: Bitmap? = null) =
        InAppRoadblockFragment.newInstance(data, bitmap, app.dataManager).also {
            app.isRoadblockShowing = true
            it.show(activity.supportFragmentManager, "roadblock")
            shadowOf(Looper.getMainLooper()).idle()
        }

    /**
     * The newest analytics event's name paired with its campaign_name property.
     */
    private fun lastEvent() = AnalyticsTracker.events.last().let { (name, props) -> name to props["campaign_name"] }

    @Test
    fun inAppRoadblock() {
        val bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
        // Not closable, with a RECHARGE deeplink, in category 7.
        val tapped = showRoadblock(InAppRoadblockDataModel("Sale", false, 7, DeeplinkModel().apply { screen = "RECHARGE" }), bitmap)
        assertEquals("in_app_notification_impression" to "Sale", lastEvent())
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, tapped.dialog!!.window!!.attributes.height) // full screen
        assertSame(bitmap, (tapped.binding.ivRoadblock.drawable as BitmapDrawable).bitmap)
        assertEquals(View.GONE, tapped.binding.btnClose.visibility)
        // Tapping the image logs a click, starts RechargeActivity, records category 7, lowers the
        // flag and removes the fragment.
        tapped.binding.root.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("in_app_notification_click" to "Sale", lastEvent())
        assertEquals(RechargeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertEquals(setOf(7L), app.dataManager.getRoadblockCategoryMap().keys)
        assertFalse(app.isRoadblockShowing || tapped.isAdded)

        // Closable, with no deeplink, in category 9.
        val closable = showRoadblock(InAppRoadblockDataModel("Exam", true, 9))
        assertEquals(View.VISIBLE, closable.binding.btnClose.visibility)
        // Without a deeplink, a tap leaves it open, keeps the flag and logs no click.
        closable.binding.root.performClick()
        assertTrue(closable.dialog!!.isShowing && app.isRoadblockShowing)
        assertEquals("in_app_notification_impression" to "Exam", lastEvent())
        // Close logs a dismiss, records category 9, lowers the flag and starts no activity.
        closable.binding.btnClose.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("in_app_notification_dismiss" to "Exam", lastEvent())
        assertEquals(setOf(7L, 9L), app.dataManager.getRoadblockCategoryMap().keys)
        assertFalse(app.isRoadblockShowing || closable.isAdded)
        assertNull(shadowOf(activity).nextStartedActivity)

        // Recreated, the roadblock keeps its bitmap; restored from a saved state, it still closes.
        val host = Robolectric.buildActivity(HomeworkDetailActivity::class.java).setup()
        InAppRoadblockFragment.newInstance(InAppRoadblockDataModel("Quiz", true, 3), bitmap, app.dataManager).show(host.get().supportFragmentManager, "roadblock")
        shadowOf(Looper.getMainLooper()).idle()
        // Finds the roadblock by the tag it was shown under.
        fun HomeworkDetailActivity.roadblock() = supportFragmentManager.findFragmentByTag("roadblock") as InAppRoadblockFragment
        assertSame(bitmap, (host.recreate().get().roadblock().binding.ivRoadblock.drawable as BitmapDrawable).bitmap)
        // The bundle from saveInstanceState seeds a brand-new activity, which restores the
        // roadblock from it alone.
        val saved = Bundle().also { host.saveInstanceState(it) }
        Robolectric.buildActivity(HomeworkDetailActivity::class.java).setup(saved).get().roadblock().binding.btnClose.performClick()
        assertEquals(setOf(3L, 7L, 9L), app.dataManager.getRoadblockCategoryMap().keys)
    }
}
