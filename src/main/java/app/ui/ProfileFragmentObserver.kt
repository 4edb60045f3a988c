/*
 * Observes untyped LiveData values for a DeviceListFragment, and mode decides how each value is
 * cast and used. Mode 0 takes an AppItem list into the fragment's adapter. Mode 1 takes a
 * CardActionEvent and forwards it to the parent ProfileFragment. Other modes take a Boolean that
 * toggles the parent's loading indicator. A value whose type does not match the mode fails its
 * cast and throws.
 */
package app.ui

import androidx.lifecycle.Observer
import app.analytics2.AppState
import app.events.CardActionEvent
import ru.cyvezo.transport.api.models.app.AppItem
import app.main.ProfileFragment

                class ProfileFragmentObserver(
                    private val fragment: DeviceListFragment,
                    private val mode: Int
                ) : Observer<Any?> {
                    override fun onChanged(p1: Any?) {
                        when (mode) {
                            0 -> {
                                fragment.adapter.also {
                                    // The list is taken as-is, and selection is reset to
                                    // AppState.defaultId before a full redraw.
                                    it.items = p1 as MutableList<AppItem>
                                    it.selectedId = AppState.defaultId
                                    it.notifyDataSetChanged()
                                }
                            }

                            1 -> {
                                val event = p1 as CardActionEvent
                                // The back press runs first when requested, and handleError is
                                // called for every event, with or without goBack.
                                if (event.goBack) {
                                    (fragment.requireParentFragment() as ProfileFragment).handleBackPress()
                                }
                                (fragment.requireParentFragment() as ProfileFragment).handleError(event.error)
                            }

                            else -> {
                                // A null value fails this cast. true shows loading, false starts
                                // the parent's hide job.
                                if (p1 as Boolean) {
                                    (fragment.requireParentFragment() as ProfileFragment).showLoading()
                                } else {
                                    (fragment.requireParentFragment() as ProfileFragment).launchHideJob()
                                }
                            }
                        }
                    }
                }
