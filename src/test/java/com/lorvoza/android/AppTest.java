package com.lorvoza.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import broker.BrokerServer;

import com.lorvoza.android.system.SysParameter;
import com.lorvoza.android.system.SystemHUB;
import com.lorvoza.android.ui.BasicActivity;
import com.lorvoza.android.ui.Register;
import com.lorvoza.android.ui.TradeLogin;

/**
 * Runs the app as a user does: the broker server stand-in on a free loopback port, the settings pointed at it
 * (record 1 address, record 2 port), then the launcher, following each screen the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	public static final String PHONE = "13912345678";
	/** A fund account of stubs/data/accounts.txt at centre 0101, as typed (the app pads it and prefixes the centre). */
	public static final String ACCOUNT = "00001234", TRADE_PASSWORD = "135790";

	protected BrokerServer server;
	/** The controller of the screen next() built last, for a test that takes that screen on through its lifecycle. */
	public static ActivityController<? extends Activity> controller;
	/** The screens next() built in this test: their refresh timers end with it, so none sends into the next test. */
	static final List<Activity> built = new ArrayList<>();

	@Before
	public void startServer() throws Exception {
		server = new BrokerServer(0);
		SysParameter p = new SysParameter(RuntimeEnvironment.getApplication());
		p.saveRecord(1, "127.0.0.1");
		p.saveRecord(2, String.valueOf(server.getPort()));
	}

	@After
	public void stopServer() {
		for (Activity a : built)
			if (a instanceof BasicActivity)
				((BasicActivity) a).endRefreshSchedule();
		built.clear();
		server.stop();
	}

	/**
	 * Idles the main looper until the condition holds, as the comm thread replies on its own thread. While the comm
	 * thread works, the looper is left alone: the screens parse a reply on that thread into lists they show.
	 */
	public static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 15000;
		while (working() || !cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			if (!working())
				shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// What the reply's parse posted to the screen is shown too.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static boolean working() {
		return SystemHUB.getCommServ() != null && SystemHUB.getCommServ().getIsWorking();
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
		controller = Robolectric.buildActivity(cls, found[0]).setup();
		built.add(controller.get());
		return (T) controller.get();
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

	/** tradeLogin at centre 0101 with ACCOUNT and TRADE_PASSWORD. */
	public static void tradeLogin(Activity opener) {
		tradeLogin(opener, "0101", ACCOUNT, TRADE_PASSWORD);
	}

	/**
	 * Logs in on the TradeLogin screen that opener started for a result, then hands the login's result back to
	 * opener, so its redirectAfterTradeLogin runs.
	 */
	public static void tradeLogin(Activity opener, String centre, String account, String password) {
		TradeLogin login = next(TradeLogin.class);
		waitFor(() -> login.m_nStatus == 2);
		selectCentre(login.salesCtr, login.selectedCtrList, centre);
		login.accountType.setSelection(0);
		login.account.setText(account);
		login.pwd.setText(password);
		click(login, R.id.win_btn0);
		waitFor(login::isFinishing);
		shadowOf(opener).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
	}

	/** Selects the sales centre of the given code in a centre spinner filled from its list. */
	public static void selectCentre(Spinner spinner, List centres, String centre) {
		for (int i = 0; i < centres.size(); i++)
			if (centre.equals(((Map) centres.get(i)).get("c")))
				spinner.setSelection(i);
	}

	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull(v);
		v.performClick();
		waitFor(() -> true);
	}
}
