// Stand-in helper (not an SDK class): the calls the app makes on the outside SDK stand-ins in
// stubs/sdk, one "Class.method(args)" line each, printed and kept for runs and tests to read.
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SdkCalls {
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	private SdkCalls() {
	}

	public static void record(String call) {
		calls.add(call);
		System.out.println("[sdk] " + call);
	}
}
