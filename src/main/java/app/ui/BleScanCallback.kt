/*
 * Receives BLE scan results and either buffers devices that advertise a known ticket service UUID
 * or passes the result to the owner's handleScanResult, depending on feature flags. Every five
 * seconds of scanning it turns the buffered devices into per-name average signal strengths. The
 * owner's foundDevices list is shared state: onChanged adds to it and clears it after each
 * evaluation. counter, holder and ids keep their values across calls, so each name is sent to
 * launchFlow at most once per ids list.
 */
package app.ui

import androidx.lifecycle.Observer
import app.analytics2.FeatureFlags
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt
import no.nordicsemi.android.kotlin.ble.core.scanner.BleScanResult
import ru.cyvezo.transport.fragment.TicketViewModel

class BleScanCallback(
    val owner: TicketPayFragment,
    val counter: Ref.IntRef,
    val holder: Ref.ObjectRef<List<String>>,
    val ids: ArrayList<String>
) : Observer<BleScanResult> {

    override fun onChanged(result: BleScanResult) {
        // An exception while reading the flags counts as the flag being off.
        val bleTicketType1 = try {
            FeatureFlags.isBleTicketAvailable() && FeatureFlags.getTicketBleType().contains(1)
        } catch (e: Exception) {
            false
        }
        if (bleTicketType1) {
            // Device is collected when one of its advertised service UUIDs is a known ticket UUID
            val record = result.data
            var isNewTicket = false
            try {
                val serviceUuids = record?.scanRecord?.serviceUuids
                if (serviceUuids != null) {
                    for (uuid in serviceUuids) {
                        if (FeatureFlags.getTicketBleUuid().contains(uuid.toString())) {
                            // A null device name or record throws here and is swallowed below,
                            // leaving isNewTicket false, so the result still reaches
                            // handleScanResult when type 0 is allowed.
                            owner.foundDevices.add(BleUnit(result.device.name!!, record!!.rssi))
                            isNewTicket = true
                            break
                        }
                    }
                }
            } catch (e: Exception) {
            }
            if (!isNewTicket && FeatureFlags.canUseBleTicketType0()) {
                owner.handleScanResult(result)
            }
        } else if (FeatureFlags.canUseBleTicketType0()) {
            owner.handleScanResult(result)
        }

        // Collected devices are evaluated every 5 seconds of scanning
        if (System.currentTimeMillis() - owner.scanStartTime >= counter.element * 5000) {
            counter.element++
            if (!owner.scanIdle && owner.foundDevices.isNotEmpty()) {
                val averaged = ArrayList<BleUnit>()
                for (unit in owner.foundDevices) {
                    // Readings with the same name are averaged only once; for example, rssi -60
                    // and -70 give -65.
                    if (averaged.firstOrNull { it.uuid == unit.uuid } == null) {
                        val rssiValues = owner.foundDevices.filter { it.uuid == unit.uuid }.map { it.rssi }
                        averaged.add(BleUnit(unit.uuid, rssiValues.average().roundToInt()))
                    }
                }
                holder.element = averaged
                    .sortedWith(SortComparator(0))
                    .distinctBy { it.uuid }
                    .map { it.uuid }
                    .filter { !ids.contains(it) }
                owner.foundDevices.clear()

                // holder is assigned even when the list is empty, but only a non-empty list is
                // added to ids and sent.
                if (holder.element.isNotEmpty()) {
                    ids.addAll(holder.element)
                    owner.pendingMode++
                    owner.ticketViewModel.launchFlow(2, validPeriods = holder.element)
                }
            }
        }
    }
}
