/*
 * Shows the selected card's trips in a list, lets the user narrow them to one calendar month
 * through a bottom sheet, opens a detail sheet for a tapped trip, and exports the current list as
 * a shared multi-page PDF table. All trips come from the activity-scoped view model's stateColor,
 * and the mutable trips field holds the currently shown subset, which feeds the adapter, the share
 * item's visibility and the PDF. onCreateView must run first because it sets mFragmentManager and
 * root, which both sheets use. It also builds monthOptions and enables the options menu, whose
 * items call showTripsFilter and sharePdf.
 */
package app.ui

import android.content.ContextWrapper
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics2.AmountFormat
import app.analytics2.CardAmountFormatter
import app.analytics2.DateFormats
import app.analytics2.FeatureFlags
import app.analytics2.SecureSettings
import app.cardlist.TripAdapter
import app.core.AppHelper
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import ru.cyvezo.transport.App
import ru.cyvezo.transport.BuildConfig
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.FastPayActivity
import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.activity.SharedCardInfoViewModel
import ru.cyvezo.transport.api.models.trip.TripItem
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

@AndroidEntryPoint
class TripsFragment : Hilt_TripsFragment() {

    val viewModel: SharedCardInfoViewModel by activityViewModels()

    lateinit var adapter: TripAdapter
    /**
     * Currently displayed trips, either all trips or the month-filtered subset; sharePdf exports
     * exactly this list.
     */
    var trips: List<TripItem> = emptyList()

    private lateinit var filterItem: MenuItem
    lateinit var menuShare: MenuItem
    private lateinit var mFragmentManager: FragmentManager
    private lateinit var root: View
    lateinit var recyclerView: RecyclerView

    /**
     * The last sheet of each kind is kept so that a still-visible one is dismissed before a
     * replacement is shown.
     */
    private var filterSheet: MonthPickerFragment? = null
    private var tripInfoSheet: TripItemFragment? = null

    /**
     * Selected month, 1 to 12, or 0 for no filter; it is matched against the one-based month
     * number.
     */
    var month: Int = 0
    /**
     * Choices offered in the month picker, starting with 0 for all trips; onCreateView appends the
     * month numbers.
     */
    private var monthOptions: ArrayList<Int> = ArrayList(listOf(0))

    fun showTripInfo(trip: TripItem) {
        val oldFragment = tripInfoSheet
        if (oldFragment != null && oldFragment.isVisible) oldFragment.dismiss()
        // The sheet receives the height of this fragment's root view, so onCreateView must have
        // run.
        tripInfoSheet = TripItemFragment(trip, root.height).apply {
            this.show(mFragmentManager, "TripInfoBottomSheet")
        }
    }

    fun showTripsFilter() {
        val oldFragment = filterSheet
        if (oldFragment != null && oldFragment.isVisible) oldFragment.dismiss()
        filterSheet = MonthPickerFragment(monthOptions, month, root.height).apply {
            monthsListener = object : MonthChoiceListener {
                override fun onCancel() {}
                override fun onChange(month: Int? ) {
                    // A null choice differs from any Int and is stored as 0, which shows every
                    // trip.
                    if (this@TripsFragment.month != month) {
                        this@TripsFragment.month = month ?: 0
                        val selected = this@TripsFragment.month
                        val now = Calendar.getInstance()
                        // Months after the current one belong to last year. In March (current
                        // month 3), picking 11 selects November of the previous year, while
                        // picking 2 selects February of this year.
                        val year = now.get(Calendar.YEAR) - if (selected > now.get(Calendar.MONTH) + 1) 1 else 0
                        // Trips whose time is null never match a specific month, because the chain
                        // then ends in null and only == true keeps a trip.
                        trips = if (selected == 0) viewModel.stateColor.value ?: emptyList() else viewModel.stateColor.value?.filter { trip -> trip.time?.let {
                            DateFormats.inputFormat().parse(it) }?.let {
                                val tripDate = Calendar.getInstance().apply { time = it }
                                tripDate.get(Calendar.MONTH) + 1 == selected && tripDate.get(Calendar.YEAR) == year
                            } == true
                        } ?: emptyList()
                        this@TripsFragment.adapter.setData(trips)
                        updateSubtitle()
                        updateShareVisibility()
                    }
                }
            }
            this.show(mFragmentManager, "TripsFilterBottomSheet")
        }
    }

