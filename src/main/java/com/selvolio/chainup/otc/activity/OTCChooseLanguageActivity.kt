/*
 * Lists the codes from otc_language_codes, each shown with the name at the same index in
 * otc_language_names. A tap saves the tapped code through SPUtil and finishes. The saved code is
 * read once in onCreate, so the tick shows the choice that was saved when the screen opened.
 */
package com.selvolio.chainup.otc.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.R
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.util.SPUtil
import kotlinx.android.synthetic.main.activity_otc_choose_language.*

/**
 * The app language: the saved choice (SPUtil) is ticked; tapping a row saves that language and closes.
 */
class OTCChooseLanguageActivity : NewBaseActivity() {

    companion object {
        fun newIntent(context: Context) {
            context.startActivity(Intent(context, OTCChooseLanguageActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otc_choose_language)
        // Both arrays must have the same length and order, because a code's name is looked up at
        // that code's index.
        val codes = resources.getStringArray(R.array.otc_language_codes).toList()
        val names = resources.getStringArray(R.array.otc_language_names).toList()
        val selected = SPUtil.getInstance().selectLanguage
        val adapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_otc_language, ArrayList(codes)) {
            override fun convert(helper: BaseViewHolder?, item: String?) {
                helper?.setText(R.id.tv_language, names[codes.indexOf(item)])
                // setGone with true makes the tick visible, so it appears only on the row whose
                // code equals the saved one.
                helper?.setGone(R.id.iv_language_selected, item == selected)
            }
        }
        rv_language.layoutManager = LinearLayoutManager(this)
        rv_language.adapter = adapter
        // The position indexes `codes` directly, since the adapter's list is a copy of `codes` in
        // the same order.
        adapter.setOnItemClickListener { _, _, position ->
            SPUtil.getInstance().saveLanguage(codes[position])
            finish()
        }
    }
}
