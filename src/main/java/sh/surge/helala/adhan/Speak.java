/*
 * Wraps a single TextToSpeech engine for Arabic speech and also stores the sound-on preference.
 * The engine's init callback picks the voice and rate, marks the engine ready and speaks any held
 * text. Calls to say() before then keep only the latest text.
 */
package sh.surge.helala.adhan;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * Arabic text-to-speech: prefers ar-EG, falls back to plain Arabic, and speaks at a
 * slightly slower rate than the default. Text said before the engine is ready is kept
 * (last one only) and spoken once initialization succeeds.
 */
public class Speak {

  private TextToSpeech tts;
  private boolean ready, failed;
  private String pending;

  public Speak(Context ctx) {
    tts = new TextToSpeech(ctx.getApplicationContext(), status -> {
      // On init failure, or when no Arabic voice exists, ready stays false, so later say() calls
      // only overwrite pending and nothing is spoken.
      if (status != TextToSpeech.SUCCESS) { failed = true; return; }
      try {
        // Try ar-EG, then plain ar.
        int r = tts.setLanguage(new Locale("ar", "EG"));
        if (r == TextToSpeech.LANG_MISSING_DATA || r == TextToSpeech.LANG_NOT_SUPPORTED) {
          r = tts.setLanguage(new Locale("ar", ""));
        }
        if (r == TextToSpeech.LANG_MISSING_DATA || r == TextToSpeech.LANG_NOT_SUPPORTED) {
          failed = true; return;
        }
        // Pitch stays at the engine default; 0.92× rate — a steadier tempo than default.
        tts.setSpeechRate(0.92f);
      } catch (Throwable t) { /* keep default voice */ }
      // Still reached when setLanguage or setSpeechRate threw, so speech goes ahead with the
      // engine's default voice.
      ready = true;
      if (pending != null) { String p = pending; pending = null; say(p); }
    });
  }

  public boolean available() { return ready && !failed; }

  public void say(String text) {
    if (text == null || text.length() == 0) return;
    if (!ready) { pending = text; return; }
    // QUEUE_FLUSH drops whatever is playing or queued, so each call replaces the previous
    // utterance.
    try { tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "adhan-utterance"); }
    catch (Throwable t) { /* engine vanished; silent fallback */ }
  }

  public void stop() {
    try { if (tts != null) tts.stop(); } catch (Throwable ignored) {}
  }

  public void shutdown() {
    try { if (tts != null) tts.shutdown(); } catch (Throwable ignored) {}
    // After shutdown ready is false, so say() only stores text; a new Speak is needed to talk
    // again.
    tts = null;
    ready = false;
  }

  // ---- Persisted "sound on" setting (defaults to on).
  static final String PREFS = "adhan";

  public static boolean soundOn(Context ctx) {
    // Reads the key "sound" from the "adhan" preferences file and returns true when it was never
    // set.
    return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("sound", true);
  }

  public static void setSoundOn(Context ctx, boolean on) {
    ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("sound", on).apply();
  }
}
