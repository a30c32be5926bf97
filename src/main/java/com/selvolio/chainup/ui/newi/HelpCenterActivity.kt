/*
 * Builds the help list from a string-array resource, one HelpCenterBean per entry, and opens the
 * detail page of the tapped topic.
 */
package com.selvolio.chainup.ui.newi

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.HelpCenterBean
import com.selvolio.chainup.ui.adapter.HelpCenterAdapter
import kotlinx.android.synthetic.main.activity_notice.*

/** Help center: the help topics (HelpCenterAdapter); a tap opens the topic's help page. */
class HelpCenterActivity : NewBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notice)
        v_title.setTitle(getString(R.string.help_center))
        val topics = resources.getStringArray(R.array.help_topics).map { HelpCenterBean(it) }
        rv_list.layoutManager = LinearLayoutManager(this)
        val adapter = HelpCenterAdapter(topics)
        adapter.bindToRecyclerView(rv_list)
        // The page key is one-based, so the third row (position 2) opens "help_3". The false flag
        // is where NoticeActivity passes true for its notices.
        adapter.setOnItemClickListener { _, _, position ->
            ItemDetailActivity.enter2(this, "help_${position + 1}", topics[position].title ?: "", false)
        }
    }
}
