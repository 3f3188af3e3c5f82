/*
 * Holds one Controller, fixed at construction.
 */
package session;

import base.Controller;

public final class ControllerHolder {
    public final Controller controller;

    public ControllerHolder(Controller controller) {
        this.controller = controller;
    }
}
