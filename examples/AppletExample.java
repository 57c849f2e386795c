import com.zentevo.data.IData;
import com.zentevo.framework.client.AppletProcess;
import com.zentevo.orb.space.ISubscriber;
import com.zentevo.orb.space.ValueListenerSupport;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;

/**
 * Applet example: does the browser's part for an applet of a page served from run/
 * (a ServerProcess runs there with the sample PLC, and run/ is served over HTTP):
 * an applet whose document base is the web root makes an AppletProcess, which fetches
 * loggingapplet.properties and factorycast.properties from there and connects; then
 * the values of plc.Sample.counter are printed for a few seconds.
 * Argument: the document base (default http://127.0.0.1:8080/).
 */
public class AppletExample {

   public static void main(String[] args) throws Exception {
      final URL documentBase = new URL((args.length > 0) ? args[0] : "http://127.0.0.1:8080/");
      // the applet is never shown: it may be made without a display
      System.setProperty("java.awt.headless", "false");
      Applet applet = new Applet();
      // Both bases are the web root, so the AppletProcess finds loggingapplet.properties and
      // factorycast.properties there; no parameters and no applet context are offered.
      applet.setStub(new AppletStub() {
         public boolean isActive() { return true; }
         public URL getDocumentBase() { return documentBase; }
         public URL getCodeBase() { return documentBase; }
         public String getParameter(String name) { return null; }
         public AppletContext getAppletContext() { return null; }
         public void appletResize(int width, int height) { }
      });

      // The applet's stub must be set before this, since the process reads its bases from it.
      AppletProcess process = new AppletProcess(applet);
      process.start();
      ISubscriber subscriber = process.getChannel().subscribe(
            new String[] { "plc.Sample.counter" },
            new ValueListenerSupport() {
               // Called once with the value the topic has at subscription, then valueChange for
               // each change.
               public void initValueChange(IData data, String topic) {
                  System.out.println(topic + " = " + data.getString() + " (current)");
               }
               public void valueChange(IData data, String topic) {
                  System.out.println(topic + " = " + data.getString());
               }
            });
      // Values print only during this wait; unsubscribing afterwards stops the listener before the
      // process stops.
      Thread.sleep(5000);
      process.getChannel().unSubscribe(subscriber);

      // Stop comes before dispose.
      process.stop();
      process.dispose();
      System.exit(0);
   }
}
