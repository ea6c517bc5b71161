package br.com.rennetec.android.activities

import android.os.Bundle
import android.view.View

import br.com.rennetec.android.R
import br.com.rennetec.android.model.User

// Migration of the plan to the new app: the profile opens it instead of the plans while the server forces the migration
class MergeActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_merge)
        User.mergeViewed = true
        findViewById<View>(R.id.merge_back).setOnClickListener { onBackPressed() }
        findViewById<View>(R.id.merge_confirm).setOnClickListener { finish() }
    }
}
