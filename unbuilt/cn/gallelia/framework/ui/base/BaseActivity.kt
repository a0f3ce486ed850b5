/*
 * Wraps each subclass layout in a shared root frame and overlays a state view for loading, error
 * and empty screens. onCreate inflates getLayout() into R.id.root and then adds the controller's
 * root view, so the later showX calls switch that overlay and its loading dialog. The status bar
 * callbacks report a light, non-fullscreen bar that uses the helper's color and the immersive flag
 * recorded at creation.
 */
package cn.gallelia.framework.ui.base

import android.os.Bundle
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity

import cn.gallelia.statusbar.immersive.ImmersiveHelper
import cn.gallelia.framework.R

abstract class BaseActivity : AppCompatActivity(), ImmersiveHelper.StatusBarStyle {

	private var immersive: Boolean = false
	private var layoutController: StateViewController? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Recorded once at creation and returned by isImmersive.
		immersive = ImmersiveHelper.immersive(this)
		setContentView(R.layout.ac_base)
		layoutController = StateViewController(this, R.layout.base_ui_controller)
		val view = layoutInflater.inflate(getLayout(), null)
		val p = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
		(findViewById<FrameLayout>(R.id.root)).addView(view, p)
		val layout: FrameLayout = this.findViewById(R.id.root)
		// Added after the subclass content, so the overlay draws above it.
		layout.addView(layoutController?.getRootView())
	}

	abstract fun getLayout(): Int

	override fun onDestroy() {
		super.onDestroy()
		layoutController?.dismissLoadingDialog()
	}

	open fun showContent() {
		layoutController?.showContent()
	}

	open fun showLoading() {
		layoutController?.showLoading()
	}

	open fun showError() {
		layoutController?.showError()
	}

	open fun showEmpty() {
		layoutController?.showEmpty()
	}

	open fun setErrorText(error: String) {
		layoutController?.setErrorText(error)
	}

	open fun setEmptyText(empty: String) {
		layoutController?.setEmptyText(empty)
	}

	override fun isFullScreenMode(): Boolean {
		return false
	}

	override fun isStatusBarLightMode(): Boolean {
		return true
	}

	override fun getStatusBarColor(): Int {
		return ImmersiveHelper.statusBarColor
	}

	override fun isImmersive(): Boolean {
		return immersive
	}

}
