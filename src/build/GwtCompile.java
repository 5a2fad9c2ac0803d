import java.net.URL;

/**
 * Starts the GWT compiler with a context class loader that hides java.lang.Record,
 * so that SmartGWT's simple name Record (com.smartgwt.client.data.Record) stays unambiguous on JDK 17.
 */
public class GwtCompile {
	public static void main(String[] args) throws Exception {
		ClassLoader system = ClassLoader.getSystemClassLoader();
		Thread.currentThread().setContextClassLoader(new ClassLoader(system) {
			@Override
			public URL getResource(String name) {
				return "java/lang/Record.class".equals(name) ? null : super.getResource(name);
			}
		});
		com.google.gwt.dev.Compiler.main(args);
	}
}
