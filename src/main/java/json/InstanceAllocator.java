package json;

import com.google.gson.internal.UnsafeAllocator;

/** Creates an instance without calling a constructor, through Gson's allocator. */
public final class InstanceAllocator {
    public static final InstanceAllocator INSTANCE = new InstanceAllocator();

    public Object allocate(Class<?> type) throws Exception {
        return UnsafeAllocator.INSTANCE.newInstance(type);
    }
}
