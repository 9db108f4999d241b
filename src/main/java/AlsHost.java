import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * The applet host's part, in place of a browser plug-in or an applet viewer: puts aldlngsy in a
 * Frame and calls init and start. The code base is the folder holding aldlngsy.class, in the jar
 * too.
 */
@SuppressWarnings("removal")
public class AlsHost implements AppletStub, AppletContext {

	URL codeBase;

	public static void main(String[] args) {
		open();
	}

	/**
	 * Opens the 700 x 500 applet in a Frame. The applet stays hidden while init runs, since a
	 * showing applet is painted before init has made fixImage.
	 */
	static aldlngsy open() {
		AlsHost host = new AlsHost();
		try {
			host.codeBase = new URL(aldlngsy.class.getResource("aldlngsy.class"), ".");
		} catch (MalformedURLException e) {
			throw new IllegalStateException(e);
		}
		aldlngsy applet = new aldlngsy();
		applet.setStub(host);
		applet.setPreferredSize(new Dimension(700, 500));

		Frame frame = new Frame("AULD LONG SYNE");
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				applet.stop();
				applet.destroy();
				System.exit(0);
			}
		});
		frame.add(applet);
		frame.pack();
		applet.setVisible(false);
		applet.init();
		applet.setVisible(true);
		frame.setVisible(true);
		applet.start();
		return applet;
	}

	public URL getCodeBase() { return codeBase; }
	public URL getDocumentBase() { return codeBase; }
	public AppletContext getAppletContext() { return this; }
	public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }

	public boolean isActive() { return true; }
	public String getParameter(String name) { return null; }
	public void appletResize(int width, int height) {}
	public AudioClip getAudioClip(URL url) { return null; }
	public Applet getApplet(String name) { return null; }
	public Enumeration<Applet> getApplets() { return Collections.emptyEnumeration(); }
	public void showDocument(URL url) {}
	public void showDocument(URL url, String target) {}
	public void showStatus(String status) {}
	public void setStream(String key, InputStream stream) {}
	public InputStream getStream(String key) { return null; }
	public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
