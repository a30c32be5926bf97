/*
 * Defines two file-private string constants used as argument key names.
 */
package com.selvolio.chainup.ui.newi.main1

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
