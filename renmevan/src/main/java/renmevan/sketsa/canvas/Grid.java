/*
 * Empty marker interface in the canvas package; it declares no methods.
 */
package renmevan.sketsa.canvas;

public interface Grid {
}
