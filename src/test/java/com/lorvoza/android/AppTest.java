package com.lorvoza.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import broker.BrokerServer;

import com.lorvoza.android.system.SysParameter;
import com.lorvoza.android.ui.Register;

/**
 * Runs the app as a user does: the broker server stand-in on a free loopback port, the settings pointed at it
 * (record 1 address, record 2 port), then the launcher, following each screen the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	public static final String PHONE = "13912345678";

	protected BrokerServer server;

	@Before
	public void startServer() throws Exception {
		server = new BrokerServer(0);
		SysParameter p = new SysParameter(RuntimeEnvironment.getApplication());
		p.saveRecord(1, "127.0.0.1");
		p.saveRecord(2, String.valueOf(server.getPort()));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Idles the main looper until the condition holds, as the comm thread replies on its own thread. */
	public static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 15000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits until the app starts a screen of the given class and creates it from the app's own intent. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Class<T> cls) {
		Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (it != null && it.getComponent() != null && it.getComponent().getClassName().equals(cls.getName()))
				found[0] = it;
			return found[0] != null;
		});
		return Robolectric.buildActivity(cls, found[0]).setup().get();
	}

	/** The launcher, on to the logon screen: the first screen the app shows. */
	public static Activity launch() {
		Robolectric.buildActivity(LorvozaTest.class).setup();
		return next(com.lorvoza.android.ui.LorvozaLogon.class);
	}

	/** First start: the unregistered phone goes to Register, registers, and the app reaches MainFrame. */
	public static MainFrame register() {
		launch();
		Register reg = next(Register.class);
		((EditText) reg.findViewById(R.id.bind_phoneNum)).setText(PHONE);
		click(reg, R.id.register_regsubmit_button);
		return next(MainFrame.class);
	}

	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull(v);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
