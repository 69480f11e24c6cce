package unnamed;

import java.io.File;
import java.io.FileOutputStream;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.Logger;

public class TrackActions
{

    public static void openEditor(AppContext2 parent, Route item)
    {
        ChoiceSource controller = parent.getSession();
        if(controller.findUsages(item, true, true).size() > 0)
        {
            JOptionPane pane = new JOptionPane();
            pane.showMessageDialog(parent, strings[15], strings[8], 1);
            return;
        } else
        {
            RouteEditorFrame route_editor_frame = new RouteEditorFrame(controller, item);
            route_editor_frame.setVisible(true);
            route_editor_frame.pack();
            return;
        }
    }

    public static void openProperties(ActivityTreeController controller, Animation item)
    {
        RouteViewer route_viewer = new RouteViewer(controller, item);
        route_viewer.setVisible(true);
        route_viewer.pack();
    }

    public static void deleteItem(ActivityTreeController controller, Animation item)
    {
        controller.apply(controller.createEntry(item), true);
    }

    public static void exportItem(AppContext2 obj, Animation item)
    {
        CustomFileChooser c_chooser = new CustomFileChooser();
        c_chooser.setDialogTitle(Messages.format(strings[9], new Object[0]));
        c_chooser.setFileSelectionMode(0);
        c_chooser.setAcceptAllFileFilterUsed(false);
        c_chooser.addChoosableFileFilter(AppContext2.documentFilter);
        c_chooser.setFileFilter(AppContext2.documentFilter);
        c_chooser.setSelectedFile((new File(item.getName())).getAbsoluteFile());
        if(c_chooser.showDialog(obj, Messages.format(strings[7], new Object[0])) == 0)
        {
            String filename = c_chooser.getSelectedFile().getAbsolutePath() + strings[12];
            try(FileOutputStream stream = new FileOutputStream(filename))
            {
                item.write(new BinaryWriter(stream), strings[10], strings[14], null, false, null);
                System.out.println(strings[5]);
            }
            catch(Exception ex1)
            {
                Logger l4J = Log.logger;
                String log = Log.describe(ex1);
                l4J.error(strings[3] + log);
            }
            c_chooser.setVisible(true);
        }
    }

    public static void confirmDelete(AppContext2 result, Animation item)
    {
        ActivityTreeController controller = result.getSession();
        if(controller.findUsages(item, true, false).size() > 0)
        {
            JOptionPane pane = new JOptionPane();
            pane.showMessageDialog(result, strings[4], strings[6], 1);
            return;
        }
        int option = JOptionPane.showConfirmDialog(result, strings[2], strings[0], 0);
        if(option != 0)
            return;
        if(controller.findUsages(item, false, false).size() > 0)
        {
            String name = item.getName();
            int off = JOptionPane.showConfirmDialog(result, strings[1] + name + strings[13], strings[11], 0);
            if(off != 0)
                return;
        }
        controller.remove(item);
    }

    private static final String[] strings;

    // decodes the string table, read in two parts
    static
    {
        String[] decoded = new String[16];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0017';
        int offset = -1;
        int seed = 108;
        boolean lastPart = false;
        while(!data.isEmpty()) // the table is empty: the strings stay unset
        {
            offset++;
            char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do
            {
                int key;
                switch(pos % 7)
                {
                case 0:
                    key = 37;
                    break;

                case 1:
                    key = 61;
                    break;

                case 2:
                    key = 111;
                    break;

                case 3:
                    key = 31;
                    break;

                case 4:
                    key = 71;
                    break;

                case 5:
                    key = 53;
                    break;

                default:
                    key = 53;
                    break;
                }
                chars[pos] = (char)(chars[pos] ^ (seed ^ key));
                pos++;
            } while(pos < chars.length);
            decoded[count++] = new String(chars).intern();
            if((offset += chunkLength) < dataLength)
            {
                chunkLength = data.charAt(offset);
                continue;
            }
            if(lastPart)
                break;
            data = "";
            dataLength = "".length();
            chunkLength = '\u0004';
            offset = -1;
            seed = 49;
            lastPart = true;
        }
        strings = decoded;
    }
}
