/*
 * Unlike kotlin.Result, offers no isSuccess, getOrNull or exceptionOrNull.
 */
package kotlin;

/**
 * Stand-in for kotlin.Result: the served kotlin-stdlib's Result is an inline class that Java can't
 * construct as the code does (new Result(value)). A failed result holds a Result.Failure.
 */
public final class Result {
    public final Object value;

    public Result(Object value) {
        this.value = value;
    }

    public static final class Failure {
        public final Throwable exception;

        public Failure(Throwable exception) {
            this.exception = exception;
        }
    }
}
