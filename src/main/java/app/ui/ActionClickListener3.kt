/*
 * Runs one of four click actions chosen by the type code fixed at construction: 0 opens the system
 * app-details settings screen for this app and then dismisses nfcDialog, 1 only dismisses
 * nfcDialog, 2 posts a MainActivityUiAction with code 3 to the host NewMainActivity's UI thread,
 * and any other code calls showAttachScreen(false) on the parent TransportCardFragment unless
 * currentState equals STATE_READY.
 */
package app.ui

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import app.main.MainActivityUiAction
import app.main.TransportCardFragment
import ru.cyvezo.transport.activity.NewMainActivity

class ActionClickListener3 constructor(
                val fr: NfcCardFragment,
                val type: Int
            ) : View.OnClickListener {
                override fun onClick(v: View) {
                    when (type) {
                        0 -> {
                            try {
                                // The package: URI is built from the context's package name, so
                                // the settings screen opens for this app.
                                val intent =
                                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                                        val uri = Uri.fromParts(
                                            "package",
                                            fr.requireContext().packageName,
                                            null
                                        )
                                        data = uri
                                    }
                                // A failure while building or starting the intent is caught and
                                // dropped, so the dismiss below still runs.
                                fr.startActivity(intent)
                            } catch (e: Exception) {
                            }
                            fr.nfcDialog?.dismiss()
                        }
                        1 -> {
                            fr.nfcDialog?.dismiss()
                        }
                        2 ->{
                            // This branch has no catch, so it needs the fragment to be attached to
                            // a NewMainActivity.
                            val activity = fr.activity as NewMainActivity
                            activity.runOnUiThread(
                                MainActivityUiAction(
                                    activity,
                                    3
                                )
                            )
                        }
                        else -> {
                            try {
                                // requireParentFragment throws when there is no parent fragment,
                                // and the cast throws for any other parent type; the catch
                                // swallows both, and the click then does nothing.
                                if(fr.currentState != fr.STATE_READY) {
                                    (fr.requireParentFragment() as TransportCardFragment).showAttachScreen(false)
                                }
                            } catch (e: Exception) {
                            }
                        }
                    }
                }
            }
