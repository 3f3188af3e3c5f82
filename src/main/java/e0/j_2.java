package e0;

import android.speech.tts.Voice;

import com.talvazo.lifekit.MainActivity;

import h6.l_2;

import java.util.Locale;

/**
 * Kind 0 hands a state map to the event sink of the MainActivity it holds; kind 2 is a sort key
 * that puts a voice whose locale equals the held one first.
 */
public final class j_2 implements l_2 {
    public final int kind;
    public final Object owner;

    public j_2(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public Object a(Object arg) {
        switch (kind) {
            case 2:
                return ((Voice) arg).getLocale().equals((Locale) owner) ? 0 : 1;
            default:
                l_2 sink = ((MainActivity) owner).eventSink;
                if (sink != null) {
                    sink.a(arg);
                }
                return null;
        }
    }
}
