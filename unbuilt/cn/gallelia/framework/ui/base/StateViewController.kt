/*
 * Drives a state overlay inflated from a layout with empty and error children, plus a
 * ProgressDialog for loading. Each showX method settles the dialog first and then sets
 * visibilities. Loading shows the overlay with both children hidden, content hides the whole
 * overlay, and error or empty show the overlay with only the matching child. The text setters
 * change the messages inside those children and leave visibility unchanged.
 */
package cn.gallelia.framework.ui.base

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import cn.gallelia.framework.R

internal class StateViewController(private val content: Context, layoutId: Int) {

	/**
	 * Inflated with a null parent, so the host must add it to a container.
	 */
	private val rootView: View = LayoutInflater.from(content).inflate(layoutId, null)
	private val emptyView: View = rootView.findViewById(R.id.empty)
	private val errorView: View = rootView.findViewById(R.id.error)
	/**
	 * Created once and reused; showLoading shows it only when hidden, so repeated calls skip show
	 * and setContentView.
	 */
	private var loadingDialog: ProgressDialog? = ProgressDialog(content, R.style.hintDialogStyle)

	fun getRootView(): View {
		return this.rootView
	}

	fun showLoading() {
		loadingDialog?.let {
			if (!loadingDialog!!.isShowing) {
				loadingDialog?.show()
				loadingDialog?.setContentView(R.layout.loading_bg)
			}
		}
		rootView.visibility = View.VISIBLE
		errorView.visibility = View.GONE
		emptyView.visibility = View.GONE
	}

	fun showContent() {
		loadingDialog?.let {
			if (loadingDialog!!.isShowing) {
				loadingDialog!!.dismiss()
			}
		}

		rootView.visibility = View.GONE
		errorView.visibility = View.GONE
		emptyView.visibility = View.GONE
	}

	fun showError() {
		loadingDialog?.let {
			if (loadingDialog!!.isShowing) {
				loadingDialog!!.dismiss()
			}
		}
		rootView.visibility = View.VISIBLE
		errorView.visibility = View.VISIBLE
		emptyView.visibility = View.GONE
	}

	fun showEmpty() {
		loadingDialog?.let {
			if (loadingDialog!!.isShowing) {
				loadingDialog!!.dismiss()
			}
		}
		rootView.visibility = View.VISIBLE
		emptyView.visibility = View.VISIBLE
		errorView.visibility = View.GONE
	}

	fun setErrorText(error: String) {
		val message = errorView.findViewById<TextView>(R.id.errorMessage)
		message.text = error
	}

	fun setEmptyText(empty: String) {
		val message = emptyView.findViewById<TextView>(R.id.emptyMessage)
		message.text = empty
	}

	fun dismissLoadingDialog() {
		if (loadingDialog?.isShowing!!) {
			// The dialog is dismissed with the owning activity, also when it finishes.
			if (content is Activity) {
				loadingDialog?.dismiss()
			}
		}
	}
}
