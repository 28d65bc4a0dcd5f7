package com.dortevik.hm.core.promonitoring.models

/** Default of the text fields of the professional monitoring models. */
const val EMPTY_STRING = ""
