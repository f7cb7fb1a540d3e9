/*
 * Single-method callback that hands an asynchronous result back as an untyped Object.
 */
package il.co.calrivia.intefraces;

public interface Callback {

    void onFinish(Object result);
}
