package ru.zenrorel.key

import android.widget.EditText

/** Сохраняет PIN родителя из поля, если в нём 4–6 символов. */
class SettingsPinSave(private val field: EditText, private val a: MainActivity) : () -> Unit {
    override fun invoke() {
        val pin = field.text.toString()
        // The 4..6 length check matches Prefs.isPinSet. Other input is not stored, and only a
        // toast is shown.
        val msg = if (pin.length in 4..6) { a.prefs.parentPin = pin; "PIN сохранён" } else "PIN — 4–6 цифр"
        a.toast(msg)
    }
}
