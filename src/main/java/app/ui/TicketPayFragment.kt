/*
 * Implements a bottom sheet that offers QR, NFC and BLE ticket payment and then runs the NFC/BLE
 * reading flow inside the same sheet. onCreateView binds the views, hides options that
 * FeatureFlags disables, and wires the click, observer and animation callbacks.
 * checkPermissionsAndScan and startBleScan collect iBeacon hits into foundDevices through
 * handleScanResult, while handleNfcTag turns an NDEF URI into a ticket segment for
 * TicketViewModel. The nfcState field drives a small state machine (0 searching, 1 reading, -1
 * off, -2 fail) in updateNfcState, which swaps the visible image and animation. The attach,
 * context-wrapper and inject overrides run their setup once and return a wrapped context and
 * inflater to the rest of the fragment.
 */
package app.ui

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.DialogInterface
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.LocationManager
import android.nfc.FormatException
import android.nfc.Tag
import android.nfc.tech.Ndef
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.location.LocationManagerCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.asLiveData
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import app.analytics2.AppUtils
import app.analytics2.Base64Util
import app.analytics2.ByteCodec
import app.analytics2.FeatureFlags
import app.analytics2.Logger2
import app.dispatch.UiTaskRunnable
import fragment.FragmentUtils
import ru.cyvezo.transport.App
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.fragment.BluetoothReceiver
import ru.cyvezo.transport.fragment.LocationReceiver
import ru.cyvezo.transport.fragment.TicketViewModel
import java.io.IOException
import java.util.regex.Pattern
import kotlinx.coroutines.flow.takeWhile
import no.nordicsemi.android.kotlin.ble.core.scanner.BleScanMode
import no.nordicsemi.android.kotlin.ble.core.scanner.BleScanResult
import no.nordicsemi.android.kotlin.ble.core.scanner.BleScannerSettings
import no.nordicsemi.android.kotlin.ble.scanner.BleScanner
import dagger.hilt.internal.Preconditions

/**
 * Bottom sheet для выбора способа оплаты.
 */
class TicketPayFragment(baseArg: Int) : BottomSheetBaseDialogFragment(baseArg, false) {

    companion object {
        const val TAG = "TicketPayBottomSheetDialogFragment"

        /**
         * Reads the cached NDEF message from a tag and returns the string form of every record
         * that yields a non-empty URI. A null tag or a tag without NDEF support gives an empty
         * list, so callers can treat "nothing readable" and "no URIs" the same way.
         */
        @JvmStatic
        @Throws(FormatException::class, IOException::class)
        fun readNdefUris(tag: Tag?): List<String> {
            if (tag == null) return emptyList()
            val ndef = Ndef.get(tag)
            if (ndef == null) {
                return emptyList()
            }
            // Exceptions from connect are not caught here and reach the caller, which is why the
            // function declares FormatException and IOException.
            ndef.connect()
            // The finally block closes the connection even when reading the message throws, so the
            // tag is not left connected.
            val message = try {
                ndef.ndefMessage
            } finally {
                ndef.close()
            }

            val uris = mutableListOf<String>()
            // The outer catch covers a message with no records to iterate; the inner catch skips
            // only the record that fails, so one bad record does not drop the URIs already
            // collected.
            try {
                for (record in message.records) {
                    try {
                        val uri = record.toUri().toString()
                        if (uri.isNotEmpty()) {
                            uris.add(uri)
                        }
                    } catch (_: Exception) { }
                }
            } catch (_: Exception) { }
            return uris
        }
    }


    /**
     * View references are assigned in onCreateView and must not be touched before it runs, or
     * lateinit access throws.
     */
    lateinit var toolbarTitle: TextView
    lateinit var qrPayButton: ConstraintLayout
    lateinit var nfcPayButton: ConstraintLayout
    lateinit var blePayButton: ConstraintLayout
    lateinit var qrDivider: View
    lateinit var nfcDivider: View
    lateinit var nfcProcess: ConstraintLayout
    lateinit var nfcSearchImageView: ImageView
    lateinit var nfcReadImageView: ImageView
    lateinit var nfcFailImageView: ImageView
    lateinit var nfcOffImageView: ImageView
    lateinit var nfcStateDescription: TextView
    /**
     * Each animation is paired with one image view in onCreateView, and its callback is tagged 0,
     * 1 or 2 in the same order.
     */
    lateinit var animNFCSearch: AnimatedVectorDrawableCompat
    lateinit var animNFCRead: AnimatedVectorDrawableCompat
    lateinit var animNFCFail: AnimatedVectorDrawableCompat

