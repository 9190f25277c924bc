/*
 * Wraps a url as a picture-library LocalMedia, deriving its mime type from that url.
 */
package com.example.netpas.data.bean

import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.utils.MediaUtils

class ImageBean(url: String) : LocalMedia() {

    var isChoose = false

    init {
        path = url
        mimeType = MediaUtils.getMimeTypeFromMediaHttpUrl(url)
    }
}
