package ixretix;

import static org.junit.Assert.fail;

import org.junit.Test;

import com.lorvoza.android.AppTest;
import com.lorvoza.android.system.SystemHUB;

/** The call-logging wrappers hand on what the wrapped call throws. */
public class WrapperTest extends AppTest {

	static void fails(Runnable call) {
		try {
			call.run();
		} catch (Exception e) {
			return;
		}
		fail("failure not passed on");
	}

	@Test
	public void failuresReachTheCaller() {
		launch();
		// a packet cut short of a cipher block
		fails(() -> ixretix.com.eno.kjava.net.ENOCommServ.Decode(SystemHUB.getCommServ(), new byte[3], (byte) 0x24, null, (byte) 0));
		// no record set
		fails(() -> ixretix.com.eno.utils.TCRS.IsEof(null));
		fails(() -> ixretix.com.eno.utils.TCRS.moveNext(null));
		// no value to store
		fails(() -> ixretix.com.lorvoza.android.system.SysParameter.setRecord(SystemHUB.getParameter(), 30, null));
	}
}
