/*
 * Shows a TV screen with one of two panels, a QR code to scan or a connection-success message,
 * picked from the fragment arguments in onViewCreated and switched later through the
 * QrViewCallback methods. When the QR panel is shown, a pre-draw listener waits for the container
 * to be laid out and then calls renderQrCode with the text from buildQrUrl. renderQrCode sizes the
 * QR and head images from the container width and builds the bitmap on an RxJava io thread. It
 * delivers the bitmap to the ImageView on the main thread. The subscription is kept in
 * qrDisposable, and onDestroyView disposes it.
 */
package cn.gallelia.android.tv.view.fragment

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import cn.gallelia.android.tv.BaseTVApplication
import cn.gallelia.android.tv.R
import cn.gallelia.android.tv.core.event.LoggerEvent
import cn.gallelia.android.tv.util.ToastUtils
import cn.gallelia.android.tv.view.callback.QrViewCallback
import cn.gallelia.image.BitmapUtils
import cn.gallelia.utils.PhoneUtils
import cn.gallelia.utils.SPUtils
import cn.gallelia.utils.ViewUtils

import com.google.zxing.client.android.utils.EncodingUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fg_qr.*

import org.jetbrains.anko.toast

/**
 * TV 机展示二维码 Fragment
 */
class QrFragment : Fragment(), QrViewCallback {

    // The QR bitmap being built for the current view; disposed with the view.
    private var qrDisposable: Disposable? = null

    /**
     * Passed as the onComplete handler of the QR subscription, so completion does nothing.
     */
    private object QrNoopAction : Action {
        override fun run() {
        }
    }


    /**
     * accept casts each emitted item to Bitmap, which holds because the QR Observable only emits
     * Bitmaps.
     */
    private class QrBitmapConsumer(private val imageView: ImageView) : Consumer<Any> {
        fun setBitmap(bitmap: Bitmap) {
            imageView.setImageBitmap(bitmap)
        }

        override fun accept(o: Any) {
            setBitmap(o as Bitmap)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fg_qr, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val showView = arguments?.getString(getViewTypeKey())
        // If the argument is missing or matches neither key, neither panel method runs and the
        // layout's own visibility stays as it is.
        if (showView == getQrKey()) {
            showQrView()
        } else if (showView == getSuccessKey()) {
            showConnectSuccess()
        }
    }

    private fun buildQrUrl(): String {
        val ip = PhoneUtils.getIP()
        // With no IP address the user sees a network-error toast, and the placeholder text
        // returned here is still encoded into the QR code.
        if (ip.isEmpty()) {
            ToastUtils.show(activity, activity!!.resources.getString(R.string.tv_neterror_tips), Gravity.CENTER)
            return "please connect network"
        }
        val uuid = SPUtils.getString(BaseTVApplication.sAppContext, "key_uuid", "")
        // The QR text carries this device's IP with a fixed port 3000, plus the uuid kept in
        // shared preferences.
        return "https://get.tvlink.example/tv?host=$ip:3000&uuid=$uuid"
    }


