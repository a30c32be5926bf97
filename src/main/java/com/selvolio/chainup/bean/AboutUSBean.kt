/*
 * A titled piece of text; both parts are nullable and default to null.
 */
package com.selvolio.chainup.bean

data class AboutUSBean(val title: String? = null, val content: String? = null)
