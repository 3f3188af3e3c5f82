/*
 * An empty type; Renderer.handleMessage and ControllerHolder pass it around.
 */
package base;

public class Controller {
}
