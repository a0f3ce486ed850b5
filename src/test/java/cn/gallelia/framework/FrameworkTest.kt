/*
 * Tests framework pieces under Robolectric. ErrorConverter turns throwables into APIException
 * messages, BwSourceModel and LessonCatalogues survive a Parcel round-trip, and the single and
 * list view models publish what loadData() sets.
 */
package cn.gallelia.framework

import android.os.Parcel
import cn.gallelia.framework.http.ErrorConverter
import cn.gallelia.framework.model.BwSourceModel
import cn.gallelia.framework.model.LessonCatalogues
import cn.gallelia.framework.viewmodel.ListDataViewModel
import cn.gallelia.framework.viewmodel.SingleDataViewModel
import cn.gallelia.http.exception.APIException
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.HttpException
import retrofit2.Response
import java.net.SocketTimeoutException
import java.net.UnknownHostException

@RunWith(RobolectricTestRunner::class)
class FrameworkTest {
    /**
     * Builds a Retrofit HttpException for the given status with a small text body. Its message
     * comes from Retrofit's response.
     */
    private fun http(code: Int) = HttpException(Response.error<String>(code, ResponseBody.create(MediaType.parse("text/plain"), "x")))

    @Test
    fun errorConverterMapsFailuresToMessages() {
        // The cast fails the test if the converter returns anything other than an APIException.
        fun message(t: Throwable) = (ErrorConverter.convert(t) as APIException).message
        assertEquals("请先登录以使用此功能", message(http(401)))
        assertEquals("无效的请求", message(http(400)))
        // A status without a specific message gets a generic text with the code appended.
        assertEquals("出现错误,错误码：503", message(http(503)))
        // 404 keeps the HttpException's own message.
        assertEquals(http(404).message, message(http(404)))
        assertEquals("网络错误，请设置网络后重试", message(UnknownHostException()))
        assertEquals("网络请求超时，请检查您的网络状态", message(SocketTimeoutException()))
        val other = IllegalStateException()
        // Throwables the converter doesn't map are returned as the same instance.
        assertSame(other, ErrorConverter.convert(other))
    }

    @Test
    fun modelsSurviveAParcel() {
        // The setters return the model, so they chain after the constructor.
        val model = BwSourceModel(2, "http://h/a.m3u8", "name", "cover", 12.5).setLrc("lrc").setSourceId(9L).setEnName("en")
        model.lessonId = "L"
        model.positionInList = 3
        model.audioId = 7L
        val parcel = Parcel.obtain()
        model.writeToParcel(parcel, 0)
        // Rewinds to the start. Otherwise createFromParcel would read from the end of the written
        // data.
        parcel.setDataPosition(0)
        val copy = BwSourceModel.CREATOR.createFromParcel(parcel)

        assertEquals("http://h/a.m3u8", copy.resourceUri)
        assertEquals("name", copy.resourceName)
        assertEquals("cover", copy.resourceImage)
        assertEquals(12.5, copy.duration, 0.0)
        assertEquals("L", copy.lessonId)
        assertEquals("lrc", copy.lrc)
        assertEquals(9L, copy.sourceId)
        assertEquals("en", copy.enName)
        assertEquals(3, copy.positionInList)
        assertEquals(7L, copy.audioId)
        // The type is derived from the URI: a .m3u8 address is expected to be typed as HLS.
        assertTrue(BwSourceModel("http://h/a.m3u8").resourceType == com.google.android.exoplayer2.C.TYPE_HLS)

        val lesson = LessonCatalogues().apply { isLastLesson = true }
        val lessonParcel = Parcel.obtain()
        lesson.writeToParcel(lessonParcel, 0)
        lessonParcel.setDataPosition(0)
        assertTrue(LessonCatalogues.CREATOR.createFromParcel(lessonParcel).isLastLesson)
    }

    @Test
    fun viewModelsPublishWhatLoadDataFetches() {
        val app = RuntimeEnvironment.getApplication()
        // loadData() writes data synchronously on the test thread, so getData() holds the value
        // right after the call.
        val single = object : SingleDataViewModel<String>(app) { override fun loadData() { data.value = "one" } }
        val list = object : ListDataViewModel<String>(app) { override fun loadData() { data.value = listOf("a") } }
        single.loadData()
        list.loadData()
        assertEquals("one", single.getData().value)
        assertEquals(listOf("a"), list.getData().value)
    }
}
