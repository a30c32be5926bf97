package com.selvolio.chainup.otc.bean

import com.google.gson.JsonObject

/** The slider captcha's start parameters, handed to the captcha SDK as JSON. */
data class Gt3testBean(val captcha: JsonObject? = null)
