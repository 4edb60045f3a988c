/*
 * Receives a PDF from WebView JavaScript as Base64 text and saves it under a timestamped name in
 * the public Downloads folder. It then opens the file in a viewer activity through a FileProvider
 * URI and shows a toast. The whole chain runs inside one call.
 */
package app.analytics2

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.util.Base64
import android.webkit.JavascriptInterface
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

class PdfSaver(private val context: Context) {
    @JavascriptInterface
    @Throws(IOException::class)
    fun getBase64FromBlobData(base64Data: String) {
        // The stamp has one-second resolution, so two saves within the same second write to one
        // file, which FileOutputStream(file, false) overwrites.
        val format = SimpleDateFormat("yyyyMMddHHmmss")
        val date = Date()
        val dateStamp = format.format(date)
        val pdfAsBytes =
            Base64.decode(base64Data.replaceFirst("^data:application/pdf;base64,".toRegex(), ""), 0)
        val extStorageDirectory = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOWNLOADS
        ).toString()
        val file = File(extStorageDirectory, "YourFileName_" + dateStamp + "_" + ".pdf")
        FileOutputStream(file, false).use { os ->
            os.write(pdfAsBytes)
            os.flush()
        }
        if (file.exists()) {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            // The authority must be the package name plus ".provider", declared for a FileProvider
            // that covers this directory, or getUriForFile throws IllegalArgumentException.
            val apkURI = FileProvider.getUriForFile(
                context, context
                    .applicationContext
                    .packageName + ".provider", file
            )
            val mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf")
            intent.setDataAndType(apkURI, mimetype)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            PendingIntent.getActivity(
                context, 1,
                intent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
            ).send()
        }
        Toast.makeText(context, "PDF FILE DOWNLOADED!", Toast.LENGTH_SHORT).show()
    }
}
