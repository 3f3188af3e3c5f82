/*
 * Wraps the given handler in a nested Registrar at construction; the handler is stored as Object,
 * so reading it back as an InstanceHandler needs a cast.
 */
package webview;

/** The instance manager's host API; its registrar holds the handler that acts on instances. */
public final class InstanceManagerApi {
    public final Registrar registrar;

    public InstanceManagerApi(InstanceHandler handler) {
        this.registrar = new Registrar(handler);
    }

    public static final class Registrar {
        public final Object handler;

        public Registrar(Object handler) {
            this.handler = handler;
        }
    }
}
