/*
 * Extends a SmartGWT ListGrid so that single cells can carry their own CSS text. Two parallel
 * lists hold these overrides: alCells stores keys such as "*2,5*" for row 2, column 5, and
 * alStyles stores the style at the same index. getCellCSSText reads them on every render, and the
 * setter methods add styles or merge them into existing entries. clearBackGround empties both
 * lists, and removing a record also clears them because the keys are row numbers that a removal
 * shifts.
 */
package com.dalvilor.smarttimeplus.shared;

import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.ArrayList;

public class NCListGrid extends ListGrid {  
	
	/**
	 * Must stay index-aligned with alStyles; each add to one list is paired with an add to the
	 * other.
	 */
	ArrayList<String> alCells = new ArrayList<String>();  
	ArrayList<String> alStyles = new ArrayList<String>();  
		
	@Override   
	protected String getCellCSSText(ListGridRecord record, int rowNum, int colNum) {  
		
		// A stored override replaces the grid's default CSS for that cell entirely rather than
		// adding to it.
		String style=super.getCellCSSText(record, rowNum, colNum);

		if (alCells.size() > 0) {
			String cell = "*"+Integer.toString(rowNum)+","+Integer.toString(colNum)+"*";

			int index = alCells.indexOf(cell);

			if (index >= 0) {
				style=alStyles.get(index);
			}
		}
		
        return style;  
	}
	
    @Override
    public void removeData(Record data) {
    	clearBackGround();
    	super.removeData(data);
    }
    
    public void clearBackGround() {
    	alCells.clear();
    	alStyles.clear();   	
    }

	/**
	 * Treats the Long as a BGR value and swaps its bytes into RGB hex. For example, 0x0000FF
	 * becomes "ff", is padded to "0000ff" and is reordered to "ff0000". Only the first six hex
	 * digits are used.
	 */
	public boolean setBackGroundColor(int rowNum, int colNum, Long colorvalue) {
		
		String tmpcolor = Long.toHexString(colorvalue);
		
		// Left-pads with zeros to six digits so that the three two-digit substrings below always
		// exist.
		for (int k=(int) tmpcolor.length();k<6;k++) {
			tmpcolor = "0"+tmpcolor;
		}
		
		String mycolor = tmpcolor.substring(4, 6);
		mycolor+=tmpcolor.substring(2, 4);
		mycolor+=tmpcolor.substring(0, 2);
		
        String style = "background-color:#"+mycolor; 
		
        String cell = "*"+Integer.toString(rowNum)+","+Integer.toString(colNum)+"*";
        
        String oldstyle = null;
        	
        if (alCells.size() > 0) {

			int index = alCells.indexOf(cell);
			
			if (index >= 0) {
				oldstyle=alStyles.get(index);
			}
			
		}
		
		// The previous style for the cell is kept and appended after the new declaration.
		if (oldstyle != null) {
			style+=";"+oldstyle;
		}
        
		// The second lookup decides whether to overwrite the existing pair in place or to append a
		// new key and style pair.
		int index = alCells.indexOf(cell);
		if (index >= 0) {
			alStyles.set(index, style);
		} else {
			alStyles.add(style);
			alCells.add(cell);
		}

		return true;
	}
	
	/**
	 * Works like the Long variant but uses the hex digits as given, with no byte reordering;
	 * "ff0000" gives background-color:#ff0000.
	 */
	public boolean setBackGroundColor(int rowNum, int colNum, String color) {
		
        String style = "background-color:#"+color; 
		
        String cell = "*"+Integer.toString(rowNum)+","+Integer.toString(colNum)+"*";
        
        String oldstyle = null;
        	
        if (alCells.size() > 0) {

			int index = alCells.indexOf(cell);
			
			if (index >= 0) {
				oldstyle=alStyles.get(index);
			}
			
		}
		
		if (oldstyle != null) {
			style+=";"+oldstyle;
		}
        
		int index = alCells.indexOf(cell);
		if (index >= 0) {
			alStyles.set(index, style);
		} else {
			alStyles.add(style);
			alCells.add(cell);
		}

		return true;
	}
	
