// The native game's side of JNI, for the example and the tests: starts NativeActivity, calls
// xtSystem's methods by reflection (static, instance and private alike, as JNI does) and reads
// what the game stand-in (stubs/native) recorded of xtSystem's calls into it.
import static org.robolectric.Shadows.shadowOf;

import android.app.NativeActivity;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.tencent.tmgp.minigore2TV.LoginActivity;
import com.tencent.tmgp.minigore2TV.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

public final class NativeGame {
	public static final xtSystem xt = new xtSystem();
	private static final Path LOG = Paths.get(System.getProperty("native.game.log"));
	private static int read = lines().size();

	private NativeGame() {
	}

	// a WeChat login on the login screen (the signin.* settings' account; in standalone mode the
	// add-in comes back into it), then the NativeActivity that it starts
	public static NativeActivity login() throws InterruptedException {
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		login.get().findViewById(R.id.btn_wx).performClick();
		idleUntil(() -> true);
		Intent next = shadowOf(login.get()).getNextStartedActivity();
		if (next.hasExtra("nick")) {
			login.newIntent(next);
			idleUntil(() -> true);
			next = shadowOf(login.get()).getNextStartedActivity();
		}
		return Robolectric.buildActivity(NativeActivity.class, next).setup().get();
	}

	public static Object call(String name, Object... args) throws Exception {
		for (Method m : xtSystem.class.getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length
					&& (args.length == 0 || m.getParameterTypes()[0].isPrimitive() == args[0] instanceof Number)) {
				m.setAccessible(true);
				return m.invoke(xt, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	// the calls into the game recorded since the last look
	public static synchronized List<String> calls() {
		List<String> all = lines();
		List<String> fresh = new ArrayList<>(all.subList(Math.min(read, all.size()), all.size()));
		read = all.size();
		return fresh;
	}

	private static List<String> lines() {
		try {
			return Files.exists(LOG) ? Files.readAllLines(LOG, StandardCharsets.UTF_8) : new ArrayList<>();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	// runs the main looper's work until done holds (10 s at most)
	public static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return true;
			Thread.sleep(10);
		}
		return false;
	}
}
