package scanner

/** One camera opening: the preview it is for and the id of the camera being opened. */
class CameraSession(val holder: Any, val cameraId: Int)