    /**
     * The subtitle names either the trips-limit span in days or the selected month and year. The
     * year uses the same rollback rule as the filter.
     */
    fun updateSubtitle() {
        val subtitle = if (this.month == 0) {
            requireContext().getString(R.string.trips_subtitle_with_day).format(
                CardAmountFormatter.formatDays(
                requireContext(),
                FeatureFlags.getTripsLimit()))
        } else try {
            val calendar = Calendar.getInstance()
            val dateValue = arrayListOf(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1)
            dateValue[0] += if (month > dateValue[1]) -1 else 0
            val date = "${SecureSettings.monthName(month)} ${dateValue[0]}"
            requireContext().getString(R.string.trips_subtitle).format(date)
        } catch (ex: Exception) { "" }
        // App.appVisible decides which host activity this fragment is cast to. The two activities
        // take differently named toolbar parameters.
        if (App.appVisible) (activity as FastPayActivity).updateToolbar(
            _appTitle = getString(R.string.fragment_trips_title),
            _subTitle = subtitle, _visibleDivider = false
        ) else (activity as NewMainActivity).updateToolbar(
            appTitle = getString(R.string.fragment_trips_title),
            subTitle = subtitle, showDivider = false
        )
    }

    /**
     * menuShare is lateinit and is assigned only when BuildConfig.Add is set and the menu exists.
     * Reading it earlier throws, and that exception is swallowed here.
     */
    fun updateShareVisibility() { try {
        menuShare.isVisible = trips.isNotEmpty()
    } catch (ex: Exception) { } }

