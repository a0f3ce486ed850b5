/*
 * Contract that lets the current fragment consume a back press before the activity exits.
 */
package cn.gallelia.android.tv.view.navigation

//外界返回键分发，由TVMainActivity进行统一分发，主要给fragmentPage用
interface PageView {
    fun canGoBack():Boolean
    fun goBack():Boolean
}
