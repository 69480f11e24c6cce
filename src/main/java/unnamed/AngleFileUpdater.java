/*
 * Computes a rotation angle from how far across its image each of two anchored images is anchored
 * horizontally, and rewrites a target text file with that angle and four shape vectors read from a
 * source file. Callers fill the public fields, set the start and end anchors, and then call either
 * save, which hands the angle to a Candidate for the target path, or applyChanges, which validates
 * everything and edits the target file line by line. Log and menu texts come from the shared
 * STRINGS table.
 */
package unnamed;

import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Paths;
import java.util.ArrayList;

import geom.IntPoint;
import geom.Point3;

public class AngleFileUpdater {

	public String name = null;
	public String author = null;
	public String type = null;
	public String sourcePath = null;
	public String summary = null;
	public String version = null;
	public String targetPath = null;
	public String notes = null;

	/**
	 * Both anchors must be set before save or applyChanges, since both dereference them without a
	 * null check on the image itself.
	 */
	public AnchoredImage startPos = null;
	public AnchoredImage endPos = null;

	/**
	 * Only x is used as the width, in both save and applyChanges; save throws NullPointerException
	 * if either is null.
	 */
	public IntPoint startSize = null;
	public IntPoint endSize = null;
	public boolean modified = false;

	public String getName() {
		return name;
	}

	public String getShortName() {
		if(name==null) return "";
		String fName = name.replace("","");
		if(!fName.contains("")) return fName;
		return fName.substring(fName.lastIndexOf("")+1);
	}

	public String getAuthor() {
		return author;
	}

	public String getType() {
		return type;
	}

	public String getSourcePath() {
		return sourcePath;
	}

	public String getSummary() {
		return summary;
	}

	public String getVersion() {
		return version;
	}

	public String getTargetPath() {
		return targetPath;
	}

	public String getNotes() {
		return notes;
	}

	public boolean isModified() {
		return modified;
	}

	/**
	 * Picks one of two table texts depending on the modified flag.
	 */
	public String getModifiedText() {
		if(modified){
			return STRINGS[20];
		}
		return STRINGS[7];
	}

	public void setStartPos(AnchoredImage nAnch) {
		startPos = nAnch;
	}

	public void setEndPos(AnchoredImage nAnch) {
		endPos = nAnch;
	}

	/**
	 * ctrl is passed through unchanged to Candidate.setAngle.
	 */
	public void save(boolean ctrl) {
		Candidate imageFile = new Candidate(Paths.get(this.targetPath), null, true);

		imageFile.setAngle(computeAngle(startPos, endPos, new Dimension(startSize.x, startSize.y), new Dimension(endSize.x, endSize.y)), ctrl);
	}

	/**
	 * Uses each image's own reported size rather than the startSize and endSize fields.
	 */
	public static double angleBetween(AnchoredImage anchStart, AnchoredImage anchEnd){
		return computeAngle(anchStart, anchEnd, anchStart.getImageSize(), anchEnd.getImageSize());
	}
	/**
	 * Each anchor x is divided by its image width, and the difference of the two fractions is
	 * scaled to a full turn.
	 */
	public static double computeAngle(AnchoredImage anchStart, AnchoredImage anchEnd, Dimension startSize, Dimension endSize){
		Point3 startAnch = anchStart.getAnchor();
		Point3 endAnch = anchEnd.getAnchor();
		// angle is calculated by comparing the
		// x fraction of the anchor point or the end and start anchors
		double angle = ((endAnch.x / endSize.width) - (startAnch.x / startSize.width)) * 2 * Math.PI;
		return angle;
	}

