/*
 * One Function class with two behaviours chosen by kind, where the type of owner depends on kind:
 * a Locale for 2, and a MainActivity for every other kind. A mismatched owner fails with
 * ClassCastException.
 */
package speech;

import android.speech.tts.Voice;

import com.talvazo.lifekit.MainActivity;

import java.util.Locale;
import java.util.function.Function;

/**
 * Kind 0 hands a state map to the event sink of the MainActivity it holds; kind 2 is a sort key
 * that puts a voice whose locale equals the held one first.
 */
public final class OwnerFunction implements Function {
    public final int kind;
    public final Object owner;

    public OwnerFunction(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public Object apply(Object arg) {
        switch (kind) {
            case 2:
                // Gives 0 for an exact locale match and 1 otherwise, so an ascending sort puts
                // matches first; a voice in en-US does not match a plain en locale.
                return ((Voice) arg).getLocale().equals((Locale) owner) ? 0 : 1;
            default:
                // The sink is read on every call, so a sink set after creation still gets later
                // states, and with no sink set the state is dropped.
                Function sink = ((MainActivity) owner).eventSink;
                if (sink != null) {
                    sink.apply(arg);
                }
                return null;
        }
    }
}
