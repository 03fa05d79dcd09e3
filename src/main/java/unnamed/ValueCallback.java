/*
 * A callback that receives one value of type E through accept.
 */
package unnamed;

public interface ValueCallback<E> extends Callback {

    void accept(E value);
}
