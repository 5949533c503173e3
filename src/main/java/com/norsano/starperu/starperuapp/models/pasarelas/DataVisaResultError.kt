/*
 * Gson reads the two ACTION keys of a JSON object into plain strings.
 */
package com.norsano.starperu.starperuapp.models.pasarelas

import com.google.gson.annotations.SerializedName

data class DataVisaResultError(
	@SerializedName("ACTION_CODE")
	val ACTION_CODE: String,
	@SerializedName("ACTION_DESCRIPTION")
	val ACTION_DESCRIPTION: String
	)
