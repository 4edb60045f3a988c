package prefs

import java.io.File

/**
 * Gives the file of a Preferences DataStore. The checked form (CaseDispatchSupplier kind 16)
 * also requires the Preferences file extension.
 */
class PreferencesFileProducer(private val produceFile: () -> File) : () -> File {
    override fun invoke(): File = produceFile()
}
