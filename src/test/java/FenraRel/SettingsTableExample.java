package FenraRel;

import java.sql.DriverPropertyInfo;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JScrollPane;

/**
 * Shows the driver's connection properties in a SettingsTable; each stored edit is printed with
 * the value the model now holds.
 */
public class SettingsTableExample {
   public static void main(String[] args) throws Exception {
      DriverPropertyInfo[] info = new GoogleCloudStorageDriver().getPropertyInfo("jdbc:googlecloudstorage:", new Properties());
      // The info carries no category, so every property goes under one.
      PropertyKey model = new PropertyKey();
      for (int i = 0; i < info.length; i++) {
         model.add("Connection", new PropertyKey.EditableKey(info[i].name, info[i].value));
      }
      final SettingsTable table = new SettingsTable();
      table.setPropertyModel(model);
      table.initialize();
      table.setDetailFilter(new StringPairListener() {
         public void accept(String name, String value) {
            System.out.println(name + " = " + table.getModelValue(table.getSelectedRow()));
         }
      });
      JFrame frame = new JFrame("Connection properties");
      frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      frame.getContentPane().add(new JScrollPane(table));
      frame.setSize(640, 480);
      frame.setVisible(true);
   }
}
