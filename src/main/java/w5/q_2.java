package w5;

import java.util.Collections;
import java.util.List;

public final class q_2 {
    public static final List j = Collections.emptyList();
}
