package ru.zenrorel.key

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

/** Russian text-to-speech with completion callbacks. */
class Speaker(context: Context) : TextToSpeech.OnInitListener {

    private val main = Handler(Looper.getMainLooper())
    private var seq = 0
    /**
     * Keyed by utterance id. Each callback is removed when fired, so it runs at most once.
     * Concurrent, since the engine thread fires while the main thread speaks or stops.
     */
    private val callbacks = ConcurrentHashMap<String, () -> Unit>()
    private var ready = false

    private val tts = TextToSpeech(context.applicationContext, this)

    override fun onInit(status: Int) {
        if (status == TextToSpeech.SUCCESS) {
            val res = tts.setLanguage(Locale("ru", "RU"))
            // When the Russian voice data is missing, ready stays false and speak() never calls
            // the engine.
            ready = res != TextToSpeech.LANG_MISSING_DATA &&
                res != TextToSpeech.LANG_NOT_SUPPORTED
            tts.setSpeechRate(0.95f)
            tts.setPitch(1.05f)
            tts.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                override fun onStart(utteranceId: String?) {}
                // Progress callbacks arrive off the main thread, so fire() posts the callback to
                // the main looper.
                override fun onDone(utteranceId: String?) = fire(utteranceId)

                // Errors fire the callback too, so a caller waiting on completion still proceeds.
                @Deprecated("Deprecated in Java")
                override fun onError(utteranceId: String?) = fire(utteranceId)
                override fun onError(utteranceId: String?, errorCode: Int) = fire(utteranceId)
                // A flushed utterance reports only a stop; it fires too, so its callback is released.
                override fun onStop(utteranceId: String?, interrupted: Boolean) = fire(utteranceId)
            })
        }
    }

    private fun fire(id: String?) {
        if (id == null) return
        callbacks.remove(id)?.let { cb -> main.post { cb() } }
    }

    /** Speak [text]; [onDone] runs after speaking finishes (or after a short
     *  fallback delay if TTS is not ready). */
    fun speak(text: String, onDone: (() -> Unit)? = null) {
        if (!ready) {
            // With no usable engine, the callback still runs after a 900 ms delay.
            onDone?.let { cb -> main.postDelayed({ cb() }, 900) }
            return
        }
        val uid = "u${seq++}"
        if (onDone != null) callbacks[uid] = onDone
        // QUEUE_FLUSH cuts off anything still speaking; its onStop releases that callback.
        tts.speak(spoken(text), TextToSpeech.QUEUE_FLUSH, null, uid)
    }

    /** Math signs spoken as Russian words so it reads naturally. */
    private fun spoken(text: String): String = text
        .replace("×", " умножить на ")
        .replace("÷", " разделить на ")
        .replace("−", " минус ")
        .replace("-", " минус ")
        .replace("+", " плюс ")
        .replace("=", " равно ")

    fun stop() {
        // Clearing first means no pending onDone runs after a stop.
        callbacks.clear()
        tts.stop()
    }

    fun shutdown() {
        callbacks.clear()
        tts.stop()
        tts.shutdown()
    }
}
