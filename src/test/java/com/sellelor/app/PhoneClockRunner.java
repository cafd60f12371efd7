package com.sellelor.app;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.util.Function;

/**
 * The runner of every test (one sandbox, so one stand-in server): Robolectric's, with the phone's clock set by a
 * test. Calendar.getInstance() in the app's reminder service (AlarmReceiver, which posts nothing at weekends) and
 * reminder settings (RiderSettingActivity) answers at {@link #time} once a test sets it.
 */
public class PhoneClockRunner extends RobolectricTestRunner {

	/** The phone's time in milliseconds as those two classes read it; 0 for this machine's clock. */
	public static volatile long time;

	public PhoneClockRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected Collection<Interceptor> findInterceptors() {
		List<Interceptor> all = new ArrayList<Interceptor>(super.findInterceptors());
		all.add(new CalendarInterceptor());
		return all;
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.addInstrumentedClass("com.sellelor.app.alarm.AlarmReceiver").addInstrumentedClass("com.sellelor.app.RiderSettingActivity")
				.doNotAcquireClass(PhoneClockRunner.class).build();
	}

	/**
	 * Calendar.getInstance() answered by {@link #calendar()}; the overloads that take a zone or locale, which Android's
	 * own classes call (the time picker among them), go to Calendar itself. Robolectric makes its interceptors anew in
	 * the sandbox.
	 */
	public static class CalendarInterceptor extends Interceptor {

		public CalendarInterceptor() {
			super(new MethodRef(Calendar.class, "getInstance"));
		}

		@Override
		public Function<Object, Object> handle(MethodSignature signature) {
			return (theClass, value, params) -> params.length == 0 ? calendar()
					: params.length == 2 ? Calendar.getInstance((TimeZone) params[0], (Locale) params[1])
					: params[0] instanceof Locale ? Calendar.getInstance((Locale) params[0]) : Calendar.getInstance((TimeZone) params[0]);
		}

		@Override
		public MethodHandle getMethodHandle(String name, MethodType type) throws NoSuchMethodException, IllegalAccessException {
			if (type.parameterCount() > 0)
				return MethodHandles.lookup().findStatic(Calendar.class, name, type);
			return MethodHandles.lookup().findStatic(PhoneClockRunner.class, "calendar", type);
		}
	}

	/** Sets the phone's clock to 08:55 on a day of December 2026 (the 16th is a Wednesday, the 19th a Saturday). */
	public static void setDay(int day) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(2026, Calendar.DECEMBER, day, 8, 55);
		time = c.getTimeInMillis();
	}

	public static Calendar calendar() {
		Calendar c = Calendar.getInstance();
		if (time != 0)
			c.setTimeInMillis(time);
		return c;
	}
}
