/*
 * Shows the service shortcuts handed over by newActivity as a vertical list and passes each tap to
 * FunctionServiceSetOnClickListener. When a shortcut leads to a tab of the main screen,
 * returnNewMain sets an OK result carrying the tab index and an OTC flag, then closes this screen,
 * so the caller that started it with REQUEST_CODE can switch tabs.
 */
package com.selvolio.chainup.ui.newi

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.newhomepage.HomepageIndexBean
import com.selvolio.chainup.ui.adapter.NewHomePageServiceAdapter

/**
 * The full list of the home page's service shortcuts. A tap is routed by FunctionServiceOnClickRunnable;
 * routes that belong to a tab of the main screen come back through returnNewMain as request 8888.
 */
class FunctionServiceActivity : NewBaseActivity() {

    /**
     * Starts empty and is replaced in onCreate by the list taken from the intent.
     */
    var serviceDatas: ArrayList<HomepageIndexBean.CmsAppData> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_function_service)
        // A missing extra, or one of another type, gives an empty list through the safe cast, so
        // the screen opens with no rows instead of throwing.
        @Suppress("UNCHECKED_CAST")
        serviceDatas = intent.getSerializableExtra(SERVICE_DATAS) as? ArrayList<HomepageIndexBean.CmsAppData> ?: ArrayList()
        val adapter = NewHomePageServiceAdapter(serviceDatas)
        adapter.setOnItemClickListener(FunctionServiceSetOnClickListener(this))
        val list = findViewById<RecyclerView>(R.id.rv_function_service)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
    }

    fun returnNewMain(index: Int, isOtc: Boolean) {
        setResult(Activity.RESULT_OK, Intent().putExtra("cur_index", index).putExtra("cur_type", isOtc))
        finish()
    }

    companion object {
        private const val SERVICE_DATAS = "service_datas"
        const val REQUEST_CODE = 8888

        fun newActivity(context: Context, serviceDatas: ArrayList<HomepageIndexBean.CmsAppData>) {
            val intent = Intent(context, FunctionServiceActivity::class.java).putExtra(SERVICE_DATAS, serviceDatas)
            // Only an Activity can start a screen for a result. From any other Context the screen
            // opens plainly, and no caller receives the result set by returnNewMain.
            if (context is Activity) context.startActivityForResult(intent, REQUEST_CODE) else context.startActivity(intent)
        }
    }
}
