package com.lansalix.ad.replacelib.ofs

/**
 * Steps of the reading screen's entrance, in call order: onShowTag and onPlayAdAudio when the card
 * has settled, onPlayIntroduce (only with a voice intro) and onShowFinished.
 */
interface IntroAnimListener {
    fun onPlayIntroduce()

    /**
     * Called together with onShowTag once the card has settled, while the rest is still fading in.
     */
    fun onPlayAdAudio()

    fun onShowFinished()

    fun onShowTag()
}
