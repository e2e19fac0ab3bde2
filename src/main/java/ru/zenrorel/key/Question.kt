package ru.zenrorel.key

/**
 * A quiz question: options[correctIndex] is the right answer. explainPrompt is read aloud instead of
 * prompt where set; explanation and diffHint are shown after a wrong answer.
 */
data class Question(val prompt: String, val options: List<String>, val correctIndex: Int,
                    val explainPrompt: String = "", val explanation: String = "", val diffHint: String = "")
