/*
 * Holds process-wide mutable values in a companion object; needsHomeUpdate starts true.
 */
package com.norsano.starperu.starperuapp.delegates

import com.norsano.starperu.starperuapp.models.vigia.VigiaAppSetting

class AppDelegate {
    companion object {
        var setting: VigiaAppSetting? = null
        var deviceToken: String? = null
        var needsHomeUpdate = true
    }
}
