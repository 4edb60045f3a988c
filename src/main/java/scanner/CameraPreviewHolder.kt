package scanner

import me.dm7.barcodescanner.core.BarcodeScannerView

/** The scanner view whose preview is set up once the camera has been opened. */
class CameraPreviewHolder(val scannerView: BarcodeScannerView)
