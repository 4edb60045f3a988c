/*
 * Runs a full-screen camera barcode scanner and returns what it read to the calling activity in
 * the result intent. ScannerState.mode picks the job: mode 0 looks for a card number using the
 * card masks from FeatureFlags, and mode 1 looks for a ticket payment URL using the ticket URL
 * masks. Any other mode returns an empty result at the first scan. onResume starts the camera and
 * onPause stops it, while handleResult resumes the preview after each scan, so scanning goes on
 * until something matches.
 */
package ru.cyvezo.transport.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.FeatureFlags
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import common.ScannerState
import dagger.hilt.android.AndroidEntryPoint
import me.dm7.barcodescanner.zxing.ZXingScannerView
import ru.cyvezo.transport.App
import ru.cyvezo.transport.R

/** Экран сканера */
@AndroidEntryPoint
class ScanActivity : Hilt_ScanActivity(), ZXingScannerView.ResultHandler {

    companion object {
        /**
         * The public getters return the same keys as the private constants, so callers can read
         * the result extras with them.
         */
        val cardNumberTag: String
            get() = "card_number"


        private const val CARD_NUMBER_TAG = "card_number"

        private const val TICKET_PAY_URL_TAG = "ticket_pay_url"
        val ticketPayUrlTag: String
            get() = "ticket_pay_url"
    }


    private lateinit var scannerView: ZXingScannerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        App.setCurrentActivity(this)

        scannerView = ZXingScannerView(this)

        // requestWindowFeature must come before setContentView, which is why the title is removed
        // here before the layout is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        setContentView(R.layout.activity_scan)
        scannerView.setResultHandler(this)
        scannerView.setBackgroundColor(ContextCompat.getColor(this, R.color.black))

        // Formats to scan
        val formats = ArrayList<BarcodeFormat>()
        // Only these three formats are decoded; other barcodes produce no result.
        formats.add(BarcodeFormat.CODE_128)
        formats.add(BarcodeFormat.QR_CODE)
        formats.add(BarcodeFormat.EAN_13)
        scannerView.setFormats(formats)

        val cameraView = findViewById<ViewGroup>(R.id.scan_camera_container)
        cameraView.addView(scannerView)

        // TEXT VIEW
        val hintTextView = findViewById<TextView>(R.id.textViewScanHint)
        // Modes other than 0 and 1 leave the hint empty.
        val hintTextViewText: String = when (ScannerState.mode) {
            0 -> getString(R.string.virtual_card_scan_hint)
            1 -> getString(R.string.ticket_pay_scan_hint)
            else -> {
                ""
            }
        }
        hintTextView.text = hintTextViewText
    }

    override fun onPause() {
        super.onPause()
        try {
            // Releases the camera while the screen is paused; onResume starts it again.
            scannerView.stopCamera()
        } catch (_: Exception) {
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            val cameraPermission =
                arrayOf<String?>(Manifest.permission.CAMERA)[0]

            if (ContextCompat.checkSelfPermission(
                    App.getAppContext(),
                    cameraPermission!!
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // Without camera permission the screen closes with RESULT_OK and an intent that
                // has no extras, so callers find neither the card number key nor the URL key.
                setResult(RESULT_OK, Intent())

                finish()
            } else {
                scannerView.startCamera()
            }
        } catch (_: Exception) {
            setResult(RESULT_OK, Intent())

            finish()
        }
    }

    override fun handleResult(rawResult: Result) {
        try {
            val data = rawResult.text

            when (ScannerState.mode) {
                0 -> {
                    // Stays empty if the feature set or its mask list is missing, and then no card
                    // can match.
                    var cardMasks: List<String> = emptyList()
                    try {
                        val cardMask = FeatureFlags.appFeatures!!.cardMask
                        if (cardMask != null) {
                            cardMasks = cardMask
                        }
                    } catch (_: Exception) {
                    }
                    for (re in cardMasks) {
                        if (Regex(re).find(data) != null) {
                            // The matched text is rewritten to group 1 of the same mask: with mask
                            // ([0-9]{6})X and data ab123456X, find gives 123456X and the replace
                            // yields 123456.
                            val match = Regex(re).find(data)?.value?.let { Regex(re).replace(it, "$1") }

                            if (match != null && match.length != 0) {
                                // For region code 55 the match must also pass the card-number
                                // check; a failing match moves on to the next mask instead of
                                // being returned.
                                if (AppState.regionCode == 55) {
                                    // drop the trailing check digit
                                    if (AppUtils.isCardNumberValid(match)) {
                                        // For example, a valid 10-character match comes back as
                                        // its first 9 characters.
                                        val sanitized =
                                            match.substring(0, match.lastIndex)
                                        val c = Intent()
                                        c.putExtra(
                                            CARD_NUMBER_TAG,
                                            sanitized
                                        )
                                        setResult(RESULT_OK, c)
                                        // The loop stops after finish, so later masks are not
                                        // tried.
                                        finish()
                                        break
                                    }
                                    continue
                                }

                                // Other regions return the group-1 text unchanged.
                                val c = Intent()

                                c.putExtra(
                                    CARD_NUMBER_TAG,
                                    match
                                )

                                setResult(
                                    RESULT_OK,
                                    c
                                )

                                finish()
                                break
                            }
                        }
                    }
                }

                1 -> {
                    for (re in FeatureFlags.getTicketUrlMask()) {
                        if (Regex(re).find(data) != null) {
                            // Ticket masks return the whole match, without the group rewrite used
                            // for cards.
                            val match = Regex(re).find(data)?.value

                            if (match != null && match.isNotEmpty()) {
                                val c = Intent()

                                c.putExtra(
                                    TICKET_PAY_URL_TAG,
                                    match
                                )

                                setResult(
                                    RESULT_OK,
                                    c
                                )

                                finish()
                                break
                            }
                        }
                    }
                }

                else -> {
                    // An unknown mode ends the scan at once with an empty result.
                    val intent = Intent()

                    setResult(RESULT_OK, intent)

                    finish()
                }
            }

            // Runs after every scan, including ones that finish, so scanning continues when no
            // mask matched.
            scannerView.resumeCameraPreview(this)
        } catch (_: Exception) {
            // Any error while matching also keeps the scanner running instead of closing the
            // screen.
            scannerView.resumeCameraPreview(this)
        }
    }
}
