package ru.zenrorel.key

/** Нажатие на строку разрешения: передаёт вызов в onGrant. */
class PermRowOnGrant(private val onGrant: () -> Unit) : () -> Unit {
    /**
     * Forwards each call to onGrant unchanged, usable wherever () -> Unit is expected.
     */
    override fun invoke() = onGrant()
}
