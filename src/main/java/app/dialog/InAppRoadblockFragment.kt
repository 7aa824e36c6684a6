/*
 * Shows a full-screen roadblock that cannot be cancelled: a bitmap with an optional close button,
 * where a tap anywhere else opens the roadblock's deeplink. The model arrives in the arguments
 * under ROADBLOCK_DATA, while the bitmap and DataManager come through the constructor, as
 * newInstance builds it. Either exit records the category id in the DataManager's category map,
 * clears the application's isRoadblockShowing flag and dismisses the dialog. Each exit logs its
 * own analytics event.
 */
package app.dialog

import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import analytics.AnalyticsTracker
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.common.InAppRoadblockDataModel
import co.lynde.wfhiy.R
import data.DataManager
import databinding.InAppRoadblockBinding
import deeplink.DeeplinkNavigator
import utils.toVisibility

class InAppRoadblockFragment(private val bitmap : Bitmap? = null, dataManager: DataManager? = null) : DialogFragment() {

    // A fragment that the system restores gets no constructor arguments and takes the app's DataManager.
    private val dataManager by lazy { dataManager ?: (requireActivity().application as ClassplusApplication).dataManager }

    /**
     * Set in onCreateView; reading it before then throws.
     */
    lateinit var binding : InAppRoadblockBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen)
        // Kept across a configuration change, so the roadblock keeps its bitmap.
        retainInstance = true
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = InAppRoadblockBinding.inflate(layoutInflater)
        // Back presses and outside taps cannot close the roadblock, so the close button and a
        // deeplink tap are the only ways out.
        dialog?.setCancelable(false)
        // API 33 and later use the typed getParcelable, and older releases use the untyped one.
        // The safe cast turns a missing or mismatched value into null.
        val data = arguments?.run {
            (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) getParcelable(
                "ROADBLOCK_DATA",
                InAppRoadblockDataModel::class.java
            ) else getParcelable("ROADBLOCK_DATA")) as? InAppRoadblockDataModel
        }

        binding.ivRoadblock.setImageBitmap(bitmap)
        // Logged on every view creation, so when a retained fragment rebuilds its view after
        // rotation, the impression is logged again.
        trackEvent("in_app_notification_impression", data?.roadblockName)
        binding.btnClose.visibility = data?.closeButton.toVisibility()
        binding.btnClose.setOnClickListener {
            onDismissClick(this, data, it)
        }
        // The close button consumes its own taps, so only taps on the rest of the screen reach
        // this listener.
        binding.root.setOnClickListener{
            onDeeplinkClick(data, this, it)
        }
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        dialog?.apply {
            // The fullscreen theme's flag is cleared. On API 30 and later the status bar is then
            // hidden through the insets controller; below that, the bar stays visible in
            // colorPrimaryDark.
            window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                window?.insetsController?.hide(WindowInsets.Type.statusBars())
            window?.statusBarColor = ContextCompat.getColor(requireContext(), R.color.colorPrimaryDark)

        }
    }

    companion object {
        /**
         * Data travels in arguments, but bitmap and dataManager go through the constructor; a fragment
         * restored after the process was killed has no bitmap.
         */
        fun newInstance(data : InAppRoadblockDataModel?, bitmap: Bitmap?, dataManager: DataManager): InAppRoadblockFragment {

            val mInAppRoadblockFragment = InAppRoadblockFragment(bitmap, dataManager)
            val args = Bundle()
            args.putParcelable("ROADBLOCK_DATA", data)
            mInAppRoadblockFragment.arguments = args
            return mInAppRoadblockFragment
        }

        private fun onDismissClick(
            inAppRoadblockFragment: InAppRoadblockFragment,
            data : InAppRoadblockDataModel?,
            view: View,
        ) {
            inAppRoadblockFragment.trackEvent("in_app_notification_dismiss", data?.roadblockName)
            // A null category id skips the record. Otherwise the map is read, the id is stored as
            // a Long with a fixed marker value, and the whole map is written back, so a repeated
            // id just overwrites its entry.
            data?.roadblockCategoryId?.toLong()?.let { categoryId ->
                val categories = inAppRoadblockFragment.dataManager.getRoadblockCategoryMap()
                categories[categoryId] = "roadblock_category_id"
                inAppRoadblockFragment.dataManager.setRoadblockCategoryMap(categories)
            }
            (inAppRoadblockFragment.requireActivity().application as ClassplusApplication).isRoadblockShowing = false
            inAppRoadblockFragment.dialog?.dismiss()
        }

        private fun onDeeplinkClick(
            data : InAppRoadblockDataModel?,
            inAppRoadblockFragment: InAppRoadblockFragment,
            view: View,
        ) {
            val deeplinkModel = data?.deeplinkModel
            // Without a model or its deeplink, the tap does nothing and the roadblock stays up.
            if(data != null && deeplinkModel != null) {
                data.roadblockCategoryId?.toLong()?.let { categoryId ->
                    val categories = inAppRoadblockFragment.dataManager.getRoadblockCategoryMap()
                    categories[categoryId] = "roadblock_category_id"
                    inAppRoadblockFragment.dataManager.setRoadblockCategoryMap(categories)
                }
                inAppRoadblockFragment.trackEvent(
                    "in_app_notification_click",
                    data.roadblockName
                )
                // The dialog is closed and the flag cleared before navigation starts.
                inAppRoadblockFragment.dialog?.dismiss()
                (inAppRoadblockFragment.requireActivity().application as ClassplusApplication).isRoadblockShowing = false
                DeeplinkNavigator.openDeeplink(
                    inAppRoadblockFragment.requireContext(),
                    deeplinkModel, null
                )
            }
        }
    }

    /**
     * campaign_name is added only when a name is given, so a null name logs the event with an
     * empty property map. requireContext throws if the fragment is no longer attached.
     */
    fun trackEvent(eventName: String, campaignName : String?){
        val eventProperties = hashMapOf<String,Any>()
        campaignName?.let { eventProperties["campaign_name"] = it }
        AnalyticsTracker.logEvent(eventName, eventProperties, requireContext())
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
