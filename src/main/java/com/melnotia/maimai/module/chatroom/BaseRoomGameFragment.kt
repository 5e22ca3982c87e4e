/*
 * Lets room mini-game fragments react to touches that land outside their area. When the view is
 * created, its root is made clickable and registered with a RoomTopLayout parent, which calls
 * onInterceptEvent; onDestroyView unregisters it.
 */
package com.melnotia.maimai.module.chatroom

import android.graphics.Rect
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.ui.widget.RoomTopLayout

/**
 * 描述:房间小游戏的基类
 * 1. 需要该游戏View的父容器为RoomTopLayout，目的是可以让触屏事件交给子View去响应
 * 2. 想要在父容器里实现一个点击范围内消失的点击区域，就需要注意by "isClickable" 属性表示
 * 的实际是该View可以自己消化掉自己的触屏事件，为了防止被父容器吃掉，需要我们添加Clickable属性
 */
abstract class BaseRoomGameFragment: BaseFragment(), RoomTopLayout.OnInterceptListener {
    // 点击区域外需要隐藏的逻辑
    abstract  fun onClickOutSide()

    // 需要拦截事件的View，视需要而定
    open fun onClickView(): View? {
        // Defaults to the whole fragment root; override to watch a smaller view.
        return  view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.isClickable = true // 消化掉自己的触屏事件
        (view.parent as? RoomTopLayout)?.addOnInterceptListener(this) // 向父容器注册触屏事件拦截监听
    }

    override fun onDestroyView() {
        super.onDestroyView()
        (view?.parent as? RoomTopLayout)?.removeOnInterceptListener(this)
    }

    override fun onInterceptEvent(event: MotionEvent?): Boolean {
        // Screen coordinates match getGlobalVisibleRect, so a touch at (50, 900) against the rect
        // (0, 0, 1080, 600) is outside and onClickOutSide runs.
        val innerX = event?.rawX?.toInt()
        val innerY = event?.rawY?.toInt()
        
        val rect = Rect()
        // A null view leaves the rect empty, so no touch counts as outside.
        onClickView()?.getGlobalVisibleRect(rect)
        if (innerX != null && innerY != null
            && !rect.isEmpty
            && !rect.contains(innerX, innerY)
            ) {
            onClickOutSide()
            return  true
        }
        
        return false
    }
}
