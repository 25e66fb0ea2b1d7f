// Stand-in for the Flutter engine's method result under the name this app's code gives it.
package X3;

import flutterchannels.MethodResult;

public interface q_2 extends MethodResult {
}
