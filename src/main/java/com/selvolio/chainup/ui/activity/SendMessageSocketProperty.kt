/*
 * Presents the mSocketClient field of one QuotesDetailActivity as a Kotlin mutable property
 * reference. Reads and writes go to the activity given as receiver, while name, owner and
 * signature let reflection identify the property.
 */
package com.selvolio.chainup.ui.activity

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer
import org.java_websocket.client.WebSocketClient

class SendMessageSocketProperty(activity: QuotesDetailActivity): MutablePropertyReference0(activity) {
  override fun get(): Any? {
    return (this.receiver as QuotesDetailActivity).mSocketClient
  }

  /**
   * A value that is neither a WebSocketClient nor null fails the cast with ClassCastException.
   */
  override fun set(value: Any?) {
    (this.receiver as QuotesDetailActivity).mSocketClient = value as WebSocketClient?
  }

  override val name: String
    get() = "mSocketClient"

  override fun getOwner(): KDeclarationContainer {
    return Reflection.getOrCreateKotlinClass(QuotesDetailActivity::class.java)
  }

  override fun getSignature(): String {
    return "getMSocketClient()Lorg/java_websocket/client/WebSocketClient;"
  }
}
