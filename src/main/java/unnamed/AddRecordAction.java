/*
 * Builds a new Child record from the options panel's current values when the action fires, appends
 * it to the account's constraints and adds a matching summary row to the panel's table model. Two
 * objects picked in combos give the translations of the record's from and to transforms. Six rule
 * rows are copied into a fresh ExportOptions2 attached to the record. When the second radio button
 * is selected, two more picked points, a weight and an auto-scale flag are set as well.
 */
package unnamed;

import geom.FloatPoint3;
import geom.Matrix42;
import geom.Vector3;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

class AddRecordAction implements ActionListener {

    final OptionsPanel owner;

    AddRecordAction(OptionsPanel _owner) {
        owner = _owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        String recordName = owner.nameField2.getText();
        String recordType = (String) owner.itemCombo.getSelectedItem();
        boolean showName = owner.autoCheck.isSelected();
        Date alpha = owner.startPicker.getDate();
        Date omega = owner.endPicker.getDate();
        String[] strings = EntryManagerFrame.getSharedStrings();        
        // Span in milliseconds, later shown through TimeUtil.formatDuration; a start of 10:00 and
        // an end of 12:30 on the same day give 9,000,000. Both pickers must hold a date, since
        // getTime is called on each.
        long diff = omega.getTime() - alpha.getTime();
        boolean isVisible = owner.includeCheck.isSelected();

        // A missing combo gives the empty key, and a key with no object leaves pointA
        // default-constructed.
        String firstString = (String)( owner.firstChoiceCombo != null ? 
                owner.firstChoiceCombo.getSelectedItem() : "");
        MapObject objectA = owner.firstByName.get(firstString);
        
        FloatPoint3 pointA = new FloatPoint3();
        if (objectA != null) { 
            pointA = new FloatPoint3(objectA.getPosition());
        }
        
        // Identity plus a translation, so this transform only moves to the first object's
        // position.
        Matrix42 transformFrom = new Matrix42();
        transformFrom.setIdentity();
        transformFrom.setTranslation( new Vector3(pointA.x, pointA.y, pointA.z) );
        
        String secondString = (String)( owner.secondChoiceCombo != null ?
                owner.secondChoiceCombo.getSelectedItem() : "");        
        MapObject objectB = owner.secondByName.get(secondString);
        
        FloatPoint3 pointB = new FloatPoint3();
        if (objectB != null) { 
            pointB = new FloatPoint3(objectB.getPosition());
        }
                
        Matrix42 transformTo = new Matrix42();
        transformTo.setIdentity();
        transformTo.setTranslation( new Vector3(pointB.x, pointB.y, pointB.z) );
                
        ExportOptions2 myExportOptions = new ExportOptions2();
                
        // Each rule row is copied into its own slot, in order from primary to senary.
        TimeUtil.saveCheckRow(owner.firstRule, myExportOptions.primary);
        TimeUtil.saveCheckRow(owner.secondRule, myExportOptions.secondary);
        TimeUtil.saveCheckRow(owner.thirdRule, myExportOptions.tertiary);
        TimeUtil.saveCheckRow(owner.fourthRule, myExportOptions.quaternary);
        TimeUtil.saveCheckRow(owner.fifthRule, myExportOptions.quinary);
        TimeUtil.saveCheckRow(owner.sixthRule, myExportOptions.senary);
        
        SceneNode4 categoryNode = owner.itemsByName.get(recordType);
        // The id is one more than the constraint count taken before this record is added, so with
        // three constraints it is "4". transformTo is passed ahead of transformFrom.
        Child record = new Child(
                "" +(owner.account.getConstraints().size() + 1),
                recordName,
                categoryNode,
                isVisible,
                transformTo,
                transformFrom,
                owner.account.getDate().getTimeInMillis(),
                showName,
                alpha.getTime(),
                omega.getTime());
                
        // attach the export options
        record.setOptions( myExportOptions );
                        
        // Only a present and selected second radio marks the record included; both end points are
        // looked up in firstByName, and a name with no object leaves a default-constructed point.
        if (owner.secondRadio != null && owner.secondRadio.isSelected()) {
            record.setIncluded(true);
            String leftValue = (String) owner.leftCombo.getSelectedItem();
            MapObject objectFrom = owner.firstByName.get(leftValue);
            FloatPoint3 pointFrom = new FloatPoint3();
            if (objectFrom != null) { 
                pointFrom = new FloatPoint3(objectFrom.getPosition());
            }
            record.setFrom(pointFrom);
            
            String rightValue = (String) owner.rightCombo.getSelectedItem();
            MapObject objectTo = owner.firstByName.get(rightValue);
            FloatPoint3 pointTo = new FloatPoint3();
            if (objectTo != null) { 
                pointTo = new FloatPoint3(objectTo.getPosition());
            }
            record.setTo(pointTo);
                
            // valueField must hold text Float.parseFloat accepts, such as "2.5", or the exception
            // ends the action before the record is stored.
            record.setWeight(Float.parseFloat(owner.valueField.getText()));                    
            record.setAutoScale(owner.enableCheck.isSelected()); 
            
            // Without shared strings the inclusion is cleared again, while from, to, weight and
            // auto-scale stay set.
            if (strings == null) {
                record.setIncluded(false);
            }
        } else {
            record.setIncluded(false);
        }
        
        owner.account.getConstraints().add(record);
                
        // Columns: id, name, type, three label cells, the formatted span, then the start and end
        // dates, each formatted with its own label as the pattern.
        Object[] data = {
            record.getId(),
            recordName,
            recordType,
            AddRecordAction.labels[3],
            AddRecordAction.labels[0],
            AddRecordAction.labels[0],
            TimeUtil.formatDuration(diff),
            DateUtils.formatDateWith(alpha, AddRecordAction.labels[1]),
            DateUtils.formatDateWith(omega, AddRecordAction.labels[2])
        };                        
        owner.tableModel.addRow(data);
    }
    
    // ---- Class Constants
    private static final String[] labels;

    static {
        // Two packed blocks of length-prefixed segments, each block with its own key
        String[] myStrings = new String[4];
        // Each block's first segment has a fixed length (12, then 19), and each later one is
        // preceded by a single length char that startPos++ steps over; every char is XORed with
        // the block key combined with a base cycling through seven values.
        int wordCount = 0;
        String theData = "";
        int length = theData.length();
        int column = 12;
        int key = 34;
        int startPos = -1;
        boolean secondBlock = false;

        while (!theData.isEmpty()) { // the table is empty: the strings stay unset
            startPos++;
            char[] charz = theData.substring(startPos, startPos + column).toCharArray();
            int i = 0;
            do {
                int base;
                switch (i % 7) {
                    case 0: base = 34; break;
                    case 1: base = 102; break;
                    case 2: base = 31; break;
                    case 3: base = 97; break;
                    case 4: base = 86; break;
                    case 5: base = 100; break;
                    default: base = 60;
                }
                charz[i] = (char) (charz[i] ^ (key ^ base));
                i++;
            } while (i < charz.length);
            myStrings[wordCount++] = new String(charz).intern();

            startPos += column;
            if (startPos < length) {
                column = theData.charAt(startPos);
            } else if (!secondBlock) {
                theData = "";
                length = theData.length();
                column = 19;
                startPos = -1;
                key = 38;
                secondBlock = true;
            } else {
                break;
            }
        }

        labels = myStrings;
    }
}
