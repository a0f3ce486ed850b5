/*
 * Declares an ARouter provider contract for logging in, clearing user info, reading the user id
 * and showing a login dialog, either with options or without them.
 */
package cn.gallelia.framework.provider

import android.content.Context

import androidx.fragment.app.FragmentActivity

import com.alibaba.android.arouter.facade.template.IProvider

interface AppUserInfoInf : IProvider {

	fun doLogin(cxt: Context)

	fun clearUserInfo()

	fun getUserId(): Int

	fun showLoginDialog(activity: FragmentActivity, tips: String, cancelable: Boolean,
	                    allowToIndexPage: Boolean)

	fun showLoginDialog(activity: FragmentActivity)
}
