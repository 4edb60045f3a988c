package scanner

import android.hardware.Camera

/** The scanner library's wrapper of an opened camera and its id. */
fun CameraWrapper(camera: Camera, cameraId: Int): me.dm7.barcodescanner.core.CameraWrapper =
    me.dm7.barcodescanner.core.CameraWrapper.getWrapper(camera, cameraId)
