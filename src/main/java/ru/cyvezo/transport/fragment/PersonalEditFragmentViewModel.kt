/*
 * Backs the personal-data edit screen: init launches PersonalEditSaveContinuation,
 * stripInvalidChars sanitizes typed names, updateChangedState compares them with the stored names,
 * and save launches the save coroutine in viewModelScope.
 */
package ru.cyvezo.transport.fragment

import kotlinx.coroutines.launch
import app.analytics2.SecureSettings
import a.CoroutineLauncher
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.ui.PersonalEditSaveContinuation
import app.ui.PersonalEditSaveCoroutine
import ru.cyvezo.transport.WorkerRegistry
import java.util.ArrayList

class PersonalEditFragmentViewModel(
    @JvmField val cityExport: WorkerRegistry
) : ViewModel() {

    @JvmField val isEditing = MutableLiveData(true)
    @JvmField val firstName = MutableLiveData<app.events.CardActionEvent>()
    @JvmField val isSaved = MutableLiveData(false)
    @JvmField val notifyEnabled = MutableLiveData(false)
    @JvmField val isChanged = MutableLiveData(false)

    init {
        val scope = viewModelScope
        val coroutine = PersonalEditSaveContinuation(this)
        scope.launch(block = coroutine)
    }

    /**
     * Trims leading and trailing whitespace, then filters one UTF-16 unit at a time by Unicode
     * type; "  Anna" followed by an emoji and a space becomes "Anna", because both halves of the
     * emoji's surrogate pair are dropped. Control characters inside the text are kept, since their
     * type is not filtered.
     */
    fun stripInvalidChars(input: String): String {
        if (input.length == 0) return input
        val noControls = input.trim().toString()
        val chars = noControls.toCharArray()
        val result = ArrayList<Char>()
        for (ch in chars) {
            // Drops surrogate (19), combining mark (6) and other-symbol (28) characters
            val type = Character.getType(ch)
            if (type != 19 && type != 6 && type != 28) {
                result.add(ch)
            }
        }
        val collected = result.toCharArray()
        return String(collected)
    }

    /**
     * True when either name differs from its stored value, so changing only the last name still
     * marks the form as changed.
     */
    fun updateChangedState(newFirstName: String, newLastName: String) {
        val changed = !SecureSettings.getFirstName().equals(newFirstName) ||
                      !SecureSettings.getLastName().equals(newLastName)
        isChanged.setValue(changed)
    }

    /** Sends the names that differ from the stored ones through the profile worker. */
    fun save(firstName: String, lastName: String) {
        viewModelScope.launch(block = PersonalEditSaveCoroutine(firstName, lastName, this))
    }
}