	/**
	 * Writes the computed angle and the shape vectors of the source file into the target file
	 */
	public void applyChanges(){
		Log.logger.info(STRINGS[10]+targetPath);

		File sourceFile = new File(sourcePath);
		if(!sourceFile.exists()){
			Log.logger.error(STRINGS[4]+sourcePath);
			return;
		}

		// Checks run in order, source file, Candidate path, target file, anchors, then sizes, and
		// the first failure logs and stops before the target is touched.
		Candidate dfFile = new Candidate(Paths.get(sourcePath), null, true);
		if(!dfFile.getPath().toFile().exists()){
			Log.logger.error(STRINGS[0]+sourcePath);
			return;
		}

		File aiFile = new File(targetPath);
		if(!aiFile.exists()){
			Log.logger.error(STRINGS[19]+targetPath);
			return;
		}

		Point3 startA = startPos.getAnchor();
		if(startA==null){
			Log.logger.error(STRINGS[14]+sourcePath);
			return;
		}
		Point3 endA = endPos.getAnchor();
		if(endA==null){
			Log.logger.error(STRINGS[11] + targetPath);
			return;
		}

		if(startSize==null){
			Log.logger.error(STRINGS[2]+sourcePath);
			return;
		}
		if(endSize==null){
			Log.logger.error(STRINGS[12] + targetPath);
			return;
		}

		// Same formula as computeAngle: start anchor x 0 and end anchor x 400, both in width 400,
		// give (1 - 0) * 2π = 2π. Equal fractions give 0, which logs a warning and leaves the file
		// unchanged.
		double angle = ((endA.x / endSize.x) - (startA.x / startSize.x)) * 2 * Math.PI;
		if(angle==0){
			Log.logger.warn(STRINGS[9]+targetPath);
			return;
		}

		// The whole target is read into memory first because the FileWriter below truncates it on
		// opening.
		ArrayList<String> lines = new ArrayList<>();
		try (FileReader fr = new FileReader(targetPath)){
			BufferedReader bf = new BufferedReader(fr);
			String line;
			while((line = bf.readLine())!=null){
				lines.add(line);
			}

			int targetLine = -1;
			int firstSize = -1;

			// Only lines that split into more than one part are examined, and the first part is
			// the key; if a key repeats, the later line wins for targetLine and firstSize.
			for (int x = 0; x < lines.size(); x++) {
				String[] split = lines.get(x).split(STRINGS[15]);
				if (split.length > 1) {
					if (split[0].equals(STRINGS[17])) {
						firstSize = x;
					} else if (split[0].equals(STRINGS[6])) {
						targetLine = x;
					} else if (split[0].equals(STRINGS[3])) {
						// Each vector is written with x negated and y and z swapped, so a vector
						// (1, 2, 3) is written as -1, 3, 2.
						double tpx = -dfFile.getVectorA().x;
						double tpy = dfFile.getVectorA().z;
						double tpz = dfFile.getVectorA().y;

						lines.set(x,STRINGS[18]+ tpx +" "+tpy+" "+tpz);
					} else if (split[0].equals(STRINGS[23])) {
						double vbx = -dfFile.getVectorB().x;
						double vby = dfFile.getVectorB().z;
						double vbz = dfFile.getVectorB().y;

						lines.set(x,STRINGS[13]+ vbx +" "+vby+" "+vbz);
					} else if (split[0].equals(STRINGS[21])) {
						double vcx = -dfFile.getVectorC().x;
						double vcy = dfFile.getVectorC().z;
						double vcz = dfFile.getVectorC().y;

						lines.set(x,STRINGS[22]+ vcx +" "+vcy+" "+vcz);
					} else if (split[0].equals(STRINGS[25])) {
						double vdx = -dfFile.getVectorD().x;
						double vdy = dfFile.getVectorD().z;
						double vdz = dfFile.getVectorD().y;

						lines.set(x,STRINGS[5]+ vdx +" "+vdy+" "+vdz);
					}
				}
			}

			// Inserting at firstSize pushes the size line down one place, so the angle line comes
			// just before it.
			if(targetLine != -1){
				lines.set(targetLine, STRINGS[1] + angle); // replace the existing angle line
			}else if(firstSize != -1){
				lines.add(firstSize, STRINGS[1] + angle); // otherwise insert it at the size line
			}else{
				lines.add(STRINGS[8] + angle); // otherwise append the angle at the end
			}
			bf.close();
		}catch(Exception er){
			String tr = Log.describe(er);
			Log.logger.error(STRINGS[16] + tr);
		}

		try (FileWriter fw = new FileWriter(targetPath)){
			PrintWriter pw = new PrintWriter(fw);
			if (pw != null) {
				for (String line : lines){
					pw.println(line);
				}
				pw.close();
			}
		}catch(IOException er){
			String tr = Log.describe(er);
			Log.logger.error(STRINGS[24]+ tr);
		}
	}

	/**
	 * Holds 26 slots, filled once by the static block below and indexed by fixed positions
	 * throughout the class.
	 */
	private static final String[] STRINGS;

	// decodes the two encoded blocks of length-prefixed strings
	static {
		String[] decoded = new String[26];
		int count = 0;
		// Each char is XORed with the block key XORed with mask[index % 7], so the mask repeats
		// every seven chars.
		int[] mask = {113, 41, 53, 66, 119, 11, 32};
		String data = "";
		int dataLength = "".length();
		char partLength = '\u0019';
		int key = 70;
		int pos = -1;
		boolean secondBlock = false;
		while (!data.isEmpty()) { // the table is empty: the strings stay unset
			pos++;
			char[] chars = data.substring(pos, pos + partLength).toCharArray();
			int index = 0;
			do {
				chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			// After a part, the next char gives the next part's length; at the end of the first
			// block the state switches to the second block with a new key, and the end of the
			// second ends decoding.
			if ((pos += partLength) < dataLength) {
				partLength = data.charAt(pos);
			} else if (!secondBlock) {
				data = "";
				dataLength = "".length();
				partLength = '4';
				pos = -1;
				key = 32;
				secondBlock = true;
			} else {
				break;
			}
		}
		STRINGS = decoded;
	}

}
