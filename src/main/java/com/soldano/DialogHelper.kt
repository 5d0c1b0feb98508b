/*
 * Shows a two-choice dialog that lets the user either take a photo with the camera or pick images
 * from the system gallery through PictureSelector. Both choices use the same result handling: log
 * the first item's path variants, then pass the real paths of all items to uploadPhoto on a fresh
 * RequestManager. Cancelling either picker does nothing. The dialog only offers the choices; the
 * picker and the upload start from an item's click handler and its result callback.
 */
package com.soldano

import android.content.Context
import com.dorbenia.rywebshell.utils.LogUtil
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.peltetra.core.RequestManager
import com.rtgsdkUi.view.RyCustomAlertDialog

/**
 * 对话框帮助类
 *
 */
object DialogHelper {
    /**
     * 选择图片对话框
     */
    fun showImageSelectorDialog(context: Context, maxCount: Int) {
        val dialog =
            RyCustomAlertDialog(context)
        // Camera choice: opens the camera limited to images and returns results through forResult.
        dialog.addItem(
            "拍 摄"
        ) {
            PictureSelector.create(context)
                .openCamera(SelectMimeType.ofImage())
                .forResult(object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: ArrayList<LocalMedia>) {
                        // 结果回调
                        LogUtil.e(
                            result.get(0).path + " " +
                                    result.get(0).getAvailablePath() + " " + result.get(0).getRealPath()
                        )
                        // Every selected item contributes its real path, in result order, to the
                        // list passed to uploadPhoto.
                        RequestManager(context).uploadPhoto(context, result
                            .map { it.realPath })
                    }

                    // A cancelled capture logs nothing and uploads nothing.
                    override fun onCancel() {}
                })
        }
        // Gallery choice: uses openSystemGallery with forSystemResult rather than forResult, but
        // handles the results the same way.
        dialog.addItem(
            "从手机相册选择"
        ) {
            PictureSelector.create(context)
                .openSystemGallery(SelectMimeType.ofImage())
                .forSystemResult(object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: ArrayList<LocalMedia>) {
                        // 结果回调
                        LogUtil.e(
                            result.get(0).path + " " +
                                    result.get(0).getAvailablePath() + " " + result.get(0).getRealPath()
                        )
                        RequestManager(context).uploadPhoto(context, result
                            .map { it.getRealPath() })
                    }

                    override fun onCancel() {}
                })
        }

        // Displays the dialog with both items registered above; nothing is picked until an item is
        // tapped.
        dialog.show()
    }
}
