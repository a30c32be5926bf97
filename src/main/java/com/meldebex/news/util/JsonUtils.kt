/*
 * Turns JSON text into objects with Gson. A single object is built directly by jsonToBean.
 * jsonToList parses the text as an org.json array and passes each element's string form back
 * through jsonToBean.
 */
package com.meldebex.news.util

import android.text.TextUtils
import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONException

object JsonUtils {


    /**
     * 将json字符串转换成List集合的一个类
     *
     * @param <T>
     * @return 返回的是List集合
     */
    fun <T> jsonToList(data: String, tClass: Class<T>): List<T> {
        val list = ArrayList<T>()
        if (TextUtils.isEmpty(data)) {
            return list
        }
        try {
            val jsonArray = JSONArray(data)
            for (i in 0 until jsonArray.length()) {
                list.add(jsonToBean(jsonArray.get(i).toString(), tClass))
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return list

    }

    /**
     * 将json字符串转换成json对象的一个类
     *
     * @param <T>
     * @return 返回的是对象
     */
    fun <T> jsonToBean(data: String, tClass: Class<T>): T {

        return Gson().fromJson<T>(data, tClass)

    }


}
