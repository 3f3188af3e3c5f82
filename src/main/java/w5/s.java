package w5;

import java.util.Collections;
import java.util.Set;

public final class s {
    public static final Set j = Collections.emptySet();
}