    private fun renderQrCode(qrText: String, logoRsId: Int, imageView: ImageView) {
        System.out.println("qr = $qrText")
        val flContainer = flQrContainer
        // Everything is scaled from the container width; e.g. width 850 gives qrWidth 500, head
        // width 277, head height 295, topMargin -354, corner radius 55.
        val qrWidth = (flContainer.width / 1.7).toInt()
        var layoutParams = ivQr.layoutParams
        layoutParams.width = qrWidth
        layoutParams.height = qrWidth
        ivQr.layoutParams = layoutParams

        val headView = ivHead
        layoutParams = headView.layoutParams
        layoutParams.width = (qrWidth / 1.8).toInt()
        layoutParams.height = (layoutParams.width * 16f / 15f).toInt()
        // The cast requires ivHead to sit in a FrameLayout, or it throws ClassCastException.
        val lp = layoutParams as FrameLayout.LayoutParams
        // The negative top margin pulls the head image up by 1.2 times its own height.
        lp.topMargin = -(layoutParams.height * 1.2f).toInt()

        ivHead.layoutParams = lp

        // the QR bitmap is built off the main thread and shown on it
        qrDisposable = Observable.create<Bitmap> { emitter ->
            val logoBitmap = BitmapFactory.decodeResource(resources, logoRsId)
            val qrBmp = EncodingUtils.createQRCode(qrText, qrWidth, qrWidth, logoBitmap)
            LoggerEvent.postEvent(qrText)
            // Corners are rounded with radius qrWidth / 9 before the bitmap reaches the main
            // thread.
            emitter.onNext(BitmapUtils.getRoundedBitmap(qrBmp, qrWidth / 9))
            emitter.onComplete()
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(QrBitmapConsumer(imageView), Consumer<Throwable> {
                    // The failure toast only shows while an activity is attached.
                    activity?.toast("二维码生成失败")
                }, QrNoopAction)
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Disposing stops a pending bitmap from reaching an ImageView whose view is gone.
        qrDisposable?.dispose()
    }

    fun showConnectSuccess() {
        val connectText = getString(R.string.tv_connect_prompt)
        // The prompt must contain both two-character substrings; indexOf returning -1 would make
        // setSpan throw.
        val videoIndex = connectText.indexOf("视频")
        val ssb = SpannableStringBuilder(connectText)
        ssb.setSpan(ForegroundColorSpan(Color.parseColor("#F7E642")), videoIndex, videoIndex + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssb.setSpan(RelativeSizeSpan(1.4f), videoIndex, videoIndex + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val songIndex = connectText.indexOf("儿歌")
        ssb.setSpan(RelativeSizeSpan(1.4f), songIndex, songIndex + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssb.setSpan(ForegroundColorSpan(Color.parseColor("#F7E642")), songIndex, songIndex + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvConnectSuccess.text = ssb
        ViewUtils.goneView(llQrContainer)
        ViewUtils.showView(llConnectSuccess)
    }

    fun showQrView() {
        ViewUtils.showView(llQrContainer)
        ViewUtils.goneView(llConnectSuccess)
        val flContainer = flQrContainer
        // wait until the container is laid out so its width is known
        flContainer.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // Removing the listener first means each showQrView call renders once, not on
                // every frame.
                flQrContainer.viewTreeObserver.removeOnPreDrawListener(this)
                val qrContainerView = flQrContainer
                // Posting runs the render after this pass, when flQrContainer.width is set;
                // returning false skips the current draw.
                qrContainerView.post { renderQrCode(buildQrUrl(), R.mipmap.ic_round_logo, ivQr) }
                return false
            }
        })
    }

    override fun isQrShowing(): Boolean {
        val v: LinearLayout = llQrContainer
        return v.visibility == View.VISIBLE
    }

    /**
     * Returns true when the success panel was showing and has been switched back to the QR panel,
     * otherwise false so the caller can handle back itself.
     */
    override fun backToQrView(): Boolean {
        val v: LinearLayout = llConnectSuccess
        if (v.visibility == View.VISIBLE) {
            showQrView()
            return true
        }
        return false
    }

    companion object {
        /**
         * Callers put KEY_VIEW_TYPE in the arguments bundle with KEY_VIEW_QR or KEY_VIEW_SUCCESS
         * as its value.
         */
        private val KEY_VIEW_TYPE = "param_view_type"
        private val KEY_VIEW_QR = "param_view_qr"
        private val KEY_VIEW_SUCCESS = "param_view_success"

        fun getViewTypeKey(): String {
            return KEY_VIEW_TYPE
        }

        fun getQrKey(): String {
            return KEY_VIEW_QR
        }

        fun getSuccessKey(): String {
            return KEY_VIEW_SUCCESS
        }
    }
}
