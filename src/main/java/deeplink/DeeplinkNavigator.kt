/*
 * Turns a deeplink model or help video into an Intent and starts it. The screen name picks the
 * target: HOME and RECHARGE open fixed activities, BATCH_DETAILS adds a batch code and id, and WEB
 * views paramOne as a URL. A null model or any other name returns without starting anything.
 */
package deeplink

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import homework.BatchDetailsActivity
import co.classplus.app.data.model.common.deeplink.DeeplinkModel
import co.classplus.app.data.model.jwplayer.HelpVideoData
import recharge.RechargeActivity
import tutor.home.HomeActivity

/** Opens the screen a deeplink names; an unknown screen opens nothing. */
object DeeplinkNavigator {

    fun openDeeplink(context: Context, model: DeeplinkModel?, extras: Bundle?) {
        val intent = when (model?.screen) {
            "HOME" -> Intent(context, HomeActivity::class.java)
            "BATCH_DETAILS" -> Intent(context, BatchDetailsActivity::class.java)
                .putExtra("PARAM_BATCH_CODE", model.paramOne)
                .putExtra("PARAM_BATCH_ID", model.paramTwo?.toIntOrNull() ?: -1)
            "RECHARGE" -> Intent(context, RechargeActivity::class.java)
            "WEB" -> viewIntent(model.paramOne)
            else -> null
        } ?: return
        // Caller extras are merged after the screen's own, so a caller key such as PARAM_BATCH_ID
        // replaces the value set above.
        extras?.let { intent.putExtras(it) }
        start(context, intent)
    }

    fun open(context: Context, helpVideo: HelpVideoData) {
        // A help video without a URL opens nothing.
        viewIntent(helpVideo.url)?.let { start(context, it) }
    }

    private fun viewIntent(url: String?): Intent? = url?.let { Intent(Intent.ACTION_VIEW, Uri.parse(it)) }

    // The view model opens deeplinks with the application context, which needs a new task.
    private fun start(context: Context, intent: Intent) {
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
