/*
 * Shows either a QR code for pairing or a connect-success message, picked by the fragment argument
 * when the view is created. For the QR panel, showQrCode waits for layout so the container has a
 * width. drawQrCode then sizes the image views from that width and builds the bitmap off the main
 * thread. goBack and canGoBack let a host return from the success panel to the QR panel.
 */
package cn.gallelia.android.tv.view.fragment

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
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
import android.widget.TextView
import androidx.fragment.app.Fragment
import cn.gallelia.android.tv.BaseTVApplication
import cn.gallelia.android.tv.R
import cn.gallelia.android.tv.core.event.LoggerEvent
import cn.gallelia.android.tv.parser.Toaster
import cn.gallelia.android.tv.view.navigation.PageView
import cn.gallelia.image.ImageUtils
import cn.gallelia.utils.PhoneUtils
import cn.gallelia.utils.SPUtils
import cn.gallelia.utils.ViewUtils
import com.google.zxing.client.android.utils.EncodingUtils
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.toast

class QrCodeFragment : Fragment(), PageView {
  // The QR bitmap being built for the current view; disposed with the view.
  private var qrDisposable: Disposable? = null

  /**
   * paramViewType is the argument key, and the other two are its accepted values. Any other value,
   * or no arguments, leaves both panels as the layout inflates them.
   */
  companion object {
    const val paramViewType = "param_view_type"
    const val paramViewQr = "param_view_qr"
    const val paramViewSuccess = "param_view_success"
  }

  override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = layoutInflater.inflate(R.layout.fg_qr, container, false)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    val type = arguments?.getString(paramViewType)
    when (type) {
      paramViewQr -> showQrCode()
      paramViewSuccess -> showConnectSuccess()
    }
  }

  /**
   * Looks up the IP on each call. With no IP it shows a network-error toast and returns a fixed
   * placeholder text, which still gets encoded. Otherwise the URL carries the IP with port 3000
   * and the saved uuid, which is empty if none is stored.
   */
  private fun buildQrUrl(): String {
      val ip = PhoneUtils.getIP()
      if (ip.isEmpty()) {
        Toaster.showShort(activity, activity!!.resources.getString(R.string.tv_neterror_tips), Gravity.CENTER)
        return "please connect network"
      }
      return "https://get.tvpair.example/tv?host=$ip:3000&uuid=" + SPUtils.getString(BaseTVApplication.sAppContext, "key_uuid", "")
  }

  /**
   * Must run after layout, since every size comes from the container's measured width. For
   * example, a 1020 px container gives a 600 px square QR image and a 333 by 355 px head image
   * with a top margin of -426 px, and corners are rounded with a 66 px radius.
   */
  private fun drawQrCode(qr: String, logoId: Int, view: ImageView) {
    println("qr = $qr")
    val flQrContainer: FrameLayout = requireView().findViewById(R.id.flQrContainer)
    val width = (flQrContainer.width / 1.7).toInt()

    val ivQr: ImageView = requireView().findViewById(R.id.ivQr)
    val lpLogo = ivQr.layoutParams
    lpLogo.width = width
    lpLogo.height = width
    ivQr.layoutParams = lpLogo

    val head: ImageView = requireView().findViewById(R.id.ivHead)
    val param = head.layoutParams
    param.width = (width/1.8).toInt()
    param.height = (param.width * 16f / 15f).toInt()

    // The cast only holds while ivHead sits directly in a FrameLayout. The negative margin moves
    // it up by 1.2 times its own height.
    val fp = param as FrameLayout.LayoutParams
    fp.topMargin = -(param.height*1.2f).toInt()

    head.layoutParams = fp
    // Decoding, encoding, logging and rounding run on an IO thread. The bitmap and any error
    // arrive on the main thread, where the error toast shows only if the activity is still
    // attached.
    qrDisposable = Observable.create(ObservableOnSubscribe<Bitmap> { emitter ->
      val bitmap = BitmapFactory.decodeResource(resources, logoId)
      val qrBitmap = EncodingUtils.createQRCode(qr, width, width, bitmap)
      LoggerEvent.postEvent(qr)
      emitter.onNext(ImageUtils.roundCorners(qrBitmap, width/9))
      emitter.onComplete()
    }).subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(QrImageConsumer(view),
        Consumer<Throwable> { throwable->
          activity?.toast("二维码生成失败")
        },
        Action {

        })
  }

  /**
   * Both words must occur in the prompt, since each span runs from indexOf to indexOf plus two.
   * Each word gets the same color and 1.4 times the text size.
   */
  fun showConnectSuccess() {
    val connectPrompt = getString(R.string.tv_connect_prompt)
    val videoPos = connectPrompt.indexOf("视频")
    val qstring = SpannableStringBuilder(connectPrompt)
    qstring.setSpan(ForegroundColorSpan(Color.parseColor("#F7E642")), videoPos, videoPos + 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
    qstring.setSpan(RelativeSizeSpan(1.4f), videoPos, videoPos + 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
    val songPos = connectPrompt.indexOf("儿歌")
    qstring.setSpan(RelativeSizeSpan(1.4f), songPos, songPos + 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
    qstring.setSpan(ForegroundColorSpan(Color.parseColor("#F7E642")), songPos, songPos + 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
    val view : TextView = requireView().findViewById(R.id.tvConnectSuccess)
    view.text = qstring
    ViewUtils.goneView(requireView().findViewById(R.id.llQrContainer))
    ViewUtils.showView(requireView().findViewById(R.id.llConnectSuccess))
  }

  /**
   * The listener removes itself so it fires once, and returns false to skip that frame. It posts
   * the work so the QR is built after the container has its final width.
   */
  fun showQrCode() {
    ViewUtils.showView(requireView().findViewById(R.id.llQrContainer))
    ViewUtils.goneView(requireView().findViewById(R.id.llConnectSuccess))

    val flQrContainer: FrameLayout = requireView().findViewById(R.id.flQrContainer)
    flQrContainer.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
      override fun onPreDraw(): Boolean {
        val flQrContainer: FrameLayout = requireView().findViewById(R.id.flQrContainer)
        flQrContainer.viewTreeObserver.removeOnPreDrawListener(this)
        requireView().findViewById<FrameLayout>(R.id.flQrContainer).post {
          val qr = buildQrUrl()
          val ivQr: ImageView = requireView().findViewById(R.id.ivQr)
          drawQrCode(qr, R.mipmap.ic_round_logo, ivQr)
        }
        return false
      }
    })
  }

  /**
   * True only while the success panel is visible, which is the one state goBack handles.
   */
  override fun canGoBack(): Boolean {
    val view : LinearLayout = requireView().findViewById(R.id.llConnectSuccess)
    return view.visibility == View.VISIBLE
  }

  /**
   * Returns true after swapping back to the QR panel, which rebuilds the code with a fresh IP
   * lookup.
   */
  override fun goBack(): Boolean {
    val llConnectSuccess : LinearLayout= requireView().findViewById(R.id.llConnectSuccess)
    if (llConnectSuccess.visibility == View.VISIBLE) {
      showQrCode()
      return true
    }
    return false
  }

  /**
   * Disposing stops a bitmap that finishes after this point from reaching the old image view.
   */
  override fun onDestroyView() {
    super.onDestroyView()
    qrDisposable?.dispose()
  }

  private class QrImageConsumer constructor(val imageView: ImageView) : Consumer<Bitmap> {

    override fun accept(bitmap: Bitmap) {
      setBitmap(bitmap)
    }

    fun setBitmap(bitmap: Bitmap) {
      this.imageView.setImageBitmap(bitmap)
    }
  }

}
