package co.classplus.app.ui.student.batchdetails.homework

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/** Names the homework and batch it was opened for, from its extras. */
class StudentHomeworkDetailActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An extra that is missing, or stored as a non-Int, reads as -1 here.
        setContentView(TextView(this).apply { text = "Homework ${intent.getIntExtra("PARAM_HOMEWORK_ID", -1)} of batch ${intent.getIntExtra("PARAM_BATCH_ID", -1)}" })
    }
}
