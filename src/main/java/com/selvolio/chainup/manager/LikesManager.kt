/*
 * Keeps the user's favourite coins as an ordered map from symbol to CoinMapBean in the default
 * MMKV store under one key. The whole map is Java-serialized, Base64-encoded and stored as a
 * string. Each read decodes a fresh copy, so add and remove each load, change and rewrite the
 * entire map.
 */
package com.selvolio.chainup.manager

import android.text.TextUtils
import android.util.Base64
import android.util.Log
import com.tencent.mmkv.MMKV
import com.selvolio.chainup.bean.coin.CoinMapBean
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

object LikesManager {

    private const val LIKE = "like"



    private fun saveLikes(likes : LinkedHashMap<String, CoinMapBean>){
        val baos = ByteArrayOutputStream()
        val oos = ObjectOutputStream(baos)
        oos.writeObject(likes)
        val objbase64 = Base64.encode(baos.toByteArray(), Base64.DEFAULT)
        var valueStr = String(objbase64)
        MMKV.defaultMMKV().encode(LIKE,valueStr)
    }


    /**
     * Renames the JVM getter so it does not clash with the getLikes() function, which would
     * otherwise have the same JVM signature.
     */
    @get:JvmName("likesProperty")
    val likes get() = getLikes()

    fun getLikes() : LinkedHashMap<String, CoinMapBean> {
        var valueStr = MMKV.defaultMMKV().decodeString(LIKE,"")
        var likeCoins = LinkedHashMap<String, CoinMapBean>()
        if(!TextUtils.isEmpty(valueStr)){
            val serializedBytes = Base64.decode(valueStr, Base64.DEFAULT)
            val bais = ByteArrayInputStream(serializedBytes)
            val ois = ObjectInputStream(bais)
            likeCoins = ois.readObject() as LinkedHashMap<String, CoinMapBean>
        }
        return likeCoins
    }

    fun removeLike(symbol:String){
        var likeCoins = getLikes()
        Log.d(TAG,"=======likes()0:"+likeCoins.size+"====")
        // Removing a symbol that is not present still rewrites the stored map unchanged.
        likeCoins.remove(symbol)
        Log.d(TAG,"=======likes()01:"+likeCoins.size+"====")
        saveLikes(likeCoins)
    }

    /**
     *
     * @param symbol String
     * @return Unit
     * 先往map添加后保存MMkv
     */

    fun addLike(symbol:String){
        var likeCoins = getLikes()
        Log.d(TAG,"=======likes()1:"+likeCoins.size+"====")
        // The symbol must resolve in PublicInfoManager, otherwise the !! throws and nothing is
        // saved. Re-adding a symbol that is already present replaces its value but keeps its
        // original position in the map's order.
        likeCoins.put(symbol, PublicInfoManager.getInstance().getCoinMapBySymbol(symbol)!!)
        Log.d(TAG,"=======likes()10:"+likeCoins.size+"====")
        saveLikes(likeCoins)
    }

    /**
     * 根据Symbol获取收藏信息
     *
     *
     * @param symbol Symbol
     *
     * @return CoinMapBean
     */
    private fun getLikeBySymbol(symbol:String) : CoinMapBean? {
        return getLikes()[symbol]
    }

    fun isExisted(symbol:String) : Boolean{
        return getLikeBySymbol(symbol) != null
    }
}
