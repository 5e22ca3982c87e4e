/*
 * Opens the square with a starting tab, records itself with PKManager so closePKSquareActivity can
 * finish it, and passes the tab on to the home fragment.
 */
package com.melnotia.maimai.pk

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.melnotia.maimai.base.BaseActivity

/** The PK square: hosts [PKSquareHomeFragment] on the tab asked for. */
class PKSquareActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_pk_square

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PKManager.getInstance().onSquareOpened(this)
        val args = Bundle()
        // A missing tab extra reads as 0 and is handed to the fragment under the same key.
        args.putInt("tab", intent.getIntExtra("tab", 0))
        setFragment(PKSquareHomeFragment::class.java, R.id.pk_square_content, "PKSquareHomeFragment", args)
    }

    companion object {
        @JvmStatic
        fun open(activity: Activity?, tab: Int) {
            // A null activity starts nothing.
            activity ?: return
            activity.startActivity(Intent(activity, PKSquareActivity::class.java).putExtra("tab", tab))
        }
    }
}
