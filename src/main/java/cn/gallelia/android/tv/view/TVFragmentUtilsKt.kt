/*
 * Extension that puts a fragment in a TVMainActivity container, replacing what was there, and
 * commits the change.
 */
package cn.gallelia.android.tv.view

import androidx.fragment.app.Fragment
import cn.gallelia.android.view.TVMainActivity

fun TVMainActivity.replaceFragment(containerId: Int, fragment: Fragment) {
    supportFragmentManager.beginTransaction().replace(containerId, fragment).commit()
}
