package cn.gallelia.android.tv.view.navigation

/**
 * 播放器fragment界面标记，按返回键时回到二维码界面
 */
interface PlayerViewListener {
}
