/*
 * Key extractors for sorting voices and TTS engines, chosen by kind; any kind other than 4 or 5
 * yields the engine's package name.
 */
package speech;

import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.speech.tts.Voice;

import java.util.function.Function;

/** Sort keys: 4 a voice's quality, highest first; 5 system-installed engines first; 6 an engine's package name. */
public final class SortKey implements Function {
    public final int kind;

    public SortKey(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object arg) {
        switch (kind) {
            case 4:
                // Negated so that an ascending sort puts the highest quality first; a voice of
                // quality 500 gets key -500 and sorts before one of quality 300.
                return -((Voice) arg).getQuality();
            case 5:
                ApplicationInfo info = ((ResolveInfo) arg).serviceInfo.applicationInfo;
                // Gives 0 when the FLAG_SYSTEM bit is set and 1 otherwise, so an ascending sort
                // puts system engines first.
                return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0 ? 0 : 1;
            default:
                return ((ResolveInfo) arg).serviceInfo.packageName;
        }
    }
}
