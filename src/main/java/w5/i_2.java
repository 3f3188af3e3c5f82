package w5;

import java.util.Collections;
import java.util.List;

public final class i_2 {
    public static List s(Object element) {
        return Collections.singletonList(element);
    }
}
