/*
 * Handles clicks for a SettingsFragment dialog, where mode picks the action. Mode 0 launches
 * updateRegion on the settings model's viewModelScope and flags the hosting NewMainActivity for a
 * refresh. Any other mode launches resetSettings instead. Both paths then dismiss the
 * AdBannerDialog.
 */
package app.ui

import android.view.View
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import ru.cyvezo.transport.activity.NewMainActivity

                class FragmentClickListener(
                    private val fragment: SettingsFragment,
                    private val callback: AdBannerDialog,
                    private val mode: Int
                ) : View.OnClickListener {
                    override fun onClick(v: View) {
                        when (mode) {
                            0 -> {
                                val model = fragment.getSettingsModel()
                                model.viewModelScope.launch {
                                    model.updateRegion()
                                }
                                (fragment.requireActivity() as NewMainActivity).needsRefresh = true
                                // launch returns at once, so the dialog closes before the launched
                                // model call has necessarily finished.
                                callback.dismiss()
                            }

                            else -> {
                                val model = fragment.getSettingsModel()
                                model.viewModelScope.launch {
                                    model.resetSettings()
                                }
                                callback.dismiss()
                            }
                        }
                    }
                }
