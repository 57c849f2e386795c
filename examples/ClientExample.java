import com.zentevo.data.IData;
import com.zentevo.framework.IHandler;
import com.zentevo.framework.client.ClientProcess;
import com.zentevo.orb.space.ISubscriber;
import com.zentevo.orb.space.ValueListenerSupport;

/**
 * Client example, run in run/ while a ServerProcess runs there with the sample PLC:
 * connects to the server, lists its objects, prints the values of two controls of
 * plc.Sample for a few seconds, then writes a control and reads it back.
 * Argument: the server host (default localhost).
 */
public class ClientExample {

   public static void main(String[] args) throws Exception {
      String host = (args.length > 0) ? args[0] : "localhost";
      // Connects to the server process on host; start must come before the finder or channel is
      // used.
      ClientProcess client = new ClientProcess(host);
      client.start();

      // the objects of the server
      String[] objects = client.getFinder().getObjects();
      for (int i = 0; i < objects.length; i++) {
         System.out.println("object " + objects[i]);
      }

      // the current value of two controls, then their changes
      ISubscriber subscriber = client.getChannel().subscribe(
            new String[] { "plc.Sample.counter", "plc.Sample.alarm" },
            new ValueListenerSupport() {
               // Called once per topic with its value at subscription, marked "(current)".
               public void initValueChange(IData data, String topic) {
                  System.out.println(topic + " = " + data.getString() + " (current)");
               }
               public void valueChange(IData data, String topic) {
                  System.out.println(topic + " = " + data.getString());
               }
            });
      // Changes print only during this wait.
      Thread.sleep(5000);
      client.getChannel().unSubscribe(subscriber);

      // write a control and read it back
      IHandler plc = client.getFinder().getObject("plc.Sample");
      // The value is written as text and read back as text, so the printed value is the one the
      // server returns.
      plc.setStringValue("setpoint", "1234");
      System.out.println("plc.Sample.setpoint written 1234, read back " + plc.getStringValue("setpoint"));

      client.stop();
      client.dispose();
      System.exit(0);
   }
}
