/*
 * Builds a mutable property reference to a TransactionFragment's wsManager, bound to the fragment
 * passed in. Get and set read and write that fragment's property, and the name, owner and getter
 * signature describe it.
 */
package com.selvolio.chainup.ui.fragment

import com.rabtman.wsmanager.WsManager
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class WsManagerPropertyReference constructor(fragment: TransactionFragment) :
    MutablePropertyReference0(fragment) {

    override fun get() = (receiver as TransactionFragment).wsManager

    override fun set(value: Any?) {
        (receiver as TransactionFragment).wsManager = value as WsManager?
    }

    override fun getOwner(): KDeclarationContainer =
        Reflection.getOrCreateKotlinClass(TransactionFragment::class.java)

    override val name get() = "wsManager"

    override fun getSignature() = "getWsManager()Lcom/rabtman/wsmanager/WsManager;"
}
