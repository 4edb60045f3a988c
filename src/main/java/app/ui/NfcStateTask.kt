/*
 * Applies a single visual change to a TicketPayFragment's NFC status area, chosen by the step
 * given at construction. That change is either the prompt text, which image view is shown, or
 * which animation runs. Branches that set text swallow any exception, while branches that change
 * images or animations let exceptions escape from run. Step 2 can call back into the screen
 * through updateNfcState, so this task both shows and changes the screen's NFC state.
 */
package app.ui

import android.bluetooth.BluetoothManager
import android.view.View
import app.analytics2.AppUtils
import app.analytics2.Logger2
import ru.cyvezo.transport.App
import ru.cyvezo.transport.R

// Applies one NFC state change (texts, image visibility, animations) to the screen, selected by step.
class NfcStateTask(val screen: TicketPayFragment, val step: Int) : Runnable {


    /**
     * Each run executes exactly one branch. Because it changes views, the caller has to run it on
     * the UI thread.
     */
    override fun run() {
        kotlin.run {
            when (step) {

                // Mode 0 gets the non-contactless prompt, and any other mode checks Bluetooth. The
                // log lines sit before and after the assignment, so a missing "SET TEXT OK" shows
                // that the lookup or assignment threw.
                0 -> try {
                    val logger = AppUtils.logger
                    Logger2.log(logger, "CARD_DISABLE", "SET TEXT")
                    screen.nfcStateDescription.text = if(screen.selectedMode == 0) {
                        screen.getString(R.string.prompt_non_contactless)
                    } else {
                        // Bluetooth counts as on only when an adapter exists and is enabled. A
                        // failed service lookup or cast counts as off.
                        val isBluetoothEnabled = try {
                            val adapter = (App.appContext().getSystemService("bluetooth") as BluetoothManager).adapter
                            adapter != null && adapter.isEnabled
                        } catch (ex: Exception) {
                            false
                        }
                        if (isBluetoothEnabled) {
                            screen.getString(R.string.prompt_contactless_ready)
                        } else {
                            screen.getString(R.string.prompt_contactless_bluetooth)
                        }
                    }
                    Logger2.log(logger, "CARD_DISABLE", "SET TEXT OK")
                } catch (ex: Exception) {
                }

                // Steps 1 and 3 set the same waiting prompt.
                1 -> try {
                    screen.nfcStateDescription.text = screen.getString(R.string.prompt_contactless_on_wait)
                } catch (ex: Exception) {
                }

                2 -> try {
                    // The scanIdle flag makes this step act once until other code clears it. The
                    // flag is set even when the 15-second test fails. For example, a run 10 s
                    // after scanStartTime sets the flag without reporting a failure, and a later
                    // run at 20 s then does nothing.
                    if (!screen.scanIdle) {
                        screen.scanIdle = true
                        // Only after at least 15 seconds since the scan started
                        if(screen.pendingMode == 0 && System.currentTimeMillis() - screen.scanStartTime >= 15000L) {
                            screen.updateNfcState(screen.STATE_FAIL)
                        }
                    }
                } catch (ex: Exception) {
                }

                3 -> try {
                    screen.nfcStateDescription.text = screen.getString(R.string.prompt_contactless_on_wait)
                } catch (ex: Exception) {
                }

                4 -> try {
                    screen.nfcStateDescription.text = if (screen.selectedMode == 0)
                        screen.getString(R.string.prompt_non_contactless_on)
                    else
                        screen.getString(R.string.prompt_contactless_on)
                } catch (ex: Exception) {
                }

                5 -> {
                    // While the fail animation runs, this step only stops it and leaves the fail
                    // image showing. A second run is needed to switch to the read image.
                    if (screen.animNFCFail.isRunning) {
                        screen.animNFCFail.stop()
                    } else {
                        screen.nfcReadImageView.visibility = View.VISIBLE
                        screen.nfcFailImageView.visibility = View.INVISIBLE
                        screen.animNFCRead.start()
                    }
                }

                6 -> {
                    screen.nfcReadImageView.visibility = View.VISIBLE
                    screen.nfcOffImageView.visibility = View.INVISIBLE
                    screen.animNFCRead.start()
                }

                7 -> try {
                    screen.nfcStateDescription.text = if (screen.selectedMode == 0)
                        screen.getString(R.string.prompt_non_contactless_off)
                    else
                        screen.getString(R.string.prompt_contactless_off)
                } catch (ex: Exception) {
                }

                // Stops the read animation but leaves image visibility unchanged.
                8 -> {
                    screen.animNFCRead.stop()
                }

                9 -> {
                    screen.nfcFailImageView.visibility = View.VISIBLE
                    screen.nfcReadImageView.visibility = View.INVISIBLE
                    screen.animNFCFail.start()
                }

                // Shows only the off image. Running animations are not stopped here.
                10 -> {
                    screen.nfcReadImageView.visibility = View.INVISIBLE
                    screen.nfcFailImageView.visibility = View.INVISIBLE
                    screen.nfcSearchImageView.visibility = View.INVISIBLE
                    screen.nfcOffImageView.visibility = View.VISIBLE
                }

                // Starts the search animation without making the search image visible. Step 15
                // does both.
                11 -> {
                    screen.animNFCSearch.start()
                }

                12 -> {
                    screen.nfcSearchImageView.visibility = View.INVISIBLE
                    screen.nfcReadImageView.visibility = View.VISIBLE
                    screen.animNFCRead.start()
                }

                // Step 13 matches step 9, except that it hides the search image instead of the
                // read image.
                13 -> {
                    screen.nfcFailImageView.visibility = View.VISIBLE
                    screen.nfcSearchImageView.visibility = View.INVISIBLE
                    screen.animNFCFail.start()
                }

                14 -> {
                    screen.nfcSearchImageView.visibility = View.INVISIBLE
                }

                15 -> {
                    screen.nfcSearchImageView.visibility = View.VISIBLE
                    screen.nfcReadImageView.visibility = View.INVISIBLE
                    screen.animNFCSearch.start()

                }

                // Starts the read animation without touching visibility.
                16 -> {
                    screen.animNFCRead.start()
                }

                else -> {
                    // Any step not listed above, including negative values, shows the fail image
                    // just as step 9 does.
                    screen.nfcFailImageView.visibility = View.VISIBLE
                    screen.nfcReadImageView.visibility = View.INVISIBLE
                    screen.animNFCFail.start()
                }
            }
        }
    }
}
