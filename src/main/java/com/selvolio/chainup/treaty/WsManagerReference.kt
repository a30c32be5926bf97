/*
 * Exposes the fragment's wsManager property as a Kotlin property reference. get and set go
 * straight to the bound fragment, while name, owner and signature describe the property for
 * reflection.
 */
package com.selvolio.chainup.treaty

import com.rabtman.wsmanager.WsManager

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

internal class WsManagerReference(fragment: NewTransactionFragment) : MutablePropertyReference0(fragment) {

    override fun get(): Any? {
        return (receiver as NewTransactionFragment).wsManager
    }

    override fun set(value: Any?) {
        (receiver as NewTransactionFragment).wsManager = value as WsManager?
    }

    override val name: String
        get() = "wsManager"

    override fun getOwner(): KDeclarationContainer {
        return NewTransactionFragment::class
    }

    /**
     * JVM descriptor of the getter, which takes no arguments and returns WsManager.
     */
    override fun getSignature(): String {
        return "getWsManager()Lcom/rabtman/wsmanager/WsManager;"
    }
}
