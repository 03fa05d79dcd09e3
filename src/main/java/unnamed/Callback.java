/*
 * Declares a callback that receives an integer result and a text message.
 */
package unnamed;

interface Callback {
	void onResult(int result, String msg);
}
