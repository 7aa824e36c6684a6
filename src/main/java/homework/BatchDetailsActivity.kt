/*
 * Hosts a batch's HomeworkFragment and answers its listener calls. onCreate shows the batch name
 * in a header. On first creation only, it adds the fragment, built from the intent's batch code,
 * name, id, owner id and co-owner settings. The fragment then toggles the header, asks whether the
 * user may manage homework, and reports add-student taps.
 */
package homework

import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.batch.list.BatchCoownerSettings
import co.classplus.app.utils.AppConstants
import co.lynde.wfhiy.R

/** A batch's screen: its homework list under a batch header that shows once the list's own header scrolls away. */
class BatchDetailsActivity : AppCompatActivity(), HomeworkFragment.HomeworkFragmentListener {
    private lateinit var header: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_batch_details)
        val batchName = intent.getStringExtra("PARAM_BATCH_NAME")
        header = findViewById(R.id.tv_batch_header)
        header.text = batchName
        // After recreation the fragment manager restores the fragment itself, so adding it here
        // again would stack a second copy.
        if (savedInstanceState == null) {
            val fragment = HomeworkFragment.newInstance(
                intent.getStringExtra("PARAM_BATCH_CODE"), batchName,
                intent.getIntExtra("PARAM_BATCH_ID", -1), intent.getIntExtra("PARAM_BATCH_OWNER_ID", -1),
                intent.getParcelableExtra<BatchCoownerSettings>("param_coowner_settings")
            )
            supportFragmentManager.beginTransaction().add(R.id.fragment_container, fragment).commit()
        }
    }

    override fun getComponent(): Boolean = true

    override fun setHeaderVisible(isVisible: Boolean) {
        // GONE rather than INVISIBLE, so the hidden header takes no space.
        header.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    override fun canManageHomework(): Boolean {
        val userType = (application as ClassplusApplication).dataManager.userType
        return userType == AppConstants.UserType.TUTOR.value || userType == AppConstants.UserType.STUDENT.value
    }

    override fun onAddStudentsClicked() {
        Toast.makeText(this, getString(R.string.add_students), Toast.LENGTH_SHORT).show()
    }
}
