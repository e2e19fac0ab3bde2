/*
 * Immutable data record for one achievement: its id, emoji, title, description and category.
 */
package ru.zenrorel.key

data class Achievement(val id: String, val emoji: String, val title: String,
                       val desc: String, val category: String)
