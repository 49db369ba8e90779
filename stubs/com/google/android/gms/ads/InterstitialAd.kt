// Stand-in for Google Mobile Ads, an ad service that is not rebuilt here: only the members that
// MainActivity calls. loadAd makes an ad ready at once; show() opens it, the user closes it at
// once, and the listener hears onAdClosed().
package com.google.android.gms.ads

import android.content.Context

open class AdListener {
    open fun onAdClosed() {}
}

class AdRequest {
    class Builder {
        fun build() = AdRequest()
    }
}

class InterstitialAd(context: Context) {
    var adUnitId: String = ""
    var adListener = AdListener()
    var isLoaded = false
        private set

    fun loadAd(request: AdRequest) {
        isLoaded = true
    }

    fun show() {
        isLoaded = false
        adListener.onAdClosed()
    }
}
