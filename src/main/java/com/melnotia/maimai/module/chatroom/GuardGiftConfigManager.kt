/*
 * Holds the latest guard gift naming config as a lazily created, process-wide singleton keyed by
 * gift id. It answers left and right avatar lookups. Each setData replaces the entries and stamps
 * them with the time they arrived. Lookups return null once an entry's timeout, in seconds, has
 * passed since that stamp.
 */
package com.melnotia.maimai.module.chatroom

import com.melnotia.maimai.net.model.jce.GuardGiftConfigNotify

class GuardGiftConfigManager{

    private var guardGiftMap:MutableMap<Long, GuardGiftConfigNotify.NamingGift>? = null

    companion object{
        val instance: GuardGiftConfigManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED){
            GuardGiftConfigManager()
        }
    }

    fun setData(guardGiftConfigNotify: GuardGiftConfigNotify){
        // Old entries are dropped even when the new gifts are null.
        clearData()
        val gifts = guardGiftConfigNotify.gifts
        if(gifts!=null){
            guardGiftMap = mutableMapOf()
            for(gift in gifts){
                gift.createTime = System.currentTimeMillis()
                guardGiftMap?.put(gift.giftId, gift)
            }
        }
    }

    fun findLeftAvatar(giftId: Long):String?{
        val gift = guardGiftMap?.get(giftId)
        return if(isTimeout(gift))null
        else gift?.left?.avatar
    }

    fun findRightAvatar(giftId: Long):String?{
        val gift = guardGiftMap?.get(giftId)
        return if(isTimeout(gift))null
        else gift?.right?.avatar
    }

    private fun isTimeout(gift: GuardGiftConfigNotify.NamingGift?): Boolean {

        // Example: with timeout 30 and 31000 ms elapsed, 31000 >= 30000, so the entry has expired.
        // An unknown id and a timeout of 0 both count as expired.
        return System.currentTimeMillis() - (gift?.createTime?:0) >= (gift?.timeout?:0)*1000
    }

    fun clearData(){
        guardGiftMap?.clear()
    }
}