	/**
	 * Draws 45-degree stripes of the colour, 7px coloured then 7px transparent and repeating every
	 * 14px, with centred text. The colour bytes are reordered as in setBackGroundColor.
	 */
	public boolean setStripedBackGroundColor(int rowNum, int colNum, Long colorvalue) {
		
		String tmpcolor = Long.toHexString(colorvalue);
		
		for (int k=(int) tmpcolor.length();k<6;k++) {
			tmpcolor = "0"+tmpcolor;
		}
		
		String mycolor = tmpcolor.substring(4, 6);
		mycolor+=tmpcolor.substring(2, 4);
		mycolor+=tmpcolor.substring(0, 2);
		
        String style = "text-align: center; "+
        				 "background: repeating-linear-gradient(45deg, #"+mycolor +", #"+ mycolor +" 7px, transparent 7px, transparent 14px);";

        String cell = "*"+Integer.toString(rowNum)+","+Integer.toString(colNum)+"*";
		
        String oldstyle = null;
        
        // Read only when an existing entry was found, so its initial 0 is never used to overwrite
        // the wrong entry.
        int cellsave=0;
        
        if (alCells.size() > 0) {

			int index = alCells.indexOf(cell);
			
			cellsave = index;
			
			if (index >= 0) {
				oldstyle = alStyles.get(index);
			}
			
		}
		
		if (oldstyle != null) {
			// An identical stripe style is not appended twice, while a different earlier style is
			// concatenated after the new one.
			if (!style.equals(oldstyle)) {
				style+=oldstyle;
			}
			alStyles.set(cellsave, style);  
		} else {
			alStyles.add(style);  
			alCells.add(cell);  
		}
		
		return true;
	}
	
	/**
	 * Places a small embedded image, unrepeated, as a background layer of the cell.
	 */
	public boolean setMessageBackGround(int rowNum, int colNum) {
		
        String style = "background: url(data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAYAAAAGCAYAAADgzO9IAAAAKklEQVQYV2P8z8DwnwELYMQmwcjAwIghARIEGYAiARNEkUAWhEugC4IkAP0xDAXTTY27AAAAAElFTkSuQmCC) no-repeat;";

        String appendStyle = ",url(data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAYAAAAGCAYAAADgzO9IAAAAKklEQVQYV2P8z8DwnwELYMQmwcjAwIghARIEGYAiARNEkUAWhEugC4IkAP0xDAXTTY27AAAAAElFTkSuQmCC) no-repeat;";
        
        String cell = "*"+Integer.toString(rowNum)+","+Integer.toString(colNum)+"*";
		
        String oldstyle = null;
        
        int cellsave=0;
        
        if (alCells.size() > 0) {

			int index = alCells.indexOf(cell);
			
			cellsave = index;
			
			if (index >= 0) {
				oldstyle = alStyles.get(index);
			}
			
		}
		
		if (oldstyle != null) {
			// When the old style already uses the background shorthand, such as a stripe, the
			// image is added as an extra layer. Each declaration containing "background" gets the
			// image appended after a comma, so the stripe and the image both show.
			if (oldstyle.contains("background:")) {
				if (!oldstyle.equals(style)) {
					style = "";
					String[] test = oldstyle.split("\\;");
					for (String s: test) {
						if (s.contains("background")) {
							s+=appendStyle;
						} 
						style+=s+";";
					}
				}
			} else {
				// Otherwise, for example with a plain background-color, the image style goes first
				// and the old style is appended after it.
				if (!oldstyle.equals(style)) {
					style = style + oldstyle + ";";
				}
			}
			alStyles.set(cellsave, style);  
		} else {
			alStyles.add(style);  
			alCells.add(cell);  
		}
		
		return true;
		
	}

}
