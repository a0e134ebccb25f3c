/*
 * Choosing the exit entry must end the engine thread within two seconds.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class ExitTest {
	@Test
	public void exitEndsTheEngineLoop() throws Exception {
		Phone.start();
		Phone.choose(4);
		Engine.instance.thread.join(2000);
		assertFalse(Engine.instance.thread.isAlive());
	}
}
