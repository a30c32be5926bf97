/*
 * Shows the about screen as a one-row list holding the app name and the installed version, reusing
 * the notice screen's layout and title bar.
 */
package com.selvolio.chainup.ui.newi

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.AboutUSBean
import com.selvolio.chainup.ui.adapter.AbountAdapter
import kotlinx.android.synthetic.main.activity_notice.*

/** About us: app name and version (AbountAdapter). */
class AboutActivity : NewBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notice)
        v_title.setTitle(getString(R.string.about_us))
        rv_list.layoutManager = LinearLayoutManager(this)
        // The version is read from the installed package at runtime, so it always matches the
        // build being run.
        AbountAdapter(listOf(AboutUSBean(getString(R.string.app_name), packageManager.getPackageInfo(packageName, 0).versionName)))
            .bindToRecyclerView(rv_list)
    }
}
