import org.junit.After;

/** A test with a phone of its own, whose frame loop stops after the test. */
public abstract class PhoneCase {
	Phone phone;

	@After
	public void stop() {
		phone.stopLoop();
	}
}