    /**
     * Set to 1 by checkPermissionsAndScan once the sheet switches from the option list to the
     * reading panel.
     */
    var selectedMode = 0
    /**
     * Current state of the reading panel; it starts at 0, the searching value, which has no named
     * constant next to the others.
     */
    var nfcState = 0
    val STATE_OFF = -1
    val STATE_FAIL = -2
    val STATE_READ = 1
    /**
     * Cleared when the NFC-off view is shown; onResume uses a false value to re-enable reader mode
     * even if Bluetooth or location is not ready.
     */
    var wasActive = true

    val ticketViewModel: TicketViewModel by activityViewModels()

    // === BLE state ===
    var bluetoothEnabled = true
    var locationEnabled = true

    /**
     * Replaced with a fresh list at the start of every BLE scan, so results from an earlier scan
     * never mix into the current one.
     */
    var foundDevices = ArrayList<BleUnit>()
    var scanStartTime = 0L
    var scanIdle = true

    // === Context wrapper ===
    var layoutContext: app.hilt.FragmentContextWrapper? = null
    /**
     * Lets getContext return the wrapper after the base context is gone, as long as the wrapper
     * was built while one was present.
     */
    var hasBaseContext = false
    var injected = false

    var pendingMode = 0

    /**
     * Both receivers hold this fragment; they are registered on the activity in onCreateView and
     * unregistered in onDestroy.
     */
    val bluetoothReceiver = BluetoothReceiver(this)
    val locationReceiver = LocationReceiver(this)