    @Suppress("KotlinConstantConditions")
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        lifecycleScope.launch {
            filterItem = menu.add(R.string.nav_trip_filter, R.drawable.ic_baseline_filter_list_24_white, 1) {
                    showTripsFilter()
                    true }
            // The share item exists only when BuildConfig.Add is true; otherwise menuShare stays
            // uninitialized.
            if (BuildConfig.Add) menuShare = menu.add(R.string.nav_trip_share, R.drawable.ic_baseline_share_24_white, 0) {
                    sharePdf()
                    true }
            updateShareVisibility()
        }
    }

    fun sharePdf() {
        if (App.appVisible) (requireActivity() as FastPayActivity).showProgress(false) else
            (requireActivity() as NewMainActivity).showProgress()
        val numberFormat = AmountFormat.numberFormat
        val cardNumber = viewModel.stateNumber
        val context = requireContext()
        val pdfDocument = PdfDocument()
        val paint = Paint()
        val titlePaint = Paint()
        val titleLeftPaint = Paint()
        val titleRightPaint = Paint()
        val headerLeftPaint = Paint()
        // Pages are 595 by 842 points, which is A4. Tables span x from 28 to 567, leaving a
        // 28-point margin on each side.
        val pageInfo = PdfDocument.PageInfo.Builder(595, 842, 1).create()
        paint.strokeWidth = 0.0f
        headerLeftPaint.textSize = 8.0f
        headerLeftPaint.color = context.getColor(R.color.novaBlack45)
        headerLeftPaint.typeface = Typeface.createFromAsset(context.assets, "fonts/opensans_bold.ttf")
        titlePaint.textSize = 8.0f
        titlePaint.color = context.getColor(R.color.novaBlack45)
        titlePaint.typeface = Typeface.createFromAsset(context.assets, "fonts/opensans_regular.ttf")
        val titlePaint2 = Paint()
        titlePaint2.textSize = 16.0f
        titlePaint2.color = context.getColor(R.color.novaBlack45)
        titlePaint2.typeface = Typeface.createFromAsset(context.assets, "fonts/opensans_bold.ttf")
        val headerRightPaint2 = Paint()
        headerRightPaint2.textSize = 10.0f
        headerRightPaint2.color = context.getColor(R.color.novaBlack35)
        headerRightPaint2.typeface = Typeface.createFromAsset(context.assets, "fonts/opensans_regular.ttf")
        titleLeftPaint.textSize = 8.0f
        titleLeftPaint.textAlign = Paint.Align.LEFT
        titleLeftPaint.color = context.getColor(R.color.novaBlack45)
        titleLeftPaint.typeface = Typeface.createFromAsset(context.assets, "fonts/opensans_regular.ttf")
        titleRightPaint.textSize = 8.0f
        titleRightPaint.textAlign = Paint.Align.RIGHT
        titleRightPaint.color = context.getColor(R.color.novaBlack45)
        titleRightPaint.typeface = Typeface.createFromAsset(context.assets, "fonts/opensans_regular.ttf")
        // Колонки транспорта и терминала выводятся, только если есть данные хотя бы в одной поездке
        val transportWidth = if (trips.any { it.transport != null }) 74.0f else 0.0f
        val terminalWidth = if (trips.any { it.terminal != null }) 51.0f else 0.0f
        val columnWidths = listOf(88.0f, transportWidth, 50.0f, terminalWidth, 223.0f, 53.0f)
        val visibleWidths = columnWidths.filter { it > 0.0f }
        // Освободившаяся ширина делится поровну между видимыми колонками
        val remainingWidth = if (visibleWidths.size < 6) (539 - visibleWidths.sum()) / visibleWidths.size else 0.0f
        // Headers are added in the same order and under the same conditions as columnX and the row
        // cells, so index i of each refers to the same column.
        val headers = mutableListOf(context.getString(R.string.nav_trip_pdf_data))
        if (transportWidth.compareTo(0.0f) > 0) headers.add(context.getString(R.string.nav_trip_pdf_transport))
        headers.add(context.getString(R.string.nav_trip_pdf_route))
        if (terminalWidth > 0.0f) headers.add(context.getString(R.string.nav_trip_pdf_terminal))
        headers.add(context.getString(R.string.nav_trip_pdf_division))
        headers.add(context.getString(R.string.nav_trip_pdf_amount))
        // Column boundaries: n visible columns give n + 1 x positions, from 28 up to 567. These
        // positions are used both for grid lines and as cell text origins.
        val columnX = mutableListOf(28.0f)
        columnX.add(columnX.last() + 88.0f + remainingWidth)
        if (transportWidth.compareTo(0.0f) > 0) columnX.add(columnX.last() + transportWidth + remainingWidth)
        columnX.add(columnX.last() + 50.0f + remainingWidth)
        if (terminalWidth > 0.0f) columnX.add(columnX.last() + terminalWidth + remainingWidth)
        columnX.add(columnX.last() + 223.0f + remainingWidth)
        columnX.add(columnX.last() + 53.0f + remainingWidth)
        val createdDate = Date()
        val textBuilder = SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault()).format(createdDate)
        val size = trips.size
        // The first page holds 25 rows and each later page holds 28. For 60 trips, 35 rows remain
        // after page 1, and 35 % 28 > 0 gives 35 / 28 + 2 = 3 pages. For 53 trips, 28 rows remain,
        // giving exactly 2 pages.
        val pagesCount = if (size > 25) {
            val rowsCount = size - 25
            if (rowsCount % 28 > 0)rowsCount / 28 + 2 else rowsCount / 28 + 1
        } else { 1 }
        for (pageNumber in 1..pagesCount) {
            val currentPage = pdfDocument.startPage(pageInfo)
            val canvas = currentPage.canvas
            if (pageNumber == 1) {
                // With a month filter active, the period shown in the heading is taken from the
                // first trip's date.
                val date = if (month != 0 ) {
                    SecureSettings.formatDate(trips.first().time, DateFormats.inputFormat(), DateFormats.dateFormat())
                } else null
                val str4 = context.getString(R.string.nav_trip_pdf_date) + " " +  SecureSettings.formatCardNumber(cardNumber, false)
                val str5 = if (date == null) {
                        context.getString(R.string.nav_trip_pdf_summary).format(CardAmountFormatter.formatDays(context, FeatureFlags.getTripsLimit()))
                    } else context.getString(R.string.nav_trip_pdf_filter).format(date)
                SecureSettings.drawText(canvas, str4, 28f, 16.800001f, titlePaint2, false)
                SecureSettings.drawText(canvas, str5, 28.0f, titlePaint2.textSize + 16.800001f + 5.0f, headerRightPaint2, false)
                val iconResource = SecureSettings.getDrawableId("logo_menu")
                val bitmap = BitmapFactory.decodeResource(AppHelper.appContext().resources, iconResource)
                // The logo is scaled to 33 points high, keeping its aspect ratio, and
                // right-aligned to x = 567 starting at y = 18.
                val yRatio = 33.0f/bitmap.height
                val rectDest = Rect((567-bitmap.width*yRatio).toInt(), 18,567,(bitmap.height*yRatio+18.666666f).toInt())
                canvas.drawBitmap(bitmap, Rect(0, 0, bitmap.width, bitmap.height), rectDest, Paint())
            }
            val rowsNumber = if (pageNumber == 1) 25 else 28
            // Index of the first trip on this page. Page 2 starts at 25 and page 3 at 53.
            val startNumber = if (pageNumber == 1) 0 else (pageNumber-2)*28+25
            val tableList = mutableListOf<MutableList<String>>().apply {for(index in 0..<rowsNumber) {
                // Stops early on the last page, which may hold fewer rows than rowsNumber.
                if (startNumber + index > trips.lastIndex) break
                val trip = trips[startNumber + index]
                val str6 = ArrayList<String>().apply {
                    add(SecureSettings.formatDate(trip.time, DateFormats.inputFormat(), DateFormats.dateTimeFormat()))
                    if (transportWidth > 0.0f) {
                        // Transport codes 1 to 8 map to name resources; any other code, including
                        // null, gives an empty cell.
                        val str7 = when (trip.transport) {
                            1 -> context.getString(R.string.transport_name_1)
                            2 -> context.getString(R.string.transport_name_6)
                            3 -> context.getString(R.string.transport_name_11)
                            4 -> context.getString(R.string.transport_name_10)
                            5 -> context.getString(R.string.transport_name_7)
                            6 -> context.getString(R.string.transport_name_8)
                            7 -> context.getString(R.string.transport_name_5)
                            8 -> context.getString(R.string.transport_name_9)
                            else -> ""
                        }.toString()
                        // Each word of the transport name is put on its own line for the narrow
                        // transport column.
                        add(str7.replace(" ", "\n"))
                    }
                    add(trip.route)
                    if (terminalWidth > 0.0f) add(trip.terminal.orEmpty())
                    var str: String
                    // Operator and division are joined as "operator: division" when both are
                    // non-blank. Otherwise whichever one is non-blank is used, with division
                    // taking precedence.
                    if (trip.operator.trim().isNotEmpty() && trip.division.trim().isNotEmpty()) {
                        str = trip.operator.trim().toString() + ": " + trip.division.trim().toString()
                    } else {
                        str = trip.division.trim().toString()
                        if (str.isEmpty()) str = trip.operator.trim().toString()
                    }
                    add(str)
                    // Unit 0 treats amount as hundredths of a ruble, so 4550 is formatted from
                    // 45.5. Unit 2 prints zero rubles, and any other unit prints a text label
                    // instead of a sum.
                    val transaction = when (trip.unit) {
                        0 -> "${numberFormat.format(trip.amount/100f)} ₽"
                        2 -> "0 ₽"
                        else -> context.getString(R.string.transaction_view_travel_is_ready)
                    }
                    add(transaction)
                }
                add(str6)
            }}
            // Page 1 starts its table below the title and logo at y = 65 and carries the 28-point
            // header row. Later pages start at y = 28 with no header.
            val titleTopMargin = if (pageNumber == 1) 65.0f else 28.0f
            val tablePageRows = if(pageNumber==1) headers else null
            val redPaint = if(pageNumber==1) headerLeftPaint else null
            val tablePageSize = tableList.size
            val tableTitleHeight = if(tablePageRows?.isNotEmpty() == true) 28.0f else 0.0f
            val tablePageTop = titleTopMargin+tableTitleHeight
            // Bottom of the table. Page 1 with 25 rows ends at 65 + 28 + 700 = 793, and a full
            // later page ends at 28 + 784 = 812, both above the footer at 822.
            val tablePageLines = tablePageSize*28.0f+tablePageTop
            val xStart = columnX.first()
            val xEnd = columnX.last()
            for (x in columnX) {
                canvas.drawLine(x, titleTopMargin, x, tablePageLines, paint)
            }
            // Line y = 0 is the table top and y = 1 the bottom of the header row; the two coincide
            // when there is no header. Each later y draws the bottom of one data row, and the last
            // one equals tablePageLines.
            for (y in 0..tablePageSize+1) {
                if (y <= 1) {
                    canvas.drawLine(xStart, y * tableTitleHeight + titleTopMargin, xEnd, y * tableTitleHeight + titleTopMargin, paint)
                } else {
                    canvas.drawLine(xStart, (y - 1) * 28 + tablePageTop, xEnd, (y - 1) * 28 + tablePageTop, paint)
                }
            }
            canvas.drawLine(xStart, tablePageLines, xEnd, tablePageLines, paint)
            try {
                if (tableTitleHeight > 0.0f) {
                    var index = 0
                    for (line in tablePageRows!!) {
                        // Header labels use the bold paint and are offset 4 points into their
                        // column.
                        SecureSettings.drawText(canvas, line, columnX[index] + 4.0f, titleTopMargin + 2.0f, redPaint!!, true)
                        index++
                    }
                }
            } catch (e: Exception) { e.printStackTrace() }
            for (index in tableList.indices) {
                for (indexLine in tableList[index].indices) {
                    var stringValue = tableList[index][indexLine]
                    // Длинный текст переносится по словам на строки короче 40 символов
                    if (stringValue.length > 40) {
                        // Words are appended while the running line stays under 40 characters. The
                        // first appended word leaves a leading space, which replaceFirst and trim
                        // remove. A single word of 40 or more characters stays unbroken on its own
                        // line.
                        val splitString = stringValue.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        var lines = ""
                        var stringConstructor = ""
                        for (str5 in splitString) {
                            val i12 = str5.length
                            if (i12 + stringConstructor.length < 40) {
                                stringConstructor = "$stringConstructor $str5"
                            } else {
                                lines = "$lines$stringConstructor\n"
                                stringConstructor = str5
                            }
                        }
                        stringValue = (" ".toRegex().replaceFirst(lines, "") + stringConstructor).trim()
                    }
                    // Each row is 28 points tall and its text starts 2 points below the row's top
                    // line.
                    val stringTop = index * 28.0f + tablePageTop + 2
                    SecureSettings.drawText(canvas, stringValue, columnX[indexLine] + 4.0f,stringTop, titlePaint,true)
                }
            }
            // The footer puts "page n/total" at the left margin and the creation time
            // right-aligned at 567.
            SecureSettings.drawText(canvas, context.getString(R.string.nav_trip_pdf_page) + " $pageNumber/$pagesCount",28f,822f,titleLeftPaint,false)
            SecureSettings.drawText(
                canvas,
                context.getString(R.string.nav_trip_pdf_created) + " $textBuilder",
                567f,
                822f,
                titleRightPaint,
                false
            )
            pdfDocument.finishPage(currentPage)
        }
        // Every .pdf file already in this app-private directory is deleted before writing, so only
        // the newest export is kept there.
        val directory = ContextWrapper(context).getDir(context.filesDir.name, 0)
        val appName = context.getString(SecureSettings.getStringId(context, "appName"))
        directory.listFiles()?.forEach {
            if (it.name.endsWith(".pdf")) { it.delete() }
        }
        val stamp = SimpleDateFormat("yyyyMMdd_HHmm", Locale.getDefault()).format(createdDate)
        // The file name combines the app name, card number and the creation minute, taken from the
        // same timestamp as the footer.
        val wallet = File(directory,"${appName}_${cardNumber}_${stamp}.pdf")
        // On a write failure, the document is closed and the progress indicator hidden, and
        // nothing is shared.
        try { FileOutputStream(wallet).use { pdfDocument.writeTo(it) }
        } catch (e: IOException) {
            e.printStackTrace()
            pdfDocument.close()
            if (App.appVisible) (requireActivity() as FastPayActivity).hideProgress() else
                (requireActivity() as NewMainActivity).hideProgress()
            return
        }
        pdfDocument.close()
        // FileProvider throws unless a provider with this exact authority is declared and its
        // paths cover this directory.
        val uri = FileProvider.getUriForFile(
            requireContext(), requireContext().packageName + ".fileprovider",
            wallet
        )
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "application/pdf"
            putExtra(Intent.EXTRA_STREAM, uri)
            // Gives the app chosen in the chooser read access to the content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        startActivity(Intent.createChooser(shareIntent, "Share PDF"))
        if (App.appVisible) (requireActivity() as FastPayActivity).hideProgress() else
            (requireActivity() as NewMainActivity).hideProgress()

    }

    @Suppress("KotlinConstantConditions")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        mFragmentManager = childFragmentManager
        val view = inflater.inflate(R.layout.fragment_trips, container, false)
        root = view.rootView
        // Calendar.MONTH is zero-based, so 1 is added to get month numbers 1 to 12.
        val currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1
        val months = FeatureFlags.getTripsLimit()/30
        // Adds the current month and getTripsLimit() / 30 earlier months, wrapping across the year
        // boundary. In February with a limit of 90, the offsets 0 to 3 give 2, 1, 12 and 11, so
        // the options are [0, 2, 1, 12, 11].
        if (months >= 0) for (offset in 0..months) {
            val optionMonth = currentMonth - offset
            when {
                optionMonth > 0 -> monthOptions.add(optionMonth)
                optionMonth == 0 -> monthOptions.add(12)
                else -> monthOptions.add(optionMonth % 12 + 12)
            }
        }
        // Removes repeats, which occur when the range covers more than twelve months or when the
        // view is recreated and the loop appends again.
        monthOptions = ArrayList(monthOptions.distinct())
        trips = viewModel.stateColor.value ?: emptyList()
        adapter = TripAdapter(requireContext(), trips)
        recyclerView = view.findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter
        adapter.onItemClick = object : TripAdapterListener {
            override fun onClick(item: TripItem) { showTripInfo(item) }
        }
        updateSubtitle(); updateShareVisibility()
        // Enables onCreateOptionsMenu, which creates the filter and share items.
        setHasOptionsMenu(true)

        return view
    }

    /** The filter menu item under the name the menu setup uses. */
    var menuFilter: MenuItem
        get() = filterItem
        set(value) { filterItem = value }
}
