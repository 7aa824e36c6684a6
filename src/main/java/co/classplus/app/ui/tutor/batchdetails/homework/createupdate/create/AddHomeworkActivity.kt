/*
 * Screen that shows one line naming the batch, its id and its student count, all read from the
 * launching intent's extras.
 */
package co.classplus.app.ui.tutor.batchdetails.homework.createupdate.create

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/** Names the batch it was opened for, from its extras. */
class AddHomeworkActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing extras show as a null name, batch -1 and 0 students.
        setContentView(TextView(this).apply { text = "Add homework to ${intent.getStringExtra("PARAM_BATCH_NAME")} (batch ${intent.getIntExtra("PARAM_BATCH_ID", -1)}, ${intent.getIntExtra("PARAM_TOTAL_STU", 0)} students)" })
    }
}
