/*
 * An entry with only a title, nullable and null by default.
 */
package com.selvolio.chainup.bean

data class HelpCenterBean(val title: String? = null)
