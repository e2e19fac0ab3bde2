package ru.zenrorel.key

/** Тема предмета: id — ключ для QuestionSource, title — заголовок для ребёнка. */
data class Topic(val id: String, val title: String)
