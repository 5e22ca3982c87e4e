/*
 * Distinct integer codes, one to five, that name a game room's phases as compile-time constants.
 */
package com.melnotia.maimai.ludo.bean

class LudoState {
    companion object{
        const val STATE_WAIT = 1
        const val STATE_SHAKE = 2
        const val STATE_SELECT_MOVE = 3
        const val STATE_END = 4

        /**
         * 此房间正在创建
         */
        const val STATE_CREATE = 5
    }
}
