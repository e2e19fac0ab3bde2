package ru.zenrorel.key

/** Нажатие на шаг разрешения: передаёт вызов в onOpen. */
class PermStepOnOpen(private val onOpen: () -> Unit) : () -> Unit {
    /**
     * Forwards each call to onOpen unchanged, usable wherever () -> Unit is expected.
     */
    override fun invoke() = onOpen()
}