    /**
     * initContextWrapper and inject both guard themselves, so the second onAttach overload calling
     * them again does no extra work.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        initContextWrapper()
        inject()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.ticket_pay_fragment, container, false)

        // Registered on the activity rather than the view, so Bluetooth and location changes are
        // still delivered while the sheet is shown.
        val filter =
            IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED")
        requireActivity().registerReceiver(bluetoothReceiver, filter)
        val filterLoc =
            IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION)
        requireActivity().registerReceiver(locationReceiver, filterLoc)

        root = view.findViewById(R.id.sign_in_cot_bottom_sheet_parent)
        toolbarTitle = view.findViewById(R.id.toolbarTitle)
        qrPayButton = view.findViewById(R.id.qrPayButton)
        nfcPayButton = view.findViewById(R.id.nfcPayButton)
        blePayButton = view.findViewById(R.id.blePayButton)
        qrDivider = view.findViewById(R.id.qrDivider)
        nfcDivider = view.findViewById(R.id.nfcDivider)
        nfcProcess = view.findViewById(R.id.nfcProcess)

        // A disabled option hides both its button and its divider, so the list shows no stray
        // separator.
        if (!FeatureFlags.isCameraTicketAvailable()) {
            qrPayButton.visibility = View.GONE
            qrDivider.visibility = View.GONE
        }
        if (!FeatureFlags.isNfcTicketAvailable()) {
            nfcPayButton.visibility = View.GONE
            nfcDivider.visibility = View.GONE
        }
        // The selected-ticket and error observers are attached only when BLE is enabled; otherwise
        // only the BLE button is hidden.
        if (FeatureFlags.isBleTicketAvailable()) {
            ticketViewModel.selectedTicket.observe(viewLifecycleOwner, TicketStateObserver(this, 0))
            ticketViewModel.errorMessage.observe(viewLifecycleOwner, TicketStateObserver(this, 1))
        } else {
            blePayButton.visibility = View.GONE
        }

        // The reading panel starts hidden and becomes visible only after a payment method is
        // chosen.
        nfcProcess.visibility = View.GONE

        // The second argument tells the shared listener which option was pressed: 0 QR, 1 NFC, 2
        // BLE.
        qrPayButton.setOnClickListener(ButtonClickListener(this, 0))
        nfcPayButton.setOnClickListener(ButtonClickListener(this, 1))
        blePayButton.setOnClickListener(ButtonClickListener(this, 2))

        view.findViewById<View>(R.id.nfcProcessFrame)
        nfcSearchImageView = view.findViewById(R.id.animNFC)
        nfcReadImageView = view.findViewById(R.id.nfc_read)
        nfcFailImageView = view.findViewById(R.id.nfc_fail)
        nfcOffImageView = view.findViewById(R.id.nfc_off)
        nfcStateDescription = view.findViewById(R.id.nfcStateDescription)

        // The results are force-unwrapped, so a drawable that fails to load throws here instead of
        // leaving the animations unset.
        animNFCSearch = AnimatedVectorDrawableCompat.create(requireActivity(), R.drawable.nfc_search)!!
        animNFCRead = AnimatedVectorDrawableCompat.create(requireActivity(), R.drawable.nfc_read)!!
        animNFCFail = AnimatedVectorDrawableCompat.create(requireActivity(), R.drawable.nfc_fail)!!

        // Each callback gets its own index so one class can tell the search, read and fail
        // animations apart.
        animNFCSearch.registerAnimationCallback(NfcAnimationCallback(this, 0))
        animNFCRead.registerAnimationCallback(NfcAnimationCallback(this, 1))
        animNFCFail.registerAnimationCallback(NfcAnimationCallback(this, 2))

        nfcSearchImageView.setImageDrawable(animNFCSearch)
        nfcReadImageView.setImageDrawable(animNFCRead)
        nfcFailImageView.setImageDrawable(animNFCFail)
        // All four state images start hidden; updateNfcState and the helpers below decide which
        // one becomes visible.
        nfcSearchImageView.visibility = View.INVISIBLE
        nfcReadImageView.visibility = View.INVISIBLE
        nfcFailImageView.visibility = View.INVISIBLE
        nfcOffImageView.visibility = View.INVISIBLE

        val handler = Handler(Looper.getMainLooper())
        // A zero delay still defers the task until the current main-thread message, including this
        // view creation, has finished.
        handler.postDelayed(UiTaskRunnable(6, this, handler), 0L)

        // Without a camera option the sheet skips the choice and behaves as if NFC had been
        // tapped.
        if (!FeatureFlags.isCameraTicketAvailable()) nfcPayButton.callOnClick()

        // This error observer, index 2, is attached whatever the BLE flag says, unlike indices 0
        // and 1 above.
        ticketViewModel.errorMessage.observe(viewLifecycleOwner, TicketStateObserver(this, 2))

        return view
    }

    /**
     * Either switches the sheet into reading mode and starts a scan, or asks the activity for the
     * missing Bluetooth and location permissions.
     */
    fun checkPermissionsAndScan() {
        scanIdle = true
        val sdk = Build.VERSION.SDK_INT
        // On Android 12 and later the scan and connect permissions are required; below that
        // BLUETOOTH_ADMIN is required instead, and every version also needs BLUETOOTH and both
        // location permissions.
        val permissionsGranted =
            (sdk < Build.VERSION_CODES.S ||
                androidx.core.content.ContextCompat.checkSelfPermission(App.getAppContext(), Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED &&
                androidx.core.content.ContextCompat.checkSelfPermission(App.getAppContext(), Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED &&
                androidx.core.content.ContextCompat.checkSelfPermission(App.getAppContext(), Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED &&
                androidx.core.content.ContextCompat.checkSelfPermission(App.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                androidx.core.content.ContextCompat.checkSelfPermission(App.getAppContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
            (sdk >= Build.VERSION_CODES.S ||
                androidx.core.content.ContextCompat.checkSelfPermission(App.getAppContext(), Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED) &&
            androidx.core.content.ContextCompat.checkSelfPermission(App.getAppContext(), Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED &&
            androidx.core.content.ContextCompat.checkSelfPermission(App.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
            androidx.core.content.ContextCompat.checkSelfPermission(App.getAppContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

        // With all permissions present the option buttons and dividers are hidden and the reading
        // panel takes their place.
        if (permissionsGranted) {
            selectedMode = 1
            toolbarTitle.text = getString(R.string.title_ticket_pay_nfc)
            qrDivider.visibility = View.GONE
            qrPayButton.visibility = View.GONE
            nfcPayButton.visibility = View.GONE
            nfcDivider.visibility = View.GONE
            blePayButton.visibility = View.GONE
            nfcProcess.visibility = View.VISIBLE
            // Any failure while reading the adapter counts as Bluetooth off, so the off state is
            // shown instead of a scan starting.
            val btEnabled = try {
                val adapter = (App.getAppContext().getSystemService("bluetooth") as BluetoothManager).adapter
                adapter != null && adapter.isEnabled
            } catch (_: Exception) { false }
            if (btEnabled && isLocationEnabled()) {
                startBleScan()
            } else {
                updateBluetoothState()
            }
            return
        }

        // The activity is tagged with 8 before the request, and the request uses code 0, so the
        // result is dispatched to the activity rather than to this fragment.
        val activity = requireActivity() as NewMainActivity
        activity.pendingPermissionRequest = 8
        ActivityCompat.requestPermissions(activity,
            if (sdk >= Build.VERSION_CODES.S) arrayOf(
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) else arrayOf(
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ), 0)
    }

    /**
     * Starts a low-latency BLE scan whose results reach BleScanCallback, shows the reading state,
     * and schedules a follow-up task 17 seconds later.
     */
    fun startBleScan() {
        Logger2.log(AppUtils.logger, "BLE", "CLICK")
        // Clearing the list here keeps devices from a previous scan out of the current result.
        foundDevices = ArrayList<BleUnit>()
        val scannedUuids = ArrayList<String>()
        val lastResults = kotlin.jvm.internal.Ref.ObjectRef<List<String>>()
        val scanFilterUuids = emptyList<Nothing>()
        lastResults.element = scanFilterUuids
        // The flag and the two lists are kept in Ref holders so the takeWhile predicate and
        // BleScanCallback share the same mutable values; the flag starts at 1.
        val scanCancelled = kotlin.jvm.internal.Ref.IntRef()
        scanCancelled.element = 1

        updateNfcState(STATE_READ)
        scanIdle = false
        scanStartTime = System.currentTimeMillis()

        try {
            val context = App.getAppContext()
            val bleScanner = BleScanner(context)
            val scanSettings = BleScannerSettings(BleScanMode.SCAN_MODE_LOW_LATENCY)
            val scanFlow = bleScanner.scan(scanFilterUuids, scanSettings)

            // The predicate reads the flag on every result, so once bluetoothEnabledCheck returns
            // false the flow completes and the scan stops.
            val enabledStream: suspend (BleScanResult) -> Boolean = { bluetoothEnabledCheck(scanCancelled.element) }
            val filteredFlow = scanFlow.takeWhile(enabledStream)

            // The fragment is the lifecycle owner, so the LiveData observer is removed when the
            // fragment is destroyed.
            filteredFlow.asLiveData().observe(this, BleScanCallback(this, scanCancelled, lastResults, scannedUuids))
        } catch (_: Exception) { }

        // Posted outside the try, so the 17000 ms task runs even if creating the scanner threw.
        Handler(Looper.getMainLooper()).postDelayed(NfcStateTask(this, 2), 17000L)
    }

    /**
     * Moves the panel to targetState and picks the image or animation for the transition from the
     * previous state.
     */
    fun updateNfcState(targetState: Int) {
        // Asking for the current state changes nothing, except that the fail image is hidden
        // unless the panel is in the fail state.
        if (nfcState == targetState) {
            if (nfcState != STATE_FAIL) {
                nfcFailImageView.visibility = View.INVISIBLE
            }
            return
        }
        Logger2.log(AppUtils.logger, "chandeNFCAction",
            FragmentUtils.buildStringBuilder(targetState, " new = ", " old = ").append(nfcState).toString())

        // Entering search from fail or read replays the search animation through
        // startSearchAnimation, while coming from off goes through showSearchingState, which
        // starts it unconditionally.
        if (targetState == 0) {
            nfcSearchImageView.post(NfcStateTask(this, 3))
            if (nfcState == STATE_FAIL) {
                nfcState = targetState
                startSearchAnimation()
            } else {
                nfcFailImageView.visibility = View.INVISIBLE
                if (nfcState == STATE_READ) {
                    nfcState = targetState
                    startSearchAnimation()
                } else {
                    nfcState = targetState
                    showSearchingState()
                }
                if (animNFCFail.isRunning) animNFCFail.stop()
                if (animNFCRead.isRunning) animNFCRead.stop()
            }
            return
        }

        // Entering read hides the off and fail images; only a transition from search (0) starts
        // the read animation directly, while fail and off hand the rest to posted tasks.
        if (targetState == STATE_READ) {
            nfcReadImageView.post(NfcStateTask(this, 4))
            nfcOffImageView.visibility = View.INVISIBLE
            nfcFailImageView.visibility = View.INVISIBLE
            when (nfcState) {
                STATE_FAIL -> {
                    nfcState = targetState
                    nfcFailImageView.post(NfcStateTask(this, 5))
                }
                STATE_OFF -> {
                    nfcState = targetState
                    nfcOffImageView.post(NfcStateTask(this, 6))
                }
                0 -> {
                    nfcState = targetState
                    nfcSearchImageView.visibility = View.INVISIBLE
                    nfcReadImageView.visibility = View.VISIBLE
                    animNFCRead.start()
                }
            }
            return
        }

        // The fail state is recorded before the posted tasks run, so they see nfcState equal to
        // STATE_FAIL.
        if (targetState == STATE_FAIL) {
            nfcFailImageView.post(NfcStateTask(this, 7))
            nfcOffImageView.visibility = View.INVISIBLE
            nfcState = targetState
            if (animNFCRead.isRunning) nfcReadImageView.post(NfcStateTask(this, 8))
            nfcFailImageView.post(NfcStateTask(this, 9))
            return
        }

        // Both tasks are posted to the off image's queue and run in the order posted: 10 first,
        // then 0.
        if (targetState == STATE_OFF) {
            nfcState = targetState
            nfcOffImageView.post(NfcStateTask(this, 10))
            nfcOffImageView.post(NfcStateTask(this, 0))
        }
    }

    /**
     * Shows the off panel and chooses the message: with the adapter on, the text assumes location
     * is what is missing; otherwise it reports Bluetooth as off.
     */
    fun updateBluetoothState() {
        val btEnabled = try {
            val adapter = (App.getAppContext().getSystemService("bluetooth") as BluetoothManager).adapter
            adapter != null && adapter.isEnabled
        } catch (_: Exception) { false }
        // The two flags record which of Bluetooth and location is currently missing, for use
        // elsewhere in the fragment.
        if (btEnabled) {
            bluetoothEnabled = true
            locationEnabled = false
            nfcStateDescription.text = getString(R.string.ticket_location_off)
        } else {
            bluetoothEnabled = false
            locationEnabled = isLocationEnabled()
            nfcStateDescription.text = getString(R.string.ticket_bluetooth_off)
        }
        nfcSearchImageView.visibility = View.INVISIBLE
        nfcReadImageView.visibility = View.INVISIBLE
        nfcFailImageView.visibility = View.INVISIBLE
        nfcOffImageView.visibility = View.VISIBLE
        updateNfcState(STATE_OFF)
    }

    /**
     * An exception, for example when the fragment is not attached and requireContext throws,
     * counts as location enabled.
     */
    fun isLocationEnabled(): Boolean = try {
        LocationManagerCompat.isLocationEnabled(requireContext().getSystemService("location") as LocationManager)
    } catch (_: Exception) { true }

    /**
     * Clears wasActive so the next onResume re-enables reader mode, then shows the off image with
     * the NFC-off text.
     */
    fun showNfcDisabled() {
        wasActive = false
        nfcSearchImageView.visibility = View.INVISIBLE
        nfcReadImageView.visibility = View.INVISIBLE
        nfcFailImageView.visibility = View.INVISIBLE
        nfcOffImageView.visibility = View.VISIBLE
        nfcStateDescription.text = getString(R.string.nfc_off_title)
        updateNfcState(STATE_OFF)
    }

    /**
     * Does nothing while the read animation is running, so a search request cannot cut the read
     * animation short.
     */
    fun startSearchAnimation() {
        if (animNFCRead.isRunning) return
        nfcSearchImageView.visibility = View.VISIBLE
        nfcReadImageView.visibility = View.INVISIBLE
        nfcFailImageView.visibility = View.INVISIBLE
        nfcOffImageView.visibility = View.INVISIBLE
        animNFCSearch.start()
    }

    /**
     * Unlike startSearchAnimation, this starts the search animation even if another animation is
     * running.
     */
    fun showSearchingState() {
        nfcSearchImageView.post(NfcStateTask(this, 1))
        nfcSearchImageView.visibility = View.VISIBLE
        animNFCSearch.start()
        nfcReadImageView.visibility = View.INVISIBLE
        nfcFailImageView.visibility = View.INVISIBLE
        nfcOffImageView.visibility = View.INVISIBLE
    }

    /**
     * Undoes the two receiver registrations made on the activity in onCreateView.
     */
    override fun onDestroy() {
        super.onDestroy()
        requireActivity().unregisterReceiver(bluetoothReceiver)
        requireActivity().unregisterReceiver(locationReceiver)
    }

    /**
     * If the activity had foreground dispatch on for this sheet, the flag is cleared and an
     * activity task is scheduled 1500 ms later.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        val activity = requireActivity() as NewMainActivity
        if (activity.foregroundDispatchEnabled) {
            activity.foregroundDispatchEnabled = false
            activity.scheduleTask(1500L)
        }
    }

    /**
     * Re-enables reader mode when Bluetooth and location are ready or when the sheet was last
     * inactive; otherwise shows the NFC-off state.
     */
    override fun onResume() {
        super.onResume()
        try {
            // Because wasActive is false after the else branch, the next resume takes the first
            // branch even if readiness has not changed.
            if (AppUtils.isBluetoothReady() && AppUtils.isLocationReady() || !wasActive) {
                try {
                    val activity = requireActivity() as NewMainActivity
                    activity.enableReaderMode()
                    activity.foregroundDispatchEnabled = true
                } catch (_: Exception) { }
                if (!wasActive) wasActive = true
            } else {
                wasActive = false
                showNfcDisabled()
            }
        } catch (_: Exception) { }
    }

    /**
     * Returns null only when the fragment has no base context and never built a wrapper with one;
     * otherwise it returns the lazily created wrapper.
     */
    override fun getContext(): Context? {
        if (super.getContext() == null && !hasBaseContext) return null
        initContextWrapper()
        return layoutContext
    }

    /**
     * The injected flag makes this run at most once, even though both onAttach overloads call it.
     */
    override fun inject() {
        if (!injected) {
            injected = true
            // nothing is injected; only the component type is checked
            generatedComponent() as TicketPayFragmentInjector
        }
    }

    /**
     * Builds the wrapper only once; later calls keep the first wrapper and the first value of
     * hasBaseContext.
     */
    fun initContextWrapper() {
        if (layoutContext == null) {
            val base = super.getContext()
            layoutContext = app.hilt.FragmentContextWrapper(base, this)
            hasBaseContext = kotlin.jvm.internal.i_2.y(super.getContext())
        }
    }

    /**
     * Views inflated through this inflater receive the fragment's wrapper context instead of the
     * plain activity context.
     */
    override fun onGetLayoutInflater(savedState: Bundle?): LayoutInflater {
        val inflater = super.onGetLayoutInflater(savedState)
        return inflater.cloneInContext(
            app.hilt.FragmentContextWrapper(inflater, this)
        )
    }

    /**
     * Extracts an iBeacon UUID, major and minor from the hex of the raw scan record and records a
     * BleUnit when the UUID is one of the configured ticket UUIDs.
     */
    fun handleScanResult(scanResult: BleScanResult) {
        try {
            val manufacturerHex = scanResult.data?.scanRecord?.bytes?.value?.let(ByteCodec::toHex)
            // 54 hex characters is the shortest record this parser accepts; shorter or missing
            // data is ignored.
            if (manufacturerHex.isNullOrEmpty() || manufacturerHex.length < 54) return
            // iBeacon prefix, followed by UUID (32 hex), major (4 hex) and minor (4 hex)
            val prefixIndex = manufacturerHex.indexOf("1AFF4C000215")
            if (prefixIndex == -1) return

            // The 32 UUID characters are lowercased and split 8-4-4-4-12, so the result matches
            // the dashed UUID form used for comparison.
            val beaconUuid = try {
                manufacturerHex.substring(prefixIndex + 12, prefixIndex + 44)
                    .lowercase()
                    .let { Pattern.compile("([0-9a-f]{8})([0-9a-f]{4})([0-9a-f]{4})([0-9a-f]{4})([0-9a-f]{12})").matcher(it).replaceAll("$1-$2-$3-$4-$5") }
            } catch (_: Exception) { "" }

            // If the major bytes fail to decode, major becomes 0 and the minor parse is skipped,
            // so minor also stays 0.
            var minorValue = 0
            val majorValue = try {
                val majorBytes = Base64Util.decodeHex(manufacturerHex.substring(prefixIndex + 44, prefixIndex + 48))
                // Two bytes are combined big-endian: hex "0102" decodes to bytes 1 and 2, giving 1
                // * 256 + 2 = 258; masking with 0xFF keeps bytes above 0x7F positive.
                val major = (0xFF and majorBytes[0].toInt()) * 256 + (0xFF and majorBytes[1].toInt())
                try {
                    val minorBytes = Base64Util.decodeHex(manufacturerHex.substring(prefixIndex + 48, prefixIndex + 52))
                    minorValue = (0xFF and minorBytes[0].toInt()) * 256 + (0xFF and minorBytes[1].toInt())
                } catch (_: Exception) { }
                major
            } catch (_: Exception) { 0 }

            // An empty UUID marks a failed parse, so such results are dropped instead of compared.
            if (beaconUuid.isEmpty()) return
            // Matching devices are stored under a "major-minor" key, for example "258-7", together
            // with the signal strength from the scan result.
            if (FeatureFlags.getTicketBleUuid().contains(beaconUuid)) {
                foundDevices.add(BleUnit("$majorValue-$minorValue", scanResult.data!!.rssi))
            }
        } catch (_: Exception) { }
    }

    /**
     * Reads a tapped tag, looks for a ticket segment in its URIs, and either starts the ticket
     * flow and closes the sheet or shows the fail state.
     */
    fun handleNfcTag(tag: Tag?) {
        try {
            updateNfcState(STATE_READ)
            val ndefUrls = readNdefUris(tag)
            if (ndefUrls.isEmpty()) {
                updateNfcState(STATE_FAIL)
                return
            }
            Logger2.log(AppUtils.logger, "NDEF", ndefUrls.toString())

            // The result is the matched substring, not the whole URI: a mask "ticket/[0-9]+"
            // against "ticket/42/extra" yields "ticket/42".
            var matchedSegment: String? = null
            for (url in ndefUrls) {
                // After one URI produces a segment the remaining URIs are skipped, but within that
                // URI a later matching mask replaces an earlier one.
                if (!matchedSegment.isNullOrEmpty()) continue
                // Each mask from FeatureFlags is compiled as a regular expression, so an invalid
                // mask throws and the catch below shows the fail state.
                for (pattern in FeatureFlags.getTicketUrlMask()) {
                    if (Regex(pattern).find(url) != null) {
                        val segment = Regex(pattern).find(url)?.value
                        if (!segment.isNullOrEmpty()) {
                            matchedSegment = segment
                        }
                    }
                }
            }

            // A readable tag whose URIs match no mask ends in the fail state, just like an
            // unreadable tag.
            if (matchedSegment.isNullOrEmpty()) {
                updateNfcState(STATE_FAIL)
            } else {
                // The view model receives mode 1 with the segment before the sheet is dismissed.
                ticketViewModel.launchFlow(1, matchedSegment)
                dismiss()
            }
        } catch (_: Exception) {
            updateNfcState(STATE_FAIL)
        }
    }

    /**
     * This overload is also delivered on attach; together with the Context overload it runs the
     * same one-time setup.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        val wrapper = layoutContext
        // An existing wrapper must belong to this same activity, so attaching the fragment to a
        // second activity throws an IllegalStateException with the message below.
        Preconditions.checkState(wrapper == null || app.hilt.ActivityComponentManager.unwrapContext(wrapper) === activity,
            "onAttach called multiple times with different Context! Hilt Fragments should not be retained.")
        initContextWrapper()
        inject()
    }
}
