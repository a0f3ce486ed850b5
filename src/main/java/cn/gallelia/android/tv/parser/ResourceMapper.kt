/*
 * Converts the parsed media list into player ResourceModel objects one by one, keeping their order
 * and filling in defaults where source fields are null.
 */
package cn.gallelia.android.tv.parser

import cn.gallelia.android.tv.model.TVMediaSourceModel
import cn.gallelia.player.audio.ResourceModel
import com.google.android.exoplayer2.C

class ResourceMapper {

    companion object {

        fun toResourceModels(resourceModels: List<TVMediaSourceModel>): List<ResourceModel> {
            val outResourceModels = mutableListOf<ResourceModel>()
            resourceModels.forEach {
                val outResourceModel = ResourceModel()
                // A null type falls back to ExoPlayer's HLS constant, so untyped sources are
                // treated as HLS streams.
                outResourceModel.resourceType = it.vidioType ?: C.TYPE_HLS
                outResourceModel.resourceUri = it.vidioUri
                outResourceModel.resourceName = it.videoName
                outResourceModel.resourceImage = it.imageUri
                outResourceModel.courseId = it.corseId
                outResourceModel.lessonId = it.lessionId
                // A missing duration becomes 0.0 and a missing encryptVersion becomes an empty
                // string; the other fields are assigned as given.
                outResourceModel.duration = it.duration ?: 0.0
                outResourceModel.extParam = it.extParam
                outResourceModel.encryptVersion = it.encryptVersion ?: ""
                outResourceModels.add(outResourceModel)
            }
            return outResourceModels
        }
    }
}
