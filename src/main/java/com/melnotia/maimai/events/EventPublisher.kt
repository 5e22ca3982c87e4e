package com.melnotia.maimai.events

import org.greenrobot.eventbus.EventBus

/**
 * Tells the room that a game panel over it was opened or closed: posts a [GameShown] on the
 * EventBus.
 */
object EventPublisher {
    class GameShown(@JvmField val game: String, @JvmField val visible: Boolean)

    /** The dice panel. */
    @JvmStatic
    fun publish(visible: Boolean) = EventBus.getDefault().post(GameShown("dice", visible))

    @JvmStatic
    fun postVegetableVisible(visible: Boolean) = EventBus.getDefault().post(GameShown("vegetable", visible))
}
