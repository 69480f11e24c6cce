package unnamed;

import geom.FloatPoint3;
import geom.FloatVector3;
import geom.TransformMatrix;

import java.io.DataOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class TimeUtil
{
    private static final String EMPTY = "";
    private static final String ENTER_PRESSED = "\n";
    private static boolean flag = false;
    private static final String[] strings;

    static
    {
        String[] decoded = new String[35];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = '\u000e';
        int pos = -1;
        boolean secondPass = false;
        setFlag(false);
        // Two packed strings, each a run of length-prefixed chunks XOR-decoded with a per-pass key
        while (packedLength > 0) // the table is empty: the strings stay unset
        {
            int key = secondPass ? 65 : 22;
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do
            {
                int mask;
                switch (index % 7)
                {
                    case 0: 
                        mask = 75;
                        break;
                    case 1: 
                        mask = 73;
                        break;
                    case 2: 
                        mask = 54;
                        break;
                    case 3: 
                        mask = 8;
                        break;
                    case 4: 
                        mask = 54;
                        break;
                    case 5: 
                        mask = 66;
                        break;
                    default: 
                        mask = 54;
                        break;
                }
                chars[index] = (char)(chars[index] ^ (key ^ mask));
                index++;
            }
            while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength)
            {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (secondPass)
            {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0007';
            pos = -1;
            secondPass = true;
        }
        strings = decoded;
    }
    
    public TimeUtil()
    {
    }
    
    public static float truncateToThousandths(double value)
    {
        int i = (int)(value * 1000);
        float f = i;
        float rtn = f / 1000f;
        return rtn;
    }
    
    public static MeasureRow addMeasureRow(JPanel panel, String labelTxt, String title, TransformMatrix transform, AtomicInteger rowCounter)
    {
        return addMeasureRow(panel, labelTxt, title, transform, rowCounter, true);
    }
    
    public static MeasureRow addMeasureRow(JPanel panel, String labelTxt, String title, TransformMatrix transform, AtomicInteger rowCounter, boolean showDiff)
    {
        MeasureRow row = new MeasureRow();
        
        row.label = new JLabel(labelTxt + "");
        row.title = title;
        row.showDiff = showDiff;
        int rowAtom = rowCounter.get();
        String string = strings[8] + rowAtom + strings[6];
        JLabel label = row.label;
        panel.add(label, string);
        
        row.matrix = transform;
        
        row.xField = new JTextField();
        row.xField.setColumns(10);
        String string0 = EMPTY;
        if (transform != null)
        {
            string0 = "" + truncateToThousandths(transform.m03);
        }
        row.xField.setText(string0);
        string = strings[3] + rowCounter.get() + strings[29];
        panel.add(row.xField, string);
        
        if (showDiff)
        {
            String text = row.xField.getText();
            float newValue = Float.parseFloat(text);
            row.xDiffLabel = new JLabel();
            String string2 = EMPTY;
            if (newValue - transform.m03 >= 0)
            {
                string2 = string2 + strings[11];
            }
            newValue = newValue - transform.m03;
            newValue = truncateToThousandths(newValue);
            string2 = string2 + newValue;
            String string3 = title + strings[9] + string2 + "";
            row.xDiffLabel.setText(string3);
            JLabel xDiffLabel = row.xDiffLabel;
            rowAtom = rowCounter.get() + 1;
            string = strings[18] + rowAtom + strings[34];
            panel.add(xDiffLabel, string);
        }
        
        row.yField = new JTextField();
        row.yField.setColumns(10);
        string0 = EMPTY;
        if (transform != null)
        {
            string0 = "" + truncateToThousandths(transform.m13);
        }
        row.yField.setText(string0);
        rowAtom = rowCounter.get();
        string = strings[31] + rowAtom + strings[34];
        panel.add(row.yField, string);
        
        if (showDiff)
        {
            String text = row.yField.getText();
            float newValue = Float.parseFloat(text);
            row.yDiffLabel = new JLabel();
            String string5 = EMPTY;
            if (newValue - transform.m13 >= 0)
            {
                string5 = string5 + strings[12];
            }
            newValue = newValue - transform.m13;
            newValue = truncateToThousandths(newValue);
            string5 = string5 + newValue;
            String string6 = title + strings[5] + string5 + "";
            row.yDiffLabel.setText(string6);
            JLabel yDiffLabel = row.yDiffLabel;
            rowAtom = rowCounter.get() + 1;
            string = strings[4] + rowAtom + strings[34];
            panel.add(yDiffLabel, string);
        }
        
        row.zField = new JTextField();
        row.zField.setColumns(10);
        string0 = EMPTY;
        if (transform != null)
        {
            string0 = "" + truncateToThousandths(transform.m23);
        }
        row.zField.setText(string0);
        rowAtom = rowCounter.get();
        string = strings[30] + rowAtom + strings[34];
        panel.add(row.zField, string);
        
        if (showDiff)
        {
            String text = row.zField.getText();
            float newValue = Float.parseFloat(text);
            row.zDiffLabel = new JLabel();
            String string8 = EMPTY;
            if (0 <= newValue - transform.m23)
            {
                string8 = string8 + strings[12];
            }
            newValue = newValue - transform.m23;
            newValue = truncateToThousandths(newValue);
            string8 = string8 + newValue;
            String string9 = title + strings[19] + string8 + "";
            row.zDiffLabel.setText(string9);
            JLabel zDiffLabel = row.zDiffLabel;
            rowAtom = rowCounter.get() + 1;
            string = strings[20] + rowAtom + strings[34];
            panel.add(zDiffLabel, string);
        }
        
        int temp = rowCounter.get();
        rowCounter.set(temp + 2);
        
        return row;
    }
    
    /**
     * Adds a named row bound to the transform at the counter's row: the label, the name field and the transform's
     * position (after the title); the counter moves on by two rows, as for a measure row.
     */
    public static InputField addMeasureRow(JPanel panel, String labelTxt, String title, geometry.Surface transform, AtomicInteger rowCounter)
    {
        InputField row = new InputField();
        int rowAtom = rowCounter.get();
        row.title = title == null ? EMPTY : title;
        row.matrix = transform;
        row.label = new JLabel(labelTxt == null ? EMPTY : labelTxt);
        panel.add(row.label, "cell 0 " + rowAtom);
        row.field = new JTextField();
        row.field.setColumns(10);
        panel.add(row.field, "cell 1 " + rowAtom + ",growx");
        row.position = new JLabel();
        panel.add(row.position, "cell 2 " + rowAtom);
        row.refresh();
        rowCounter.set(rowAtom + 2);
        return row;
    }

    public static CheckRow addCheckRow(JPanel panel, String title, int rowIndex)
    {
        return addCheckRow(panel, title, rowIndex, "", "", "", true, true);
    }
    
    public static CheckRow addCheckRow(JPanel panel, String title, int rowIndex, String name, String value, String tip, boolean enable, boolean visible)
    {
        CheckRow row = new CheckRow();
        row.title = title;
        row.enabledBox = new JCheckBox(title, false);
        row.enabledBox.setSelected(enable);
    
        row.visibleBox = new JCheckBox(strings[2], false);
        row.visibleBox.setSelected(visible);
        
        JLabel label = new JLabel(strings[16]);
        label.setEnabled(false);
        
        row.nameField = new JTextField(name);
        row.nameField.setColumns(10);
        row.nameField.setEnabled(false);
        
        row.valueField = new JTextField(value);
        row.valueField.setColumns(10);
        row.valueField.setEnabled(false);
        
        row.hintField = new JTextField(tip);
        row.hintField.setColumns(10);
        row.hintField.setEnabled(false);
        
        row.visibleBox.addActionListener(event -> {
            JCheckBox source = (JCheckBox) event.getSource();
            label.setEnabled(source.isSelected());
            row.nameField.setEnabled(source.isSelected());
            row.valueField.setEnabled(source.isSelected());
            row.hintField.setEnabled(source.isSelected());
        });
        
        row.enabledBox.addActionListener(event -> {
            boolean selected = ((JCheckBox) event.getSource()).isSelected();
            row.visibleBox.setEnabled(selected);
            row.visibleBox.setSelected(false);
            if (!selected)
            {
                label.setEnabled(selected);
                row.nameField.setEnabled(selected);
                row.valueField.setEnabled(selected);
                row.hintField.setEnabled(selected);
            }
        });
        
        String string = strings[33] + rowIndex + strings[34];
        panel.add(row.enabledBox, string);
        if (visible)
        {
            String string2 = strings[18] + rowIndex + strings[34];
            panel.add(row.visibleBox, string2);
            String string3 = strings[4] + rowIndex + strings[34];
            panel.add(label, string3);
            String string4 = strings[20] + rowIndex + strings[34];
            panel.add(row.nameField, string4);
            String string5 = strings[10] + rowIndex + strings[34];
            panel.add(row.valueField, string5);
            String string6 = strings[21] + rowIndex + strings[34];
            panel.add(row.hintField, string6);
        }

        return row;
    }
    
    public static void saveCheckRow(CheckRow checkRow, AxisParam axisParam)
    {
        if (checkRow != null && axisParam != null)
        {
            axisParam.set(checkRow.title, checkRow.enabledBox.isSelected(), checkRow.visibleBox.isSelected(),
                Float.parseFloat(checkRow.nameField.getText()), Float.parseFloat(checkRow.valueField.getText()),
                Float.parseFloat(checkRow.hintField.getText()));
        }
    }
    
    public static void loadCheckRow(AxisParam axisParam, CheckRow checkRow)
    {
        checkRow.enabledBox.setSelected(axisParam.enabled);
        checkRow.visibleBox.setSelected(axisParam.visible);
        
        String text = "" + axisParam.first;
        checkRow.nameField.setText(text);
        text = "" + axisParam.second;
        checkRow.valueField.setText(text);
        text = "" + axisParam.third;
        checkRow.hintField.setText(text);
        checkRow.visibleBox.setEnabled(false);
        checkRow.nameField.setEnabled(false);
        checkRow.valueField.setEnabled(false);
        checkRow.hintField.setEnabled(false);
        
        if (axisParam.enabled)
        {
            checkRow.visibleBox.setEnabled(true);
            if (axisParam.visible)
            {
                checkRow.nameField.setEnabled(true);
                checkRow.valueField.setEnabled(true);
                checkRow.hintField.setEnabled(true);
            }
        }
    }
    
    public static String formatDuration(long milis)
    {
        long days = (long)(milis / TimeUnit.toMillis(Integer.valueOf(1), TimeUnit.DAY));
        long remainingMilis = (long)(milis % TimeUnit.toMillis(Integer.valueOf(1), TimeUnit.DAY));
        boolean flag = isFlagClear();
        long hours = (long)(remainingMilis / TimeUnit.toMillis(Integer.valueOf(1), TimeUnit.HOURS));
        remainingMilis = (long)(remainingMilis % TimeUnit.toMillis(Integer.valueOf(1), TimeUnit.HOURS));
        long minutes = (long)(remainingMilis / TimeUnit.toMillis(Integer.valueOf(1), TimeUnit.MINUTES));
        remainingMilis = (long)(remainingMilis % TimeUnit.toMillis(Integer.valueOf(1), TimeUnit.MINUTES));
        long seconds = (long)(remainingMilis / TimeUnit.toMillis(Integer.valueOf(1), TimeUnit.SECONDS));
        remainingMilis = (long)(remainingMilis % TimeUnit.toMillis(Integer.valueOf(1), TimeUnit.SECONDS));
        long miliseconds = (long)(remainingMilis / TimeUnit.toMillis(Integer.valueOf(1), TimeUnit.MILLISECONDS));
        remainingMilis = (long)(remainingMilis % TimeUnit.toMillis(Integer.valueOf(1), TimeUnit.MILLISECONDS));
        
        String dur = (days != 0 ? days + strings[26] : "") + (hours != 0 ? hours + strings[17] : "") + (minutes != 0 ? minutes + strings[22] : "") + (seconds != 0 ? seconds + strings[28] : "")
            + (miliseconds != 0 ? miliseconds + strings[23] : "");
        
        if (ControlFlags.isActive())
        {
            setFlag(!flag);
        }
        
        return dur;
    }
    
    public static TimeUnit largestTimeUnit(long time)
    {
        TimeUnit unit = TimeUnit.SECONDS;
        long days = (long)((time) / TimeUnit.toMillis(Integer.valueOf(1), TimeUnit.DAY));
        long remainingMilis = (long)((time) % TimeUnit.toMillis(Integer.valueOf(1), TimeUnit.DAY));
        if (days != 0L)
        {
            return TimeUnit.DAY;
        }
        long hours = (long)(remainingMilis / TimeUnit.toMillis(Integer.valueOf(1), TimeUnit.HOURS));
        remainingMilis = (long)(remainingMilis % TimeUnit.toMillis(Integer.valueOf(1), TimeUnit.HOURS));
        if (hours != 0L)
        {
            return TimeUnit.HOURS;
        }
        long minutes = (long)(remainingMilis / TimeUnit.toMillis(Integer.valueOf(1), TimeUnit.MINUTES));
        remainingMilis = (long)(remainingMilis % TimeUnit.toMillis(Integer.valueOf(1), TimeUnit.MINUTES));
        if (minutes != 0L)
        {
            return TimeUnit.MINUTES;
        }
        long seconds = (long)(remainingMilis / TimeUnit.toMillis(Integer.valueOf(1), TimeUnit.SECONDS));
        remainingMilis = (long)(remainingMilis % TimeUnit.toMillis(Integer.valueOf(1), TimeUnit.SECONDS));
        if (seconds != 0L)
        {
            return TimeUnit.SECONDS;
        }
        long miliseconds = (long)(remainingMilis / TimeUnit.toMillis(Integer.valueOf(1), TimeUnit.MILLISECONDS));
        remainingMilis = (long)(remainingMilis % TimeUnit.toMillis(Integer.valueOf(1), TimeUnit.MILLISECONDS));
        if (miliseconds != 0L)
        {
            return TimeUnit.MILLISECONDS;
        }
        return unit;
    }
    
    public static void parseDateInto(String datestr, Calendar cal) 
    {
        SimpleDateFormat format = new SimpleDateFormat(strings[15], Locale.FRANCE);
        Date date = new Date();
        
        try 
        {
            date = format.parse(datestr);
        } 
        catch (ParseException e) 
        {
            format = new SimpleDateFormat(strings[7], Locale.FRANCE);
            try 
            {
                date = format.parse(datestr);
            } 
            catch (ParseException ex) 
            {
                String datePart = datestr.split(" ")[1];
                String[] dateParts = datePart.split(strings[27]);
                int year = Integer.parseInt(strings[1] + dateParts[2]);
                int month = Integer.parseInt(dateParts[1])-1;
                int day = Integer.parseInt(dateParts[0]);
                cal.set(year, month, day);
                cal.get(Calendar.MONTH);
                cal.get(Calendar.HOUR_OF_DAY);
                cal.get(Calendar.YEAR);
                cal.get(Calendar.DAY_OF_MONTH);
                return;
            }
        }
        cal.setTime(date);
    }
    
    public static String formatCalendar(Calendar timestamp)
    {
        String str = EMPTY;
        int month = timestamp.get(Calendar.MONTH) + 1;
        int year = timestamp.get(Calendar.YEAR);
        int day = timestamp.get(Calendar.DAY_OF_MONTH);
        int hour = timestamp.get(Calendar.HOUR_OF_DAY);
        int mins = timestamp.get(Calendar.MINUTE);
        str = str + (day < 10 ? "" : EMPTY) + day + EMPTY + (month < 10 ? "" : EMPTY) + month + EMPTY + year;
        String hh_string = " ";
        if (hour < 10)
        {
            hh_string = strings[25];
        }
        str = str + hh_string + hour + EMPTY + (mins < 10 ? "" : EMPTY) + mins;
        return str;
    }
    
    public static boolean writeSortedMap(DataOutputStream stream, HashMap<String, Integer> map)
    {
        boolean flag = getFlag();
        TreeMap<Integer, String> sortedMap = new TreeMap<Integer, String>();
        
        boolean fl = flag;
        Iterator<Map.Entry<String, Integer>> iterator = map.entrySet().iterator();
        while (fl || iterator.hasNext())
        {
            Map.Entry<String, Integer> e = iterator.next();
            sortedMap.put(e.getValue(), e.getKey());
            fl = false;
        }
        
        try 
        {
            String line = EMPTY;
            boolean fl2 = flag;
            Iterator<Map.Entry<Integer, String>> sortedIterator = sortedMap.entrySet().iterator();
            while (fl2 || sortedIterator.hasNext())
            {
                Map.Entry<Integer, String> entry = sortedIterator.next();
                entry.getKey().intValue();
                line = line + entry.getValue();
                line = line + EMPTY;
                fl2 = false;
            }
            
            stream.writeBytes(line + ENTER_PRESSED);
            return true;
        } 
        catch (Exception e) 
        {
            Log.logger.debug(Log.describe(e));
        }
        
        return true;
    }
    
    public static boolean writeHeader(DataOutputStream stream)
    {
        try 
        {
            String str = EMPTY;
            str = str + strings[13];
            str += EMPTY;
            str += strings[0];
            str += EMPTY;
            str += strings[24];
            str += EMPTY;
            str += strings[32];
            str += EMPTY;
            str += strings[14];
            str += EMPTY;
            stream.writeBytes(str + ENTER_PRESSED);
        } 
        catch (Exception e) 
        {
            Log.logger.debug(Log.describe(e));
        }
        
        return true;
    }
    
    @Deprecated
    public static TransformMatrix createSlidingTransform(double width_meters, double w_end, double wall_length_meters, double wall_height_meters, double slide_width_meters, double slide_meters)
    {
        boolean flag = getFlag();
        float width = (float)width_meters;
        float swidth = (float)w_end;
        float length = (float)wall_length_meters;
        float height = (float)wall_height_meters;
        float sliding = (float)slide_width_meters;
        float sldist = length - width;
        float hdist = height - swidth;
        float wall_wall_dist = (float)Math.sqrt((sldist * sldist) + (hdist * hdist));
        float shortest = (wall_wall_dist - hdist) / sliding;
        
        TransformMatrix mat2 = new TransformMatrix();
        mat2.setIdentity();
        
        float cosa;
        float sina;
        if (slide_meters <= shortest)
        {
            float delta = (float)Math.sqrt(wall_wall_dist * wall_wall_dist - (hdist + slide_meters * sliding) * (hdist + slide_meters * sliding));
            sina = (hdist * (sldist - delta) + (float)slide_meters * sliding * sldist) / (wall_wall_dist * wall_wall_dist);
            cosa = (sina * hdist + delta) / sldist;
            if (flag)
            {
                sina = sldist / wall_wall_dist;
                cosa = hdist / wall_wall_dist;
            }
        }
        else
        {
            sina = sldist / wall_wall_dist;
            cosa = hdist / wall_wall_dist;
        }
        
        // rotation about the end point (length, height)
        mat2.m00 = cosa;
        mat2.m01 = -sina;
        mat2.m10 = sina;
        mat2.m11 = cosa;
        float translateX = length * (1.0F - cosa) + height * sina;
        float translateY = height * (1.0F - cosa) - length * sina;
        mat2.m03 = translateX;
        mat2.m13 = translateY;
        return mat2;
    }
    
    @Deprecated
    public static TransformMatrix createBasisTransform(FloatPoint3 cpt1, FloatPoint3 cpt2, FloatVector3 depth, FloatVector3 width, double wall_length_meters, double wall_height_meters, boolean slide_width_meters)
    {
        boolean flag = getFlag();
        FloatPoint3 wpt1 = cpt1;
        FloatPoint3 wpt2 = cpt2;
        FloatVector3 depth_v = depth;
        FloatVector3 width_v = width;
        FloatVector3 npl = Distances.cross(depth_v, width_v);
        TransformMatrix wtf = new TransformMatrix();
        wtf.setIdentity();
        wtf.m00 = depth_v.x;
        wtf.m01 = depth_v.y;
        wtf.m02 = depth_v.z;
        wtf.m10 = width_v.x;
        wtf.m11 = width_v.y;
        wtf.m12 = width_v.z;
        wtf.m20 = npl.x;
        wtf.m21 = npl.y;
        wtf.m22 = npl.z;
        TransformMatrix wtf_i = new TransformMatrix(wtf);
        wtf_i.invert();
        
        double collision_xx = wtf.m00 * wpt1.x + wtf.m01 * wpt1.y + wtf.m02 * wpt1.z;
        double collision_ux = wtf.m10 * wpt1.x + wtf.m11 * wpt1.y + wtf.m12 * wpt1.z;
        double collision_vx = wtf.m00 * wpt2.x + wtf.m01 * wpt2.y + wtf.m02 * wpt2.z;
        double collision_vx1 = wtf.m10 * wpt2.x + wtf.m11 * wpt2.y + wtf.m12 * wpt2.z;
        
        TransformMatrix cpt1_md = createSlidingTransform(collision_xx, collision_ux, collision_vx, collision_vx1, wall_length_meters, slide_width_meters ? 1.0D - wall_height_meters : wall_height_meters);
        
        if (slide_width_meters)
        {
            TransformMatrix mdr = createSlidingTransform(collision_xx, collision_ux, collision_vx, collision_vx1, wall_length_meters, 1.0D);
            TransformMatrix mdr_inverse = new TransformMatrix(mdr);
            mdr_inverse.invert();
            cpt1_md.mul(mdr_inverse);
        }
        
        TransformMatrix finalMat = new TransformMatrix();
        finalMat.setIdentity();
        finalMat.mul(wtf_i);
        finalMat.mul(cpt1_md);
        finalMat.mul(wtf);
        if (flag)
        {
            ControlFlags.setToggle(!ControlFlags.getToggle());
        }
        
        return finalMat;
    }

    public static void setFlag(boolean flag)
    {
        TimeUtil.flag = flag;
    }

    public static boolean getFlag()
    {
        return flag;
    }

    public static boolean isFlagClear()
    {
        if (!getFlag())
        {
            return true;
        }
        return false;
    }
}
