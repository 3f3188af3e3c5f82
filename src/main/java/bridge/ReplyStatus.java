package bridge;

public final class ReplyStatus {
    public static final int value = 0;
}
